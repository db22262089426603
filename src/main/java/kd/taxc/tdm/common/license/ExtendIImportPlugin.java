/*
 * Base of the tax-data row import plug-ins. Each row is checked against the product licence before
 * it is imported; a refused licence adds a log entry and the row is not imported.
 */
package kd.taxc.tdm.common.license;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger.ImportLog;
import kd.bos.host.LicenseService;

public abstract class ExtendIImportPlugin {

    private boolean licensed(List<ImportLog> importlogs) {
        boolean licensed = LicenseService.check("tdm", getClass().getName());
        if (!licensed) {
            importlogs.add(new ImportLog(ResManager.loadKDString("许可校验未通过，无法引入数据。", "ExtendIImportPlugin_0", "taxc-tdm-common")));
        }
        return licensed;
    }

    public boolean beforeImportData(Map<String, Object> data, Map<String, Object> option, List<ImportLog> importlogs) {
        return licensed(importlogs);
    }

    /** Returns the ids of the imported records; none while the licence is refused. */
    public List<Object> importData(Map<String, Object> data, Map<String, Object> option, List<ImportLog> importlogs) {
        licensed(importlogs);
        return new ArrayList<>();
    }
}
