/* Stand-in for the hosting platform: the save operation. */
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Save extends FormOperate {
    public Save() {
        super("save");
    }
}
