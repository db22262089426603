/* Stand-in for the hosting platform: the operation a toolbar item or button runs. */
package kd.bos.form.operate;

public class FormOperate {
    private final String operateKey;

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() { return operateKey; }
}
