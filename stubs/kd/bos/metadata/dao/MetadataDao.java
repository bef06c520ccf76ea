/*
 * Stand-in for the host platform's metadata store. In the stand-in an entity's id is its number,
 * so an id names an entity when that entity is declared.
 */
package kd.bos.metadata.dao;

import kd.bos.stub.EntityFiles;

public class MetadataDao {

    private MetadataDao() {
    }

    public static String getEntityNumberById(String id) {
        return EntityFiles.isDeclared(id) ? id : null;
    }
}
