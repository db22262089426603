/* Stand-in for the hosting platform: a click on a tree node. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeNodeEvent extends EventObject {
    private final String parentNodeId;
    private final Object nodeId;

    public TreeNodeEvent(Object source, String parentNodeId, Object nodeId) {
        super(source);
        this.parentNodeId = parentNodeId;
        this.nodeId = nodeId;
    }

    public String getParentNodeId() { return parentNodeId; }
    public Object getNodeId() { return nodeId; }
}
