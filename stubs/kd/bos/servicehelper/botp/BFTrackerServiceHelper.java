/*
 * Stand-in for the host platform's bill-link tracker: reads the links stored as rows of
 * T_BOTP_BillTracker in the stand-in's database, with table ids mapped to entity numbers
 * through T_META_EntityInfo.
 * Link trees are walked through the rows' table ids, a row already on the path not again. The
 * stand-in keeps no record of cleaned links: every link counts as not yet cleaned ("dirty"), so
 * the onlyDirty flag changes nothing. Its links join whole bills, so an entry key changes nothing.
 */
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;

import kd.bos.stub.Database;

public class BFTrackerServiceHelper {

    private static final String SOURCES = "SELECT s.FId, t.FSBILLID FROM T_BOTP_BillTracker t"
            + " INNER JOIN T_META_EntityInfo s ON s.FTableId = t.FSTABLEID"
            + " INNER JOIN T_META_EntityInfo d ON d.FTableId = t.FTTABLEID"
            + " WHERE d.FId = ? AND t.FTBILLID = ?";

    private BFTrackerServiceHelper() {
    }

    /** The direct source bills of the given bills of an entity: source entity number -> source bill ids. */
    public static Map<String, HashSet<Long>> findSourceBills(String entityNumber, Long[] billIds) {
        Map<String, HashSet<Long>> sources = new HashMap<>();
        for (Long billId : billIds) {
            Database.query(SOURCES, new Object[]{entityNumber, billId}, rs -> {
                while (rs.next()) {
                    sources.computeIfAbsent(rs.getString(1), k -> new HashSet<>()).add(rs.getLong(2));
                }
                return null;
            });
        }
        return sources;
    }

    /** The direct target bills of the given bills of an entity: target entity number -> target bill ids. */
    public static Map<String, HashSet<Long>> findTargetBills(String entityNumber, Long[] billIds) {
        Map<String, HashSet<Long>> targets = new HashMap<>();
        Long tableId = EntityMetadataCache.loadMainTableDefine(entityNumber).getTableId();
        for (Long billId : billIds) {
            for (BFRowId row : linked(new BFRowId(tableId, billId), true)) {
                String target = EntityMetadataCache.loadTableDefine(row.getMainTableId()).getEntityNumber();
                targets.computeIfAbsent(target, k -> new HashSet<>()).add(row.getBillId());
            }
        }
        return targets;
    }

    /** The downward link trees of the given bills that have targets, by bill id. */
    public static Map<Long, BFRowLinkDownNode> loadBillLinkDownNodes(String entityNumber, Long[] billIds, boolean onlyDirty) {
        return byBill(loadLinkDownNodes(entityNumber, "", billIds));
    }

    /** The upward link trees of the given bills that have sources, by bill id. */
    public static Map<Long, BFRowLinkUpNode> loadBillLinkUpNodes(String entityNumber, Long[] billIds, boolean onlyDirty) {
        return byBill(loadLinkUpNodes(entityNumber, "", billIds));
    }

    public static List<BFRowLinkDownNode> loadLinkDownNodes(String entityNumber, String entryKey, Long[] ids) {
        return trees(entityNumber, ids, true, BFRowLinkDownNode::new);
    }

    public static List<BFRowLinkUpNode> loadLinkUpNodes(String entityNumber, String entryKey, Long[] ids) {
        return trees(entityNumber, ids, false, BFRowLinkUpNode::new);
    }

    private static <N extends BFRowLinkNode<N>> Map<Long, N> byBill(List<N> roots) {
        Map<Long, N> trees = new LinkedHashMap<>();
        roots.forEach(root -> trees.put(root.getRowId().getBillId(), root));
        return trees;
    }

    private static <N extends BFRowLinkNode<N>> List<N> trees(String entityNumber, Long[] ids, boolean down, Function<BFRowId, N> make) {
        Long tableId = EntityMetadataCache.loadMainTableDefine(entityNumber).getTableId();
        List<N> roots = new ArrayList<>();
        for (Long id : ids) {
            N root = make.apply(new BFRowId(tableId, id));
            grow(root, down, make, new HashSet<>(Collections.singleton(root.getRowId())));
            if (!root.linked().isEmpty()) {
                roots.add(root);
            }
        }
        return roots;
    }

    private static <N extends BFRowLinkNode<N>> void grow(N node, boolean down, Function<BFRowId, N> make, Set<BFRowId> path) {
        for (BFRowId row : linked(node.getRowId(), down)) {
            if (path.add(row)) {
                N next = make.apply(row);
                node.linked().put(row, next);
                grow(next, down, make, path);
                path.remove(row);
            }
        }
    }

    /** The rows directly linked to a row: its targets going down, its sources going up. */
    private static List<BFRowId> linked(BFRowId row, boolean down) {
        String sql = down ? "SELECT DISTINCT FTTABLEID, FTBILLID FROM T_BOTP_BillTracker WHERE FSTABLEID = ? AND FSBILLID = ?"
                : "SELECT DISTINCT FSTABLEID, FSBILLID FROM T_BOTP_BillTracker WHERE FTTABLEID = ? AND FTBILLID = ?";
        return Database.query(sql, new Object[]{row.getMainTableId(), row.getBillId()}, rs -> {
            List<BFRowId> rows = new ArrayList<>();
            while (rs.next()) {
                rows.add(new BFRowId(rs.getLong(1), rs.getLong(2)));
            }
            return rows;
        });
    }
}
