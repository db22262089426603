/* Stand-in for the hosting platform: base of list plug-ins. */
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.BillList;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
    public ListSelectedRowCollection getSelectedRows() { return ((BillList) getControl("billlistap")).getSelectedRows(); }
    public void setFilter(SetFilterEvent e) { }
    public void filterContainerInit(FilterContainerInitArgs args) { }
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) { }
    public void billListHyperLinkClick(HyperLinkClickArgs args) { }
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) { }
}
