/*
 * Builds and queries bank balance reconciliation bills (cas_balanceadjust). It finds which bank
 * statement or bank journal rows were already checked by a cutoff date, fills a bill's entries
 * from source rows and computes the adjusted balances, links journal rows to general-ledger
 * vouchers, and looks up the latest or not-yet-approved reconciliation bills for an organisation,
 * account and currency. adJustAmount drives the main path. It reads reasons from the latest
 * earlier bill, loads source rows, fills enter_entry for statements or bank_entry for journals,
 * calls getBankJournalVoucher (which chains findRelatedVouchers, groupBySourceEntity and
 * queryVouchers), and copies plugin-declared fields through getExtFieldMap, appendExtFields and
 * applyExtFields. The only shared state is the static status list and the two standard-field sets;
 * everything else comes from fresh queries on each call.
 */
package kd.fi.cas.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.fi.cas.enums.BillStatusEnum;
import kd.fi.cas.enums.SourceBillTypeEnum;
import kd.fi.cas.util.ComboKey;
import kd.fi.cas.util.DateUtils;
import kd.fi.cas.util.EmptyUtil;
import kd.sdk.fi.cas.extpoint.balanceadjust.IBalanceAdjustEntryFieldExt;

/**
 * Only static methods and constants; no instance is ever created or needed, and every method reads
 * the database directly rather than relying on cached state.
 */
public class BalanceAdjustHelper {

    /**
     * Written to by adJustAmount, which logs each source load, and by applyExtFields, which warns
     * whenever a plugin mapping is skipped.
     */
    private static Log logger = LogFactory.getLog(BalanceAdjustHelper.class);

    /**
     * Holds the billstatus values that getBalanceAdjust accepts through an "in" filter; no other
     * method in this class reads it.
     */
    private static final List<String> status = new ArrayList<>(4);

    static  {
        // The static block runs once when the class loads, so status already holds both codes
        // before getBalanceAdjust can use it.
        status.add("B");
        status.add("C");
    }

    /**
     * bank_entry 分录上的标准字段集合。
     * 扩展点声明的挂载项若指向这些字段，将被跳过并记录日志，避免覆盖标准字段的值。
     */
    public static final Set<String> BANK_ENTRY_STD_FIELDS = new HashSet<>(Arrays.asList(
            "banksourcetype", "bankbillid", "bank_reason", "bank_bookdate", "bank_bizdate",
            "bank_description", "bank_vouchertype", "bank_vouchernumber", "bank_billnumber",
            "bank_billtype", "bank_settletype", "bank_settlenumber", "bank_debitamount",
            "bank_creditamount", "pddate", "avddate", "preparationdate", "sysdate",
            "banksource", "cashier", "feepayer", "bankoppunit", "bankoppbank", "oppacctnumber"));

    /**
     * enter_entry 分录上的标准字段集合。
     */
    public static final Set<String> ENTER_ENTRY_STD_FIELDS = new HashSet<>(Arrays.asList(
            "sourcetype", "billid", "enter_reason", "enter_description", "enter_settletype",
            "enter_settlenumber", "enter_bizdate", "enter_debitamount", "enter_creditamount",
            "ratesdate", "bankvouvherno", "tradenumber", "source", "balanceamt",
            "oppunit", "oppbank", "oppaccountnumber"));

    /**
     * Returns a map keyed "accountBankId_currencyId_entityName_yyyy-MM-dd", one key per input
     * bill, whose value is the set of entityName row ids already checked by that bill's end date.
     * It runs two passes: batch checks where the opposite object still has an entry after the
     * earliest end date, and manual (byhand) checks where this object has such an entry. Both
     * passes query once for the whole batch, using the earliest and latest end dates as outer
     * bounds, and putCheckedResult narrows the rows to each bill.
     */
    public static  Map<String,Set<String>> batchGetHasCheckedByDate(DynamicObject[] balanceAdjusts,
                   String entityName,String endDateKey,String accountBankKey){
            // Bills without an account or currency add nothing to these id sets; putCheckedResult
            // skips the same bills later, so they never get a key.
            Set<Long> accountBankIds = Arrays.stream(balanceAdjusts).filter((b) ->
                    b.getDynamicObject(accountBankKey) != null).map((b) ->
                    b.getDynamicObject(accountBankKey).getLong("id")).collect(Collectors.toSet());
            Set<Long> currencyIds = Arrays.stream(balanceAdjusts).filter((b) -> b.getDynamicObject("currency") != null).map((b) ->
                            b.getDynamicObject("currency").getLong("id")).collect(Collectors.toSet());
            // With no end date on any bill, both bounds fall back to the current time through
            // Date::new, and the later per-bill step then skips every bill.
            Date minEndDate = Arrays.stream(balanceAdjusts).filter((b) -> b.getDate(endDateKey) != null).
                    map(b -> b.getDate(endDateKey)).min(Comparator.naturalOrder()).orElseGet(Date::new);
            Date maxDate = Arrays.stream(balanceAdjusts).filter((b) -> b.getDate(endDateKey) != null).
                    map(b -> b.getDate(endDateKey)).max(Comparator.naturalOrder()).orElseGet(Date::new);

            // Account and currency are matched independently, so pairs that belong to no single
            // bill can be returned; putCheckedResult pairs them correctly per bill.
            QFilter qfilter = new QFilter("accountbank", "in",accountBankIds).and("currency","in",currencyIds);
            // Picks the opposite object: cas_bankjournal for cas_bankstatement, otherwise
            // cas_bankstatement, so any other entityName is also treated as the journal side.
            QFilter qfilterlarge = new QFilter("entry.bizobject", "=",
                    "cas_bankstatement".equals(entityName) ? "cas_bankjournal" : "cas_bankstatement")
                    .and("entry.bizdate", ">", DateUtils.getDataFormat(minEndDate,false));

            // 查询对方业务对象在最小截止日期之后仍有对账记录的对账结果
            DynamicObjectCollection checkedResults = QueryServiceHelper.query("cas_checkedresult",
                    "id", new QFilter[]{qfilter,qfilterlarge});

            // Sized from the number of matched results, which is only a sizing hint; the map can
            // end up holding one key per input bill.
            Map<String,Set<String>> resultMap = new HashMap<>((checkedResults.size() * 2));
            // 从这些对账结果中取出本业务对象在最大截止日期及之前的分录
            if (!checkedResults.isEmpty()) {
                // The second query returns one row per matching entry, not per result, and keeps
                // only entityName entries dated on or before the latest end date.
                Set<Long> idSet = checkedResults.stream().map((c) -> c.getLong("id")).collect(Collectors.toSet());
                QFilter filter = new QFilter("id", "in", idSet).and("entry.bizobject","=",entityName).and("entry.bizdate", "<=", DateUtils.getDataFormat(maxDate,false));
                DynamicObjectCollection results = QueryServiceHelper.query("cas_checkedresult",
                        "id,accountbank.id,currency.id,entry.bizdate,entry.bizobject,entry.bizobjectid", filter.toArray());
                // 按 银行账户_币种_业务对象_日期(yyyy-MM-dd) 归集已对账的流水Id
                putCheckedResult(balanceAdjusts, entityName, resultMap, results,endDateKey,accountBankKey);
            }
            // The manual pass looks for checktype byhand results where this object itself has an
            // entry after the earliest end date, combined with the same account and currency
            // filter.
            QFilter singleLarge = new QFilter("entry.bizobject", "=", entityName)
                    .and("entry.bizdate", ">", DateUtils.getDataFormat(minEndDate,false)).
                    and("checktype", "=", "byhand");
            DynamicObjectCollection handResults = QueryServiceHelper.query("cas_checkedresult",
                    "id", new QFilter[]{qfilter,singleLarge});
            // 手工对账：取本业务对象在最大截止日期及之前的分录
            if (!handResults.isEmpty()) {
                Set<Long> ids = handResults.stream().map((h) -> h.getLong("id")).collect(Collectors.toSet());
                // The manual follow-up filters by id and entry date only; putCheckedResult then
                // keeps rows per bill by account, currency and end date.
                QFilter filter = new QFilter("id", "in", ids).and("entry.bizdate", "<=", DateUtils.getDataFormat(maxDate,false));
                DynamicObjectCollection handResultList = QueryServiceHelper.query("cas_checkedresult",
                        "id,accountbank.id,currency.id,entry.bizdate,entry.bizobjectid", filter.toArray());
                putCheckedResult(balanceAdjusts, entityName, resultMap, handResultList,endDateKey,accountBankKey);
            }
        // When both passes find nothing the map is empty, so callers must treat a missing key as
        // "nothing checked".
        return resultMap;
    }

    /**
     * For each bill, keeps the result rows with the bill's account id and currency id and an entry
     * date on or before its formatted end date, then adds their bizobject ids to the set under the
     * bill's key. computeIfAbsent lets both passes, and several bills sharing account, currency
     * and end day, add to one set, so repeated ids appear once. For example, account 10, currency
     * 1 and entity cas_bankjournal give a key that starts with "10_1_cas_bankjournal_", followed
     * by the end day; the key is created even when no row matches.
     */
    private static void putCheckedResult(DynamicObject[] balanceAdjusts, String entityName, Map<String, Set<String>> resultMap, DynamicObjectCollection results,String endDateKey,String accountBankKey) {
        // 结果可能属于多张调节表，这里逐张处理
        for (DynamicObject balanceAdjust : balanceAdjusts) {
            DynamicObject accountbank = balanceAdjust.getDynamicObject(accountBankKey);
            DynamicObject currency = balanceAdjust.getDynamicObject("currency");
            Date enddate = balanceAdjust.getDate(endDateKey);
            // A bill missing its account, currency or end date is skipped and gets no key at all.
            if (accountbank != null && currency != null && enddate != null) {
                Date endDateFormat =  DateUtils.getDataFormat(enddate,false);
                Set<String> bizobjectIdSet = results.stream().filter((r) -> {
                    Date bizDate = r.getDate("entry.bizdate");
                    // Rows with no entry date are dropped before the comparison; the account and
                    // currency ids are compared by value through Objects.equals.
                    return  bizDate != null && Objects.equals(accountbank.getLong("id"),r.getLong("accountbank.id")) && Objects.equals(currency.getLong("id"), r.getLong("currency.id")) && bizDate.compareTo(endDateFormat) <= 0;
                }).map((r) -> r.getString("entry.bizobjectid")).collect(Collectors.toSet());
                // The day string in the key comes from the raw end date, while the date comparison
                // above uses the value returned by DateUtils.getDataFormat.
                String endDateYmd = DateUtils.formatString(enddate,"yyyy-MM-dd");
                Set<String> idSet = resultMap.computeIfAbsent((accountbank.getLong("id") + "_" + currency.getLong("id") + "_" + entityName+"_"+endDateYmd), k -> new HashSet<>(50));
                idSet.addAll(bizobjectIdSet);
            }
        }
    }

    /**
     *  提供截止日期前账户对账情况的Id，主要是银行流水和企业银行日志的Id. 先找批量对账，再找单笔对账
     * @param orgId 组织Id
     * @param accountBankId 银行账户Id
     * @param currencyId 币种Id
     * @param endDate 截止日期
     * @param entityName 实体名称 , "cas_bankstatement"或"cas_bankjournal"
     * @return 已对账的业务对象Id
     */
    public static List<String> getHasCheckedByDate(Long orgId,Long accountBankId,Long currencyId,Date endDate,String entityName){

        // Both passes append to this one list, so an id found by both is returned twice.
        List<String> ids = new ArrayList<>(20);

        // The same account and currency filter is shared by the batch pass and the manual pass.
        QFilter qfilter = new QFilter("accountbank", "=",accountBankId).and("currency","=",currencyId);
        // Applied on the second batch query, so only entityName entries dated on or before the
        // cutoff come back.
        QFilter qfilterLess = new QFilter("entry.bizobject","=",entityName).and("entry.bizdate","<=", DateUtils.getDataFormat(endDate,false));
        // Chooses the opposite object as in batchGetHasCheckedByDate: cas_bankjournal for
        // statements, otherwise cas_bankstatement.
        QFilter qfilterlarge = new QFilter("entry.bizobject", "=",
                "cas_bankstatement".equals(entityName) ? "cas_bankjournal" : "cas_bankstatement")
                .and("entry.bizdate", ">", DateUtils.getDataFormat(endDate,false));

        // 查询对方业务对象在截止日期之后仍有对账记录的对账结果
        DynamicObject[] checkedResults = BusinessDataServiceHelper.load("cas_checkedresult",
                "id,entry.bizobjectid", new QFilter[]{qfilter,qfilterlarge});
        // 从这些对账结果中取出本业务对象在截止日期及之前的分录
        if (checkedResults != null && checkedResults.length > 0) {
            // The ids are copied into a new list before they are used in the "in" filter of the
            // next query.
            List<Long> tempIds = CasHelper.getIdList(checkedResults);
            List<Long> resultIds = new ArrayList<>(tempIds.size());
            resultIds.addAll(tempIds);
            DynamicObjectCollection results = QueryServiceHelper.query("cas_checkedresult",
                    "id,entry.bizobjectid,entry.bizobject", new QFilter[]{new QFilter("id", "in", resultIds), qfilterLess });
            // The query returns one row per entry. The entity check below keeps only rows whose
            // entry belongs to entityName.
            if (results != null && results.size() > 0) {
                for (DynamicObject result : results) {
                    if (entityName.equals(result.getString("entry.bizobject"))) {
                        ids.add(result.getString("entry.bizobjectid"));
                    }
                }
            }
        }

        // Manual pass: byhand results where this object has an entry after the cutoff date.
        QFilter singleLarge = new QFilter("entry.bizobject", "=", entityName)
                .and("entry.bizdate", ">",  DateUtils.getDataFormat(endDate,false)).and("checktype", "=", "byhand");
        // Loaded as full objects, not as flat rows, so that each result's entry collection can be
        // walked below.
        DynamicObject[] SingleCheckedResults = BusinessDataServiceHelper.load("cas_checkedresult",
                "id,entry.bizdate,entry.bizobjectid", new QFilter[]{qfilter,singleLarge});
        // 手工对账：取业务日期不晚于截止日期的分录

        if (SingleCheckedResults != null &&  SingleCheckedResults.length> 0) {
            // Every entry of each loaded result is examined, whatever its bizobject, and is kept
            // when its date is not after the cutoff.
            for(DynamicObject SingleCheckedResult : SingleCheckedResults){
                DynamicObjectCollection results =SingleCheckedResult.getDynamicObjectCollection("entry");
                for (DynamicObject result : results) {
                    // Compares against the raw endDate, not the DateUtils.getDataFormat value that
                    // the query filters used.
                    if(endDate.compareTo( result.getDate("bizdate")) >=0){
                        ids.add(result.getString("bizobjectid"));
                    }
                }
            }    
        }
        // May contain duplicates, and the order follows the query results, batch pass first and
        // then manual pass.
        return ids;
    }

    /**
     * Sets diffamount to adjustjournalamt minus adjuststatementamt; for example 1000.00 minus
     * 950.00 gives 50.00. It then copies the bank category id of the bill's bank account into
     * bankcgsetting by reading bd_accountbanks through bank.bank_cate.id.
     */
    public static void setDiffAndBankCg(DynamicObject balanceDy) {
        balanceDy.set("diffamount",balanceDy.getBigDecimal("adjustjournalamt").subtract(
                balanceDy.getBigDecimal("adjuststatementamt")));
        Long accountId = DynamicObjectHelper.getPk(balanceDy, "bankaccount");
        // Without a bank account, the difference is still set but bankcgsetting is left unchanged.
        if (EmptyUtil.isNoEmpty(accountId)) {
            QFilter qFilter = new QFilter("id", "=", accountId);
            DynamicObject bankcgsetDy = QueryServiceHelper.queryOne("bd_accountbanks", "bank.bank_cate.id bankcgsetting", new QFilter[]{qFilter});
            // If the account row is not found, bankcgsetting keeps its previous value.
            if (bankcgsetDy != null) {
                balanceDy.set("bankcgsetting", bankcgsetDy.get("bankcgsetting"));
            }
        }
    }

    /**
     * Batch form of setDiffAndBankCg. It issues one bd_accountbanks query for all accounts instead
     * of one per bill, then matches each bill to its account row in memory.
     */
    public static void batchSetDiffAndBankCg(List<DynamicObject> balanceAdjusts) {
        // Collected as a set, so bills sharing an account cause only one lookup entry.
        Set<Long> accountIds = balanceAdjusts.stream().map(balanceDy -> DynamicObjectHelper.getPk(balanceDy, "bankaccount")).collect(Collectors.toSet());
        QFilter qFilter = new QFilter("id", "in", accountIds);
        DynamicObjectCollection accountList = QueryServiceHelper.query("bd_accountbanks", "id,bank.bank_cate.id bankcgsetting", qFilter.toArray());

        for (DynamicObject balanceDy : balanceAdjusts) {
            balanceDy.set("diffamount", balanceDy.getBigDecimal("adjustjournalamt").subtract(
                    balanceDy.getBigDecimal("adjuststatementamt")));
            Long accountId = DynamicObjectHelper.getPk(balanceDy, "bankaccount");
            // Linear scan of the fetched rows per bill; a bill whose account is not among them
            // keeps its old bankcgsetting.
            Optional<DynamicObject> accountOp = accountList.stream().filter(ac -> accountId.equals(ac.getLong("id"))).findFirst();
            accountOp.ifPresent(dynamicObject -> balanceDy.set("bankcgsetting", dynamicObject.get("bankcgsetting")));
        }
    }

    /**
     * 按源单生成余额调节表分录，并计算调节后余额
     * @param balAdjust 调节表对象
     * @param startbalamt 期初金额
     * @param sourceType 源单类型
     * @param procFilters 过滤规则条件
     * @param isAdd 是否在已有金额基础上累加
     */
    public static DynamicObject adJustAmount(DynamicObject balAdjust, BigDecimal startbalamt, String sourceType,final QFilter[] procFilters,boolean isAdd) {

        // Stays empty when no earlier bill exists, so the new entries then get null reasons.
        Map<Object,String> reasonMap = new HashMap<>();
        // 扩展点：查询时需要追加的扩展字段集合
        Map<String, String> bankExtMap = getExtFieldMap(true);
        Map<String, String> enterExtMap = getExtFieldMap(false);

        Object balAdjustId = null;
        //取出之前业务日期最大的余额调节表ID，然后取得对应分录中的原因set到新的余额调节表中以填充原因字段
        QFilter[] reasonFilters = null;
            // Finds earlier bills with the same org, bank account and currency, with no status
            // filter; sorting by bizdate descending makes the first row the latest.
            reasonFilters = new QFilter[]{new QFilter("org", "=", DynamicObjectHelper.getPk(balAdjust, "org")), new QFilter("bankaccount", "=", DynamicObjectHelper.getPk(balAdjust, "bankaccount")), new QFilter("currency", "=", DynamicObjectHelper.getPk(balAdjust, "currency"))};
        String reasonSelProp = "id";
        DynamicObjectCollection reasonColl = QueryServiceHelper.query("cas_balanceadjust", reasonSelProp, reasonFilters,"bizdate desc");
        if(!reasonColl.isEmpty()){
            balAdjustId  = reasonColl.get(0).get("id");
        }
        // Only reasons from enter_entry rows of the same source type are reused, matched later by
        // source bill id.
        reasonFilters = new QFilter[]{new QFilter("id", "=", balAdjustId), new QFilter("enter_entry.sourcetype", "=", sourceType)};
        reasonSelProp="enter_entry.billid, enter_entry.enter_reason";
        reasonColl = QueryServiceHelper.query("cas_balanceadjust", reasonSelProp, reasonFilters,null);
        if(!reasonColl.isEmpty()){
            // If the same bill id appears twice, the merge function keeps the first reason.
            reasonMap = reasonColl.stream().collect(Collectors.toMap(dyn -> dyn.get("enter_entry.billid"), dyn -> dyn.getString("enter_entry.enter_reason"),(e1,e2)->e1));
        }

        // Totals start at zero, so without isAdd the bill is rebuilt from the loaded rows alone.
        BigDecimal adjustamt = new BigDecimal("0");
        BigDecimal creditSum = new BigDecimal("0");
        BigDecimal debitSum = new BigDecimal("0");

        // In add mode the new rows are appended and the totals continue from the bill. For
        // statements credit maps to bankgotamt and debit to bankpayedamt; for journals the mapping
        // is reversed, credit to entprpayedamt and debit to entprgotamt.
        if(isAdd){
            if (sourceType.equals("cas_bankstatement")) {
                creditSum = balAdjust.getBigDecimal("bankgotamt");
                debitSum = balAdjust.getBigDecimal("bankpayedamt");
            } else {
                creditSum = balAdjust.getBigDecimal("entprpayedamt");
                debitSum = balAdjust.getBigDecimal("entprgotamt");
            }
        }else {
            // Without isAdd, the collection about to be refilled is cleared first: enter_entry for
            // statements, bank_entry for journals. Without this, the old rows would remain next to
            // the new ones.
            if (sourceType.equals("cas_bankstatement")) {
                balAdjust.set("enter_entry", null);
            } else {
                balAdjust.set("bank_entry", null);
            }
        }

        String selectProperties="";
        // The selector is a fixed list, so any field the loop reads must be named here or the
        // source row will not carry it.
        if (sourceType.equals("cas_bankstatement")) {
            //银行对账单生成调节表单
            selectProperties = "id,billno,description,settlementtype.name,settlementnumber,bizdate,debitamount,creditamount,ratesdate,bankvouvherno,tradenumber,source,balanceamt,oppunit,oppbank,oppaccountnumber";
            // 拼接 enter_entry 扩展挂载的字段
            selectProperties = appendExtFields(selectProperties, enterExtMap.values());
        } else {
            //企业银行日志生成调节表单
            selectProperties = "id,billno,sourcebilltype,sourcebillnumber,sourcebillid,,bookdate,bizdate,description,settlementtype.name,settlementnumber,debitamount,creditamount,pddate,avddate,preparationdate,createtime,source,cashier.name,feepayer,oppunit,oppbank,oppacctnumber";
            // hihn_paynum is requested only when isHWProperty finds hihn_voucherbatchnum on
            // bank_entry; otherwise it is neither selected nor written.
            if (isHWProperty()) {
                selectProperties += ",hihn_paynum";
            }
            // 拼接 bank_entry 扩展挂载的字段。selectProperties 是手写白名单，扩展点返回的字段
            // 不会自动加入，必须显式追加，否则后续 applyExtFields 取不到值
            selectProperties = appendExtFields(selectProperties, bankExtMap.values());
        }
        // 按日期排序
        String orderBy = sourceType.equals("cas_bankstatement") ? "bizdate asc, debitamount desc" : "bookdate asc, createtime asc";

        // procFilters from the caller decide which rows are included; the sort order decides the
        // order of the new entries.
        DynamicObject[] colls = BusinessDataServiceHelper.load(sourceType, selectProperties, procFilters, orderBy);
        logger.info("adJustAmount sourceType:{}, selectProperties:{} , procFilters:{}",sourceType, selectProperties,procFilters);
        if (sourceType.equals("cas_bankstatement")) {
            for (DynamicObject obj : colls) {
                // Each statement row adds one enter_entry row, whose billid refers back to the
                // statement.
                DynamicObject balAdjustEntry = balAdjust.getDynamicObjectCollection("enter_entry").addNew();
                balAdjustEntry.set("sourcetype", sourceType);
                balAdjustEntry.set("billid", obj.getLong("id"));
                // Reuses the reason recorded for the same statement id on the latest earlier bill,
                // or null when there is none.
                balAdjustEntry.set("enter_reason",reasonMap.get(obj.get("id")));
                // Empty text values are stored as a single space and empty amounts as zero, so the
                // entry never holds an empty value for these fields.
                balAdjustEntry.set("enter_description", EmptyUtil.isEmpty( obj.get("description")) ? " " : obj.get("description"));
                balAdjustEntry.set("enter_settletype", EmptyUtil.isEmpty(obj.get("settlementtype.name")) ? " " : obj.get("settlementtype.name"));
                balAdjustEntry.set("enter_settlenumber",EmptyUtil.isEmpty( obj.get("settlementnumber")) ? " " : obj.get("settlementnumber"));
                balAdjustEntry.set("enter_bizdate", obj.get("bizdate"));
                balAdjustEntry.set("enter_debitamount", EmptyUtil.isEmpty(obj.get("debitamount")) ? BigDecimal.ZERO : obj.get("debitamount"));
                balAdjustEntry.set("enter_creditamount", EmptyUtil.isEmpty(obj.get("creditamount")) ? BigDecimal.ZERO : obj.get("creditamount"));
                balAdjustEntry.set("ratesdate", obj.get("ratesdate"));
                balAdjustEntry.set("bankvouvherno", EmptyUtil.isEmpty(obj.get("bankvouvherno")) ? " " : obj.get("bankvouvherno"));
                balAdjustEntry.set("tradenumber",EmptyUtil.isEmpty(obj.get("tradenumber")) ? " " : obj.get("tradenumber"));
                balAdjustEntry.set("source", EmptyUtil.isEmpty(obj.get("source")) ? " " : obj.get("source"));
                balAdjustEntry.set("balanceamt", EmptyUtil.isEmpty(obj.get("balanceamt")) ? BigDecimal.ZERO : obj.get("balanceamt"));
                // The counterparty fields are copied only when the loaded row has them.
                if (obj.containsProperty("oppunit")) {
                    balAdjustEntry.set("oppunit", obj.getString("oppunit"));
                }
                if (obj.containsProperty("oppbank")) {
                    balAdjustEntry.set("oppbank", obj.getString("oppbank"));
                }
                if (obj.containsProperty("oppaccountnumber")) {
                    balAdjustEntry.set("oppaccountnumber", obj.getString("oppaccountnumber"));
                }
                // 挂载扩展字段，跳过标准字段
                applyExtFields(balAdjustEntry, obj, enterExtMap, ENTER_ENTRY_STD_FIELDS);
                // The totals read the raw amounts from the source row, not the zero-defaulted
                // values stored on the entry.
                creditSum = creditSum.add(obj.getBigDecimal("creditamount"));
                debitSum = debitSum.add(obj.getBigDecimal("debitamount"));
            }
        } else {
            //企业银行日志单
            Map<Object, String[]> result = getBankJournalVoucher(colls);
            //取出之前余额调节表 bank_entry 分录中的原因set到新的余额调节表中以填充原因字段
            QFilter bankEntryReasonFilter = new QFilter("id", "=", balAdjustId).and("bank_entry.banksourcetype", "=", sourceType);
            // Carries reasons forward from the latest earlier bill's bank_entry rows of this
            // source type, keyed by journal id; if a journal appears twice, the first reason is kept.
            DynamicObjectCollection bankEntryList = QueryServiceHelper.query("cas_balanceadjust", "id,bank_entry.bankbillid,bank_entry.bank_reason", bankEntryReasonFilter.toArray());
            Map<Long,String> bankReasonMap = bankEntryList.stream().collect(Collectors.toMap(b -> b.getLong("bank_entry.bankbillid"),b -> b.getString("bank_entry.bank_reason"),(e1,e2)->e1));
            for (DynamicObject obj : colls) {
                DynamicObject balAdjustEntry = balAdjust.getDynamicObjectCollection("bank_entry").addNew();
                balAdjustEntry.set("banksourcetype", sourceType);
                balAdjustEntry.set("bankbillid", obj.getLong("id"));
                balAdjustEntry.set("bank_reason",bankReasonMap.get(obj.getLong("id")));
                balAdjustEntry.set("bank_bookdate", obj.get("bookdate"));
                balAdjustEntry.set("bank_bizdate", obj.get("bizdate"));
                balAdjustEntry.set("bank_description",EmptyUtil.isEmpty(obj.get("description")) ? " " : obj.get("description"));
                // The index layout is: [1] joined "type number" pairs, [2] bill numbers, [3]
                // voucher types, [4] batch numbers. A journal with no vouchers gets empty joins,
                // which become single spaces below.
                String[] voucherInfo = result.get(obj.getPkValue());
                if(voucherInfo != null) {
                    balAdjustEntry.set("bank_vouchertype", EmptyUtil.isEmpty(voucherInfo[3]) ? " " : voucherInfo[3]);
                    balAdjustEntry.set("bank_vouchernumber", EmptyUtil.isEmpty(voucherInfo[1]) ? " " : voucherInfo[1]);
                    balAdjustEntry.set("bank_billnumber", EmptyUtil.isEmpty(voucherInfo[2]) ? " " : voucherInfo[2]);
                } else {
                    // Without a voucher entry the journal's own billno is used, and the voucher
                    // type and number are left unset.
                    balAdjustEntry.set("bank_billnumber", EmptyUtil.isEmpty(obj.get("billno")) ? " " : obj.get("billno"));
                }
                // The sourcebilltype code is stored as the name returned by
                // SourceBillTypeEnum.getName.
                balAdjustEntry.set("bank_billtype", SourceBillTypeEnum.getName(obj.getString("sourcebilltype")));
                balAdjustEntry.set("bank_settletype", EmptyUtil.isEmpty(obj.get("settlementtype.name")) ? " " : obj.get("settlementtype.name"));
                balAdjustEntry.set("bank_settlenumber",EmptyUtil.isEmpty(obj.get("settlementnumber")) ? " " : obj.get("settlementnumber"));
                balAdjustEntry.set("bank_debitamount",EmptyUtil.isEmpty(obj.get("debitamount")) ? BigDecimal.ZERO: obj.get("debitamount"));
                balAdjustEntry.set("bank_creditamount",EmptyUtil.isEmpty(obj.get("creditamount")) ? BigDecimal.ZERO : obj.get("creditamount"));
                balAdjustEntry.set("pddate", obj.get("pddate"));
                balAdjustEntry.set("avddate", obj.get("avddate"));
                balAdjustEntry.set("preparationdate", obj.get("preparationdate"));
                // sysdate takes the journal's creation time, the same field used as the second
                // sort key.
                balAdjustEntry.set("sysdate", obj.get("createtime"));
                balAdjustEntry.set("banksource",EmptyUtil.isEmpty(obj.get("source")) ? " " : obj.get("source"));
                balAdjustEntry.set("cashier",EmptyUtil.isEmpty(obj.get("cashier.name")) ? " " : obj.get("cashier.name"));
                balAdjustEntry.set("feepayer",EmptyUtil.isEmpty(obj.get("feepayer")) ? " " : obj.get("feepayer"));
                // The journal's counterparty fields go into differently named entry fields
                // (bankoppunit, bankoppbank), guarded as in the statement branch.
                if (obj.containsProperty("oppunit")) {
                    balAdjustEntry.set("bankoppunit", obj.getString("oppunit"));
                }
                if (obj.containsProperty("oppbank")) {
                    balAdjustEntry.set("bankoppbank", obj.getString("oppbank"));
                }
                if (obj.containsProperty("oppacctnumber")) {
                    balAdjustEntry.set("oppacctnumber", obj.getString("oppacctnumber"));
                }
                // These entry fields are written only when the metadata has them; without a
                // voucher the batch number is a single space.
                if (isHWProperty()) {
                    if(voucherInfo != null) {
                        balAdjustEntry.set("hihn_voucherbatchnum", EmptyUtil.isEmpty(voucherInfo[4]) ? " " : voucherInfo[4]);
                    } else {
                        balAdjustEntry.set("hihn_voucherbatchnum", " ");
                    }
                    balAdjustEntry.set("hihn_paynum",EmptyUtil.isEmpty(obj.get("hihn_paynum")) ? " " : obj.get("hihn_paynum"));
                }
                // 挂载扩展字段，跳过标准字段
                applyExtFields(balAdjustEntry, obj, bankExtMap, BANK_ENTRY_STD_FIELDS);
                creditSum = creditSum.add(obj.getBigDecimal("creditamount"));
                debitSum = debitSum.add(obj.getBigDecimal("debitamount"));

            }
        }

        // Statement rows adjust the journal-side balance: start plus credits minus debits. For
        // example, 1000 + 200 − 50 = 1150 is stored in adjustjournalamt.
        if (sourceType.equals("cas_bankstatement")) {
            adjustamt =  startbalamt.add(creditSum).subtract(debitSum);

            balAdjust.set("journalbalamt",startbalamt);
            balAdjust.set("bankgotamt",creditSum);
            balAdjust.set("bankpayedamt", debitSum);
            balAdjust.set("adjustjournalamt",adjustamt);

        } else {
            // Journal rows adjust the statement-side balance: start plus debits minus credits. For
            // example, 5000 + 300 − 100 = 5200 is stored in adjuststatementamt.
            adjustamt =  startbalamt.add(debitSum).subtract(creditSum);
            //添加企业银行日志
            balAdjust.set("statmntbalamt",startbalamt);
            balAdjust.set("entprgotamt", debitSum);
            balAdjust.set("entprpayedamt", creditSum);
            balAdjust.set("adjuststatementamt",adjustamt);
        }

        // Returns the same instance it was given, now changed; nothing is saved here.
        return balAdjust;
    }

    /**
     * 查询企业银行日志关联的凭证信息
     * @param bankstatements 企业银行日志
     * @return 单据ID -> ["gl_voucher", "记-1,记-2", "123456", "记账凭证", "0019"],源单类型，凭证编码，回单编码，凭证类型，批次
     */
    public static Map<Object, String[]> getBankJournalVoucher(DynamicObject[] bankstatements) {
        // 1. 找到日志关联的凭证
        Map<DynamicObject, Collection<Long>> voucherJournalMap = findRelatedVouchers(Arrays.asList(bankstatements), "cas_bankjournal");

        // 2. 获取凭证信息
        Map<Long, DynamicObject> voucherMap = queryVouchers(voucherJournalMap);

        // 3. 拼接凭证编码信息
        Map<Object, String[]> result = new HashMap<>();
        // Builds one five-element array for each journal, including journals that have no linked
        // voucher.
        voucherJournalMap.forEach((journal, voucherPks) -> {
            // A set, so a voucher type shared by several vouchers appears only once; the order of
            // the joined types is not fixed.
            Set<String> voucherTypes = new HashSet<>();
            List<String> voucherbatchnums = new ArrayList<>();
            List<String> voucherTypeNos = new ArrayList<>();
            // These lists follow the order of voucherPks, so the joined numbers line up with the
            // voucher ids found.
            List<String> voucherBillNos = new LinkedList<>();
            // 多个凭证是有顺序的，要保持顺序，进行拼接
            voucherPks.forEach(voucherPk -> {
                DynamicObject voucher = voucherMap.get(voucherPk);
                // Voucher ids with no matching voucher row are skipped without any trace.
                if (voucher != null) {
                    String voucherType = voucher.getString("vouchertype.name");
                    String voucherNumber = voucher.getString("billno");
                    // For example, type name "T" and number "001" give "T 001".
                    String voucherTypeNumber = voucherType + " " + voucherNumber;

                    voucherTypes.add(voucherType);
                    voucherTypeNos.add(voucherTypeNumber);
                    voucherBillNos.add(voucherNumber);
                    // The batch number is collected only when bank_entry has hihn_voucherbatchnum;
                    // isHWProperty is evaluated again for every voucher.
                    if(isHWProperty()){
                        String voucherbatchnum=voucher.getString("voucherbatchnum");
                        voucherbatchnums.add(voucherbatchnum);
                    }
                }
            });
            String sourceBillType = journal.getString("sourcebilltype");
            String[] sourceNumber = new String[5];
            sourceNumber[0] = sourceBillType;
            sourceNumber[1] = String.join(",", voucherTypeNos);
            // 源单为凭证时取凭证编号，否则取源单编号
            if ("gl_voucher".equals(sourceBillType)) {
                sourceNumber[2] = String.join(",", voucherBillNos);
            } else {
                sourceNumber[2] = journal.getString("sourcebillnumber");
            }
            sourceNumber[3] = String.join(",", voucherTypes);
            // Becomes an empty string when no batch numbers were collected.
            sourceNumber[4] = String.join(",", voucherbatchnums);
            result.put(journal.getPkValue(), sourceNumber);
        });
        return result;
    }

    /**
     * 查找单据对应的凭证信息
     *
     * @param journals    企业银行日志单或银行流水单
     * @param journalType 查询源单类型
     * @return 单据 -> 关联的凭证ID
     */
    public static Map<DynamicObject, Collection<Long>> findRelatedVouchers(Collection<DynamicObject> journals, String journalType) {
        // Every journal gets an entry, even one with no voucher, so callers can look up any input
        // journal.
        Map<DynamicObject, Collection<Long>> journalVoucherMap = new HashMap<>(50);
        // Null or empty input returns an empty map without querying.
        if (journals == null || journals.isEmpty()) {
            return journalVoucherMap;
        }
        // Pre-seeding matters because every later step uses computeIfPresent, which only adds to
        // journals already in the map.
        for (DynamicObject journal : journals) {
            journalVoucherMap.put(journal, new ArrayList<>());
        }
        // 1. 按 源单类型 + 源单ID 归集单据
        Map<ComboKey, Collection<DynamicObject>> sourceBillJournalMap = new HashMap<>();
        for (DynamicObject journal : journals) {
            String sourceBillType = journal.getString("sourcebilltype");
            long sourceBillId = journal.getLong("sourcebillid");
            // A voucher source needs no tracker lookup: its source id is added directly as the
            // voucher id.
            if ("gl_voucher".equals(sourceBillType)) {
                // 源单是凭证时，源单ID即凭证ID
                journalVoucherMap.computeIfPresent(journal, (k, v) -> {
                    v.add(sourceBillId);
                    return v;
                });
                continue;
            }
            // Manually entered journals with no source id are left with an empty voucher list.
            if (sourceBillId == 0 && "cas_manualbankjournal".equals(sourceBillType)) {
                // 手工录入且无源单ID的，不查找凭证
                continue;
            }
            // 源单ID为空时，通过单据关系查找源单
            if (sourceBillId == 0) {
                // With no source id, the bill-tracking service looks up upstream bills for this
                // journal; only those of the journal's own sourcebilltype are used.
                Map<String, HashSet<Long>> sourceBills = BFTrackerServiceHelper.findSourceBills(journalType, new Long[]{journal.getLong("id")});
                HashSet<Long> sourcePks = sourceBills.getOrDefault(sourceBillType, new HashSet<>());
                // 对于查到的源单，进行映射
                for (Long spk : sourcePks) {
                    ComboKey key = new ComboKey(sourceBillType, spk);
                    // computeIfAbsent followed by computeIfPresent simply appends the journal to
                    // the list for this source bill, creating the list when needed.
                    sourceBillJournalMap.computeIfAbsent(key, k -> new ArrayList<>());
                    sourceBillJournalMap.computeIfPresent(key, (k, v) -> {
                        v.add(journal);
                        return v;
                    });
                }
                continue;
            }
            // Several journals can share one source bill, so one key can map to several journals.
            ComboKey key = new ComboKey(sourceBillType, sourceBillId);
            sourceBillJournalMap.computeIfAbsent(key, k -> new ArrayList<>());
            sourceBillJournalMap.computeIfPresent(key, (k, v) -> {
                v.add(journal);
                return v;
            });
        }
        // 1.2 groupBy sourceBillType
        Map<String, Collection<Long>> sourceBillPksMap = groupBySourceEntity(sourceBillJournalMap);

        // 1.3 根据不同的源单类型，查询tracker
        sourceBillPksMap.forEach((sourceEntityKey, sourcePks) -> {
            // Each ai_daptracker row links a source bill of this type to a voucher id.
            QFilter qFilter = new QFilter("billtype", "=", sourceEntityKey);
            qFilter.and("sourcebillid", "in", sourcePks);
            // try-with-resources closes the DataSet even if reading a row fails.
            try (DataSet ds = QueryServiceHelper.queryDataSet("queryAi", "ai_daptracker", "voucherid,sourcebillid", new QFilter[]{qFilter}, null)) {
                while (ds.hasNext()) {
                    Row dapTracker = ds.next();
                    long voucherPk = dapTracker.getLong("voucherid");
                    ComboKey key = new ComboKey(sourceEntityKey, dapTracker.getLong("sourcebillid"));
                    // Tracker rows for source bills not in the map add nothing.
                    Collection<DynamicObject> relatedJournals = sourceBillJournalMap.getOrDefault(key, new ArrayList<>());
                    for (DynamicObject journal : relatedJournals) {
                        // Appends without checking for duplicates, so repeated tracker rows give
                        // repeated voucher ids.
                        journalVoucherMap.computeIfPresent(journal, (k, v) -> {
                            v.add(voucherPk);
                            return v;
                        });
                    }
                }
            }
        });

        return journalVoucherMap;
    }

    /**
     * Reads each ComboKey as (type, id) and collects the ids per type; for example keys (A,1),
     * (A,2) and (B,7) give {A:[1,2], B:[7]}. The map's keys are already unique, so each id appears
     * once per type.
     */
    private static Map<String, Collection<Long>> groupBySourceEntity(Map<ComboKey, Collection<DynamicObject>> sourceBillJournalMap) {
        Map<String, Collection<Long>> sourceBillPksMap = new HashMap<>();
        sourceBillJournalMap.keySet().forEach(sourceBillInfo -> {
            // 按源单类型归集源单ID
            String sourceEntityKey = (String) sourceBillInfo.getKey(0);
            Long sourcePk = (Long) sourceBillInfo.getKey(1);
            sourceBillPksMap.computeIfAbsent(sourceEntityKey, k -> new ArrayList<>());
            sourceBillPksMap.computeIfPresent(sourceEntityKey, (k, v) -> {
                v.add(sourcePk);
                return v;
            });
        });
        return sourceBillPksMap;
    }

    /**
     * 查询与单据关联的凭证信息
     *
     * @return Map<voucherId, voucher>   凭证ID对应凭证内容
     */
    public static Map<Long, DynamicObject> queryVouchers(Map<DynamicObject, Collection<Long>> voucherJournalMap) {
        Map<Long, DynamicObject> voucherMap = new HashMap<>(50);
        Collection<Collection<Long>> values = voucherJournalMap.values();
        if (null == values) {
            return voucherMap;
        }

        // A set, so a voucher shared by several journals is queried only once.
        Set<Long> ids = new HashSet<>();
        values.stream()
                .filter(t -> null != t && t.size() > 0)
                .forEach(collection -> collection.forEach(t -> ids.add(t)));

        // No linked vouchers means no query and an empty result.
        if (ids.isEmpty()) {
            return voucherMap;
        }
        // 批量查询凭证
        QFilter[] filters = new QFilter("id", "in", ids).toArray();
        String proStr = "id,vouchertype.name,billno";
        // voucherbatchnum is selected only when the field exists, matching the isHWProperty check
        // in getBankJournalVoucher.
        if(isHWProperty()){
            proStr = "id,vouchertype.name,billno,voucherbatchnum";
        }
        DynamicObjectCollection vouchers = QueryServiceHelper.query("gl_voucher", proStr, filters);
        for (DynamicObject voucher : vouchers) {
            // Keyed by voucher id, which lets getBankJournalVoucher look up each linked id
            // directly.
            voucherMap.put(voucher.getLong("id"), voucher);
        }

        return voucherMap;
    }
    /**
     * 判断调节表 bank_entry 分录上是否存在字段 hihn_voucherbatchnum，不存在时不能查询取值。
     * @return 字段是否存在
     */
    public static boolean isHWProperty(){
        // The metadata lookup runs on every call; the cast assumes bank_entry is an entry property
        // of cas_balanceadjust.
        EntryProp prop = (EntryProp) EntityMetadataCache.getDataEntityType("cas_balanceadjust").findProperty("bank_entry");
        return prop.getDynamicCollectionItemPropertyType().getProperty("hihn_voucherbatchnum")==null?false:true;
    }

    /**
     * Returns null if the organisation, account or currency is missing; otherwise it passes their
     * ids to getLastBalanceAdjust.
     */
    public static DynamicObject getLastBalanceAdust(DynamicObject org, DynamicObject accountBank, DynamicObject currency){
        if (org != null && accountBank != null && currency != null) {
            return getLastBalanceAdjust(org.getLong("id"), accountBank.getLong("id"), currency.getLong("id"));
        }
        return null;
    }

    /**
     * 获得上一次生效的余额调节单，排除期间为0的调节单
     * @param org 组织
     * @param accountBank 银行账户
     * @param currency 币种
     * @return 业务日期最新的调节单，没有时返回null
     */
    public static DynamicObject getLastBalanceAdjust(Long org, Long accountBank, Long currency) {
        // Excludes bills still in SAVE status and bills whose period is 0.
        QFilter filter = new QFilter("org", "=", org).and("billstatus", "!=", BillStatusEnum.SAVE.getValue()).
                and("period", "!=", 0L);
        // 银行账户、币种为空时不作为过滤条件
        if (!CasHelper.isEmpty(accountBank)) {
            filter.and(new QFilter("bankaccount", "=", accountBank));
        }
        if (!CasHelper.isEmpty(currency)) {
            filter.and(new QFilter("currency", "=", currency));
        }
        // Sorting by bizdate descending with a limit of 1 returns only the latest matching bill.
        DynamicObjectCollection balances = QueryServiceHelper.query("cas_balanceadjust", "id,billstatus,bizdate,billno",
                new QFilter[]{filter}, "bizdate desc", 1);
        if (balances != null && balances.size() > 0) {
            return balances.get(0);
        }
        return null;
    }

    /**
     * 获得上一次最新生效的调节单
     * @param orgIds 组织
     * @param accountBankIds 银行账户
     * @param currencyIds 币种
     * @return 一个组织、银行账户、币种只对应一个调节单
     */
    public static Map<String, DynamicObject> getLastBalanceAdjustBatch(Collection<Long> orgIds, Collection<Long> accountBankIds, Collection<Long> currencyIds) {
        // Same exclusions as getLastBalanceAdjust, but for many organisations, accounts and
        // currencies at once.
        QFilter filter = new QFilter("org", "in", orgIds).and("billstatus", "!=", BillStatusEnum.SAVE.getValue()).
                and("period", "!=", 0L);
        if (!CasHelper.isEmpty(accountBankIds)) {
            filter.and(new QFilter("bankaccount", "in", accountBankIds));
        }
        if (!CasHelper.isEmpty(currencyIds)) {
            filter.and(new QFilter("currency", "in", currencyIds));
        }
        // Not sorted; the latest bill per key is chosen in memory below.
        DynamicObjectCollection balances = QueryServiceHelper.query("cas_balanceadjust",
                "id, org, bankaccount, currency, billstatus, bizdate, billno", new QFilter[]{filter});
        if (EmptyUtil.isEmpty(balances)) {
            return new HashMap<>(2);
        }
        // Groups by "org_bankaccount_currency" and keeps the bill with the later bizdate. On equal
        // dates the reducer keeps the second one. Every group holds at least one bill, so
        // Optional::get always finds a value.
        return balances.stream().collect(
                Collectors.groupingBy(balance -> balance.getLong("org") + "_" + balance.getLong("bankaccount") + "_" + balance.getLong("currency"),
                        Collectors.collectingAndThen(Collectors.reducing((t1, t2) -> t1.getDate("bizdate").getTime() >
                                t2.getDate("bizdate").getTime() ? t1 : t2), Optional::get)));
    }

    /**
     * Adds up bank_journalbalance from cash-management init entries for this account and currency
     * whose startperiod is periodId and whose org is not orgId. For example, two other orgs
     * holding 100 and 250 give 350; with no matching bills the result is zero.
     */
    public static BigDecimal getAmountByPeriod(Long periodId, Long acctId, Long orgId,Long currency) {
        BigDecimal amount = BigDecimal.ZERO;
        DynamicObject[] inits = BusinessDataServiceHelper.load("cas_cashmgtinit", "org,entrybank.bank_accountbank," +
                "entrybank.bank_journalbalance,entrybank.bank_currency", new QFilter[]{new QFilter("startperiod", "=", periodId),
                new QFilter("entrybank.bank_accountbank", "=", acctId),
                new QFilter("entrybank.bank_currency", "=", currency),
                new QFilter("org", "!=", orgId)});
        if (CasHelper.isEmpty(inits)) {
            return amount;
        }
        for (DynamicObject init : inits) {
            DynamicObjectCollection entrybank = init.getDynamicObjectCollection("entrybank");
            for (DynamicObject bank : entrybank) {
                // The filter selects whole init bills, so entries for other accounts or currencies
                // in the same bill must be excluded here.
                if (bank.getDynamicObject("bank_accountbank").getLong("id") == acctId &&
                bank.getDynamicObject("bank_currency").getLong("id") == currency) {
                    amount = amount.add(bank.getBigDecimal("bank_journalbalance"));
                }
            }
        }
        return amount;
    }

    public static Map<String, DynamicObject> getLastBalanceAdjust(Set<Long> org, Set<Long> accountBank, Set<Long> currency) {
        // Any empty input set returns an empty map without querying.
        if (org.isEmpty() || accountBank.isEmpty() || currency.isEmpty()) {
            return new HashMap<>();
        }
        // Also excludes bills with no bizdate, since these could not take part in the maximum-date
        // match.
        QFilter filter = new QFilter("org", "in", org).and("billstatus", "!=", BillStatusEnum.SAVE.getValue()).
                and("period", "!=", 0L).and("bizdate", "is not null", null).and("bankaccount", "in", accountBank).and("currency", "in", currency);
        Map<String, DynamicObject> balanceResultMap = new HashMap<>();
        DataSet balances = QueryServiceHelper.queryDataSet("balanceadjust", "cas_balanceadjust",
                "id,org,billstatus,bizdate,billno,bankaccount,currency", new QFilter[]{filter}, "bizdate desc");
        // 1. 按组织、银行账户、币种分组，取最大业务日期
        DataSet groupDataSet = balances.copy().groupBy(new String[]{"org", "bankaccount", "currency"}).max("bizdate").finish();

        // 2. 关联取得每组最大业务日期对应的调节单

        DataSet latestBalances = balances.join(groupDataSet).on("org", "org").on("bizdate", "bizdate").on("bankaccount", "bankaccount").on("currency", "currency").
                select(new String[]{"org", "billstatus", "bizdate", "billno", "bankaccount", "currency"}).finish();
        // The returned objects are new instances holding only the selected fields; id is not
        // selected, so they carry no primary key.
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("cas_balanceadjust");
        for (Row balanceObj : latestBalances) {
            DynamicObject dynamicObject = (DynamicObject) type.createInstance();
            dynamicObject.set("org", balanceObj.getLong("org"));
            dynamicObject.set("bankaccount", balanceObj.getLong("bankaccount"));
            dynamicObject.set("currency", balanceObj.getLong("currency"));
            dynamicObject.set("billstatus", balanceObj.getString("billstatus"));
            dynamicObject.set("bizdate", balanceObj.getDate("bizdate"));
            dynamicObject.set("billno", balanceObj.getString("billno"));
            String keyStr = getKeyStr(balanceObj.getLong("org"), balanceObj.getLong("bankaccount"), balanceObj.getLong("currency"));
            // When several bills share the maximum date, the first row delivered by the join is
            // kept.
            if (!balanceResultMap.containsKey(keyStr)) {
                balanceResultMap.put(keyStr, dynamicObject);
            }
        }
        // latestBalances is closed explicitly here because it is not opened in a try-with-resources
        // block.
        latestBalances.close();
        return balanceResultMap;
    }

    /**
     * Same key format as getLastBalanceAdjustBatch; for example 1, 2 and 3 give "1_2_3", and a
     * null part prints as "null".
     */
    public static String getKeyStr(Long org, Long account, Long currency) {
        return org + "_" + account + "_" + currency;
    }

    /**
     * 查询期间范围内已提交或已审核的调节表
     * @param orgIds 组织ID
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return 调节表集合
     */
    public static DynamicObjectCollection getBalanceAdjust(List<Long> orgIds, Date startDate, Date endDate) {
        // Only bills whose whole period lies inside the range match: the period must start on or
        // after startDate and end on or before endDate.
        QFilter filter = new QFilter("org", "in", orgIds).and("billstatus", "in", status).
                and("period.begindate", ">=", startDate).and("period.enddate", "<=", endDate);
        return QueryServiceHelper.query("cas_balanceadjust","id,billstatus,bizdate,period, org, bankaccount, currency, period.begindate as begindate, period.enddate as enddate",
                new QFilter[]{filter});
    }

    /**
     * True when any bill for the org and period has a billstatus other than C.
     */
    public static boolean existNoAudit(long orgId, long periodId, boolean isShowInnerAccount) {
        QFilter filter = new QFilter("org", "=", orgId).and("billstatus", "!=", "C").and("period", "=", periodId);
        // When inner accounts are hidden, bills whose account has finorgtype "1" are left out.
        if(!isShowInnerAccount){
            filter.and("bankaccount.finorgtype", "!=", "1");
        }
        return QueryServiceHelper.exists("cas_balanceadjust", new QFilter[]{filter});
    }

    /**
     * Lists the bills that existNoAudit would detect, limited to the given accounts, with account
     * number and currency number aliased for display.
     */
    public static DynamicObjectCollection selectNoAudit(long orgId, long periodId, boolean isShowInnerAccount, Set<Long> bankIds) {
        QFilter filter = new QFilter("org", "=", orgId).and("billstatus", "!=", "C").and("period", "=", periodId).and("bankaccount.id", "in", bankIds);
        if(!isShowInnerAccount){
            filter.and("bankaccount.finorgtype", "!=", "1");
        }
        return QueryServiceHelper.query("cas_balanceadjust",
                "id, bankaccount.bankaccountnumber as bankaccountnumber,  currency.number as currencynumber", new QFilter[]{filter});
    }

    /**
     * Returns every bill of the period for the given accounts, whatever its status, with aliased
     * ids and the bizdate.
     */
    public static DynamicObjectCollection existBalance(long orgId, long periodId, boolean isShowInnerAccount, Set<Long> bankIds) {
        QFilter filter = new QFilter("org", "=", orgId).and("period", "=", periodId).and("bankaccount.id", "in", bankIds);
        if(!isShowInnerAccount){
            filter.and("bankaccount.finorgtype", "!=", "1");
        }

       return QueryServiceHelper.query("cas_balanceadjust", "id, org as orgid,  bankaccount.bankaccountnumber as bankaccountnumber,   currency.number as currencynumber, bankaccount.id as bankid, currency.id as currencyid, bizdate", new QFilter[]{filter});
    }

    /**
     * Date-range form of existNoAudit; both ends of the bizdate range are inclusive and only the
     * given accounts are checked.
     */
    public static boolean existNoAudit(long orgId, Date start, Date end, boolean isShowInnerAccount, Set<Long> bankIds) {
        QFilter filter = new QFilter("org", "=", orgId).and("billstatus", "!=", "C").and("bizdate", ">=", start).and("bizdate", "<=", end).and("bankaccount.id", "in", bankIds);
        if(!isShowInnerAccount){
            filter.and("bankaccount.finorgtype", "!=", "1");
        }
        return QueryServiceHelper.exists("cas_balanceadjust", new QFilter[]{filter});
    }

    /**
     * Date-range form of selectNoAudit, with the same inclusive bizdate bounds.
     */
    public static DynamicObjectCollection selectNoAudit(long orgId, Date start, Date end, boolean isShowInnerAccount, Set<Long> bankIds) {
        QFilter filter = new QFilter("org", "=", orgId).and("billstatus", "!=", "C").and("bizdate", ">=", start).and("bizdate", "<=", end).and("bankaccount.id", "in", bankIds);

        if(!isShowInnerAccount){
            filter.and("bankaccount.finorgtype", "!=", "1");
        }
        return QueryServiceHelper.query("cas_balanceadjust",
                "id, bankaccount.bankaccountnumber as bankaccountnumber,  currency.number as currencynumber", new QFilter[]{filter});
    }

    /**
     * Date-range form of existBalance: all statuses, inclusive bizdate bounds.
     */
    public static DynamicObjectCollection existBalance(long orgId, Date start, Date end, boolean isShowInnerAccount, Set<Long> bankIds) {
        QFilter filter = new QFilter("org", "=", orgId).and("bizdate", ">=", start).and("bizdate", "<=", end).and("bankaccount.id", "in", bankIds);
        if(!isShowInnerAccount){
            filter.and("bankaccount.finorgtype", "!=", "1");
        }
        return QueryServiceHelper.query("cas_balanceadjust", "id, org as orgid, bankaccount.bankaccountnumber as bankaccountnumber,   currency.number as currencynumber, bankaccount.id as bankid, currency.id as currencyid, bizdate", new QFilter[]{filter});
    }

    /**
     * Loads the ids of all matching bills and counts them, so every row is fetched.
     */
    public static int countAdjustBalance(long orgId, long periodId, boolean isShowInnerAccount) {
        QFilter filter = new QFilter("org", "=", orgId).and("period", "=", periodId);
        if(!isShowInnerAccount){
            filter.and("bankaccount.finorgtype", "!=", "1");
        }
        DynamicObjectCollection balances = QueryServiceHelper.query("cas_balanceadjust", "id",new QFilter[]{filter});
        return balances.size();
    }

    /**
     * Same count with an inclusive bizdate range in place of a period.
     */
    public static int countAdjustBalance(long orgId, Date start, Date end, boolean isShowInnerAccount) {
        QFilter filter = new QFilter("org", "=", orgId).and("bizdate", ">=", start).and("bizdate", "<=", end);
        if(!isShowInnerAccount){
            filter.and("bankaccount.finorgtype", "!=", "1");
        }
        DynamicObjectCollection balances = QueryServiceHelper.query("cas_balanceadjust", "id",new QFilter[]{filter});
        return balances.size();
    }

    /**
     * Maps org id to its cash-management init bill; if an org has several, toMap keeps the first
     * one.
     */
    public static Map<Long,DynamicObject> getCasInitMap(DynamicObject[] balanceAdjusts) {
        // Bills without an org are filtered out by isNoEmpty before the query.
        Set<Long> orgIds = Arrays.stream(balanceAdjusts).map(ba -> ba.getLong("org.id"))
                .filter(EmptyUtil::isNoEmpty).collect(Collectors.toSet());
        QFilter filter = new QFilter("org","in",orgIds);
        DynamicObject[] casInits = BusinessDataServiceHelper.load("cas_cashmgtinit",
                "id,org.id,startperiod,currentperiod,isfinishinit",
                filter.toArray());
        return Arrays.stream(casInits).collect(Collectors.toMap(it -> it.getLong("org.id"),
                it -> it,(it1,it2) -> it1));
    }

    /**
     * 通过 PluginProxy 收集所有 IBalanceAdjustEntryFieldExt 插件返回的挂载规则并合并为单个 Map。
     * isBankEntry=true 返回 bank_entry 的规则，false 返回 enter_entry 的规则。后者覆盖同 key 的前者。
     */
    public static Map<String, String> getExtFieldMap(boolean isBankEntry) {
        // The proxy finds every registered implementation of the extension interface. The plugins
        // are invoked again on every call; nothing is cached.
        PluginProxy<IBalanceAdjustEntryFieldExt> proxy = PluginProxy.create(IBalanceAdjustEntryFieldExt.class,
                "kd.sdk.fi.cas.extpoint.balanceadjust.IBalanceAdjustEntryFieldExt");
        Map<String, String> merged = new HashMap<>();
        // One map per plugin; later maps overwrite earlier ones for the same key through putAll.
        List<Map<String, String>> results = proxy.callReplace(ext ->
                isBankEntry ? ext.getBankEntryExtFieldMap() : ext.getEnterEntryExtFieldMap());
        if (EmptyUtil.isNoEmpty(results)) {
            for (Map<String, String> one : results) {
                if (EmptyUtil.isNoEmpty(one)) {
                    merged.putAll(one);
                }
            }
        }
        // Empty when no plugin is registered or all plugins return empty maps, so the callers then
        // add no fields.
        return merged;
    }

    /**
     * 把扩展字段名拼到原 selector 末尾。已存在的字段（按逗号分割）跳过避免重复。
     */
    public static String appendExtFields(String baseSelector, Collection<String> extFields) {
        if (EmptyUtil.isEmpty(extFields)) {
            return baseSelector;
        }
        // The base tokens are not trimmed. For example, base "id,billno" with extensions "billno",
        // " memo " and "memo" yields "id,billno,memo".
        Set<String> existed = new HashSet<>(Arrays.asList(baseSelector.split(",")));
        StringBuilder sb = new StringBuilder(baseSelector);
        for (String field : extFields) {
            // Null or empty names are skipped, so they never add an empty token to the selector.
            if (EmptyUtil.isEmpty(field)) {
                continue;
            }
            String trimmed = field.trim();
            if (existed.contains(trimmed)) {
                continue;
            }
            sb.append(",").append(trimmed);
            existed.add(trimmed);
        }
        return sb.toString();
    }

    /**
     * 按 source 中的值赋值 entry 中扩展字段。
     * 目标字段命中 stdFields 时（即指向标准字段），跳过并打日志，避免覆盖已赋的标准值。
     * 目标字段不存在或来源字段不存在也会跳过并打日志。
     */
    public static void applyExtFields(DynamicObject entry, DynamicObject source,
                                       Map<String, String> extMap, Set<String> stdFields) {
        if (EmptyUtil.isEmpty(extMap)) {
            return;
        }
        // The key is the target field on the entry and the value is the field read from the source
        // row.
        for (Map.Entry<String, String> m : extMap.entrySet()) {
            String entryField = m.getKey();
            String sourceField = m.getValue();
            // Mappings with an empty side are dropped without logging.
            if (EmptyUtil.isEmpty(entryField) || EmptyUtil.isEmpty(sourceField)) {
                continue;
            }
            // 扩展点声明的目标字段命中标准字段，跳过并记日志
            if (stdFields.contains(entryField)) {
                logger.warn("BalanceAdjustExt: skip std field [{}], ext point cannot overwrite standard product field.", entryField);
                continue;
            }
            // containsProperty checks the entry's own type, so a field that exists only on the
            // other entry collection is rejected here.
            if (!entry.containsProperty(entryField)) {
                // 目标字段不在调节表分录上，记录日志跳过
                logger.warn("BalanceAdjustExt: entry field [{}] not exists on balanceadjust entry, skipped.", entryField);
                continue;
            }
            if (!source.containsProperty(sourceField)) {
                // 来源字段不在源单上，记录日志跳过
                logger.warn("BalanceAdjustExt: source field [{}] not exists on source bill, skipped.", sourceField);
                continue;
            }
            // The raw source value is copied without conversion; for example, a mapping memo to
            // remark copies the source's remark value into the entry's memo.
            entry.set(entryField, source.get(sourceField));
        }
    }

}
