/* Stand-in for the hosting platform: a click on a hyperlink cell of a list. */
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickEvent extends EventObject {
    private final String fieldName;

    public HyperLinkClickEvent(Object source, String fieldName, int rowIndex) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() { return fieldName; }
}
