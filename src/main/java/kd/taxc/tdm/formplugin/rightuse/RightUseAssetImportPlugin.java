/*
 * Checks each imported right-of-use asset row and passes only the rows that succeed to the
 * platform's batch save. The save loop checks, in order, that the accounting organization is
 * enabled and flagged as accounting, and that the tax organization is found. It then checks that
 * this tax org is linked to the accounting org. Next, the taxation system must be enabled with
 * status C, and its country's tax area group must match the row's tax area. Finally, the period,
 * start and end values must parse as dates. The first failing check logs a failure at the row's
 * start index and removes the row. Rows that pass have their date fields replaced in place with
 * parsed values.
 */
package kd.taxc.tdm.formplugin.rightuse;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bos.orgrelation.OrgRelationDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.tdm.common.util.DateUtils;

public class RightUseAssetImportPlugin extends BatchImportPlugin {
    /**
     * 引入时用于匹配已有数据的字段
     */
    @Override
    public String getDefaultKeyFields() {
        return "accountorg,taxorg,billno,lessor";
    }

    /***
     * 引入使用权资产，逐行校验，不通过的行不保存
     * @param rowdatas List<ImportBillData>
     * @param logger ImportLogger
     * @return ApiResult
     */
    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        // 待遍历切行进行校验
        Iterator<ImportBillData> it = rowdatas.iterator();
        // Rows are removed through the iterator rather than the list, so they can be dropped
        // during the loop. The same rowdatas list is what super.save receives afterwards.
        while (it.hasNext()){
            ImportBillData importBillData = it.next();
            JSONObject rowData = importBillData.getData();
            // An empty taxorg, accountorg, taxationsys or taxarea column gives a null number, which
            // fails that column's check below.
            String orgNumber = (String) JSONPath.eval(rowData, "$.taxorg.number");
            String accountOrgNumber = (String) JSONPath.eval(rowData, "$.accountorg.number");
            //税收制度系统编码
            String taxationsysNumber = (String) JSONPath.eval(rowData, "$.taxationsys.number");
            //税收辖区组编码
            String taxareaNumber = (String) JSONPath.eval(rowData, "$.taxarea.number");
            String period = rowData.getString("period");
            String start= rowData.getString("start");
            String end= rowData.getString("end");

            DynamicObject accountOrg = getAccountOrg(accountOrgNumber);
            if (accountOrg == null){
                logger.log(importBillData.getStartIndex(), String.format(ResManager.loadKDString("编码：%s不是核算组织或状态非可用。","RightUseAssetImportPlugin_1",
                        "taxc-tdm-formplugin", new Object[0]), accountOrgNumber)).fail();
                it.remove();
                continue;
            }
            DynamicObject taxOrg = getTaxOrg(orgNumber);
            if (taxOrg == null){
                logger.log(importBillData.getStartIndex(), String.format(ResManager.loadKDString("编码：%s税务组织未审核或不可用，无法引入数据。",
                        "RightUseAssetImportPlugin_0", "taxc-tdm-formplugin", new Object[0]), orgNumber)).fail();
                it.remove();
                continue;
            }

            // The relation service returns the tax org ids linked to the accounting org. The row
            // passes only if that list is non-empty and contains this tax org's id. For example,
            // an accounting org linked to [200, 201] accepts tax org 201 and rejects 202.
            TaxResult<List<Long>> taxcOrgIdsRs = OrgRelationDataServiceHelper.getTaxcOrgIdByAccountingOrgId(accountOrg.getLong("id"));
            if (CollectionUtils.isEmpty(taxcOrgIdsRs.getData()) || !taxcOrgIdsRs.getData().contains(taxOrg.getLong("id"))){
                logger.log(importBillData.getStartIndex(), ResManager.loadKDString("核算组织与税务组织关系不匹配，请查看业务单元间协作关系后重新维护。",
                        "RightUseAssetImportPlugin_2", "taxc-tdm-formplugin", new Object[0])).fail();
                it.remove();
                continue;
            }

            // 通过税收制度系统编码取出来 国家名称 然后取国家地区组 税收辖区组编码所述国家地区与之比较
            DynamicObject taxationSys =  QueryServiceHelper.queryOne("bd_taxationsys", "countryid.name as name",
                    new QFilter[]{new QFilter("number","=", taxationsysNumber),
                            new QFilter("enable","=", "1"),
                            new QFilter("status","=", "C")});

            // queryOne yields null when no taxation system has this number with enable 1 and
            // status C.
            if (taxationSys == null) {
                logger.log(importBillData.getStartIndex(), ResManager.loadKDString("税收制度系统不存在。",
                        "RightUseAssetImportPlugin_3", "taxc-tdm-formplugin", new Object[0])).fail();
                it.remove();
                continue;
            }

            // The tax area group is looked up by the country name fetched above, not by id. The
            // row's tax area number must then equal that group's number, and a missing group fails
            // the row too.
            DynamicObject taxareagroup =  QueryServiceHelper.queryOne("bastax_taxareagroup",  "id,number",
                    new QFilter[]{new QFilter("name","=", taxationSys.getString("name"))});
            if (taxareagroup == null || !taxareagroup.getString("number").equals(taxareaNumber)) {
                logger.log(importBillData.getStartIndex(), ResManager.loadKDString("税收辖区与税收制度的国家地区不匹配，请重新维护。",
                        "RightUseAssetImportPlugin_4", "taxc-tdm-formplugin", new Object[0])).fail();
                it.remove();
                continue;
            }

            // 处理日期输入格式校验
            try {
                // A parse failure's message becomes the log text. Removal is the last step of the
                // loop, so no continue is needed.
                Date perioddate =DateUtils.stringToDate2(period);
                Date startdate =DateUtils.stringToDate2(start);
                Date enddate = DateUtils.stringToDate2(end);
                // 所属期取当月第一天
                rowData.put("period", DateUtils.getFirstDateOfMonth(perioddate));
                rowData.put("start", startdate);
                rowData.put("end", enddate);
            } catch (Exception e) {
                logger.log(importBillData.getStartIndex(), e.getMessage()).fail();
                it.remove();
            }

        }
        // At this point rowdatas holds only the rows that passed every check.
        return super.save(rowdatas, logger);
    }

    /**
     * 查询核算组织
     * @param number String
     * @return DynamicObject
     */
    private DynamicObject getAccountOrg(String number){
        // Returns null unless an org has this number, the accounting flag set and enable equal to
        // 1. Only id is selected, since save needs nothing else.
        return QueryServiceHelper.queryOne("bos_org", "id",
                new QFilter[]{new QFilter("number", "=", number),
                        new QFilter("fisaccounting", "=", true),
                        new QFilter("enable", "=", "1")});
    }

    /**
     * 查询税务组织
     * @param number String
     * @return DynamicObject
     */
    private DynamicObject getTaxOrg(String number){
        // The helper's result data is returned as it is; a null value is what save reports as an
        // unaudited or unusable tax org.
        return TaxcMainDataServiceHelper.queryTaxcMainByOrgNum(number).getData();
    }

}
