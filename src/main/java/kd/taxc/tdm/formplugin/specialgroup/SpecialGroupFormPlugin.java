/*
 * Runs the special group bill form. It limits the org picker to permitted organizations, makes the
 * join date mandatory depending on the group type, and picks a default org for new bills.
 * registerListener has to attach the plugin to the org field before beforeF7Select can run. In
 * afterBindData, view mode disables save when the user has no edit rights on the bill's org. Edit
 * mode leaves the bound data as it is, and any other status fills in an initial org taken from the
 * user's permitted orgs.
 */
package kd.taxc.tdm.formplugin.specialgroup;

import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.taxc.bdtaxr.common.helper.TaxcCombineDataServiceHelper;
import kd.taxc.tdm.common.util.EmptyCheckUtils;
import kd.taxc.tdm.common.util.StringUtil;
import kd.taxc.tdm.business.specialgroup.SpecialBusiness;
import kd.taxc.tdm.common.enums.SpecialGroupEnum;

public class SpecialGroupFormPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    private static final String ORG = "org";

    private static final String JOIN_DATE = "joindate";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The org control must be a basedata field; registering here is what sends its picker
        // through beforeF7Select.
        BasedataEdit orgEdit = this.getView().getControl(ORG);
        orgEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        //指定字段增加权限过滤条件
        if (StringUtil.equalsIgnoreCase(beforeF7SelectEvent.getProperty().getName(), ORG)) {
            // Sets the picker's custom filters from the orgs the current user may access for the
            // given app, entity and permission item.
            beforeF7SelectEvent.setCustomQFilters(SpecialBusiness.getPermOrgFilter(RequestContext.get().getCurrUserId(), "tdm", "tdm_employee_count", "47156aff000000ac"));
        }
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // On load, the join date requirement follows the enum rule for the type; later edits go
        // through propertyChanged, which applies its own rule.
        String type = (String) this.getModel().getValue("type");
        ((FieldEdit) getControl(JOIN_DATE)).setMustInput(SpecialGroupEnum.isMustInput(type));
        //查看页面历史数据如果没有编辑，查看权限。去除保存操作
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (status == OperationStatus.VIEW){
            // View mode checks a different entity and permission item than the default-org lookup
            // further down.
            List<Long> canEditOrgs = TaxcCombineDataServiceHelper.queryOrgIdByViewWithPerm(RequestContext.get().getCurrUserId(), "tdm",
                    "tdm_special_group", "4715a0df000000ac").getData();
            Long orgid=((DynamicObject)this.getModel().getValue("org")).getLong("id");
            // An empty permission list, or a bill org outside it, disables only the save
            // operation; the fields stay as they were bound.
            if (EmptyCheckUtils.isEmpty(canEditOrgs) || !canEditOrgs.contains(orgid)) {
                this.getView().setEnable(false, "save");
            }
            return;
        }else if (status == OperationStatus.EDIT){
            return;
        }
        List<Long> permOrgs = TaxcCombineDataServiceHelper.queryOrgIdByViewWithPerm(RequestContext.get().getCurrUserId(), "tdm",
                "tdm_employee_count", "47150e89000000ac").getData();
        // With no permitted orgs, the org field is left as bound.
        if (EmptyCheckUtils.isEmpty(permOrgs)) {
            return;
        }
        Object param = this.getView().getFormShowParameter().getCustomParam("orgs");
        // When the caller passed no orgs parameter, a one-element array is substituted so the cast
        // and conversion below always receive a JSONArray.
        if (EmptyCheckUtils.isEmpty(param)) {
            JSONArray array = new JSONArray();
            array.add("");
            param = array;
        }
        List<Long> listOrgs = ((JSONArray) param).toJavaList(Long.class);
        // Keeps only the requested orgs the user is permitted to use. For example, requested
        // [1,2,3] with permitted [2,3,4] leaves [2,3], and 2 becomes the initial org.
        listOrgs.retainAll(permOrgs);
        long initOrg;
        // Fallback order: the login org if it is permitted, otherwise the first permitted org.
        if (EmptyCheckUtils.isEmpty(listOrgs)) {
            long loginOrg = RequestContext.get().getOrgId();
            if (permOrgs.contains(loginOrg)) {
                initOrg = loginOrg;
            } else {
                initOrg = permOrgs.get(0);
            }
        } else {
            initOrg = listOrgs.get(0);
        }
        this.getModel().setValue(ORG, initOrg);
        // Clears the dirty flag so the defaulted org alone does not count as an unsaved change.
        this.getModel().setDataChanged(false);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Runs on every property change, not only on type. Type "0" makes join date required and
        // clears ssstartmonth; any other type makes join date optional.
        if (StringUtil.equalsIgnoreCase((String) this.getModel().getValue("type"), "0")) {
            ((FieldEdit) getControl(JOIN_DATE)).setMustInput(true);
            this.getModel().setValue("ssstartmonth", null);
        } else {
            ((FieldEdit) getControl(JOIN_DATE)).setMustInput(false);
        }
    }
}
