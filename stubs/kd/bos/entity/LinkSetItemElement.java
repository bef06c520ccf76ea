/*
 * Stand-in for the host platform's link-set item: one link table and the entity or entry whose
 * rows it links.
 */
package kd.bos.entity;

public class LinkSetItemElement {

    private final String tableName;
    private final String parentEntityKey;

    public LinkSetItemElement(String tableName, String parentEntityKey) {
        this.tableName = tableName;
        this.parentEntityKey = parentEntityKey;
    }

    public String getTableName() {
        return tableName;
    }

    public String getParentEntityKey() {
        return parentEntityKey;
    }
}
