/* Stand-in for the hosting platform: base of operation (save) plug-ins. */
package kd.bos.entity.plugin;

public abstract class AbstractOperationServicePlugIn {
    public void onAddValidators(AddValidatorsEventArgs e) {
    }
}
