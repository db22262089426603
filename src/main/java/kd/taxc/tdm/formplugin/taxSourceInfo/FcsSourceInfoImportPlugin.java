/*
 * Import plugin for property tax-source rows, run before each row is imported. It checks the row's
 * tax org number with TaxcMainDataServiceHelper and logs a message when the check fails. It then
 * marks the row's dataflag as "byFront", derives the payment period and tax time point from the
 * basedatafield name, and returns what the parent's beforeImportData returns.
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

public class FcsSourceInfoImportPlugin extends ExtendIImportPlugin {
    private static final String DATA_FLAG = "dataflag";
    private static final String BY_FRONT = "byFront";
    private static final String TAX_TIME_POINT="taxtimepoint";
    private static final String TAX_PAY_LIMIT="taxpaylimit";
    @Override
    public boolean beforeImportData(Map<String, Object> data, Map<String, Object> option, List<ImportLogger.ImportLog> importlogs) {
       //根据导入时填写的税务组织编码校验税务组织是否可用，如果不可用则提示，反之导入。
        JSONObject org = ((JSONObject) data.get("org"));
        // The org check runs only when an org number is given; a failed check adds an import log
        // entry naming that number.
        if(org != null && StringUtils.isNotEmpty(org.getString("number")) && !TaxcMainDataServiceHelper.isTaxcMainByOrgNum(org.getString("number")).isSuccess()) {
            importlogs.add(new ImportLogger.ImportLog(String.format(ResManager.loadKDString("税务组织未审核或不可用，无法引入数据：编码%s", "FcsSourceInfoImportPlugin_0", "taxc-tdm-formplugin", new Object[0]),org.get("number"))));
        }
        data.put(DATA_FLAG,"byFront");
        //房产底稿导入的时候，导入的时申报主数据，名称导入进该实体
        Map<String,Object> basedatafield = (Map<String, Object>) data.get("basedatafield");
        String name = null;
        // The trimmed name is matched against tpo_tcret_fcs_apanage. A match passes the record and
        // its fcsbypricelimit field to SourceInfoConstant.setTaxTimePoint, and no match leaves the
        // row unchanged.
        if(basedatafield!=null&&(name = (String) basedatafield.get("name"))!=null){
            QFilter filter = new QFilter("name","=",name.trim());
            String selectFields = "id,name,fcsbypricelimit,declarebymonth,declarebyseason,declarebyyeartype," +
                    "declarebyhalfyear,declarebyyearlimit";
            DynamicObject dynamicObject = QueryServiceHelper.queryOne("tpo_tcret_fcs_apanage", selectFields, new QFilter[]{filter});
            if(dynamicObject!=null){
                SourceInfoConstant.setTaxTimePoint(data,dynamicObject,"fcsbypricelimit");
            }
        }else{
            // Without a name, the payment period is "false" and the time point comes from adapter
            // with an empty value and "false".
            data.put(TAX_PAY_LIMIT,"false");
            data.put(TAX_TIME_POINT,TaxTimePointUtils.adapter("","false"));
        }
        return super.beforeImportData(data,option, importlogs);
    }
}
