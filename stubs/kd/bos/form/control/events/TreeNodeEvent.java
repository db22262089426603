/* Stand-in for the hosting platform: a click on a tree node. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeNodeEvent extends EventObject {
    private final Object nodeId;

    public TreeNodeEvent(Object source, String parentNodeId, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() { return nodeId; }
}
