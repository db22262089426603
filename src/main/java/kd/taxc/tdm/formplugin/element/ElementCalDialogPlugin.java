/*
 * Runs a manual element calculation from a dialog where the user picks a date range, one or more
 * organizations and a set of elements. Clicking the OK button opens a confirmation warning that
 * history results will be overwritten, and only a Yes answer under that callback id leads to
 * calculate. calculate gathers organization ids and element codes from the model and widens the
 * codes to the top elements that contain them in the element tree. It runs the calculation through
 * EleCalDailogHelper, then writes an app log and shows a success notice. The plugin also listens
 * to the organization F7 and limits its list to organizations the current user has permission for.
 */
package kd.taxc.tdm.formplugin.element;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.taxc.tdm.common.helper.EleCalDailogHelper;
import kd.taxc.tdm.common.util.AppLogUtils;
import kd.taxc.tdm.common.util.DateUtils;
import kd.taxc.tdm.common.util.PermissionUtils;
import kd.taxc.tdm.formplugin.element.util.EleTreeUtil;

public class ElementCalDialogPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    private static Log logger = LogFactory.getLog(ElementCalDialogPlugin.class);
    /**
     * The OK button key doubles as the confirm callback id; the other keys name the model fields
     * that calculate reads.
     */
    private static final String BTN_CAL = "btnok";
    private static final String KEY_START = "caldate_startdate";
    private static final String KEY_END = "caldate_enddate";
    private static final String KEY_RUNORG = "org";
    private static final String KEY_ELEMENT = "elements";

    /**
     * 注册事件
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(BTN_CAL);
        // 组织F7选择前按权限过滤
        MulBasedataEdit org = this.getView().getControl(KEY_RUNORG);
        // The plugin registers itself, so beforeF7Select below runs each time the organization
        // picker opens.
        org.addBeforeF7SelectListener(this);

    }

    /**
     * 点击计算按钮时弹出确认框
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (BTN_CAL.equals(key)) {
            confirmMsg();
        }
    }

    public void confirmMsg() {

        // The callback id BTN_CAL ties the answer back to confirmCallBack, which checks it before
        // calculating.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(BTN_CAL, this);
        // 自定义确认框按钮名称
        Map<Integer, String> btnNameMaps = new HashMap<>();
        // Captions are keyed by MessageBoxResult values; the confirm caption sits on Yes, the
        // result confirmCallBack checks.
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "ElementCalDialogPlugin_0", "taxc-tdm-formplugin", new Object[0]));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确认", "ElementCalDialogPlugin_1", "taxc-tdm-formplugin", new Object[0]));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        String msg = ResManager.loadKDString("手动计算会覆盖元素的历史结果，是否继续？", "ElementCalDialogPlugin_2", "taxc-tdm-formplugin", new Object[0]); // 询问消息
        this.getView().showConfirm(msg, "", options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        if (BTN_CAL.equals(messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            calculate();
        }

    }

    /**
     * 手动计算-- 找出所选元素对应的顶层元素后计算
     */
    private void calculate() {
        Date start = (Date) this.getModel().getValue(KEY_START);
        Date end = (Date) this.getModel().getValue(KEY_END);
        Object orgObject = getModel().getValue(KEY_RUNORG);
        List<String> orgids = new ArrayList<>();
        // The org field may hold a single record or a multi-select collection; in the collection
        // each row's fbasedataid reference is the organization, so both shapes reduce to a list of
        // id strings.
        if (orgObject instanceof DynamicObject) {
            DynamicObject org = (DynamicObject) orgObject;
            orgids.add(org.getString("id"));
        } else {
            DynamicObjectCollection orgs = (DynamicObjectCollection) orgObject;
            for (DynamicObject dynamicObject : orgs) {
                orgids.add(dynamicObject.getDynamicObject("fbasedataid").getString("id"));
            }
        }
        DynamicObjectCollection elements = (DynamicObjectCollection) getModel().getValue(KEY_ELEMENT);
        // 调用方法执行计算
        String startDate = DateUtils.format(start, "yyyy-MM-dd");
        String endDate = DateUtils.format(end, "yyyy-MM-dd");
        List<String> codes = new ArrayList<>();
        // Each row of the multi-select element field holds the element in fbasedataid, and its
        // number is the code the tree lookup works with.
        for (DynamicObject dynamicObject : elements) {
            codes.add(dynamicObject.getDynamicObject("fbasedataid").getString("number"));
        }

        /*如果手工计算中包含了ele11（其中联污染解决），ele11又包含了ele12，那么本次计算包含ele11，自然应该算上ele12，所以，直接找出手工计算的命中的顶层元素，再带入计算*/
        List<String> topCodes = EleTreeUtil.findNestTopEleCodesByBottoms(EleTreeUtil.createEleTree(), codes);
        EleCalDailogHelper.calElementResultByDoList(startDate, endDate, orgids, topCodes);

        String opName = ResManager.loadKDString("元素计算", "ElementCalDialogPlugin_4", "taxc-tdm-formplugin", new Object[0]);
        String opDesc = ResManager.loadKDString("计算成功。", "ElementCalDialogPlugin_3", "taxc-tdm-formplugin", new Object[0]);
        // The log and the success notice follow the helper call, so they appear only if the
        // calculation returns without throwing.
        AppLogUtils.addLog("tdm_element_result", opName, opDesc);
        this.getView().showSuccessNotification(ResManager.loadKDString("计算成功。", "ElementCalDialogPlugin_3", "taxc-tdm-formplugin", new Object[0]));
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // 取当前用户有权限范围内的组织
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(this.getView().getParentView());
        // Users with permission for all organizations see the picker unfiltered; everyone else
        // sees only the ids in their permitted list.
        if (!hasPermOrgResult.hasAllOrgPerm()) {
            List<Long> orgList = hasPermOrgResult.getHasPermOrgs();
            QFilter orgFilter = new QFilter("id", "in", orgList);
            // 注入f7过滤参数
            ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
            formShowParameter.getListFilterParameter().setFilter(orgFilter);
        }

    }
}
