/* Stand-in for the hosting platform: listener of row selection changes. */
package kd.bos.form.control.events;

public interface SelectRowsEventListener {
    void selectRowsChange(SelectRowsEvent evt);
}
