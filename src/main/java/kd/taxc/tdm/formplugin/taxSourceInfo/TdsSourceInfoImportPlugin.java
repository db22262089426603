/*
 * Prepares each imported row of urban land use tax source information before the base import
 * handling. It checks that the row's tax organisation, given by number, is an approved tax main
 * body. It then looks up the tdsapanage named in the row to fill in the tax time point fields. The
 * row is always handed on to the superclass at the end.
 */
package kd.taxc.tdm.formplugin.taxSourceInfo;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.tdm.common.license.ExtendIImportPlugin;
import kd.taxc.tdm.formplugin.taxSourceInfo.constant.SourceInfoConstant;
import kd.taxc.tdm.formplugin.utils.TaxTimePointUtils;

/**
 * 城镇土地使用税税源信息引入
 *
 */
public class TdsSourceInfoImportPlugin extends ExtendIImportPlugin {

    private static final String TAX_TIME_POINT="taxtimepoint";

    @Override
    public boolean beforeImportData(Map<String, Object> data, Map<String, Object> option, List<ImportLogger.ImportLog> importlogs) {
        JSONObject org = (JSONObject) data.get("org");
        if (org != null && StringUtils.isNotEmpty(org.getString("number"))) {
            // A failed check only adds a log entry with the organisation number; the method still
            // goes on to the remaining steps.
            if (!TaxcMainDataServiceHelper.isTaxcMainByOrgNum(org.getString("number")).isSuccess()) {
                importlogs.add(new ImportLogger.ImportLog(String.format(ResManager.loadKDString("税务组织未审核或不可用，无法引入数据：编码%s", "TdsSourceInfoImportPlugin_0", "taxc-tdm-formplugin", new Object[0]), org.get("number"))));
            }
        }
        Map<String, Object> tdsapanage = (Map<String, Object>) data.get("tdsapanage");
        String name = null;
        // A missing reference or a missing name takes the else branch, while a name with no
        // matching record leaves the time point fields as they were.
        if (tdsapanage != null && (name = (String) tdsapanage.get("name")) != null)  {
            QFilter filter = new QFilter("name", "=", name.trim());
            String selectFields = "id,name,tdsyslimit,declarebymonth,declarebyseason,declarebyyeartype,declarebyhalfyear,declarebyyearlimit";
            DynamicObject dynamicObject = QueryServiceHelper.queryOne("tpo_tcret_tds_apanage", selectFields, new QFilter[]{filter});
            if (dynamicObject != null) {
                SourceInfoConstant.setTaxTimePoint(data, dynamicObject,"tdsyslimit");
            }
        } else {
            // Marks the row as having no tax time limit.
            data.put("taxtimelimit", "false");
            data.put(TAX_TIME_POINT, TaxTimePointUtils.adapter("","false"));
        }
        return super.beforeImportData(data, option, importlogs);
    }
}
