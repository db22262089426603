/* Stand-in for the hosting platform: an entry row event. */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AfterDeleteRowEventArgs {
    private final String entryKey;
    private final int rowIndex;

    public AfterDeleteRowEventArgs(String entryKey, int rowIndex) {
        this.entryKey = entryKey;
        this.rowIndex = rowIndex;
    }

    public IDataEntityProperty getEntryProp() { return new DynamicProperty(entryKey, null); }
    /**
     * This stub always reports one row, while the platform can report several deleted rows.
     */
    public int[] getRowIndexs() { return new int[]{rowIndex}; }
}
