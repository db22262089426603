/* Stand-in for the hosting platform: one row about to be imported into a bill form. */
package kd.bos.entity.datamodel.events;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BeforeImportDataEventArgs {
    private final Map<String, Object> sourceData;
    private boolean cancel;
    private final Map<String, List<String>> cancelMessages = new LinkedHashMap<>();

    public BeforeImportDataEventArgs(Map<String, Object> sourceData) {
        this.sourceData = sourceData;
    }

    public Map<String, Object> getSourceData() { return sourceData; }
    public boolean isCancel() { return cancel; }
    public void setCancel(boolean cancel) { this.cancel = cancel; }
    public Map<String, List<String>> getCancelMessages() { return cancelMessages; }

    public void setCancelMessages(int startIndex, int endIndex, List<String> messages) {
        cancelMessages.put(startIndex + "-" + endIndex, messages);
    }
}
