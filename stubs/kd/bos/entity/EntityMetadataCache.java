/*
 * Stand-in for the host platform's metadata cache: entity types read from the declared entity
 * files.
 */
package kd.bos.entity;

import kd.bos.stub.EntityFiles;

public class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return EntityFiles.get(entityName);
    }
}
