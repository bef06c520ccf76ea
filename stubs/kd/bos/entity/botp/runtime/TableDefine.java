/*
 * Stand-in for the host platform's table definition: an entity (or entry) key, the entity number
 * it belongs to, and its table id as found in T_META_EntityInfo.
 */
package kd.bos.entity.botp.runtime;

public class TableDefine {

    private String entityNumber;
    private String entityKey;
    private Long tableId;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }
}
