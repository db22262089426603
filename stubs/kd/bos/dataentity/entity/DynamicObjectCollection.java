/* Stand-in for the hosting platform's entry collection: a list of DynamicObject rows with a row type. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final transient IDataEntityType type;

    public DynamicObjectCollection() {
        this(new kd.bos.entity.MainEntityType("row"));
    }

    public DynamicObjectCollection(IDataEntityType type) {
        this.type = type;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }
}
