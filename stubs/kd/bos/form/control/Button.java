/* Stand-in for the hosting platform: a button. */
package kd.bos.form.control;

public class Button extends Control {
}
