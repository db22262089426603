/* Stand-in for the hosting platform: the log of a batch import; a row logged and failed is not imported. */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class ImportLogger {
    private final List<String> lines = new ArrayList<>();
    private int lastIndex;
    private String lastMessage;

    public ImportLogger log(int index, String message) {
        lastIndex = index;
        lastMessage = message;
        return this;
    }

    public ImportLogger fail() {
        lines.add("row " + lastIndex + " failed: " + lastMessage);
        return this;
    }

    public List<String> getLines() {
        return lines;
    }

    /** One message of a row import. */
    public static class ImportLog {
        private final String message;

        public ImportLog(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
