/* Stand-in for the hosting platform: a click on a list box. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class ListboxEvent extends EventObject {
    public ListboxEvent(Object source) {
        super(source);
    }
}
