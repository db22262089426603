/* Stand-in for the hosting platform: a field editor; records whether input is required (null until set). */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private Boolean mustInput;

    public Boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
