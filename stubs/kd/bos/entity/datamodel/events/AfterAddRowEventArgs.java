/* Stand-in for the hosting platform: an entry row event. */
package kd.bos.entity.datamodel.events;

public class AfterAddRowEventArgs {
    private final String entryKey;
    private final int rowIndex;
    private boolean cancel;

    public AfterAddRowEventArgs(String entryKey, int rowIndex) {
        this.entryKey = entryKey;
        this.rowIndex = rowIndex;
    }

    public String getEntryKey() { return entryKey; }
    public int getRowIndex() { return rowIndex; }
    public boolean isCancel() { return cancel; }
    public void setCancel(boolean cancel) { this.cancel = cancel; }
}
