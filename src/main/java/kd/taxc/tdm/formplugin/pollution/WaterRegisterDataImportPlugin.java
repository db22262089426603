/*
 * Validates each imported water resource tax register row against its "sysbb" value before passing
 * it to the parent importData. When sysbb is "A", "sysl" is required and any rows in entryentity1
 * are dropped. When sysbb is "B", sysl is forced to 0, and each entry must carry a "zszm" code
 * that exists as a sub-number of the ZSZM business definition. Problems are added to importlogs
 * through addMessage. The row goes on to super.importData whatever the checks found.
 */
package kd.taxc.tdm.formplugin.pollution;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.ImportLogger.ImportLog;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tdm.common.license.ExtendIImportPlugin;

public class WaterRegisterDataImportPlugin extends ExtendIImportPlugin {
    @Override
    public boolean beforeImportData(Map<String, Object> data, Map<String, Object> option, List<ImportLog> importlogs) {
        // This only delegates to the parent and adds no checks of its own.
        return super.beforeImportData(data, option, importlogs);
    }

    @Override
    public List<Object> importData(Map<String, Object> data, Map<String, Object> option, List<ImportLog> importlogs) {
        String number = (String) data.get("number");
        String sysbb = (String) data.get("sysbb");
        String sysl = (String) data.get("sysl");
        // This turns the zero-based rowNum into the displayed row number, so rowNum 4 becomes 5.
        int rowIndex = Integer.parseInt(data.get("rowNum").toString()) + 1;
        JSONArray entryentity1 = (JSONArray) data.get("entryentity1");

        // The match is exact and case-sensitive. Any value other than "A" or "B", or an empty one,
        // skips every check.
        if (StringUtils.isNotEmpty(sysbb) && sysbb.equals("A")) {
            if (StringUtils.isEmpty(sysl)) {
                addMessage(rowIndex, rowIndex, ResManager.loadKDString("【适用申报表】为水资源纳税申报表A，请填写【适用税额】",
                        "WaterRegisterDataImportPlugin_0", "taxc-tdm-formplugin"), importlogs);
            }
            if (entryentity1.size() > 0) {
                // Form A rows keep no entry lines, so any entries are cleared and the emptied
                // array is written back into the row data.
                entryentity1.clear();
                data.put("entryentity1", entryentity1);
            }
        } else if (StringUtils.isNotEmpty(sysbb) && sysbb.equals("B")) {
            if (StringUtils.isNotEmpty(sysl)) {
                // Any non-empty sysl is replaced by 0 for form B. An empty sysl is left as it is.
                data.put("sysl", 0);
            }
            if (entryentity1.size() == 0) {
                addMessage(rowIndex, rowIndex, ResManager.loadKDString("【适用申报表】为水资源纳税申报表B，请填写【征收子目.编码】和【合理损耗率】",
                        "WaterRegisterDataImportPlugin_1", "taxc-tdm-formplugin"), importlogs);
            } else {
                // 征收子目校验
                for (int i = 0; i < entryentity1.size(); i++) {
                    JSONObject entryRow = entryentity1.getJSONObject(i);
                    JSONObject zszm = entryRow.getJSONObject("zszm");
                    // Each entry line has its own row number, made one-based in the same way, so
                    // that messages can point at the line.
                    int subrowIndex = Integer.parseInt(entryRow.getString("rowNum")) + 1;
                    if (zszm == null) {
                        addMessage(rowIndex, subrowIndex, ResManager.loadKDString("【适用申报表】为水资源纳税申报表B，请填写【征收子目.编码】",
                                "WaterRegisterDataImportPlugin_2", "taxc-tdm-formplugin"), importlogs);
                    } else {
                        // An entry passes only if a ZSZM business definition has a detail line
                        // whose subnumber equals the entry's zszm number.
                        boolean isExist = QueryServiceHelper.exists("tpo_szys_bizdef", new QFilter[]{
                                new QFilter("number", "=", "ZSZM"),
                                new QFilter("entry_detail.subnumber", "=", zszm.getString("number"))
                        });
                        if (!isExist) {
                            addMessage(rowIndex, subrowIndex, ResManager.loadKDString("【征收子目.编码】不存在", "WaterRegisterDataImportPlugin_3", "taxc-tdm-formplugin"), importlogs);
                        }

                    }
                }
            }
        }

        return super.importData(data, option, importlogs);
    }

    /**
     * When the two indexes are equal, the message is logged as it is. Otherwise it gets a
     * localized row prefix built from subrowIndex: with rowIndex 5 and subrowIndex 2, the prefix
     * reads row 2. A sub-row whose number happens to equal the header row's number also gets no
     * prefix.
     */
    private static void addMessage(int rowIndex, int subrowIndex, String msg, List<ImportLog> importlogs) {
        if (rowIndex == subrowIndex) {
            importlogs.add(new ImportLog(msg));
        } else {
            importlogs.add(new ImportLog(String.format(ResManager.loadKDString("第%s行", "WaterRegisterDataImportPlugin_4", "taxc-tdm-formplugin") + msg, subrowIndex)));
        }
    }
}
