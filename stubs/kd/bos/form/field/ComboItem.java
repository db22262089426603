/* Stand-in for the hosting platform: one choice of a combo field. */
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
    private String value;

    public ComboItem(LocaleString caption, String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
