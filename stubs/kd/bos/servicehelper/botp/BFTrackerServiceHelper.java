/*
 * Stand-in for the host platform's bill-link tracker: reads the links stored as rows of
 * T_BOTP_BillTracker in the stand-in's database, with table ids mapped to entity numbers
 * through T_META_EntityInfo.
 */
package kd.bos.servicehelper.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.stub.Database;

public class BFTrackerServiceHelper {

    private static final String SOURCES = "SELECT s.FEntityKey, t.FSBILLID FROM T_BOTP_BillTracker t"
            + " INNER JOIN T_META_EntityInfo s ON s.FTableId = t.FSTABLEID"
            + " INNER JOIN T_META_EntityInfo d ON d.FTableId = t.FTTABLEID"
            + " WHERE d.FEntityKey = ? AND t.FTBILLID = ?";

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
}
