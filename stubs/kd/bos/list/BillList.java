/* Stand-in for the hosting platform: the list control of a list form; the host sets the selected rows; a refresh is printed. */
package kd.bos.list;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
    private String entityName;
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private QFilter filter;

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public MainEntityType getEntityType() {
        return EntityMetadataCache.getDataEntityType(entityName);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows.isEmpty() ? null : selectedRows.get(selectedRows.size() - 1);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        getListeners().add(listener);
    }

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    /**
     * Here a refresh only adds a line on a host view and reloads no rows, unlike the platform's
     * list control, which queries its data again.
     */
    public void refresh() {
        if (getView() instanceof kd.bos.host.HostView) {
            ((kd.bos.host.HostView) getView()).getLines().add("refresh: " + getKey());
        }
    }
}
