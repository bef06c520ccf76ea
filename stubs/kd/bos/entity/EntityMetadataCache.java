/*
 * Stand-in for the host platform's metadata cache: entity types read from the declared entity
 * files.
 * Link sets come from their "@tracker" and "@lk" lines; table definitions from the rows of
 * T_META_EntityInfo that the stand-in's database fills from the same files (one table id per
 * declared entity, its main table, and one per entry or sub-entry).
 */
package kd.bos.entity;

import java.util.Map;

import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.stub.Database;
import kd.bos.stub.EntityFiles;

public class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return EntityFiles.get(entityName);
    }

    public static LinkSetElement getLinkSet(String entityName) {
        LinkSetElement linkSet = new LinkSetElement(EntityFiles.trackerOf(entityName));
        for (Map.Entry<String, String> link : EntityFiles.linksOf(entityName).entrySet()) {
            linkSet.getItems().add(new LinkSetItemElement(link.getKey(), link.getValue()));
        }
        return linkSet;
    }

    /** The definition of the table with this id, or null. */
    public static TableDefine loadTableDefine(Long tableId) {
        return tableDefine("FTableId = ?", tableId);
    }

    /** The definition of an entity's table (entityKey the entity number) or of one of its entries, or null. */
    public static TableDefine loadTableDefine(String entityNumber, String entityKey) {
        return tableDefine("FId = ? AND FEntityKey = ?", entityNumber.toLowerCase(), entityKey);
    }

    public static TableDefine loadMainTableDefine(String entityNumber) {
        return loadTableDefine(entityNumber, entityNumber.toLowerCase());
    }

    private static TableDefine tableDefine(String where, Object... values) {
        return Database.query("SELECT FId, FEntityKey, FTableId FROM T_META_EntityInfo WHERE " + where,
                values, rs -> {
                    if (!rs.next()) {
                        return null;
                    }
                    TableDefine define = new TableDefine();
                    define.setEntityNumber(rs.getString(1));
                    define.setEntityKey(rs.getString(2));
                    define.setTableId(rs.getLong(3));
                    return define;
                });
    }
}
