/* Stand-in for the hosting platform: the tree model of a tree list (see kd.bos.mvc.list.TreeListModel). */
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

public interface ITreeModel {
    TreeNode getRoot();

    Object getCurrentNodeId();

    TreeNode refreshNode(Object nodeId);

    List<QFilter> getTreeFilter();
}
