/*
 * The plain context of one formula evaluation.
 */
package kd.fi.cas.builder;

import kd.bos.entity.MainEntityType;

public class SingleTaskContext implements ISingleTaskContext {

    /**
     * Starts null and stays null until setSrcEntityType is called; getSrcEntityType returns
     * whatever was last set, null included, with no check.
     */
    private MainEntityType srcEntityType;

    @Override
    public void setSrcEntityType(MainEntityType srcEntityType) {
        this.srcEntityType = srcEntityType;
    }

    @Override
    public MainEntityType getSrcEntityType() {
        return srcEntityType;
    }
}
