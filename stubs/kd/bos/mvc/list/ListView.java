/* Stand-in for the hosting platform: the view of a list form; a tree list also has a tree list view. */
package kd.bos.mvc.list;

import kd.bos.entity.tree.TreeNode;
import kd.bos.host.HostView;
import kd.bos.list.plugin.AbstractTreeListPlugin;

public class ListView extends HostView {
    private TreeListView treeListView;

    public ListView(String entity, String formId) {
        super(entity, formId);
    }

    public TreeListView getTreeListView() {
        return treeListView;
    }

    /** Makes this a tree list whose tree starts at the given root. */
    public void initTree(TreeNode root, AbstractTreeListPlugin plugin) {
        TreeListModel model = new TreeListModel(root);
        model.setPlugin(plugin);
        treeListView = new TreeListView(this, model, plugin);
    }
}
