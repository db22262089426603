/*
 * Edits a water-resource tax record: it narrows the F7 pickers for tax source and collection
 * sub-item, pre-fills and locks the organization from the form's custom parameters, blocks
 * operations whose tax period falls outside the window set by the declaration month, and fills in
 * the previous period's cumulative water-intake figures. A change to the tax source or either
 * period date triggers refreshSqljqsl, which chooses header or entry-row filling by the source's
 * sysbb value and calls getSqljqsl to find the prior declaration in two queries.
 */
package kd.taxc.tdm.formplugin.waterresource;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tdm.common.license.ExtendAbstractBillPlugin;
import kd.taxc.tdm.common.util.DateUtils;
import kd.taxc.tdm.common.util.EmptyCheckUtils;

public class WaterResourceEdit extends ExtendAbstractBillPlugin implements BeforeF7SelectListener {

    // 按月申报
    private static final String JNQX_AYSB = "aysb";

    // 按季申报
    private static final String JNQX_AJSB = "ajsb";

    @Override
    public void registerListener(EventObject e) {
        // 税源
        BasedataEdit taxsource = this.getControl("taxsource");
        // 征收子目
        BasedataEdit zszm = this.getControl("zszm");
        // Both pickers share this listener; beforeF7Select tells them apart by property name and
        // treats anything other than zszm as the tax-source picker.
        taxsource.addBeforeF7SelectListener(this);
        zszm.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // When the caller passed orgid, the organization is set from it and disabled so the record
        // stays tied to that organization.
        if(customParams.get("orgid") != null){
            getModel().setValue("org",customParams.get("orgid"));
            getView().setEnable(false, "org");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        //税款所属期不在申报日期范围内时取消操作
        if (isInvalidInput()) {
            getView().showTipNotification(ResManager.loadKDString("选择的税款所属期起、止不满足当前申报日期范围内，请修改", "WaterResourceEdit_0", "taxc-tdm-formplugin"));
            args.setCancel(true);
            return;
        }
    }

    private boolean isInvalidInput() {
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        // 申报期
        Date declaremonth = DateUtils.stringToDate((String) params.get("declaremonth"));
        // Without a declaremonth parameter there is no window to check against, so any period is
        // accepted.
        if (declaremonth == null) {
            return false;
        }
        int month = DateUtils.getMonthOfDate(declaremonth);
        DynamicObject dataEntity = getModel().getDataEntity();
        // 缴纳期限; with no tax source it is null and no window applies
        DynamicObject taxsource = dataEntity.getDynamicObject("taxsource");
        String jnqx = taxsource == null ? null : taxsource.getString("jnqx");
        // For quarterly filing, only months whose number leaves remainder 1 when divided by 3
        // (such as 1, 4, 7, 10) count as declaration months; other months are rejected before any
        // date is compared.
        if (month % 3 != 1 && JNQX_AJSB.equals(jnqx)) { // 不是季报期直接拒绝
            return true;
        }
        // 税款所属期起
        Date skssqq = dataEntity.getDate("skssqq");
        // 税款所属期止
        Date skssqz = dataEntity.getDate("skssqz");
        // An empty period date leaves the check to the form's must-input rules.
        if (skssqq == null || skssqz == null) {
            return false;
        }
        // 申报期的上一个月
        Date lastmonth = DateUtils.addMonth(declaremonth, -1);
        Date ajsbStart = DateUtils.getFirstDateOfSeason(lastmonth);
        Date aysbStart = DateUtils.getFirstDateOfMonth(lastmonth);
        Date end = DateUtils.getLastDateOfMonth(lastmonth);
        // 按季申报
        if (JNQX_AJSB.equals(jnqx)) {
            // Rejects only when period and window do not overlap at all, so a period that partly
            // overlaps the window passes.
            if (skssqq.compareTo(end) > 0 || skssqz.compareTo(ajsbStart) < 0) {
                return true;
            }
        }
        // 按月申报
        if (JNQX_AYSB.equals(jnqx)) {
            if (skssqq.compareTo(end) > 0 || skssqz.compareTo(aysbStart) < 0) {
                return true;
            }
        }
        // Filing types other than aysb and ajsb are never rejected.
        return false;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        // The sub-item list is limited to the ids in the chosen tax source's entryentity1 rows;
        // with no tax source, only the menu parameter and caption are set.
        if ("zszm".equals(key)) {
            DynamicObject taxsource = (DynamicObject) this.getModel().getValue("taxsource");
            ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
            listShowParameter.setCustomParam("menu", "watersource");
            listShowParameter.setCaption(ResManager.loadKDString("征收子目", "WaterResourceEdit_1", "taxc-tdm-formplugin"));
            if (taxsource != null) {
                DynamicObjectCollection zszm = taxsource.getDynamicObjectCollection("entryentity1");
                List<Long> zszmIds = zszm.stream().map(m -> m.getDynamicObject("zszm").getLong("id")).collect(Collectors.toList());
                QFilter qFilter = new QFilter("id", QCP.in,zszmIds);
                listShowParameter.getListFilterParameter().setFilter(qFilter);
            }
        } else {
            DynamicObject org = (DynamicObject) this.getModel().getValue("org");
            // The tax-source list is filtered by the org id, so an organization must be chosen
            // first.
            if (org == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择税务组织", "WaterResourceEdit_2", "taxc-tdm-formplugin"));
                evt.setCancel(true);
                return;
            }
            ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
            QFilter qFilter = new QFilter("org", QCP.equals, org.get("id"));
            listShowParameter.getListFilterParameter().setFilter(qFilter);
            String taxauthority = (String) this.getView().getFormShowParameter().getCustomParams().get("taxauthority");
            // taxauthority arrives as a string and is parsed to a long, so a non-numeric value
            // throws NumberFormatException.
            if(taxauthority != null){
                QFilter taxAuthorityFilter = new QFilter("taxauthority", QCP.equals, Long.parseLong(taxauthority));
                listShowParameter.getListFilterParameter().setFilter(qFilter.and(taxAuthorityFilter));
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        DynamicObject dataEntity = e.getChangeSet()[0].getDataEntity();
        if ("org".equals(name)) {
            // Clearing the tax source keeps it from pointing at a source chosen under the previous
            // organization.
            this.getModel().setValue("taxsource", null);
        }else if("taxsource".equals(name) || "skssqq".equals(name) || "skssqz".equals(name)){
            refreshSqljqsl(dataEntity, name);
        }
    }

    /**
     * 刷新上期累计取水量
     */
    private void refreshSqljqsl(DynamicObject dataEntity , String name) {
        long orgId = dataEntity.getLong("org_id");
        String number = null;
        Long taxauthority = null;
        String jnqx = null;
        String sysbb = null;
        DynamicObjectCollection zszmEntries = null;
        DynamicObject taxsource = dataEntity.getDynamicObject("taxsource");
        // With no tax source, sysbb stays null and neither branch below runs.
        if(EmptyCheckUtils.isNotEmpty(taxsource)){
            number = taxsource.getString("number");
            taxauthority = taxsource.getLong("taxauthority_id");
            jnqx = taxsource.getString("jnqx");
            sysbb = taxsource.getString("sysbb");
            zszmEntries = taxsource.getDynamicObjectCollection("entryentity1");
        }
        Date skssqq = dataEntity.getDate("skssqq");
        Date skssqz = dataEntity.getDate("skssqz");
        // Type A keeps one prior-period figure in the header; a null result leaves the current
        // value untouched.
        if(sysbb != null && sysbb.equals("A")){
            BigDecimal sqljqsl = getSqljqsl(orgId, number, taxauthority, jnqx, skssqq, skssqz, "szys_a" , null);
            if(sqljqsl != null){
                this.getModel().setValue("sqljqsl" ,sqljqsl);
            }
        }else if(sysbb != null && sysbb.equals("B")){
            // Type B rebuilds entryentity with one row per sub-item row of the tax source, in the
            // same order, so rowIndex lines up; the edits happen between beginInit and endInit,
            // then updateView redraws the grid.
            if(zszmEntries.size() > 0){
                this.getModel().beginInit();
                this.getModel().deleteEntryData("entryentity"); // 删除表体数据
                this.getModel().batchCreateNewEntryRow("entryentity",  zszmEntries.size()); // 按查询的数量添加新行
                int rowIndex = 0;
                for (DynamicObject dynamicObject : zszmEntries) {
                    DynamicObject zszm = (DynamicObject) dynamicObject.get("zszm");
                    this.getModel().setValue("zszm", zszm, rowIndex);
                    // Each row is looked up by the sub-item's projectname, matched against the
                    // zszm field of the declaration rows.
                    BigDecimal sqljqslb = getSqljqsl(orgId, number, taxauthority, jnqx, skssqq, skssqz, "szys_b" , zszm.getString("projectname"));
                    if(sqljqslb != null){
                        this.getModel().setValue("sqljqslb" ,sqljqslb, rowIndex);
                    }
                    rowIndex++;
                }
                this.getModel().endInit();
                this.getView().updateView("entryentity");
            }
        }
    }

    private BigDecimal getSqljqsl(Long orgId, String number, Long taxauthority, String jnqx, Date skssqq, Date skssqz , String type , String zszm) {
        // Returns null unless org, business number and both period dates are present.
        if(orgId != 0 && EmptyCheckUtils.isNotEmpty(number) && EmptyCheckUtils.isNotEmpty(skssqq) && EmptyCheckUtils.isNotEmpty(skssqz)){
            int monthOffset = 0;
            // The prior period is the current one moved back 1 month for monthly filing or 3 for
            // quarterly; for other types monthOffset stays 0 and the current period itself is searched.
            // A quarterly period from 1 Apr to 30 Jun is moved to start on 1 Jan, with its end
            // taken in March.
            if(JNQX_AYSB.equals(jnqx)){
                monthOffset = -1;
            }else if(JNQX_AJSB.equals(jnqx)){
                monthOffset = -3;
            }
            Date startdate = DateUtils.getFirstDateOfMonth(DateUtils.addMonth(skssqq, monthOffset));
            Date enddate = DateUtils.getLastDateOfMonth(DateUtils.addMonth(skssqz, monthOffset));
            QFilter q1 = new QFilter("org", QCP.equals, orgId);
            QFilter q2 = new QFilter("skssqq", QCP.equals, startdate);
            QFilter q3 = new QFilter("skssqz", QCP.equals, enddate);
            QFilter q4 = new QFilter("type", QCP.equals, type);
            QFilter q5 = new QFilter("taxauthority", QCP.equals, taxauthority);
            QFilter q6 = new QFilter("businessno", QCP.equals, number);
            // 查询纳税信息表中上期申报记录
            DynamicObject nsrxx = QueryServiceHelper.queryOne("tcvat_nsrxx", "id", new QFilter[] { q1, q2, q3, q4, q5, q6 });
            if (EmptyCheckUtils.isNotEmpty(nsrxx)) {
                // 查询申报表数据
                QFilter q8 = new QFilter("sbbid", QCP.equals, nsrxx.getString("id"));
                QFilter q9 = new QFilter("ewblxh", QCP.equals, "resourcetax");
                // Type B swaps the row-type filter for a match on the sub-item name, so each
                // sub-item finds its own row.
                if(type.equals("szys_b")){
                    q9 = new QFilter("zszm", QCP.equals, zszm);
                }
                DynamicObject declareRow = QueryServiceHelper.queryOne("tcwat_declare_a_tax", "bqljqsl,ljqsfdl,bqqsl", new QFilter[]{q8,q9});
                if(EmptyCheckUtils.isNotEmpty(declareRow)){
                    // Type A takes bqljqsl as it is; otherwise the figure is ljqsfdl plus bqqsl,
                    // so 100 and 20 give 120.
                    if(type.equals("szys_a")){
                        return declareRow.getBigDecimal("bqljqsl");
                    }else{
                        return declareRow.getBigDecimal("ljqsfdl").add(declareRow.getBigDecimal("bqqsl"));
                    }
                }
            }
        }
        return null;
    }
}
