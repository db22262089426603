/* Stand-in for the hosting platform: a tree control; shows nodes and passes node clicks to its listeners. */
package kd.bos.form.control;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        getListeners().add(listener);
    }

    public void updateNode(TreeNode node) {
        getView().updateView(getKey());
    }

    public void focusNode(TreeNode node) {
    }

    /** Clicks the node as the user would: the tree node click listeners receive it. */
    public void treeNodeClick(String parentId, String nodeId) {
        for (Object listener : getListeners()) {
            if (listener instanceof TreeNodeClickListener) {
                ((TreeNodeClickListener) listener).treeNodeClick(new TreeNodeEvent(this, parentId, nodeId));
            }
        }
    }
}
