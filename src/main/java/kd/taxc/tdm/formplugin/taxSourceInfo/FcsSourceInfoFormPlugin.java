/*
 * Form plugin for a property tax-source bill. It keeps dependent fields in step as the user edits:
 * tax rate, the tax time point choices and value, end month, monthly limit, the Shenzhen hire
 * defaults, and clearing the chosen asset. It fills the tax authority on new bills and limits the
 * asset picker by accounting org. The "calculate" operation is blocked when the land source or the
 * property is disabled; after it succeeds, a confirm dialog leads to confirmCallBack, which pushes
 * land-value data and writes an operation log. Page-cache key "areachange" is set on area edits,
 * read after save for a warning, and reset after a push without errors; the tcret parameter
 * assertvalueform gates that flag, field visibility and the post-save checks.
 */
package kd.taxc.tdm.formplugin.taxSourceInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.orgtakerelation.TaxOrgTakeRelationServiceHelper;
import kd.taxc.tdm.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.bdtaxr.common.util.param.SystemParamUtil;
import kd.taxc.tdm.common.util.StringUtil;
import kd.taxc.tdm.business.taxsource.FcsTdsTaxsourceServiceHelper;
import kd.taxc.tdm.common.license.ExtendAbstractBillPlugin;
import kd.taxc.tdm.formplugin.utils.TaxTimePointUtils;

/**
 * @Description 房产涉税
 */
public class FcsSourceInfoFormPlugin extends ExtendAbstractBillPlugin implements BeforeF7SelectListener {

    private static final String TPO_TCVAT_ASSIST_ENTITY = "tpo_tcvat_assist";
    private static final String ORG = "org";
    private static final String TAX_RATIO = "taxratio";
    private static final String TAX_TYPE = "taxtype";
    private static final String VALUE = "fvalue1";
    private static final String STATUS = "fstatus1";
    private static final String ENTRY_ENTITY = "entryentity";
    private static final String START_DATE = "startdate";
    private static final String END_DATE = "enddate";
    /**
     * Serves both as the rate returned by getTaxRate when no valid entry exists and as the default
     * written to the Shenzhen hire fields.
     */
    private static final int DEFAULT_ZERO = 0;
    /**
     * Tax type code that getTaxRate filters the assist rows by.
     */
    private static final String FCS_CODE = "6";
    private static final String TAX_PAY_LIMIT="taxpaylimit";
    private static final String TAX_TIME_POINT="taxtimepoint";
    private static final String END_MONTH="endmonth";
    private static final String YEAR_BEFORE="yearbefore";
    private static final String FCSDGL="basedatafield";
    private static final String AREA = "area"; // 建筑面积
    private static final String MONTHLY = "monthly";
    private static final String MONTHLIMIT = "monthlimit";
    /**
     * Must cover every entry field that getValidObj and getTaxRate read (value, period and
     * status), since the rows are loaded with only these fields.
     */
    private static final String SELECTED_FIELDS = "entryentity.fvalue1,entryentity.startdate,entryentity.enddate,entryentity.fstatus1";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers this plugin so beforeF7Select runs when the asset picker on assetdata opens.
        BasedataEdit assetdata = this.getControl("assetdata");
        //资产账单selectlistener注册监听
        assetdata.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Read once up front because both the payment-period branch and the basedatafield branch
        // pass it to TaxTimePointUtils.
        DynamicObject fcsbasicinfo = (DynamicObject) this.getModel().getValue(FCSDGL);
        String name = e.getProperty().getName();
        // Only the first change-set entry is used, and only the area branch reads its old and new
        // values.
        ChangeData changeData = e.getChangeSet()[0];
        DynamicObject org = (DynamicObject)this.getModel().getValue("org");
        if (name.equals(ORG)) {
            // getTaxRate filters by tax type alone, so an org change yields the same rate
            // whichever org is chosen.
            this.getModel().setValue(TAX_RATIO, getTaxRate());
        }else if(name.equals(TAX_PAY_LIMIT)){
            String value = (String)this.getModel().getValue(TAX_PAY_LIMIT);
            ComboEdit comboEdit = this.getControl(TAX_TIME_POINT);
            // The time point choices depend on the payment period, so the combo is rebuilt first
            // and a value is then picked from those same items and basedatafield.
            ArrayList<ComboItem> comboItems = TaxTimePointUtils.getTaxTimePoints(value);
            comboEdit.setComboItems(comboItems);
            this.getModel().setValue(TAX_TIME_POINT,TaxTimePointUtils.getTaxTimePointValue(comboItems,fcsbasicinfo,value));
        }else if(name.equals(TAX_TIME_POINT)){
            // End month is kept only for the YEAR_BEFORE time point; any other point clears it to
            // an empty string.
            if(!this.getModel().getValue(TAX_TIME_POINT).equals(YEAR_BEFORE)){
                this.getModel().setValue(END_MONTH,"");
            }else{
                this.getModel().setValue(END_MONTH,TaxTimePointUtils.getEndMonth(fcsbasicinfo));
            }

        }else if (FCSDGL.equals(name) ) {
            DynamicObject newValue = (DynamicObject) e.getChangeSet()[0].getNewValue();
            // Only the number SZSSWJ zeroes hireassertvalue and hirearea; other selections leave
            // them as they are.
            if (newValue != null && "SZSSWJ".equals(newValue.getString("number"))) {
                // 深圳市建筑面积、停车位资产原值默认值0
                getModel().setValue("hireassertvalue", DEFAULT_ZERO);
                getModel().setValue("hirearea", DEFAULT_ZERO);
            }
            // The same rebuild as the payment-period branch, because the selected basedatafield
            // feeds getTaxTimePointValue.
            String value = (String)this.getModel().getValue(TAX_PAY_LIMIT);
            ComboEdit comboEdit = this.getControl(TAX_TIME_POINT);
            ArrayList<ComboItem> comboItems = TaxTimePointUtils.getTaxTimePoints(value);
            comboEdit.setComboItems(comboItems);
            this.getModel().setValue(TAX_TIME_POINT,TaxTimePointUtils.getTaxTimePointValue(comboItems,fcsbasicinfo,value));
        } else if (AREA.equals(name)) {
            if(org != null){
                // Area edits are tracked only when assertvalueform is true for the org. BigDecimal
                // compareTo ignores scale, so 100 changed to 120 sets the flag but 100 changed to
                // 100.00 does not.
                Boolean assertvalueform = (Boolean) SystemParamUtil.getAppParameter("tcret", "assertvalueform", org.getLong("id"));
                if(assertvalueform!=null&&assertvalueform){
                    BigDecimal oldValue = (BigDecimal) changeData.getOldValue();
                    BigDecimal newValue = (BigDecimal) changeData.getNewValue();
                    if (newValue.compareTo(oldValue) != 0) {
                        getPageCache().put("areachange", "true");
                    }
                }
            }
        }else if(MONTHLY.equals(name)){
            Object newValue = e.getChangeSet()[0].getNewValue();
            int rowIndex =e.getChangeSet()[0].getRowIndex();
            // rowIndex comes from the change set, so the limit is changed on the entry row that
            // was edited: unchecked clears it to null, checked sets it to 0.
            if(newValue.equals(false)){
                this.getModel().setValue(MONTHLIMIT,null,rowIndex);
            }else{
                this.getModel().setValue(MONTHLIMIT,BigDecimal.ZERO,rowIndex);
            }
        } else if("accountorg".equals(name)){
            // The asset picker filter depends on accountorg, so a previously chosen asset is
            // cleared when the accounting org changes.
            this.getModel().setValue("assetdata",null);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        setTaxOfficeVal();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Payment period items are set first, then time point items are built from the stored
        // period so that an opened bill shows choices matching its value.
        String value = (String)this.getModel().getValue(TAX_PAY_LIMIT);
        ComboEdit comboEditTaxpaylimit = this.getControl(TAX_PAY_LIMIT);
        comboEditTaxpaylimit.setComboItems(TaxTimePointUtils.getTaxpaylimitPoints());
        ComboEdit comboEdit = this.getControl(TAX_TIME_POINT);
        comboEdit.setComboItems(TaxTimePointUtils.getTaxTimePoints(value));
        setVisableEnable();
    }

    private void setVisableEnable() {
        // Everything is hidden first, so when org is empty or the parameter is off or missing, the
        // calculate button and value fields stay hidden.
        this.getView().setVisible(Boolean.FALSE, "calculate");//应摊入土地价值
        this.getView().setVisible(Boolean.FALSE, new String[]{"calculate", "fieldsetpanelap", "bghousevalue", "bgequipmentvalue", "bgvalue"});
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if(org!=null){
            Boolean assertvalueform = (Boolean) SystemParamUtil.getAppParameter("tcret", "assertvalueform", org.getLong("id"));
            if(assertvalueform!=null&&assertvalueform){
                this.getView().setVisible(Boolean.TRUE, "calculate");//应摊入土地价值
                this.getView().setVisible(Boolean.TRUE, new String[]{"calculate", "fieldsetpanelap", "bghousevalue", "bgequipmentvalue", "bgvalue"});
            }else {
                this.getView().setVisible(Boolean.FALSE, "calculate");//应摊入土地价值
                this.getView().setVisible(Boolean.FALSE, new String[]{"calculate", "fieldsetpanelap", "bghousevalue", "bgequipmentvalue", "bgvalue"});
            }
        }
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        // Both checks run independently, so a disabled land source and a disabled property can
        // each show a tip before the operation is cancelled.
        if(StringUtil.equals(operate.getOperateKey(),"calculate")){
            DynamicObject landtaxsource = (DynamicObject)this.getModel().getValue("landtaxsource");
            // 土地税源编号存在且停用时，报错提示，「土地税源编号%s已禁用」
            if (landtaxsource != null && "0".equals(landtaxsource.getString("enable"))) {
                this.getView().showTipNotification(String.format(
                        ResManager.loadKDString("土地税源编号%s已禁用",
                                "FcsSourceInfoFormPlugin_5", "taxc-tdm-formplugin",
                                new Object[0]),
                        landtaxsource.getString("number")));
                args.setCancel(true);
            }

            String enable = (String)this.getModel().getValue("enable");
            // 房产编号存在且停用时，报错提示，「房产编号%s已禁用」
            if("0".equals(enable)) {
                this.getView().showTipNotification(String.format(
                        ResManager.loadKDString("房产编号%s已禁用",
                                "FcsSourceInfoFormPlugin_6", "taxc-tdm-formplugin",
                                new Object[0]),
                        this.getModel().getValue("number")));
                args.setCancel(true);
            }
        }
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        DynamicObject org = (DynamicObject)this.getModel().getValue("org");
        DynamicObject landtaxsource = (DynamicObject) this.getModel().getValue("landtaxsource");
        // The callback id "calculateConfirm" is the one confirmCallBack matches. With no land
        // source linked, the land number in the message is an empty string.
        if("calculate".equals(operateKey)&&afterDoOperationEventArgs.getOperationResult().isSuccess()) {

            ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("calculateConfirm", this);

            Map<Integer, String> btnNameMaps = new HashMap<Integer, String>(2);
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "FcsSourceInfoFormPlugin_2", "taxc-tdm-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确定", "FcsSourceInfoFormPlugin_3", "taxc-tdm-formplugin", new Object[0]));

            String msg = String.format(ResManager.loadKDString("所有关联土地编号%s（土地编号）的房产应摊入土地价值等即将发生联动调整，是否要执行此操作？", "FcsSourceInfoFormPlugin_4", "taxc-tdm-formplugin", new Object[0]), landtaxsource != null ? landtaxsource.getString("number"): "");

            this.getView().showConfirm(msg, "", MessageBoxOptions.OKCancel, ConfirmTypes.Save, confirmCallBack, btnNameMaps);
        }
        // Runs only after a successful save, so the tips below warn about data but do not block
        // saving.
        if("save".equals(operateKey)&&afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            if(org!=null){
                Boolean assertvalueform = (Boolean) SystemParamUtil.getAppParameter("tcret", "assertvalueform", org.getLong("id"));
                if(assertvalueform!=null&&assertvalueform){
                    // The warning requires the flag set by an area edit and a linked land source;
                    // confirmCallBack resets the flag to "false" after a push.
                    if (StringUtil.isNotEmpty(this.getPageCache().get("areachange"))) {
                        if ("true".equals(this.getPageCache().get("areachange"))) {
                            if(landtaxsource!=null){
                                this.getView().showTipNotification(ResManager.loadKDString("当前房产建筑面积发生变化，尚未重新计算摊入土地价值，请注意核实数据的准确性", "FcsSourceInfoFormPlugin_0", "taxc-tdm-formplugin", new Object[0]));
                            }
                        }
                    }
                    BigDecimal assertvalue = (BigDecimal) this.getModel().getValue("assertvalue");
                    BigDecimal housevalue = (BigDecimal) this.getModel().getValue("housevalue");
                    BigDecimal equipmentvalue = (BigDecimal) this.getModel().getValue("equipmentvalue");
                    BigDecimal value = (BigDecimal) this.getModel().getValue("value");
                    // The asset value must equal the sum of house, equipment and land values, e.g.
                    // 1000 against 600+100+300 gives no tip, while 1000 against 600+100+250=950
                    // shows it.
                    if (assertvalue.compareTo(housevalue.add(equipmentvalue.add(value))) != 0) {
                        this.getView().showTipNotification(ResManager.loadKDString("当前【房产原值（元）】不等于房屋原值、房屋附属设备及配套设备、应摊入土地价值的初始价值合计值，请校验数据的准确性", "FcsSourceInfoFormPlugin_1", "taxc-tdm-formplugin", new Object[0]));
                    }
                }
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Area, id and land source are read before the refresh below reloads the form.
        BigDecimal area = (BigDecimal)this.getModel().getValue(AREA);
        Long id = this.getModel().getDataEntity().getLong("id");
        DynamicObject landtaxsource = (DynamicObject)this.getModel().getValue("landtaxsource");
        if ("calculateConfirm".equals(messageBoxClosedEvent.getCallBackId()) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            StringBuilder stringBuilder = new StringBuilder();
            if(landtaxsource!=null){
                // Any text left in stringBuilder after this call is treated as a failure: it is
                // shown as an error and the log description switches to the failure wording.
                FcsTdsTaxsourceServiceHelper.updateTdsFcsInfo(stringBuilder,landtaxsource.getLong("id"), id,area);
                String operateDescription = String.format(ResManager.loadKDString("计算土地编号%1$s关联房产的应摊入土地价值，房产编号【%2$s】应摊入土地价值数据推送成功。", "FcsSourceInfoFormPlugin_8", "taxc-tdm-formplugin", new Object[0]), landtaxsource.getString("number"), this.getModel().getValue("number"));
                // Clearing the flag after a push without errors stops the next save from warning
                // about an area change that has now been pushed.
                if (!StringUtil.isNotBlank(stringBuilder.toString())) {
                    this.getPageCache().put("areachange","false");
                }
                this.getView().invokeOperation("refresh");
                // Writes back the area captured before the refresh.
                this.getModel().setValue(AREA,area);
                if (StringUtil.isNotBlank(stringBuilder.toString())) {
                    this.getView().showErrorNotification(stringBuilder.toString());
                    operateDescription = String.format(ResManager.loadKDString("计算土地编号%1$s关联房产的应摊入土地价值，房产编号【%2$s】应摊入土地价值数据推送失败。", "FcsSourceInfoFormPlugin_9", "taxc-tdm-formplugin", new Object[0]), landtaxsource.getString("number"), this.getModel().getValue("number"));
                }
                String operateName = ResManager.loadKDString("计算应摊入土地价值", "FcsSourceInfoFormPlugin_7", "taxc-tdm-formplugin", new Object[0]);
                // Records the calculation in the operation log under app "ccxws" and entity
                // tdm_fcs_basic_info.
                OperatorDialogUtils.operateDialog("ccxws", "tdm_fcs_basic_info", operateName, operateDescription);
            }
        }
    }

    /**
     * Loads every assist row with tax type "6" and returns fvalue1, parsed as a double, from the
     * first row that has a valid entry; with no rows or no valid entry the result is 0. When
     * several rows qualify, load order decides which one is used.
     */
    private double getTaxRate() {
        QFilter entityfilter = new QFilter(TAX_TYPE, "=", FCS_CODE);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(TPO_TCVAT_ASSIST_ENTITY,
                SELECTED_FIELDS, new QFilter[]{entityfilter});
        if (null == dynamicObjects || dynamicObjects.length == 0) {
            return DEFAULT_ZERO;
        }
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObject validEntry = getValidObj(dynamicObject);
            if (null != validEntry) {
                return Double.parseDouble(validEntry.getString(VALUE));
            }
        }
        return DEFAULT_ZERO;
    }

    private DynamicObject getValidObj(DynamicObject dynamicObject) {
        // An entry is valid only when its status is true, its start is set and lies strictly
        // before now, and its end is empty or strictly after now; an entry starting exactly at now
        // is rejected.
        Date now = new Date();
        DynamicObjectCollection entries = dynamicObject.getDynamicObjectCollection(ENTRY_ENTITY);
        for (DynamicObject entry : entries) {
            Date start = entry.getDate(START_DATE);
            Date end = entry.getDate(END_DATE);
            boolean status = entry.getBoolean("fstatus1");
            if (null != start && now.after(start)
                    && (null == end || now.before(end))
                    && status) {
                return entry;
            }
        }
        return null;
    }

    /**
     * <h2>填入主管税务机关</h2>
     */
    private void setTaxOfficeVal() {
        // Looks up tctb_tax_main by the org's number and copies its taxoffice text into
        // taxauthority; with no org or no match the field is left untouched.
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (null != org) {
            DynamicObject taxOrg = QueryServiceHelper.queryOne("tctb_tax_main", "id,taxoffice",
                    new QFilter[]{new QFilter("number", "=", org.getString("number"))});
            if(null != taxOrg)
                this.getModel().setValue("taxauthority", taxOrg.getString("taxoffice"));
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Only the assetdata picker is filtered; assets whose status is "clean" are always
        // excluded.
        if ("assetdata".equals(evt.getProperty().getName())){
            final ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            ListFilterParameter listFilterParameter = showParameter.getListFilterParameter(); //获取filter
            List<QFilter> filters = new ArrayList<>(); //设置filter
            filters.add(new QFilter("assetstatus", "!=", "clean"));
            //取ui值
            DynamicObject accountorg = (DynamicObject)this.getModel().getValue("accountorg");
            DynamicObject org = (DynamicObject)this.getModel().getValue("org");
            //统计组织不为空，过滤该统计组织下的资产
            if(EmptyCheckUtils.isNotEmpty(accountorg)){
                filters.add(new QFilter("taxorg", "=", accountorg.getLong("id")));
            }else{
                //统计组织为空，过滤该组织对应的可用的统计组织范围内的资产
                final Date now = new Date();
                // Without an accounting org, the assets are limited to the accounting orgs related
                // to the org and valid at this moment; when org is empty, id 0 is passed.
                Long orgId = EmptyCheckUtils.isNotEmpty(org) ? org.getLong("id") : 0L;
                List<Long> accountOrgs = TaxOrgTakeRelationServiceHelper.getOrgTakeRelation(Collections.singletonList(orgId), now, now);
                filters.add(new QFilter("taxorg","in",accountOrgs));
            }
            listFilterParameter.setQFilters(filters);
        }
    }
}
