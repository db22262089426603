/*
 * Stand-in for the base-tax module: the data-source entities of the V3 (draft) model, entity number to
 * name. They are the records of bdtaxr_entity_v3 (number, name), read each time the map is used.
 */
package kd.taxc.bdtaxr.common.constant;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryDb;

public class EntityV3Constant {

    public static final Map<String, String> ENTITY_V3 = new AbstractMap<String, String>() {
        @Override
        public Set<Entry<String, String>> entrySet() {
            Map<String, String> entities = new LinkedHashMap<>();
            for (DynamicObject row : MemoryDb.table("bdtaxr_entity_v3")) {
                entities.put(row.getString("number"), row.getString("name"));
            }
            return entities.entrySet();
        }
    };
}
