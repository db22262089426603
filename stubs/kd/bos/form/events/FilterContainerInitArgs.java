/* Stand-in for the hosting platform: the filter columns of a list's filter panel. */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.FilterColumn;

public class FilterContainerInitArgs {
    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();
    private final List<FilterColumn> fastFilterColumns = new ArrayList<>();
    private final List<FilterColumn> schemeFilterColumns = new ArrayList<>();

    public List<FilterColumn> getCommonFilterColumns() { return commonFilterColumns; }
    public List<FilterColumn> getFastFilterColumns() { return fastFilterColumns; }
    public List<FilterColumn> getSchemeFilterColumns() { return schemeFilterColumns; }
}
