/* Stand-in for the hosting platform: how a form is shown. */
package kd.bos.form;

public enum ShowType { MainNewTabPage, Modal }
