/* Stand-in for the hosting platform: the tree part of a tree list view; a node click makes it the current node and rebuilds the list filter. */
package kd.bos.mvc.list;

import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;

public class TreeListView {
    private final TreeListModel treeModel;
    private final TreeView treeView;
    private BuildTreeListFilterEvent lastFilter;

    public TreeListView(ListView view, TreeListModel treeModel, AbstractTreeListPlugin plugin) {
        this.treeModel = treeModel;
        this.treeView = view.getControl("treeview");
        treeView.addTreeNodeClickListener((TreeNodeClickListener) evt -> {
            treeModel.setCurrentNodeId(evt.getNodeId());
            lastFilter = new BuildTreeListFilterEvent(treeView, evt.getNodeId());
            plugin.buildTreeListFilter(lastFilter);
        });
    }

    public TreeListModel getTreeModel() {
        return treeModel;
    }

    public TreeView getTreeView() {
        return treeView;
    }

    /** The filters of the list rows after the last node click. */
    public BuildTreeListFilterEvent getLastFilter() {
        return lastFilter;
    }

    public void focusRootNode() {
        treeModel.setCurrentNodeId(treeModel.getRoot().getId());
        treeView.focusNode(treeModel.getRoot());
    }

    public void refreshTreeNode(Object nodeId) {
        treeView.updateNode(treeModel.refreshNode(nodeId));
    }
}
