/* Stand-in for the hosting platform's entry collection: a list of DynamicObject rows with a row type. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final transient IDataEntityType type;
    private final transient Object parent;

    public DynamicObjectCollection() {
        this(new kd.bos.entity.MainEntityType("row"), null);
    }

    public DynamicObjectCollection(IDataEntityType type, Object parent) {
        this.type = type;
        this.parent = parent;
    }

    public IDataEntityType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        row.setParent(parent);
        add(row);
        return row;
    }
}
