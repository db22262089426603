/*
 * Controls a bill whose "qszydxyj" field names a basic-info entity: either the land one,
 * "tdm_tds_basic_info", or the house one, "tdm_fcs_basic_info". That value chooses the options for
 * the four combos in DEPENDENT_COMBO_KEYS, through the static OPTION_CODES_BY_KEY and CODE_TO_CAPTION tables. It also
 * chooses the entity that the "synumber" picker, the address lookup and the import lookup read
 * from. Changing qszydxyj rebuilds the combos and clears every dependent field. Saving is blocked
 * when the selected org is not a usable tax organization. During import, a row's address, tax
 * office and dates are filled in from the referenced record.
 */
package kd.taxc.tdm.formplugin.qssy;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.tdm.common.util.EmptyCheckUtils;
import kd.taxc.tdm.common.license.ExtendAbstractBillPlugin;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class QiShuiSYFormPlugin extends ExtendAbstractBillPlugin implements BeforeF7SelectListener {

    private static final String SYNUMBER = "synumber";
    /**
     * These are the combo fields whose option lists depend on qszydxyj.
     */
    private static final List<String> DEPENDENT_COMBO_KEYS = Lists.newArrayList("qszydxej", "qszydxsj", "qszyfs", "yongtu");
    /**
     * Keys are the qszydxyj value joined to a combo key, so "tdm_fcs_basic_info" plus "qszyfs"
     * yields fwmm, fwzy and fwhh.
     */
    private static final Map<String, List<String>> OPTION_CODES_BY_KEY = new HashMap<>();
    /**
     * This maps each option code to its localized caption. Every code listed in OPTION_CODES_BY_KEY has an
     * entry here.
     */
    private static final Map<String, String> CODE_TO_CAPTION = new HashMap<>();

    static {
        OPTION_CODES_BY_KEY.put("tdm_tds_basic_infoqszydxej", Lists.newArrayList("gytd", "jttd"));
        OPTION_CODES_BY_KEY.put("tdm_tds_basic_infoqszydxsj", Lists.newArrayList("wu"));
        OPTION_CODES_BY_KEY.put("tdm_tds_basic_infoqszyfs", Lists.newArrayList("tucr", "tdcs", "tdzu", "tdhh"));
        OPTION_CODES_BY_KEY.put("tdm_tds_basic_infoyongtu", Lists.newArrayList("zzyd", "fzzyd"));
        OPTION_CODES_BY_KEY.put("tdm_fcs_basic_infoqszydxej", Lists.newArrayList("zlf", "clf"));
        OPTION_CODES_BY_KEY.put("tdm_fcs_basic_infoqszydxsj", Lists.newArrayList("zf", "fzf"));
        OPTION_CODES_BY_KEY.put("tdm_fcs_basic_infoqszyfs", Lists.newArrayList("fwmm", "fwzy", "fwhh"));
        OPTION_CODES_BY_KEY.put("tdm_fcs_basic_infoyongtu", Lists.newArrayList("jzyf", "fjzyf"));
        CODE_TO_CAPTION.put("gytd", ResManager.loadKDString("国有土地", "QiShuiSYFormPlugin_1", "taxc-tdm-formplugin"));
        CODE_TO_CAPTION.put("jttd", ResManager.loadKDString("集体土地", "QiShuiSYFormPlugin_2", "taxc-tdm-formplugin"));
        CODE_TO_CAPTION.put("zlf", ResManager.loadKDString("增量房", "QiShuiSYFormPlugin_3", "taxc-tdm-formplugin"));
        CODE_TO_CAPTION.put("clf", ResManager.loadKDString("存量房", "QiShuiSYFormPlugin_4", "taxc-tdm-formplugin"));
        CODE_TO_CAPTION.put("wu", ResManager.loadKDString("无", "QiShuiSYFormPlugin_5", "taxc-tdm-formplugin"));
        CODE_TO_CAPTION.put("zf", ResManager.loadKDString("住房", "QiShuiSYFormPlugin_6", "taxc-tdm-formplugin"));
        CODE_TO_CAPTION.put("fzf", ResManager.loadKDString("非住房", "QiShuiSYFormPlugin_7", "taxc-tdm-formplugin"));
        CODE_TO_CAPTION.put("tucr", ResManager.loadKDString("土地使用权出让", "QiShuiSYFormPlugin_8", "taxc-tdm-formplugin"));
        CODE_TO_CAPTION.put("tdcs", ResManager.loadKDString("土地使用权出售(包括作价投资入股、偿还债务等应交付经济利益的方式)", "QiShuiSYFormPlugin_9", "taxc-tdm-formplugin"));
        CODE_TO_CAPTION.put("tdzu", ResManager.loadKDString("土地使用权赠与(包括以划转、奖励、继承等没有价格的方式)", "QiShuiSYFormPlugin_10", "taxc-tdm-formplugin"));
        CODE_TO_CAPTION.put("tdhh", ResManager.loadKDString("土地使用权互换", "QiShuiSYFormPlugin_11", "taxc-tdm-formplugin"));
        CODE_TO_CAPTION.put("fwmm", ResManager.loadKDString("房屋买卖(包括作价投资入股、偿还债务等应交付经济利益的方式)", "QiShuiSYFormPlugin_12", "taxc-tdm-formplugin"));
        CODE_TO_CAPTION.put("fwzy", ResManager.loadKDString("房屋赠与(包括以划转、奖励、继承等没有价格的方式)", "QiShuiSYFormPlugin_13", "taxc-tdm-formplugin"));
        CODE_TO_CAPTION.put("fwhh", ResManager.loadKDString("房屋互换", "QiShuiSYFormPlugin_14", "taxc-tdm-formplugin"));
        CODE_TO_CAPTION.put("zzyd", ResManager.loadKDString("住宅用地", "QiShuiSYFormPlugin_15", "taxc-tdm-formplugin"));
        CODE_TO_CAPTION.put("fzzyd", ResManager.loadKDString("非住宅用地", "QiShuiSYFormPlugin_16", "taxc-tdm-formplugin"));
        CODE_TO_CAPTION.put("jzyf", ResManager.loadKDString("居住用房", "QiShuiSYFormPlugin_17", "taxc-tdm-formplugin"));
        CODE_TO_CAPTION.put("fjzyf", ResManager.loadKDString("非居住用房", "QiShuiSYFormPlugin_18", "taxc-tdm-formplugin"));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the Save operation is checked. An empty org skips the check and lets the save go
        // ahead.
        if(args.getSource() instanceof Save){
            final DynamicObject org = (DynamicObject) this.getModel().getValue("org");
            if(org != null){
                if(!TaxcMainDataServiceHelper.isTaxcMainByOrgId(org.getLong("id")).isSuccess()){
                    this.getView().showErrorNotification(ResManager.loadKDString("当前税务组织未审核或不可用，无法执行当前操作。", "QiShuiSYFormPlugin_0", "taxc-tdm-formplugin"));
                    args.setCancel(true);
                }
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Combo item lists live on the controls rather than in the data, so they are rebuilt every
        // time data is bound.
        String qszydxyj = (String) getModel().getValue("qszydxyj");
        setComboChoices(qszydxyj);
    }

    /**
     * Each DEPENDENT_COMBO_KEYS combo gets the items for qszydxyj plus its own key. If no list is found, the
     * combo gets an empty item list. For example, a null qszydxyj gives the key "nullqszydxej",
     * which is not in the map, so all four combos are emptied.
     */
    private void setComboChoices(String qszydxyj) {
        for (String comboKey : DEPENDENT_COMBO_KEYS) {
            ComboEdit comboEdit = this.getControl(comboKey);
            ArrayList<ComboItem> items = new ArrayList<ComboItem>();
            final List<String> optionCodes = OPTION_CODES_BY_KEY.get(qszydxyj + comboKey);
            if(CollectionUtils.isNotEmpty(optionCodes)){
                for (String code : optionCodes) {
                    items.add(new ComboItem(new LocaleString(CODE_TO_CAPTION.get(code)), code));
                }
            }
            comboEdit.setComboItems(items);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // Only the synumber picker is hooked, so beforeF7Select reacts only to that field.
        BasedataEdit synumberEdit = this.getControl(SYNUMBER);
        synumberEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        // Without an org, the picker opens unfiltered and keeps its default caption.
        if (SYNUMBER.equals(name) && org != null) {
            Long orgid = org.getLong("id");
            // 创建一个隐藏条件
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            // The extra filter limits the picker to records belonging to the bill's org.
            formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("org", "=", orgid));
            String qszydxyj = (String) getModel().getValue("qszydxyj");
            // Any value other than the land entity, including null, gets the house caption.
            if (Objects.equals(qszydxyj, "tdm_tds_basic_info")) {
                formShowParameter.setCaption(ResManager.loadKDString("土地编码资料", "QiShuiSYFormPlugin_19", "taxc-tdm-formplugin"));
            } else {
                formShowParameter.setCaption(ResManager.loadKDString("房产编码资料", "QiShuiSYFormPlugin_20", "taxc-tdm-formplugin"));
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // Only the first change in the set is used.
        ChangeData changeData = e.getChangeSet()[0];
        if (SYNUMBER.equals(key)) {
            DynamicObject newValue = (DynamicObject) changeData.getNewValue();
            String qszydxyj = (String) getModel().getValue("qszydxyj");
            // When synumber is cleared, detailaddr and taxoffice keep their old values.
            if (newValue != null) {
                // This loads the record from the entity named by qszydxyj. It copies the record's
                // taxauthority into the bill's taxoffice field.
                DynamicObject sourceRecord = BusinessDataServiceHelper.loadSingle(newValue.getLong("id"), qszydxyj);
                getModel().setValue("detailaddr", sourceRecord.get("detailaddr"));
                getModel().setValue("taxoffice", sourceRecord.get("taxauthority"));
            }
        }
        // Switching the entity makes the existing picks meaningless, so the combos are rebuilt for
        // the new value and synumber, the address, the tax office and all four combo values are
        // cleared.
        if ("qszydxyj".equals(key)) {
            setComboChoices((String) changeData.getNewValue());
            getModel().setValue(SYNUMBER, null);
            getModel().setValue("detailaddr", null);
            getModel().setValue("taxoffice", null);
            getModel().setValue("qszydxej", null);
            getModel().setValue("qszydxsj", null);
            getModel().setValue("qszyfs", null);
            getModel().setValue("yongtu", null);
        }
    }

    /**
     * The row is left unchanged if qszydxyj or synumber is missing, or if no record matches the
     * number.
     */
    public void beforeImportData(BeforeImportDataEventArgs args) {
        Map<String, Object> sourceData = args.getSourceData();
        String qszydxyj = (String) sourceData.get("qszydxyj");
        // 判断qszydxyj是否是空
        if (EmptyCheckUtils.isEmpty(qszydxyj)) {
            return;
        }
        JSONObject synumber = (JSONObject) sourceData.get(SYNUMBER);
        if (synumber == null) {
            return;
        }
        QFilter qFilter = new QFilter("number", "=", synumber.getString("number"));
        // The record is looked up by number alone within the entity named by qszydxyj, without
        // filtering on org.
        DynamicObject sourceRecord = QueryServiceHelper.queryOne(qszydxyj, "taxauthority,detailaddr", new QFilter[]{qFilter});
        if(sourceRecord == null){
            return;
        }
        sourceData.put("detailaddr", sourceRecord.getString("detailaddr"));
        JSONObject taxoffice = new JSONObject();
        // The tax office is passed as a reference that is matched by id, using the taxauthority
        // value copied from the record.
        taxoffice.put("importprop", "id");
        taxoffice.put("id", sourceRecord.get("taxauthority"));
        sourceData.put("taxoffice", taxoffice);
        // The start and end dates are both set to the contract signing date "htqdrq", and gyfs is
        // fixed to "ddsy".
        sourceData.put("startdate", sourceData.get("htqdrq"));
        sourceData.put("enddate", sourceData.get("htqdrq"));
        sourceData.put("gyfs", "ddsy");
        //校验引入组织是否为税务组织
        JSONObject orgData = (JSONObject) sourceData.get("org");
        // The org check runs only after a record was found. A row with no org number skips the
        // check.
        if(orgData != null && StringUtils.isNotEmpty(orgData.getString("number"))){
            if(!TaxcMainDataServiceHelper.isTaxcMainByOrgNum(orgData.getString("number")).isSuccess()){
                args.setCancel(true);
                // This cancels the import and reports the org number in the message, at indexes 0,
                // 0.
                args.setCancelMessages(0, 0, Collections.singletonList(String.format(ResManager.loadKDString("税务组织未审核或不可用，无法引入数据：编码%s", "QiShuiSYFormPlugin_21", "taxc-tdm-formplugin"), orgData.get("number"))));
                return;
            }
        }
    }
}
