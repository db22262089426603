/* Stand-in for the hosting platform: the kind of a confirm box. */
package kd.bos.form;

public enum ConfirmTypes { Save, Delete }
