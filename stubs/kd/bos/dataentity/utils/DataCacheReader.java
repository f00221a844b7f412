package kd.bos.dataentity.utils;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in for the platform's metadata cache: the host registers entity types, the module reads them.
 */
public class DataCacheReader {

    private static final DataCacheReader INSTANCE = new DataCacheReader();

    private final Map<String, DynamicObjectType> types = new ConcurrentHashMap<>();

    public static DataCacheReader get() {
        return INSTANCE;
    }

    /** The host's part: makes an entity's metadata known. */
    public void register(DynamicObjectType type) {
        types.put(type.getName(), type);
    }

    public DynamicObjectType getDataEntityType(String entityName) {
        return types.get(entityName);
    }

    /** The entity's type with only the named properties (an entry property for names such as "entry.field"). */
    public DynamicObjectType getSubDataEntityType(String entityName, Collection<String> properties) {
        DynamicObjectType type = types.get(entityName);
        if (type == null) {
            return null;
        }
        DynamicObjectType sub = new DynamicObjectType(type.getName(), type.getAlias());
        for (IDataEntityProperty p : type.getProperties()) {
            for (String name : properties) {
                if (name.equals(p.getName()) || name.startsWith(p.getName() + ".")) {
                    sub.addProperty(p);
                }
            }
        }
        return sub;
    }
}
