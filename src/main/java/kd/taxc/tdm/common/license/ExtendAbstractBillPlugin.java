/*
 * Base of the tax-data bill plug-ins: checks the product licence when the form opens and tells the
 * user when it is refused. The check is kept in force; the plug-in's own handlers run behind it.
 */
package kd.taxc.tdm.common.license;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.host.LicenseService;

public abstract class ExtendAbstractBillPlugin extends AbstractBillPlugIn {

    @Override
    public void initialize() {
        super.initialize();
        if (!LicenseService.check("tdm", getClass().getName())) {
            getView().showErrorNotification(ResManager.loadKDString("许可校验未通过。", "ExtendAbstractBillPlugin_0", "taxc-tdm-common"));
        }
    }
}
