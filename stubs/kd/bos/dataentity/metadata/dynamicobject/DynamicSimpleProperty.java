package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * Stand-in for the platform's simple property: one column of the entity's table, or of its table group.
 */
public class DynamicSimpleProperty implements ISimpleProperty {

    private final String name;
    private final String alias;
    private final String tableGroup;

    public DynamicSimpleProperty(String name, String alias, String tableGroup) {
        this.name = name;
        this.alias = alias;
        this.tableGroup = tableGroup;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public String getTableGroup() {
        return tableGroup;
    }

    @Override
    public boolean isDbIgnore() {
        return alias == null || alias.isEmpty();
    }
}
