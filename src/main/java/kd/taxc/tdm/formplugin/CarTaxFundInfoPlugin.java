/*
 * Fills the tax authority on a vehicle-tax fund bill from the tax main record tied to its org. On
 * display, afterBindData queries tctb_tax_main by org id and sets taxauthority only while it is
 * still empty. On import, beforeImportData looks up the main record by org number and writes its
 * tax office id into the source row.
 */
package kd.taxc.tdm.formplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.tdm.common.util.EmptyCheckUtils;
import kd.taxc.tdm.common.license.ExtendAbstractBillPlugin;

public class CarTaxFundInfoPlugin extends ExtendAbstractBillPlugin {

    @Override
    public void afterBindData(EventObject e) {
        DynamicObject dataEntity = getModel().getDataEntity();
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        if (org != null && dataEntity.get("taxauthority") == null) {
            setTaxOfficeVal(org.getLong("id"));
        }
    }

    public void beforeImportData(BeforeImportDataEventArgs args) {
        Map<String, Object> sourceData = args.getSourceData();
        //把主税务机关id放到税务机关上面去
        JSONObject org = (JSONObject) sourceData.get("org");
        // Whenever the lookup succeeds with data, taxauthority is replaced, even if the imported
        // row already had one; importprop "id" names id as the property used to resolve the value.
        if (org != null) {
            TaxResult<DynamicObject> result = TaxcMainDataServiceHelper.queryTaxcMainByOrgNum(org.getString("number"));
            if (result.isSuccess() && EmptyCheckUtils.isNotEmpty(result.getData())) {
                JSONObject taxoffice = new JSONObject();
                taxoffice.put("importprop", "id");
                taxoffice.put("id", result.getData().getLong("taxoffice.id"));
                sourceData.put("taxauthority", taxoffice);
            }
        }
    }


    /**
     * 根据组织信息查询主税务机关绑定补充信息
     **/
    private void setTaxOfficeVal(Long orgid) {
        // Takes one tctb_tax_main row for the org; when none exists the field is left unchanged.
        DynamicObject taxOrg = QueryServiceHelper.queryOne("tctb_tax_main", "id,taxoffice", new QFilter[]{new QFilter("orgid", "=", orgid)});
        if (null != taxOrg) {
            getModel().setValue("taxauthority", taxOrg.get("taxoffice"));
        }
    }
}
