/* Stand-in for the hosting platform: one column of a filter panel. */
package kd.bos.form.field;

public class FilterColumn {
    private final String fieldName;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() { return fieldName; }
}
