package kd.bos.dataentity.metadata;

/**
 * Stand-in for the platform's entity property metadata: its name, its column (alias) and table group.
 */
public interface IDataEntityProperty {

    String getName();

    String getAlias();

    String getTableGroup();

    boolean isDbIgnore();
}
