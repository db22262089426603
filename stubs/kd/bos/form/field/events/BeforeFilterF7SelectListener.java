/* Stand-in for the hosting platform: listener of F7 lists about to open in a filter grid. */
package kd.bos.form.field.events;

public interface BeforeFilterF7SelectListener {
    void beforeF7Select(BeforeFilterF7SelectEvent evt);
}
