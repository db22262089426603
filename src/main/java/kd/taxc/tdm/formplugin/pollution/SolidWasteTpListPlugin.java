/*
 * Manages the list page for temporarily stored solid waste ledger records. After a row is deleted,
 * it removes the matching detail records in the same transaction. Clicking a row's month opens an
 * entry form prefilled from that record. The entry form is opened with the close-callback id
 * SOLIDWASTE_ADD_TP_CLOSE, and closedCallBack must check for that same id so the list refreshes
 * when the form closes.
 */
package kd.taxc.tdm.formplugin.pollution;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 固废台账临时暂存-列表页面
 */
public class SolidWasteTpListPlugin extends AbstractListPlugin {
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if("deleterow".equals(args.getOperateKey())){
            if (StringUtils.equals("deleterow", args.getOperateKey())) {
                BillList list = this.getControl("billlistap");
                // This reads only the row that currently has focus, not every checked row, so each
                // operation handles one record.
                final ListSelectedRow listSelectedRow = list.getCurrentSelectedRowInfo();
                final Long pkid = (Long) listSelectedRow.getPrimaryKeyValue();
                // The header is loaded before anything is deleted because its org and month are
                // needed to find the detail records once the header row is gone.
                DynamicObject header = BusinessDataServiceHelper.loadSingle(pkid, "tdm_solidwaste_tp");
                // Both deletes run inside one transaction handle, so the header and its details
                // are removed together or not at all.
                TXHandle handle = TX.required();

                try {
                    DeleteServiceHelper.delete("tdm_solidwaste_tp",new QFilter[]{
                            new QFilter("id","=",pkid)
                    });
                    // This deletes every detail record with the same org id and month as the
                    // header. It does not match on the header id.
                    DeleteServiceHelper.delete("tdm_solidwaste_info_tp",new QFilter[]{
                            new QFilter("org","=",header.getDynamicObject("org").getLong("id")),
                            new QFilter("month","=",header.get("month"))
                    });
                } catch (Exception e) {
                    // Any failure in either delete, including a missing org on the loaded header,
                    // marks the whole transaction for rollback and is rethrown unchecked.
                    handle.markRollback();
                    throw new RuntimeException(e);
                } finally {
                    if (handle != null) {
                        handle.close();
                    }
                }

                // The list is only refreshed when both deletes succeed, because an exception
                // leaves the method before this line.
                list.refresh();
            }
        }

    }

    /**
     * 月份列点击事件
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink action is cancelled for every column, so clicking any column other
        // than month does nothing.
        args.setCancel(true);
        String fieldName = args.getFieldName();
        if ("month".equals(fieldName)) {
            BillList list = (BillList) args.getHyperLinkClickEvent().getSource();
            ListSelectedRow selectedRow = list.getCurrentSelectedRowInfo();
            Long pkid =(Long) selectedRow.getPrimaryKeyValue();
            // Only org and month are read here, which is enough to fill the custom parameters
            // below.
            DynamicObject record = BusinessDataServiceHelper.loadSingle("tdm_solidwaste_tp", "org,month", new QFilter("id", "=", pkid).toArray());
            DynamicObject org = record.getDynamicObject("org");
            Map<String,Object> customParams = new HashMap(32);
            FormShowParameter param = new FormShowParameter();
            param.setFormId("tcret_solid_waste_add");
            // The target form receives the status, org id, month and record id through its custom
            // parameters.
            customParams.put("status","temporarystorage");
            customParams.put("orgid",org.getLong("id"));
            customParams.put("month",record.get("month"));
            customParams.put("pkid",pkid);
            param.setCustomParams(customParams);
            param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // This action id must match the string tested in closedCallBack, or the list will not
            // refresh after the form closes.
            CloseCallBack closeCallBack = new CloseCallBack(this, "SOLIDWASTE_ADD_TP_CLOSE");
            param.setCloseCallBack(closeCallBack);
            this.getView().showForm(param);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // Callbacks with any other action id are ignored.
        if("SOLIDWASTE_ADD_TP_CLOSE".equals(event.getActionId())){
            BillList billList = getView().getControl("billlistap");
            billList.refresh();
        }
    }
}
