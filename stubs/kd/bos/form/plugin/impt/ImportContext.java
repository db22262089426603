/* Stand-in for the hosting platform: the settings of a batch import (the "importtype" option and others). */
package kd.bos.form.plugin.impt;

import java.util.HashMap;
import java.util.Map;

public class ImportContext {
    private final String entity;
    private final Map<String, Object> option = new HashMap<>();

    public ImportContext(String entity) {
        this.entity = entity;
        option.put("importtype", "new");
    }

    public String getEntity() {
        return entity;
    }

    public Map<String, Object> getOption() {
        return option;
    }
}
