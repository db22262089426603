/* Stand-in for the hosting platform: the buttons of a message box. */
package kd.bos.form;

public enum MessageBoxOptions { OKCancel, YesNo }
