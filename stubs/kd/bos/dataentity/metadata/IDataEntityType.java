package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * Stand-in for the platform's entity type metadata.
 */
public interface IDataEntityType {

    DataEntityPropertyCollection getProperties();
}
