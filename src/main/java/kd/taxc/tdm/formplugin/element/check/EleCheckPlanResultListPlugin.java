/*
 * Recalculates one selected check result, but only after a successful donothingrelcal operation.
 * The selected row's id loads the result record with its error tag, recalculation flag and
 * mismatch count. The flag is then set to yes. Only a nonzero mismatch count together with a
 * non-empty error tag sends the tag to EleCheckPlanHelper.checkListExe and saves the record. Every
 * path that passes the selection checks ends by refreshing the list.
 */
package kd.taxc.tdm.formplugin.element.check;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tdm.common.enums.BooleanEnum;
import kd.taxc.tdm.common.helper.EleCheckPlanHelper;
import kd.taxc.tdm.common.util.EmptyCheckUtils;

public class EleCheckPlanResultListPlugin extends AbstractListPlugin {

    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // A null or unsuccessful operation result does nothing, so recalculation never runs for a
        // failed operation.
        if (EmptyCheckUtils.isNotEmpty(args.getOperationResult()) && args.getOperationResult().isSuccess()) {
            String operateKey = args.getOperateKey();
            if ("donothingrelcal".equals(operateKey)) {
                relcal();
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {

    }

    private void relcal() {
        BillList billList = this.getView().getControl("billlistap");
        /*
         * 重算
         * 根据选中记录的id，获取发生错误的要素，标记为已重算，
         * 不匹配数不为0时按错误要素重新执行检查并保存*/

        ListSelectedRowCollection list = billList.getSelectedRows();
        // Zero selected rows fails here and two or more fail the next check, so execution
        // continues only with a single row.
        if (list.size() == 0) {
            //“请选择要执行的数据”
            throw new KDBizException(ResManager.loadKDString("请选择要执行的数据", "EleCheckPlanResultListPlugin_0", "taxc-tdm-formplugin", new Object[0]));
        }
        if (list.size() != 1) {
            //请选择一条数据。
            throw new KDBizException(ResManager.loadKDString("请选择一条数据。", "EleCheckPlanResultListPlugin_1", "taxc-tdm-formplugin", new Object[0]));
        }
        QFilter qFilter = new QFilter("id", "=", list.get(0).getPrimaryKeyValue());
        // Only the three fields read or written below are loaded; the selected id must match a
        // stored result, because element 0 is read directly.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("tdm_ele_check_plan_res", "errorelemsg_tag,isrecal,unnormalcount", new QFilter[]{qFilter});
        // The flag is changed only in memory here, and the save in the branch below is what
        // persists it, so a zero mismatch count leaves the stored flag as it was.
        dynamicObjects[0].set("isrecal", BooleanEnum.YES.getCode());
        int unnormalcount = dynamicObjects[0].getInt("unnormalcount");
        // For example, an unnormalcount of 0 only shows a tip, while 3 shows the in-progress
        // message and re-runs the check for the stored error tag.
        if (0 == unnormalcount) {
            //不匹配数为0，无需重算。
            getView().showTipNotification(ResManager.loadKDString("不匹配数为0，无需重算。", "EleCheckPlanResultListPlugin_2", "taxc-tdm-formplugin", new Object[0]));
        } else {
            //执行中，请勿重复执行
            getView().showMessage(ResManager.loadKDString("执行中，请勿重复执行", "EleCheckPlanResultListPlugin_3", "taxc-tdm-formplugin", new Object[0]));
            // An empty error tag skips both the re-check and the save, even when the mismatch
            // count is nonzero.
            if (EmptyCheckUtils.isNotEmpty(dynamicObjects[0].getString("errorelemsg_tag"))) {
                EleCheckPlanHelper.checkListExe(dynamicObjects[0].getString("errorelemsg_tag"));
                SaveServiceHelper.save(dynamicObjects);
            }
        }
        billList.refresh();
    }
}
