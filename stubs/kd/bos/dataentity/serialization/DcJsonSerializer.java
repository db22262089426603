/*
 * Stand-in for the hosting platform: turns an object into a JSON map (platform property names)
 * carrying its type name under "_Type_", and such a map back into an object of one of the known entity types.
 */
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.metadata.domainmodel.DomainModelBinder;

public class DcJsonSerializer {

    private final List<IDataEntityType> types;

    public DcJsonSerializer(DomainModelBinder binder) {
        this.types = new ArrayList<>();
    }

    public DcJsonSerializer(List<IDataEntityType> types) {
        this.types = types;
    }

    public Map<String, Object> serializeToMap(Object obj, Object option) {
        Map<String, Object> map = platformNames(JSON.parseObject(JSON.toJSONString(obj)));
        map.put("_Type_", obj.getClass().getSimpleName());
        return map;
    }

    /** Properties under their platform names (getter name without "get": "FilterRow"); empty lists left out. */
    private static Map<String, Object> platformNames(Map<String, Object> map) {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> {
            if (v instanceof List && !((List<?>) v).isEmpty()) {
                out.put(Character.toUpperCase(k.charAt(0)) + k.substring(1), ((List<?>) v).stream()
                        .map(e -> e instanceof Map ? platformNames((Map<String, Object>) e) : e).collect(Collectors.toList()));
            } else if (!(v instanceof List)) {
                out.put(Character.toUpperCase(k.charAt(0)) + k.substring(1), v);
            }
        });
        return out;
    }

    /** The map as an object of the known type named by its "_Type_" (the first known type when it has none). */
    public Object deserializeFromMap(Map<String, Object> map, Object option) {
        Object name = map.get("_Type_");
        for (IDataEntityType type : types) {
            if (type instanceof OrmUtils.ClassEntityType && (name == null || type.getName().equals(name))) {
                return JSON.parseObject(JSON.toJSONString(map), ((OrmUtils.ClassEntityType) type).getJavaType());
            }
        }
        throw new IllegalArgumentException("Unknown type " + name);
    }
}
