/*
 * Supports cash-management initialization and import with lookups keyed by organization. The
 * display helpers format a bank or cash account as its number and name on two lines, reloading the
 * account when the passed object lacks its number. Import rows are turned into organization ids
 * through an org number query. cas_cashmgtinit records are then fetched per org, either as plain
 * loads grouped by org number or through cached loaders keyed by org id. getRecInit finds another
 * cas_rec_init record for the same org and period.
 */
package kd.fi.cas.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class InitCashHelper {
    /**
     * Capacity of the empty list returned when no org numbers were collected.
     */
    private static final Integer INIT_CAPACITY = 4;

    private InitCashHelper() {}

    public static String getAccountBankDisplay(DynamicObject accountBank) {
        if (accountBank == null) {
            return "";
        } else {
            // An object lacking bankaccountnumber, such as a reference holding only its id, is
            // reloaded by id so that the display has both number and name.
            if (null == accountBank.getString("bankaccountnumber") || accountBank.getString("bankaccountnumber").trim().equals("")) {
                accountBank = AccountBankHelper.getAccountBankById(accountBank.getLong("id"));
            }
            return accountBank.getString("bankaccountnumber") + "\n" + accountBank.getString("name");
        }
    }

    public static String getAccountCashDisplay(DynamicObject accountCash) {
        if (accountCash == null) {
            return "";
        } else {
            if (null == accountCash.getString("number") || accountCash.getString("number").trim().equals("")) {
                accountCash = AccountCashHelper.getAccountCashById(accountCash.getLong("id"));
            }
            return accountCash.getString("number") + "\n" + accountCash.getString("name");
        }
    }

    public static List<Long> getOrgIds(List<ImportBillData> rowdatas) {
        // Each row's data must hold an "org" map with a "number" key; the number is added in the
        // loop's update clause, after each row is read.
        List<String> orgNumbers = new ArrayList(rowdatas.size());

        Map org;
        for (Iterator rowIterator = rowdatas.iterator(); rowIterator.hasNext(); orgNumbers.add((String) org.get("number"))) {
            ImportBillData data = (ImportBillData) rowIterator.next();
            JSONObject jsonData = data.getData();
            org = (Map) jsonData.get("org");
        }

        if (orgNumbers.size() == 0) {
            return new ArrayList(INIT_CAPACITY);
        } else {
            // Only enabled orgs matching the numbers come back, and ids follow the query result
            // rather than the rows, so the list need not match rowdatas in length or order.
            DynamicObjectCollection orgObjects = getOrgByNumbers(orgNumbers);
            List<Long> orgIds = new ArrayList(rowdatas.size());
            Iterator orgIterator = orgObjects.iterator();

            while (orgIterator.hasNext()) {
                DynamicObject orgObject = (DynamicObject) orgIterator.next();
                orgIds.add(orgObject.getLong("id"));
            }

            return orgIds;
        }
    }

    /**
     * Maps each org number to a map with the keys "type", "current", "start" and "exratetable";
     * when two records share an org number, the later one wins.
     */
    public static Map<String, Object> getCashInit(List<Long> orgIds) {
        QFilter qFilter = new QFilter("org", "in", orgIds);
        DynamicObject[] cashMgtInits = BusinessDataServiceHelper.load("cas_cashmgtinit", "org, currentperiod, startperiod, exratetable, periodtype", new QFilter[]{qFilter});
        Map<String, Object> result = new HashMap(cashMgtInits.length);

        for (int i = 0; i < cashMgtInits.length; ++i) {
            DynamicObject cashInit = cashMgtInits[i];
            Map<String, DynamicObject> cashInitMap = new HashMap();
            DynamicObject period = cashInit.getDynamicObject("currentperiod");
            DynamicObject sPeriod = cashInit.getDynamicObject("startperiod");
            DynamicObject org = cashInit.getDynamicObject("org");
            String orgNumber = org.getString("number");
            DynamicObject periodType = cashInit.getDynamicObject("periodtype");
            DynamicObject exRateTable = cashInit.getDynamicObject("exratetable");
            cashInitMap.put("type", periodType);
            cashInitMap.put("current", period);
            cashInitMap.put("start", sPeriod);
            cashInitMap.put("exratetable", exRateTable);
            result.put(orgNumber, cashInitMap);
        }

        return result;
    }

    public static DynamicObject getRecInit(Long recInitId, Long orgId, long periodId) {
        // Excluding recInitId finds a different record for the same org and period; only the first
        // match is then loaded in full.
        QFilter[] filters = new QFilter[]{new QFilter("org", "=", orgId), new QFilter("initperiod", "=", periodId), new QFilter("id", "!=", recInitId)};
        DynamicObjectCollection recInitInfo = QueryServiceHelper.query("cas_rec_init", "id", filters);
        if (recInitInfo.size() == 0) {
            return null;
        } else {
            return BusinessDataServiceHelper.loadSingle(recInitInfo.get(0).getLong("id"), "cas_rec_init");
        }
    }

    private static DynamicObjectCollection getOrgByNumbers(List<String> numbers) {
        // The enable flag is compared with the string "1".
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter numFilter = new QFilter("number", "in", numbers);
        return QueryServiceHelper.query("bos_org", "id,number,name,fisasset", new QFilter[]{enableFilter, numFilter});
    }

    public static Map<Long, DynamicObject> getCashInitByOrgs(Set<Long> orgIds) {
        QFilter qFilter = new QFilter("org", "in", orgIds);
        Map<Object, DynamicObject> data = BusinessDataServiceHelper.loadFromCache("cas_cashmgtinit", "id, org, startperiod, currentperiod, isfinishinit, standardcurrency, exratetable, periodtype, resetbalance, resetbalperiod", new QFilter[]{qFilter});
        // Keys each record by its org id; when two records share an org, the merge function keeps
        // the first one met.
        return data.values().stream().collect(Collectors.toMap((o) -> {
            return o.getDynamicObject("org").getLong("id");
        }, (o) -> {
            return o;
        }, (o1, o2) -> {
            return o1;
        }));
    }

    public static DynamicObject getCashInitByOrg(Long orgId) {
        // A null orgId returns null without a query; otherwise the single cached record whose org
        // equals orgId is returned.
        if (orgId == null) {
            return null;
        } else {
            QFilter[] filters = new QFilter[]{new QFilter("org", "=", orgId)};
            return BusinessDataServiceHelper.loadSingleFromCache("cas_cashmgtinit", filters);
        }
    }
}
