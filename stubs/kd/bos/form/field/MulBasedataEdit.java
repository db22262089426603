/* Stand-in for the hosting platform: a multi-select base data field editor. */
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
