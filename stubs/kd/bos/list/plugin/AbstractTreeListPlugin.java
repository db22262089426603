/* Stand-in for the hosting platform: base of tree list plug-ins; the tree model and tree view come from the list view. */
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {
    public TreeListView getTreeListView() { return ((ListView) getView()).getTreeListView(); }
    public ITreeModel getTreeModel() { return getTreeListView().getTreeModel(); }
    public void initializeTree(EventObject e) { }
    public void refreshNode(RefreshNodeEvent e) { }
    public void buildTreeListFilter(BuildTreeListFilterEvent e) { }
}
