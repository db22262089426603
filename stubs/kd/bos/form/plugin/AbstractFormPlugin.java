/* Stand-in for the hosting platform: base of form plug-ins. The host (kd.bos.host.HostView) binds the view and fires the handlers. */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;

public abstract class AbstractFormPlugin {
    private IFormView view;

    public void setView(IFormView view) { this.view = view; }
    public IFormView getView() { return view; }
    public IDataModel getModel() { return view.getModel(); }
    public IPageCache getPageCache() { return view.getPageCache(); }
    public <T extends Control> T getControl(String key) { return view.getControl(key); }

    public void addClickListeners(String... keys) {
        for (String key : keys) { ((Control) getControl(key)).addClickListener(this); }
    }

    public void addItemClickListeners(String... keys) {
        for (String key : keys) { ((Control) getControl(key)).addItemClickListener(this); }
    }

    public void initialize() { }
    public void registerListener(EventObject e) { }
    public void afterCreateNewData(EventObject e) { }
    public void beforeBindData(EventObject e) { }
    public void afterBindData(EventObject e) { }
    public void propertyChanged(PropertyChangedArgs e) { }
    public void click(EventObject evt) { }
    public void itemClick(ItemClickEvent evt) { }
    public void beforeDoOperation(BeforeDoOperationEventArgs args) { }
    public void afterDoOperation(AfterDoOperationEventArgs args) { }
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) { }
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) { }
    public void afterAddRow(AfterAddRowEventArgs e) { }
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) { }
    public void afterDeleteRow(AfterDeleteRowEventArgs e) { }
    public void beforeImportData(BeforeImportDataEventArgs e) { }
}
