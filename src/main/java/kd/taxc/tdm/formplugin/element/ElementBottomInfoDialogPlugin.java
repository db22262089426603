/*
 * Fills a read-only detail dialog for one element, using the element code, organization, period
 * bounds, computed value and run time passed in as custom parameters. afterCreateNewData loads the
 * element from tdm_element_group by code and fills the header fields: name, formatted value,
 * offset text, period, group name and period rule. It then parses the period bounds into dates and
 * passes them to showBottom. showBottom switches the dialog to its bottom-element panels and asks
 * ElementUtil for the data-source rules that apply to the organization and period. It then writes
 * one entry row per rule, holding the data source, field, filter text and date range.
 */
package kd.taxc.tdm.formplugin.element;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tdm.common.util.DateUtils;
import kd.taxc.tdm.common.util.DecimalUtils;
import kd.taxc.tdm.common.util.EmptyCheckUtils;
import kd.taxc.tdm.common.util.StringUtil;
import kd.taxc.tdm.formplugin.element.util.ElementUtil;

public class ElementBottomInfoDialogPlugin extends AbstractFormPlugin {
    //打开时传入元素编号、组织、期间、元素取值，查询元素组基础表信息，显示元素描述、元素值、计算时间、期间、偏移量、元素组
    @Override
    public void afterCreateNewData(EventObject e) {
        // Every later read (number, caltype, eleval, runtime, sssjq, sssjz, orgid) comes from this
        // map, so the opening form supplies all the dialog's input here.
        Map<String,Object> customMap = this.getView().getFormShowParameter().getCustomParams();
        if (!EmptyCheckUtils.isEmpty(customMap) && !EmptyCheckUtils.isEmpty(customMap.get("number"))) {
            String eleCode = String.valueOf(customMap.get("number"));
            QFilter qFilter = new QFilter("number", "=", eleCode);
            String selectFields = "name,number, status, enable,group, bottom, preset, json, json_tag, describe, timedeviationcount,timedeviationtype,timedeviationdirection,risktimedeviationtype, timedeviation, typevalue, autorefresh, isvariable, formulaname,  formula, gathercount, datatype, formula_tag, formulaname_tag";
            // A code filter yields one record or none; none stops the dialog with a business
            // exception, since every later step reads from the element.
            DynamicObject element = BusinessDataServiceHelper.loadSingle("tdm_element_group", selectFields, new QFilter[]{qFilter});
            if (EmptyCheckUtils.isEmpty(element)) {
                throw new KDBizException(ResManager.loadKDString("元素不存在", "ElementBottomInfoDialogPlugin_0", "taxc-tdm-formplugin", new Object[0]));
            }
            // The offset unit text comes from the caller's caltype parameter, not from the
            // element's own timedeviationtype column, and it feeds both the offset text and the
            // timedeviationtype field.
            String timedeviationtypeDesc = TimeDeviatedEnum.getMsgByDeviatedType(String.valueOf(customMap.get("caltype")));
            StringBuilder sb = new StringBuilder();
            // Example: a count of 2 with unit text U gives "-2个U"; a count of 0 gives the
            // localized no-offset text and ignores the unit.
            String deviation = element.getInt("timedeviationcount") == 0 ? ResManager.loadKDString("无偏移", "ElementBottomInfoDialogPlugin_1", "taxc-tdm-formplugin", new Object[0]) : sb.append('-').append(element.getInt("timedeviationcount")).append('个').append(timedeviationtypeDesc).toString();
            this.getModel().setValue("elename", element.get("name"));
            String val = String.valueOf(customMap.get("eleval"));
            // The caller may pass the localized no-data text itself; mapping it to "null" first
            // lets both forms take the no-data branch below instead of being sent to number
            // formatting.
            if (StringUtil.equals(val, this.getFormatNoValueString())) {
                val = "null";
            }
            // A value ending in % is formatted without the sign and the sign is appended again, so
            // "12345.6%" becomes formatMicrometer("12345.6") followed by %; any other value goes
            // to formatMicrometer whole.
            val = "null".equalsIgnoreCase(val) ? this.getFormatNoValueString() : (val.endsWith("%") ? DecimalUtils.formatMicrometer(val.substring(0, val.length() - 1)) + "%" : DecimalUtils.formatMicrometer(val));
            this.getModel().setValue("eleval", val);
            this.getModel().setValue("caltime", customMap.get("runtime"));
            this.getModel().setValue("deviation", deviation);
            this.getModel().setValue("sssjq", customMap.get("sssjq"));
            this.getModel().setValue("sssjz", customMap.get("sssjz"));
            // The group is a reference record; when it is empty the type field is set to null
            // instead of reading a name from it.
            this.getModel().setValue("eletype", null != element.getDynamicObject("group") ? element.getDynamicObject("group").getString("name") : null);
            this.getModel().setValue("timedeviationtype", timedeviationtypeDesc);
            String datatype = element.getString("datatype");//取期间规则的描述datatype:（基础数据字段： datatype）   END结束期间 START开始期间 SUM本期内合计 CUMULATIVE截至本年本期合计
            String datatypeStr = "";
            // Codes are matched case-insensitively; a code other than these four leaves
            // datatypeStr empty, so the field shows blank.
            if (datatype.equalsIgnoreCase("END")) {
                datatypeStr = ResManager.loadKDString("周期内最后一月", "ElementBottomInfoDialogPlugin_2", "taxc-tdm-formplugin", new Object[0]);
            } else if (datatype.equalsIgnoreCase("START")){
                datatypeStr = ResManager.loadKDString("周期内第一月", "ElementBottomInfoDialogPlugin_3", "taxc-tdm-formplugin", new Object[0]);
            } else if (datatype.equalsIgnoreCase("CUMULATIVE")){
                datatypeStr = ResManager.loadKDString("截止当前周期本年累计", "ElementBottomInfoDialogPlugin_4", "taxc-tdm-formplugin", new Object[0]);
            } else if (datatype.equalsIgnoreCase("SUM")){
                datatypeStr = ResManager.loadKDString("本周期合计", "ElementBottomInfoDialogPlugin_5", "taxc-tdm-formplugin", new Object[0]);
            }

            this.getModel().setValue("datatype", datatypeStr);
            this.getModel().setValue("timedeviationcount", element.get("timedeviationcount"));
            this.getModel().setValue("risktimedeviationtype", element.get("risktimedeviationtype"));
            // sssjq and sssjz arrive as strings; they are parsed here so the rule lookup in
            // showBottom gets Date bounds for the period.
            Date startQueryDate = DateUtils.stringToDateInAnyFormat(String.valueOf(customMap.get("sssjq")));
            Date endQueryDate = DateUtils.stringToDateInAnyFormat(String.valueOf(customMap.get("sssjz")));
            this.showBottom(customMap, element, startQueryDate, endQueryDate);
        }
    }

    private void showBottom(Map<String, Object> customMap, DynamicObject element, Date start, Date end) {
        // The dialog layout holds two sets of panels; this shows the bottom-element set and hides
        // the formula set that ElementInfoDialogPlugin shows instead.
        this.getView().setVisible(Boolean.TRUE, new String[]{"dceleflex", "bottom"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"fdeleflex", "fbottom"});
        String json = element.getString("json_tag");
        // json_tag holds the element's rule definition; findNewRule returns the rules that apply
        // to the organization and the start-to-end range, each as a map of string keys read below.
        List<Map<String,String>> ruleMapList=ElementUtil.findNewRule(json, String.valueOf(customMap.get("orgid")), start,end,null);
        // Clearing the entry first means no rows from an earlier fill remain when the new list is
        // empty.
        this.getModel().deleteEntryData("entryentity");
        //判断 ruleMapList 是否为空，为空，返回提示语“未找到符合条件的数据源”，显示提示信息
        if(EmptyCheckUtils.isEmpty(ruleMapList)){
            this.getView().showTipNotification(ResManager.loadKDString("未找到符合条件的数据源", "ElementBottomInfoDialogPlugin_6", "taxc-tdm-formplugin", new Object[0]));
        }else {
            // The bulk row creation and the setValue calls run between beginInit and endInit, so
            // they are written as initial data rather than as user edits; updateView then
            // refreshes the grid on the client.
            this.getModel().beginInit();
            this.getModel().batchCreateNewEntryRow("entryentity", ruleMapList.size());
            int rowIndex = 0;
            for( Map<String,String> ruleMap:ruleMapList){
                this.getModel().setValue("rulename", ruleMap.get("rulename"), rowIndex);
                // fieldidd is the id of a data-source entry row, parsed as Long; the query returns
                // the custom data source owning that entry, with the source's business name and
                // the entry's business sub-name.
                QFilter fieldIdFilter= new QFilter("entryentity.id", "=", Long.valueOf(ruleMap.get("fieldidd")));
                QFilter[] filters = {fieldIdFilter};
                DynamicObject customDataSource= QueryServiceHelper.queryOne("tctb_custom_datasource", "id,bizname,name,subname,ischild,entryentity.id,entryentity.bizsubname", filters);
                if(null != customDataSource){
                    String bizname= customDataSource.getString("bizname");
                    String entryentity_bizsubname= customDataSource.getString("entryentity.bizsubname");
                    this.getModel().setValue("datasource", bizname, rowIndex);
                    this.getModel().setValue("datasourcefield", entryentity_bizsubname, rowIndex);
                    this.getModel().setValue("ruleinfo", ruleMap.get("filtertextd"), rowIndex);
                    // When the rule sets isNeedChangeQueryDate to "1", the range shows the rule's
                    // own query start and end dates; otherwise it shows startdated to enddated,
                    // and a missing end gives "S至" for start S.
                    if(EmptyCheckUtils.isNotEmpty(ruleMap.get("isNeedChangeQueryDate")) && "1".equals(ruleMap.get("isNeedChangeQueryDate"))){
                        this.getModel().setValue("dataranage",String.format(ResManager.loadKDString("%1$s至%2$s", "ElementBottomInfoDialogPlugin_7", "taxc-tdm-formplugin", new Object[0]),ruleMap.get("querystartdate"),ruleMap.get("queryenddate")),rowIndex);
                    }else{
                        //期间范围
                        String dataRange = String.format(ResManager.loadKDString("%1$s至%2$s", "ElementBottomInfoDialogPlugin_7", "taxc-tdm-formplugin", new Object[0]), ruleMap.get("startdated"), EmptyCheckUtils.isEmpty(ruleMap.get("enddated")) ? "" : ruleMap.get("enddated"));
                        this.getModel().setValue("dataranage", dataRange, rowIndex);
                    }
                }
                rowIndex++;
            }
            this.getModel().endInit();
            this.getView().updateView("entryentity");
        }
    }

    /**
     * The localized no-data text serves both to recognize an incoming empty value and to display
     * one.
     */
    private String getFormatNoValueString() {
        return ResManager.loadKDString("无数据", "ElementBottomInfoDialogPlugin_8", "taxc-tdm-formplugin", new Object[0]);
    }
}
