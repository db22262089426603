/*
 * List-page handler for check plans, where a click on the relcal toolbar item and a successful
 * donothingexeplan operation each act on the row selected in billlistap. Both paths reject an
 * empty selection or more than one selected row with a business exception before doing anything
 * else. The execute path passes that row's primary key to EleCheckPlanHelper.check, shows an
 * in-progress notice and then reloads the list.
 */
package kd.taxc.tdm.formplugin.element.check;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.tdm.common.helper.EleCheckPlanHelper;

public class EleCheckPlanListPlugin extends AbstractListPlugin {

    @Override
    public void registerListener(EventObject e) {
        // Subscribes to the toolbarap toolbar so that its item clicks reach itemClick.
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // A null or failed operation result returns early, so the plan only runs after the
        // platform reports the operation succeeded.
        if (null == args.getOperationResult() || !args.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = args.getOperateKey();
        // Any other operation key passes through with no action.
        if ("donothingexeplan".equals(operateKey)) {
            exePlan();
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        if ("relcal".equals(key)) {
            relcal();
        }
    }

    private void relcal() {
        BillList billList = this.getView().getControl("billlistap");
        ListSelectedRowCollection list = billList.getSelectedRows();
        // The two checks give distinct messages: no rows fails here, while two or more rows skip
        // this check and fail the next.
        if (list.size()==0){
            //“请选择要执行的数据”
            throw new KDBizException(ResManager.loadKDString("请选择要执行的数据", "EleCheckPlanListPlugin_0", "taxc-tdm-formplugin", new Object[0]));
        }
        if(list.size()!=1){
            //请选择一条数据。
            throw new KDBizException(ResManager.loadKDString("请选择一条数据。", "EleCheckPlanListPlugin_1", "taxc-tdm-formplugin", new Object[0]));
        }
        // The selected row's primary key is matched against the id of tdm_ele_check_plan_res, and
        // only errorelemsg_tag is read.
        QFilter qFilter = new QFilter("id","=", list.get(0).getPrimaryKeyValue());
        BusinessDataServiceHelper.load("tdm_ele_check_plan_res","errorelemsg_tag", new QFilter[]{qFilter});
    }

    private void exePlan() {
        BillList billList = this.getView().getControl("billlistap");
        ListSelectedRowCollection list = billList.getSelectedRows();
        if (list.size()==0){
            //“请选择要执行的数据”
            throw new KDBizException(ResManager.loadKDString("请选择要执行的数据", "EleCheckPlanListPlugin_0", "taxc-tdm-formplugin", new Object[0]));
        }
        if(list.size()!=1){
            //请选择一条数据。
            throw new KDBizException(ResManager.loadKDString("请选择一条数据。", "EleCheckPlanListPlugin_1", "taxc-tdm-formplugin", new Object[0]));
        }
        // Exactly one plan id reaches the helper; the notice follows the call, and refresh then
        // reloads the list rows.
        EleCheckPlanHelper.check(list.get(0).getPrimaryKeyValue());
        this.getView().showMessage(ResManager.loadKDString("执行中，请勿重复执行", "EleCheckPlanListPlugin_2", "taxc-tdm-formplugin", new Object[0]));
        billList.refresh();
    }
}
