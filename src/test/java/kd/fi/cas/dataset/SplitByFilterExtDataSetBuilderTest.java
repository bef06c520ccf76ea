/*
 * Checks that SplitByFilterExtDataSetBuilder turns one queried DataSet into one output DataSet per
 * filter expression, and that a row matching several filters shows up in each matching output. The
 * first test seeds four usage rows, splits them by two overlapping filters and then checks that
 * the source can no longer be read. The second test shows that one hundred filters are accepted
 * when the last constructor argument is false, but raise AlgoException when it is true.
 */
package kd.fi.cas.dataset;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.algo.AlgoException;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.DBServiceHelper;

public class SplitByFilterExtDataSetBuilderTest {

    @Test
    public void splitsByEachFilterAndClosesTheSource() {
        // A fresh global id keeps these four rows apart from rows that other tests write to the
        // same table.
        long account = DBServiceHelper.genGlobalLongId();
        // One row per use org 1 to 4, so the expected outputs can be given as plain lists of org
        // ids.
        for (long org = 1; org <= 4; org++) {
            DB.execute(DBRoute.basedata, "insert into t_bd_accountbanks_u (fdataid, fuseorgid) values (?, ?)", new Object[]{account, org});
        }
        // The order by clause fixes the row order, because orgs() keeps iteration order and the
        // assertions compare ordered lists.
        DataSet source = DB.queryDataSet("test", DBRoute.basedata, "select fuseorgid from t_bd_accountbanks_u where fdataid = ? order by fuseorgid",
                new Object[]{account});
        // The two filters overlap at org 2, so org 2 is expected in both outputs: a row is not
        // sent only to the first filter it matches.
        DataSet[] parts = new SplitByFilterExtDataSetBuilder(source, new String[]{"fuseorgid <= 2", "fuseorgid >= 2"}, null, false).split();
        assertEquals(2, parts.length);
        assertEquals(Arrays.asList(1L, 2L), orgs(parts[0]));
        assertEquals(Arrays.asList(2L, 3L, 4L), orgs(parts[1]));
        // Reading a closed DataSet throws AlgoException; if hasNext returns normally, the
        // AssertionError below fails the test.
        try {
            source.hasNext();
            throw new AssertionError("source still open");
        } catch (AlgoException expected) {
            // the split reads the source to its end and closes it
        }
    }

    /**
     * Drains the DataSet and collects the fuseorgid of each row as a Long, in iteration order.
     */
    static List<Long> orgs(DataSet dataSet) {
        List<Long> orgs = new ArrayList<>();
        for (Row row : dataSet) {
            orgs.add(row.getLong("fuseorgid"));
        }
        return orgs;
    }

    @Test(expected = AlgoException.class)
    public void moreThanHundredOutputsRejected() {
        String[] filters = new String[100];
        // Each of the one hundred filters is the always-true expression "true", so every source
        // row passes all of them.
        Arrays.fill(filters, "true");
        String sql = "select fid from t_bd_acctbanks_m_transfer";
        // With the last flag false, the split yields exactly one output per filter, one hundred in
        // all.
        assertEquals(100, new SplitByFilterExtDataSetBuilder(DB.queryDataSet("test", DBRoute.basedata, sql), filters, null, false).split().length);
        // The same one hundred filters with the flag true must throw AlgoException, which is the
        // exception the test declares.
        new SplitByFilterExtDataSetBuilder(DB.queryDataSet("test", DBRoute.basedata, sql), filters, null, true).split();
    }
}
