/* Stand-in for the hosting platform: listener of grid row clicks (no handler is called by the plug-ins). */
package kd.bos.form.control.events;

public interface RowClickEventListener {
}
