/*
 * Pairs an inner account record with its parent account record as plain DynamicObject references,
 * with no checks on either. The no-argument constructor leaves both null so they can be set later.
 */
package kd.fi.cas.entity.inneracct;

import kd.bos.dataentity.entity.DynamicObject;

public class LinkPayRelationMatch {

    private DynamicObject innerAccount;
    private DynamicObject parentAccount;

    public LinkPayRelationMatch() {
    }

    public LinkPayRelationMatch(DynamicObject innerAccount, DynamicObject parentAccount) {
        this.innerAccount = innerAccount;
        this.parentAccount = parentAccount;
    }

    public DynamicObject getInnerAccount() {
        return innerAccount;
    }

    public void setInnerAccount(DynamicObject innerAccount) {
        this.innerAccount = innerAccount;
    }

    public DynamicObject getParentAccount() {
        return parentAccount;
    }

    public void setParentAccount(DynamicObject parentAccount) {
        this.parentAccount = parentAccount;
    }
}
