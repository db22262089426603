/* Stand-in for the hosting platform: the button the user pressed in a message box. */
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel, OK;

    public int getValue() { return ordinal(); }
}
