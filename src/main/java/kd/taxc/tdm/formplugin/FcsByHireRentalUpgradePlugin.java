/*
 * Runs a one-off data upgrade from a form button after the user confirms. Clicking btnok opens an
 * OK/Cancel box tagged with CALLBACKID. confirmCallBack reacts only to that id with a Yes result.
 * It then calls FcsByHireRentalUpgradeService in the tdm app through DispatchServiceHelper and,
 * when the call succeeds, shows a completion message.
 */
package kd.taxc.tdm.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

public class FcsByHireRentalUpgradePlugin extends AbstractFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(FcsByHireRentalUpgradePlugin.class);

    private static final String CALLBACKID = "FcsByHireRentalUpgradePlugin";

    private static final String ERROR_MSG = "running with error for appId %s, serviceName %s";

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        Button source = (Button) evt.getSource();
        String key = source.getKey();
        if ("btnok".equals(key)) {
            // The callback id routes the box's result back to confirmCallBack on this plugin.
            ConfirmCallBackListener callBack = new ConfirmCallBackListener(CALLBACKID, this);
            String msg = ResManager.loadKDString("数据升级", "FcsByHireRentalUpgradePlugin_0", "taxc-tdm-formplugin", new Object[0]);
            String detail = ResManager.loadKDString("数据升级中，请稍候。", "FcsByHireRentalUpgradePlugin_1", "taxc-tdm-formplugin", new Object[0]);
            this.getView().showConfirm(msg, detail, MessageBoxOptions.OKCancel, ConfirmTypes.Delete, callBack);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        if (CALLBACKID.equals(messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            // The message is shown once the call returns; a failure is logged inside
            // invokeBizService and rethrown, so the user sees the error instead.
            invokeBizService("tdm", "FcsByHireRentalUpgradeService");
            this.getView().showMessage(ResManager.loadKDString("当前数据升级完毕！", "FcsByHireRentalUpgradePlugin_2", "taxc-tdm-formplugin", new Object[0]));
        }
    }
    private void invokeBizService(String appId, String serviceName) {
        try {
            // Calls method beforeExecuteSqlWithResult of the named service under cloud "taxc" with
            // four null arguments; the returned value is discarded.
            DispatchServiceHelper.invokeBizService("taxc", appId, serviceName,
                    "beforeExecuteSqlWithResult", new Object[]{null, null, null, null});
        } catch (Exception ex) {
            LOGGER.error(String.format(ERROR_MSG, appId, serviceName), ex);
            throw ex;
        }
    }
}
