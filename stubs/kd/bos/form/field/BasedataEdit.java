/* Stand-in for the hosting platform: a base data field editor that opens an F7 list. */
package kd.bos.form.field;

import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        getListeners().add(listener);
    }
}
