/*
 * Stand-in for the hosting platform: the filter-grid columns of an entity, one map per field with
 * fieldName, fieldCaption (the alias, else the name), type ("basedata" for a reference, whose column is
 * "field.name"; otherwise "text"), entryEntity and entityId (both the entity's name). Entry collections
 * are left out.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.MemoryDb;

public class EntityTypeUtil {

    public List<Map<String, Object>> getFilterColumns(MainEntityType type) {
        Map<String, String> refs = MemoryDb.refs(type.getName());
        List<Map<String, Object>> columns = new ArrayList<>();
        for (IDataEntityProperty prop : type.getFields().values()) {
            String name = prop.getName();
            if (MemoryDb.table(type.getName()).stream().anyMatch(r -> r.values().get(name) instanceof Collection)) {
                continue;
            }
            String alias = prop instanceof DynamicProperty ? ((DynamicProperty) prop).getAlias() : null;
            boolean ref = refs.containsKey(name);
            Map<String, Object> column = new LinkedHashMap<>();
            column.put("fieldName", ref ? name + ".name" : name);
            column.put("fieldCaption", alias != null ? alias : ref ? name + ".name" : name);
            column.put("type", ref ? "basedata" : "text");
            column.put("entryEntity", type.getName());
            column.put("entityId", type.getName());
            columns.add(column);
        }
        return columns;
    }
}
