/*
 * Stand-in for the hosting platform's entity metadata. Properties are the reference fields declared to
 * kd.bos.host.MemoryDb plus every field found on the entity's stored records; a reference named
 * "parent" to the entity itself is the tree's parent property.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.host.MemoryDb;

public class MainEntityType implements IDataEntityType {

    private final String name;
    private Map<String, IDataEntityProperty> fields;

    public MainEntityType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public Map<String, IDataEntityProperty> getFields() {
        if (fields == null) {
            fields = new LinkedHashMap<>();
            for (Map.Entry<String, String> ref : MemoryDb.refs(name).entrySet()) {
                fields.put(ref.getKey(), "parent".equals(ref.getKey()) && name.equalsIgnoreCase(ref.getValue())
                        ? new ParentBasedataProp(ref.getKey(), this) : new DynamicProperty(ref.getKey(), this));
            }
            for (DynamicObject row : MemoryDb.table(name)) {
                for (String key : row.values().keySet()) {
                    fields.putIfAbsent(key, new DynamicProperty(key, this));
                }
            }
        }
        return fields;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection props = new DataEntityPropertyCollection();
        props.addAll(getFields().values());
        return props;
    }

    public IDataEntityProperty getProperty(String name) {
        return getFields().get(name.toLowerCase());
    }
}
