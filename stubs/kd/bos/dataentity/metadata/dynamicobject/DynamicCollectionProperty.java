package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Stand-in for the platform's collection property: rows of another entity type (its own table).
 */
public class DynamicCollectionProperty implements IDataEntityProperty {

    private final String name;
    private final DynamicObjectType itemType;

    public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
        this.name = name;
        this.itemType = itemType;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return "";
    }

    @Override
    public String getTableGroup() {
        return null;
    }

    @Override
    public boolean isDbIgnore() {
        return true;
    }
}
