/*
 * Stand-in for the host platform's provider of referenced data: fills the references of loaded
 * objects.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityType;

public interface IRefrencedataProvider {

    void fillReferenceData(Object[] objects, IDataEntityType type);
}
