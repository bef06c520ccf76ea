/*
 * The context of one formula evaluation: the entity type whose fields the formula reads.
 */
package kd.fi.cas.builder;

import kd.bos.entity.MainEntityType;

public interface ISingleTaskContext {

    void setSrcEntityType(MainEntityType srcEntityType);

    MainEntityType getSrcEntityType();
}
