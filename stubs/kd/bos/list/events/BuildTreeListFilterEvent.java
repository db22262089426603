/* Stand-in for the hosting platform: the filters of the list rows shown under a tree node. */
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BuildTreeListFilterEvent extends EventObject {
    private final Object nodeId;
    private final List<QFilter> filters = new ArrayList<>();

    public BuildTreeListFilterEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() { return nodeId; }
    public List<QFilter> getFilters() { return filters; }
}
