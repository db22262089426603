/* Stand-in for the hosting platform: listener of tree node clicks. */
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
    void treeNodeClick(TreeNodeEvent evt);
}
