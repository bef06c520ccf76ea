/*
 * Answers cash-management questions about bank accounts (entity bd_accountbanks, plus
 * am_accountbank for bank-interface settings). It decides which accounts an organization may use
 * and whether an account's status allows an operation. It also finds which currencies, banks,
 * settlement types and predicted opening dates belong to accounts, and whether a journal or
 * statement date is blocked by an existing balance adjustment. Most methods either build QFilter
 * arrays for a caller's own query, or run one query through QueryServiceHelper or
 * BusinessDataServiceHelper and reshape the rows into sets or maps. Usage rights come from two
 * sources: the platform base-data lookup filter (getAccountBankFilterByOrg) and direct SQL on
 * t_bd_accountbanks_u and t_am_unassign_org_u. Every method is static, and apart from the logger
 * and one shared status array there is no state, so calls can come in any order except the two
 * list-initialisation methods, which share a page-cache flag.
 */
package kd.fi.cas.helper;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IPageCache;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.cas.enums.AsstActTypeEnum;
import kd.fi.cas.enums.BankAcctStatusEnum;
import kd.fi.cas.enums.BillStatusEnum;
import kd.fi.cas.pojo.book.BookCheckResult;
import kd.fi.cas.pojo.book.BookInfo;
import kd.fi.cas.util.DateUtils;
import kd.fi.cas.util.EmptyUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * @Description 银行账户通用帮助类
 */
public class AccountBankHelper {
    private static final Log log = LogFactory.getLog(AccountBankHelper.class);

    /**
     * Statuses accepted by getUsableFilter_new; compared with getUsableFilter it also admits
     * "changing". The same array instance is handed to every filter built from it rather than
     * being rebuilt per call.
     */
    private static String[] usableStatusesNew = new String[]{"normal", "closing", "changing"};

    /**
     * Custom-parameter key that marks a list opened from an account trade; the same string is
     * reused as a page-cache key so the transfer defaults are applied only once per page.
     */
    public static final String FROM_ACCOUNT_TRADE = "fromAccountTrade";

    /**
     * When this custom parameter is present, initOrgForAccountManagerTransfer reads the "org"
     * parameter as a JSON set of ids instead of one id.
     */
    public static final String FROM_ACCOUNT_ASSIGN_CANCEL = "fromAccountAssignCancel";

    /**
     * Property path of the settlement-type id inside the account's multi-value settlementtype
     * field; used both as a filter field and as a query column.
     */
    public static final String SETTLEMENTTYPE_ID_PROP = "settlementtype.fbasedataid.id";

    /**
     * Loads the whole bd_accountbanks object by primary key through the platform cache, with all
     * fields, unlike the narrow field lists used by most methods below.
     */
    public static DynamicObject getAccountBankById(long id) {
        return BusinessDataServiceHelper.loadSingleFromCache(id, "bd_accountbanks");
    }

    /**
     * 根据账户id 批量查询账户信息
     *
     * @param ids
     * @return
     */
    public static Map<Object, DynamicObject> getAccountBankByIds(Set<Long> ids) {
        // The returned map is keyed by primary key; an id appears in it only if the query matched
        // an account, so unknown ids are simply absent rather than mapped to null.
        QFilter[] filters = new QFilter[]{new QFilter("id", "in", ids)};
        return BusinessDataServiceHelper.loadFromCache("bd_accountbanks", filters);
    }

    /**
     * Returns ids of accounts that at least one of the given organizations may use under the
     * platform usage filter and whose status is normal or closing.
     */
    public static List<Long> getUseableAccountPks(final Collection<Long> orgIds) {
        QFilter[] filters = getUsableAccountFilter(orgIds);
        List<Long> accountPks = new ArrayList<>(10);
        // Try-with-resources closes the DataSet, releasing the underlying query even if reading a
        // row throws.
        try (DataSet ds = QueryServiceHelper.queryDataSet("AccountBankHelperGetUAP","bd_accountbanks", "id", filters, null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                accountPks.add(row.getLong("id"));
            }
        }
        return accountPks;
    }

    public static boolean canUseAccount(final long orgId, final long acctBankId) {
        // A fresh mutable set is built on every call because the three-argument overload adds
        // "normal" to whatever set it receives.
        Set<String> acctStatusSet = new HashSet<>(Arrays.asList("normal", "freeze", "closing"));
        return canUseAccount(orgId, acctBankId, acctStatusSet);
    }

    /**
     * 校验使用权限：账户状态+使用权分配
     *
     * @param orgId
     * @param acctBankId
     * @param acctStatusSet 允许的状态集
     * @return
     */
    public static boolean canUseAccount(final long orgId, final long acctBankId, Set<String> acctStatusSet) {
        // A null or empty set is replaced by a new set, so in that case "normal" alone ends up
        // allowed.
        if (EmptyUtil.isEmpty(acctStatusSet)) {
            acctStatusSet = new HashSet<>();
        }
        // "normal" is always accepted whatever the caller passed; when the caller supplied a set,
        // the element is added to that very set, so the caller sees it afterwards.
        acctStatusSet.add("normal");
        DynamicObject account = QueryServiceHelper.queryOne("bd_accountbanks", "company,acctstatus",
                new QFilter("id", "=", acctBankId).toArray());
        // An id that matches no account returns false without running the rights query.
        if (EmptyUtil.isEmpty(account)) {
            return false;
        }
        String acctStatus = account.getString("acctstatus");
        // Status is tested first, so the rights query runs only for an allowed status; for example
        // status "closed" with the default set returns false after one query instead of two.
        return acctStatusSet.contains(acctStatus) && AccountBankHelper.validateAccountAuthByOrg(orgId, acctBankId);
    }

    /**
     * 校验使用权限：账户状态+使用权分配
     *
     * @param org
     * @param accountBank
     * @return
     */
    public static String checkAccount(final DynamicObject org, final DynamicObject accountBank) {
        long orgId = org.getLong("id");
        long acctBankId = accountBank.getLong("id");
        // Rights are checked before status, so an organization without rights gets the rights
        // message even when the account is also closed. A null return means the account may be
        // used.
        if (!AccountBankHelper.validateAccountAuthByOrg(orgId, acctBankId)) {
            return ResManager.loadKDString("组织没有账户的使用权限。", "AccountBankHelper_9", "fi-cas-common", new Object[0]);
        }
        // The rights check just loaded this id for the organization, so a row is expected here;
        // the result is dereferenced without a null check.
        DynamicObject account = QueryServiceHelper.queryOne("bd_accountbanks", "company,acctstatus",
                new QFilter("id", "=", acctBankId).toArray());
        // Only "freeze" and "closed" are rejected; normal, closing, changing and any other status
        // fall through to the null (pass) result.
        if (("freeze".equals(account.getString("acctstatus"))) ||
                ("closed".equals(account.getString("acctstatus")))
        ) {
            return ResManager.loadKDString("账户已销户或冻结状态不能提交银企付款。", "AccountBankHelper_10",
                    "fi-cas-common", new Object[0]);
        }
        return null;
    }

    /**
     * 批量校验，并返回提示信息
     * @param checkMap
     * @return
     */
    public static String batchCanUseAccount(Map<Long, Set<Long>> checkMap){
        // Each entry maps one organization to the account ids it wants to use. The first failing
        // entry ends the scan and its message is returned, so later entries are never checked; an
        // empty map returns null, meaning everything passed.
        for(Map.Entry<Long, Set<Long>> entry : checkMap.entrySet()){
            Long orgId = entry.getKey();
            Set<Long> acctBankIdList = entry.getValue();
            QFilter qFilter = new QFilter("id", "in", acctBankIdList);
            // 银行账户内置过滤
            qFilter.and(AccountBankHelper.getAccountBankFilterByOrg(orgId));
            // Loads only those requested accounts that the organization has usage rights to, so
            // the result can be shorter than the id set.
            DynamicObject[] accountBanks = BusinessDataServiceHelper.load("bd_accountbanks", "id,acctstatus", new QFilter[]{qFilter});
            // A shortfall means at least one requested id is not usable by the organization.
            // Example: ids {1,2} with rights only to 1 gives one row against two ids, so the
            // rights message is returned before any status is looked at.
            boolean hasRightsToAll = accountBanks.length == acctBankIdList.size() ? Boolean.TRUE : Boolean.FALSE;
            if(hasRightsToAll){
                // Within one organization the first closed or frozen account met, in load order,
                // decides which of the two messages comes back.
                for (DynamicObject account : accountBanks) {
                    String acctStatus = account.getString("acctstatus");
                    if("closed".equals(acctStatus)){
                        return ResManager.loadKDString("已销户状态的付款账户不能提交付款。","AccountBankHelper_11", "fi-cas-common", new Object[0]);
                    }
                    if("freeze".equals(acctStatus)){
                        return ResManager.loadKDString("冻结状态的付款账户不能提交付款。","AccountBankHelper_12", "fi-cas-common", new Object[0]);
                    }
                }
            }
            else {
                return ResManager.loadKDString("组织没有账户的使用权限。", "AccountBankHelper_9", "fi-cas-common", new Object[0]);
            }
        }
        return null;
    }

    /**
     *
     * 批量校验账户权限
     * @param checkMap
     * @return true可以使用，false不可使用
     */
    public static Map<Long,Boolean> batchCanUseAccountMap(Map<Long, Set<Long>> checkMap){
        // Verdicts are keyed by organization id; an organization is true only when it has rights
        // to every requested account and each one is in normal, closing, freeze or changing.
        Map<Long,Boolean> checkResult = new HashMap<>();
        for(Map.Entry<Long, Set<Long>> entry : checkMap.entrySet()){
            Long orgId = entry.getKey();
            Set<Long> acctBankIdList = entry.getValue();
            QFilter qFilter = new QFilter("id", "in", acctBankIdList);
            // 银行账户内置过滤
            qFilter.and(AccountBankHelper.getAccountBankFilterByOrg(orgId));
            DynamicObjectCollection accountBanks = QueryServiceHelper.query("bd_accountbanks", "id,acctstatus", new QFilter[]{qFilter});
            // Same count comparison as batchCanUseAccount: fewer rows than ids means some account
            // is not usable by this organization, so the whole organization gets false.
            boolean hasRightsToAll = accountBanks.size() == acctBankIdList.size() ;
            if(hasRightsToAll){
                Boolean check = Boolean.TRUE;
                for (DynamicObject account : accountBanks) {
                    String acctstatus = account.getString("acctstatus");
                    // Status whitelist; unlike batchCanUseAccount, frozen and changing accounts
                    // count as usable here and only other statuses such as closed set false.
                    if(!"normal".equals(acctstatus)
                            && !"closing".equals(acctstatus)
                            && !"freeze".equals(acctstatus)
                            && !"changing".equals(acctstatus) ){
                        check = Boolean.FALSE;
                        break;
                    }
                }
                checkResult.put(orgId,check);
            }
            else {
                checkResult.put(orgId,Boolean.FALSE);
            }
        }
        return checkResult;
    }


    /**
     * Per-bill variant: each bill's payeracctbank is checked against that bill's own org. Bills
     * without a payer account never enter objToAccId, so they are missing from the result rather
     * than false, and callers must treat a missing key separately.
     */
    public static Map<DynamicObject,Boolean> batchCanUseAccountMap(List<DynamicObject> dynamicObjects){
        Map<DynamicObject,Boolean> checkResult = new HashMap<>(2);
        // Collectors.toMap keys by the bill object itself; every bill kept here must also have its
        // org set, because getDynamicObject("org") is dereferenced without a check below.
        Map<DynamicObject, Long> objToAccId = dynamicObjects.stream().filter(o -> o.getDynamicObject("payeracctbank") != null)
                .collect(Collectors.toMap(Function.identity(), o1 -> o1.getDynamicObject("payeracctbank").getLong("id")));
        for (Map.Entry<DynamicObject, Long> entry : objToAccId.entrySet()) {
            DynamicObject obj = entry.getKey();
            Long orgId = entry.getKey().getDynamicObject("org").getLong("id");
            Long acctBankId = entry.getValue();
            // One load per bill, so n bills cost n queries; the rights filter is rebuilt from each
            // bill's organization.
            QFilter qFilter = new QFilter("id", "=", acctBankId);
            // 银行账户内置过滤
            qFilter.and(AccountBankHelper.getAccountBankFilterByOrg(orgId));
            DynamicObject[] accountBanks = BusinessDataServiceHelper.load("bd_accountbanks", "id,acctstatus", new QFilter[]{qFilter});
            // Exactly one row means the account exists and the bill's organization has usage
            // rights to it; only then is the status whitelist applied.
            boolean hasRights = accountBanks.length == 1 ;
            if(hasRights){
                Boolean check = Boolean.TRUE;
                for (DynamicObject account : accountBanks) {
                    if(!"normal".equals(account.getString("acctstatus"))
                            && !"closing".equals(account.getString("acctstatus"))
                            && !"freeze".equals(account.getString("acctstatus"))
                            && !"changing".equals(account.getString("acctstatus")) ){
                        check = Boolean.FALSE;
                        break;
                    }
                }
                checkResult.put(obj,check);
            }
            else {
                checkResult.put(obj,Boolean.FALSE);
            }
        }
        return checkResult;
    }


    public static boolean isEntrustCanUseAccount(final long orgId, final long acctBankId) {
        // 拿到银行付款账户
        DynamicObject account = QueryServiceHelper.queryOne("bd_accountbanks",
                "company,acctstatus",
                new QFilter("id", "=", acctBankId).toArray());

        // Closed accounts are refused outright; every other status proceeds to the rights checks.
        boolean accountStatus = !"closed".equals(account.getString("acctstatus"));
        // 非"已销户"，且有权限，则判断有使用权限
        if (accountStatus) {
            // The organization's own rights are tried first; only when they fail is the
            // organization relation followed.
            boolean canUse =  validateAccountAuthByOrg(orgId, acctBankId);
            if(canUse){
              return true;
            }
            // Looks up a relation whose fromorg is this organization, whose type number is
            // accounting2capital and whose type is preset; loadSingle yields at most the one
            // relation used here.
            QFilter fromOrgFilter = new QFilter("fromorg", "=", orgId);
            QFilter numberFilter = new QFilter("typerelation.number", "=", "accounting2capital");
            QFilter isPreSetFilter = new QFilter("typerelation.ispreset", "=", "1");
            QFilter[] qFilters = fromOrgFilter.and(numberFilter).and(isPreSetFilter).toArray();
            DynamicObject orgRelation = BusinessDataServiceHelper.loadSingle("bos_org_orgrelation", "toorg", qFilters);
            if (Objects.nonNull(orgRelation)) {
                DynamicObject toOrg = orgRelation.getDynamicObject("toorg");
                // The answer then depends wholly on the related toorg's rights; no further
                // relation is followed, so the chain is at most one step long.
                return validateAccountAuthByOrg((Long) toOrg.getPkValue(), acctBankId);
            }
        }
        return false;
    }

    /**
     * 获取结算账户币别
     *
     * @param acctBankId 结算账户ID
     * @return 结算账户开户币别集合
     */
    @SdkDeprecated
    public static Set<Long> getCurrencyPks(final long acctBankId) {
        // Single-id wrapper over the entity-name overload, restricted to bd_accountbanks.
        return getCurrencyPks("bd_accountbanks", Collections.singletonList(acctBankId));
    }

    /**
     * 批量获取结算账户币别
     *
     * @param acctBankIds 结算账户数组，不能null或空集合
     * @return 结算账户开户币别集合
     */
    public static Set<Long> getCurrencyPks(final List<Long> acctBankIds) {
        return getCurrencyPks("bd_accountbanks", acctBankIds);
    }


    /**
     * 根据使用组织获取币别
     *
     * @param orgIdList
     * @return
     */
    public static Set<Long> getCurrencyPksByOrg(List<Long> orgIdList) {
        // Gathers the enabled currencies of every account whose company is one of the given
        // organizations; duplicates across accounts collapse in the set.
        Set<Long> currencyIdSet = new HashSet<>(16);
        // The company condition is used here, not the usage-rights filter, so accounts that are
        // merely assigned to an organization are not included.
        try (DataSet ds = QueryServiceHelper.queryDataSet("AccountBankHelperQueryCurrency","bd_accountbanks",
                "id,currency.fbasedataid.id,currency.fbasedataid.enable"
                ,new QFilter[]{getOrgFilter(orgIdList), new QFilter("currency.fbasedataid.enable", "=", '1')}, "")) {
            while (ds.hasNext()) {
                currencyIdSet.add(ds.next().getLong("currency.fbasedataid.id"));
            }
        }
        return currencyIdSet;
    }

    /**
     * 批量获取结算账户币别（返回map）
     *
     * @param acctEntityName  实体名称
     * @param acctIds         结算账户id
     * @return 结算账户开户币别集合
     */
    public static Map<Object,List<Long>> getBatchCurrencyPks(final String acctEntityName, final List<Long> acctIds){
        // Null or empty ids return an empty map before any query.
        if(null == acctIds || acctIds.size() == 0){
            return new HashMap<>();
        }

        DynamicObjectCollection queryAcctColl = QueryServiceHelper.query(acctEntityName, "id,currency.fbasedataid.id,currency.fbasedataid.enable",
                new QFilter[]{new QFilter("id", "in", acctIds), new QFilter("currency.fbasedataid.enable", "=", Character.valueOf('1'))}, null);
        // Each row is one account-currency pair from the multi-value currency field, so grouping
        // by id gathers each account's enabled currencies into a list. Example: account 10 with
        // currencies 1 and 2 enabled gives {10=[1,2]}; an account with no enabled currency is
        // absent from the map.
        return queryAcctColl.stream().collect(Collectors.groupingBy(o -> o.get("id"),Collectors.mapping(o -> o.getLong("currency.fbasedataid.id"),Collectors.toList())));
    }

    /**
     * 批量获取结算账户币别
     *
     * @param acctEntityName  实体名称
     * @param acctIds         结算账户id，不能null或空集合
     * @return 结算账户开户币别集合
     */
    public static Set<Long> getCurrencyPks(final String acctEntityName, final List<Long> acctIds) {
        // There is no empty check here, so callers must pass a non-empty list as the Javadoc asks.
        // The result is the union of enabled currencies across all given accounts, not a
        // per-account view.
        DynamicObjectCollection queryAcctColl = QueryServiceHelper.query(acctEntityName, "id,currency.fbasedataid.id",
                new QFilter[]{new QFilter("id", "in", acctIds), new QFilter("currency.fbasedataid.enable", "=", Character.valueOf('1'))}, null);
        Set<Long> currencyIdSet = new HashSet<>(queryAcctColl.size());
        for (int i = 0; i < queryAcctColl.size(); i++) {
            DynamicObject acctObj = queryAcctColl.get(i);
            currencyIdSet.add(acctObj.getLong("currency.fbasedataid.id"));
        }
        return currencyIdSet;
    }

    /**
     * 获取组织下的银行
     *
     * @param orgIdList
     * @return
     */
    public static Set<Long> getBanksByOrg(List<Long> orgIdList) {
        // Same company condition as getCurrencyPksByOrg; every matching account contributes its
        // bank id, merged into one set.
        DynamicObjectCollection queryAcctColl = QueryServiceHelper.query("bd_accountbanks", "id,bank.id",
                new QFilter[]{getOrgFilter(orgIdList)}, null);
        Set<Long> bankIdSet = new HashSet<>(queryAcctColl.size());
        for (DynamicObject acctObj : queryAcctColl) {
            bankIdSet.add(acctObj.getLong("bank.id"));
        }
        return bankIdSet;
    }

    /**
     * 获取创建组织下的默认付款账户
     *
     * @param orgId
     * @return
     */
    public static DynamicObject getDefaultPayAccount(Long orgId) {
        return getDefaultAccount(orgId, "isdefaultpay");
    }

    /**
     * 获取创建组织下的默认收款账户
     *
     * @param orgId
     * @return
     */
    public static DynamicObject getDefaultRecAccount(Long orgId) {
        return getDefaultAccount(orgId, "isdefaultrec");
    }

    public static DynamicObject getDefaultAccount(Long orgId, String fieldName) {
        // Looks for an account created by this organization, in status normal or closing, whose
        // flag column fieldName equals "1"; fieldName is a column name chosen by the caller, such
        // as isdefaultpay or isdefaultrec.
        QFilter[] usableAccountFilter = new QFilter[]{getCreateOrgFilter(orgId.longValue()), getUsableFilter(), new QFilter(fieldName, "=", "1")};
        // The first lookup fetches only the id; the full object is then taken from the cache by
        // primary key so the caller receives every field.
        DynamicObject account = BusinessDataServiceHelper.loadSingle("bd_accountbanks", "id", usableAccountFilter);
        if (account != null) {
            account = BusinessDataServiceHelper.loadSingleFromCache(account.getPkValue(), "bd_accountbanks");
        }
        return account;
    }

    /**
     * 获取指定银行账号数据
     *
     * @param accountNumber 银行账号
     * @return 银行账号DynamicObject
     */
    public static DynamicObject getAccountByNumber(String accountNumber) {
        // Matches on account number alone, without any organization, rights or status condition.
        QFilter[] filters = new QFilter[]{new QFilter("bankaccountnumber", "=", accountNumber)};
        return BusinessDataServiceHelper.loadSingleFromCache("bd_accountbanks", filters);
    }

    /**
     * 获取指定银行账号数据集
     *
     * @param accountNumbers 银行账号
     * @return 银行账号DynamicObject
     */
    public static DynamicObject[] getAccountByNumbers(Set<String> accountNumbers) {
        QFilter[] filters = new QFilter[]{new QFilter("bankaccountnumber", "in", accountNumbers)};
        // Only the listed fields are loaded, so other properties of the returned objects are not
        // populated.
        return BusinessDataServiceHelper.load("bd_accountbanks",
                "id,name,bankaccountnumber,iselecpayment,openorg", filters);
    }

    /**
     * 获取账户所属公司
     * @param accountId
     * @return
     */
    public static List<Long> getUseCompanies(long accountId) {
        // The account must exist, since the row is not null-checked; the company id is wrapped as
        // a one-element list.
        DynamicObject account = QueryServiceHelper.queryOne("bd_accountbanks", "company",
                new QFilter("id", "=", accountId).toArray());
        return Collections.singletonList(account.getLong("company"));
    }

    /**
     * 获取未销户的账户
     *
     * @param orgId
     * @return
     */
    public static QFilter[] getUnclosedAccountFilter(long orgId) {
        // Usage-rights filter for the organization plus a status condition excluding the closed
        // value supplied by BankAcctStatusEnum.
        return new QFilter[]{getAccountBankFilterByOrg(orgId),
                new QFilter("acctstatus", "not in", BankAcctStatusEnum.CLOSED.getValue())};
    }

    /**
     * 取可用账户（normal、closing）
     *
     * @param orgId
     * @return
     */
    public static QFilter[] getUsableAccountFilter(long orgId) {
        // Rights for one organization plus the normal/closing status condition.
        return new QFilter[]{getAccountBankFilterByOrg(orgId), getUsableFilter()};
    }

    /**
     * 取可用账户（normal、closing、changing）
     *
     * @param orgId
     * @return
     */
    public static QFilter[] getUsableAccountFilter_new(long orgId) {
        // Rights for one organization plus normal, closing and changing.
        return new QFilter[]{getAccountBankFilterByOrg(orgId), getUsableFilter_new()};
    }


    /**
     * 取可用账户（normal、closing）
     * 组织内置过滤
     *
     * @param orgIds
     * @return
     */
    public static QFilter[] getUsableAccountFilter(final Collection<Long> orgIds) {
        // Collection variant: rights for any of the organizations plus normal/closing.
        return new QFilter[]{getAccountBankFilterByOrg(orgIds), getUsableFilter()};
    }

    /**
     * 可用状态：normal、closing
     *
     * @return
     */
    @SdkDeprecated
    public static QFilter getUsableFilter() {
        // The older usable set: unlike getUsableFilter_new it leaves out both changing and freeze.
        String[] acctStatuses = new String[]{"normal", "closing"};
        return new QFilter("acctstatus", "in", acctStatuses);
    }

    public static QFilter getUsableFilter_new() {
        return new QFilter("acctstatus", "in", usableStatusesNew);
    }

    /**
     * 根据组织取银行账户时使用。表单插件字段过滤；基础资料下拉。
     *
     * @param orgIds
     * @return
     */
    public static QFilter[] getAccountFilter(final Collection<Long> orgIds) {
        // Filters on company only, so it ignores usage-rights assignment entirely.
        return new QFilter[]{getOrgFilter(orgIds)};
    }

    /**
     * 根据组织取银行账户时使用。表单插件字段过滤；基础资料下拉。
     * 只用createorg过滤
     * @param orgIds
     * @return
     */
    public static QFilter[] getAccountFilterForOwn(final Collection<Long> orgIds) {
        // Filters on createorg only, so only accounts an organization created itself qualify.
        return new QFilter[]{getCreateOrgFilter(orgIds)};
    }

    private static QFilter getOrgFilter(final Collection<Long> orgIds) {
        return new QFilter("company", "in", orgIds);
    }

    private static QFilter getCreateOrgFilter(final Collection<Long> orgIds) {
        return new QFilter("createorg", "in", orgIds);
    }
    private static QFilter getCreateOrgFilter(final long orgId) {
        // Single-value form used by getDefaultAccount.
        return new QFilter("createorg", "=", orgId);
    }

    /**
     * Masks an account number for display. Values shorter than 9 characters become asterisks of
     * the same length; longer values keep the first four and last four characters with exactly
     * four asterisks between, whatever the hidden length. Example: "1234567890123" gives
     * "1234****0123" and "12345678" gives "********"; a null value throws.
     */
    public static String getBankNumberEncryptDisplay(String value) {
        // At exactly 9 characters the four-and-four rule hides only one character, for example
        // "123456789" becomes "1234****6789".
        if (value.length() < 9) {
            return String.join("", Collections.nCopies(value.length(), "*"));
        }
        String preStr = value.substring(0, 4);
        String endStr = value.substring(value.length() - 4, value.length());
        return String.format("%s%s%s", preStr, String.join("", Collections.nCopies(4, "*")), endStr);
    }

    public static boolean isClosed(long acctBankId) {
        // Loads only id and status from the cache; the id must exist, as the result is not
        // null-checked.
        DynamicObject account = BusinessDataServiceHelper.loadSingleFromCache(acctBankId, "bd_accountbanks", "id,acctstatus");
        return "closed".equals(account.getString("acctstatus"));
    }

    /**
     * 批量查询结算账户状态是否为已销户
     *
     * @param acctBankId 结算账户pks
     * @return map<pk, boolean>
     * true 已销户 false其他状态
     */
    public static Map<Long, Boolean> isBatchClosed(Set<Long> acctBankId) {
        // Ids that match no account are absent from the returned map instead of being mapped to
        // false.
        Map<Object, DynamicObject> acctMap = BusinessDataServiceHelper.loadFromCache("bd_accountbanks", "id,acctstatus", new QFilter("id", "in", acctBankId).toArray());
        Map<Long, Boolean> accBankMap = new HashMap<>(acctBankId.size());
        for (DynamicObject accBank : acctMap.values()) {
            // The key is read from the loaded object's id field rather than taken from the input
            // set.
            accBankMap.put(accBank.getLong("id"), "closed".equals(accBank.getString("acctstatus")));
        }
        return accBankMap;
    }

    /**
     * 根据企业付款信息查找对应的银行账户信息
     * 只有企业付款时才进行处理，其他收付类型则不处理
     *
     * @param org
     * @param accountNumber
     * @param payee
     * @param payeeType
     * @return
     */
    public static DynamicObject getAccountByNumber(DynamicObject org, String accountNumber, Long payee, String payeeType) {
        // Supplier and customer payees are first mapped to the internal organization they
        // correspond to; if none is found, payee keeps its original value for the steps below.
        if (AsstActTypeEnum.SUPPLIER.getValue().equals(payeeType) || AsstActTypeEnum.CUSTOMER.getValue().equals(payeeType)) {
            DynamicObject internalOrg = BaseDataHelper.getInternalOrg(org, payee, payeeType);
            if (internalOrg != null) {
                payee = internalOrg.getLong("id");
            }
        } else if (!AsstActTypeEnum.COMPANY.getValue().equals(payeeType)) {
            return null;
        }
        // A null or zero payee leaves no organization whose rights could be checked, so nothing is
        // returned.
        if (payee == null || payee.intValue() == 0) {
            return null;
        }
        QFilter acctNumFilter = new QFilter("bankaccountnumber", "=", accountNumber);
        QFilter accountAuthAssignFilter = getAccountBankFilterByOrg(payee);
        // The account must match the number exactly, be usable by the payee organization, and be
        // in status normal or closing.
        QFilter[] filters = new QFilter[]{acctNumFilter, accountAuthAssignFilter, getUsableFilter()};
        return BusinessDataServiceHelper.loadSingleFromCache("bd_accountbanks", filters);
    }

    /**
     * Returns null for a null currency, so callers that place the result in a filter array must
     * guard against it themselves.
     */
    public static QFilter getCurrencyFilter(DynamicObject currency) {
        if (currency != null) {
            return new QFilter("currency.fbasedataid.id", "=", currency.getPkValue());
        }
        return null;
    }

    public static boolean isAcctBankContainCurrency(String entityName, Object entityPk, DynamicObject currency) {
        // Any empty argument yields false without querying.
        if (CasHelper.isEmpty(entityName) || CasHelper.isEmpty(entityPk) || CasHelper.isEmpty(currency)) {
            return false;
        }
        QFilter idFilter = new QFilter("id", "=", entityPk);

        // True when the account with this id lists the given currency among its currency entries.
        return QueryServiceHelper.exists(entityName, new QFilter[]{idFilter, AccountBankHelper.getCurrencyFilter(currency)});
    }

    /**
     * 校验银行日记账登账日期是否已生成余额调节表
     */
    public static String checkBalanceAdjust(DynamicObject journal, boolean isBook, boolean parameterBoolean, Map<String, DynamicObject> balanceResultMap) {
        // Only bank journals are checked; any other entity type returns an empty string, which
        // means no error. A message is returned when the book date is on or before the chosen
        // balance adjustment's bizdate and parameterBoolean is false.
        if (StringUtils.equals("cas_bankjournal", journal.getDynamicObjectType().getName())) {
            Long org = DynamicObjectHelper.getPk(journal, "org");
            Long accountbank = DynamicObjectHelper.getPk(journal, "accountbank");
            Long currency = DynamicObjectHelper.getPk(journal, "currency");
            // Key format is org_accountbank_currency and must match the keys the caller used to
            // fill balanceResultMap; a null part appears as the text "null" in the key.
            String keyStr = org + "_" + accountbank + "_" + currency;
            Date bookDate = journal.getDate("bookdate");
            DynamicObject balanceAdust = null;
            // 账户和币别都存在时取传入的余额调节表，否则查询最近的余额调节表
            if (null != accountbank && null != currency) {
                // A missing key yields null and therefore no error; no fallback query is made in
                // this branch.
                balanceAdust = balanceResultMap.get(keyStr);
            } else {
                // In the fallback branch a missing book date or a true parameterBoolean could
                // never trigger the error below, so the lookup is skipped.
                if (bookDate == null || parameterBoolean) {
                    return "";
                }
                balanceAdust = BalanceAdjustHelper.getLastBalanceAdjust(org, accountbank, currency);
            }
            if (balanceAdust != null) {
                Date balanceAdjustBizDate = balanceAdust.getDate("bizdate");
                String billStatus = balanceAdust.getString("billstatus");
                // Dates are compared as yyyyMMdd strings, which sort like the dates themselves; a
                // book date on the same day as the adjustment's bizdate is blocked, one day later
                // passes.
                if (bookDate != null && balanceAdjustBizDate != null
                        && !parameterBoolean
                        && DateUtils.formatString(bookDate, "yyyyMMdd").compareTo(DateUtils.formatString(balanceAdjustBizDate, "yyyyMMdd")) <= 0) {
                    // isBook chooses the verb in the message: booking versus cancelling a booking.
                    String operation = isBook ? ResManager.loadKDString("登账", "AccountBankHelper_7", "fi-cas-common", new Object[0])
                            : ResManager.loadKDString("取消登账", "AccountBankHelper_6", "fi-cas-common", new Object[0]);
                    // The adjustment is shown as submitted only when billstatus equals the SUBMIT
                    // enum value; any other status is shown as approved.
                    return String.format(ResManager.loadKDString("登账日期“%1$s”已生成“%2$s”状态的余额调节表（%3$s）, 不允许%4$s。", "AccountBankHelper_3", "fi-cas-common", new Object[0]),
                            DateUtils.formatString(bookDate, "yyyy-MM-dd"), BillStatusEnum.SUBMIT.getValue().equals(billStatus) ? ResManager.loadKDString("已提交", "AccountBankHelper_4", "fi-cas-common", new Object[0]) : ResManager.loadKDString("已审批", "AccountBankHelper_5", "fi-cas-common", new Object[0]), balanceAdust.getString("billno"), operation);
                }
            }
        }
        return "";
    }

    /**
     * 校验银行日记账登账日期是否已生成余额调节表
     */
    public static String checkBalanceAdjust(DynamicObject journal, boolean isBook) {
        if (StringUtils.equals("cas_bankjournal", journal.getDynamicObjectType().getName())) {
            Long org = DynamicObjectHelper.getPk(journal, "org");
            Long accountbank = DynamicObjectHelper.getPk(journal, "accountbank");
            Long currency = DynamicObjectHelper.getPk(journal, "currency");

            // Single-journal variant: always queries the latest adjustment for org, account and
            // currency and reads the org's "cs095" parameter itself.
            DynamicObject balanceAdust = BalanceAdjustHelper.getLastBalanceAdjust(org, accountbank, currency);
            if (balanceAdust != null) {
                Date balanceAdjustBizDate = balanceAdust.getDate("bizdate");
                String billStatus = balanceAdust.getString("billstatus");
                Date bookDate = journal.getDate("bookdate");
                // When "cs095" is true for the organization the date comparison is skipped
                // entirely.
                boolean parameterBoolean = SystemParameterHelper.getParameterBoolean(org, "cs095");
                // Uses yyyy-MM-dd strings here; as in the other variant, a same-day book date is
                // blocked.
                if (bookDate != null && balanceAdjustBizDate != null && !parameterBoolean
                        && DateUtils.formatString(bookDate, "yyyy-MM-dd").compareTo(DateUtils.formatString(balanceAdjustBizDate, "yyyy-MM-dd")) <= 0) {

                    String operation = isBook ? ResManager.loadKDString("登账", "AccountBankHelper_7", "fi-cas-common", new Object[0])
                            : ResManager.loadKDString("取消登账", "AccountBankHelper_6", "fi-cas-common", new Object[0]);
                    return String.format(ResManager.loadKDString("登账日期“%1$s”已生成“%2$s”状态的余额调节表（%3$s）, 不允许%4$s。", "AccountBankHelper_3", "fi-cas-common", new Object[0]),
                            DateUtils.formatString(bookDate, "yyyy-MM-dd"), BillStatusEnum.SUBMIT.getValue().equals(billStatus) ? ResManager.loadKDString("已提交", "AccountBankHelper_4", "fi-cas-common", new Object[0]) : ResManager.loadKDString("已审批", "AccountBankHelper_5", "fi-cas-common", new Object[0]), balanceAdust.getString("billno"), operation);
                }
            }
        }
        return "";
    }


    /**
     * 批量校验银行日记账登账日期是否已生成余额调节表
     */
    public static List<BookCheckResult> checkBalanceAdjust(List<BookInfo> bookInfos, boolean isBook) {
        // Null or empty input returns an empty list without any query.
        if (bookInfos == null || bookInfos.size() == 0) {
            return new ArrayList<>();
        }
        List<BookCheckResult> returns = new ArrayList<>(bookInfos.size());

        List<DynamicObject> bankjournalsAll = new ArrayList<>();
        // All journals across every BookInfo are flattened so the latest adjustments can be
        // fetched in one batch.
        bookInfos.forEach(o -> bankjournalsAll.addAll(o.getBookObjs()));

        // Only bank journals contribute org, account and currency ids to the batch lookup.
        List<DynamicObject> bankjournals = bankjournalsAll.stream()
                .filter(e -> StringUtils.equals("cas_bankjournal", e.getDynamicObjectType().getName()))
                .collect(Collectors.toList());
        Set<Long> orgs = bankjournals.stream()
                .map(o -> DynamicObjectHelper.getPk(o, "org")).collect(Collectors.toSet());

        Set<Long> accountbanks = bankjournals.stream()
                .map(o -> DynamicObjectHelper.getPk(o, "accountbank")).collect(Collectors.toSet());
        Set<Long> currencys = bankjournals.stream()
                .map(o -> DynamicObjectHelper.getPk(o, "currency")).collect(Collectors.toSet());

        // Latest adjustments keyed by BalanceAdjustHelper.getKeyStr; when none exist nothing can
        // be blocked and the empty result is returned.
        Map<String, DynamicObject> balanceAdusts = BalanceAdjustHelper.getLastBalanceAdjust(orgs, accountbanks, currencys);
        if (balanceAdusts == null || balanceAdusts.size() <= 0) {
            return returns;
        }

        // An explicit iterator is used so a BookInfo with a blocked journal can be removed from
        // the caller's list; afterwards that list holds only the BookInfos that passed.
        Iterator<BookInfo> iterator = bookInfos.iterator();
        while (iterator.hasNext()) {
            BookInfo bookInfo = iterator.next();
            List<DynamicObject> bookObjs = bookInfo.getBookObjs();
            // Every object in bookObjs is looked up by key here, not only the bank journals
            // filtered above.
            for (DynamicObject bankjournal : bookObjs) {
                // The key is built from the org, account and currency ids stored on the journal,
                // in the same format the batch lookup returns.
                String keyStr = BalanceAdjustHelper
                        .getKeyStr(bankjournal.getLong("org"),
                                bankjournal.getLong("accountbank"),
                                bankjournal.getLong("currency"));
                DynamicObject balanceAdust = balanceAdusts.get(keyStr);
                if (balanceAdust == null) {
                    continue;
                }

                Long org = DynamicObjectHelper.getPk(bankjournal, "org");
                Date balanceAdjustBizDate = balanceAdust.getDate("bizdate");
                String billStatus = balanceAdust.getString("billstatus");
                Date bookDate = bankjournal.getDate("bookdate");
                // The "cs095" parameter is read once per journal, so large batches make one
                // parameter call per journal.
                boolean parameterBoolean = SystemParameterHelper.getParameterBoolean(org, "cs095");
                if (bookDate != null && balanceAdjustBizDate != null && !parameterBoolean
                        && DateUtils.formatString(bookDate, "yyyy-MM-dd").compareTo(DateUtils.formatString(balanceAdjustBizDate, "yyyy-MM-dd")) <= 0) {
                    String operation = isBook ? ResManager.loadKDString("登账", "AccountBankHelper_7", "fi-cas-common", new Object[0])
                            : ResManager.loadKDString("取消登账", "AccountBankHelper_6", "fi-cas-common", new Object[0]);
                    String info = String.format(ResManager.loadKDString("登账日期“%1$s”已生成“%2$s”状态的余额调节表（%3$s）, 不允许%4$s。", "AccountBankHelper_3", "fi-cas-common", new Object[0]),
                            DateUtils.formatString(bookDate, "yyyy-MM-dd"), BillStatusEnum.SUBMIT.getValue().equals(billStatus) ? ResManager.loadKDString("已提交", "AccountBankHelper_4", "fi-cas-common", new Object[0]) : ResManager.loadKDString("已审批", "AccountBankHelper_5", "fi-cas-common", new Object[0]), balanceAdust.getString("billno"), operation);
                    // One result per blocked BookInfo, for its first blocked journal, tagged with
                    // its business id and bill number.
                    BookCheckResult result = new BookCheckResult();
                    result.setBizId(bookInfo.getBizId());
                    result.setBizBillNo(bookInfo.getBizBillNo());
                    result.setInfo(info);

                    returns.add(result);
                    // 发现一条失败的就不再校验此id了
                    iterator.remove();
                    break;
                }
            }
        }

        return returns;
    }

    /**
     * 银行对账单校验是否可以操作
     */
    public static String checkBalanceAdjustOfStatement(Long org, Long accountbank, Long currency, Date bookDate, boolean isAdd, boolean isUpdate) {
        // Reads the organization's cash-management initialisation record together with the start
        // date of its current period.
        DynamicObject initOne = QueryServiceHelper.queryOne("cas_cashmgtinit",
                "id, org, currentperiod.begindate begindate", new QFilter("org", "=", org).toArray());
        // 1、校验是否已出纳初始化
        if (EmptyUtil.isEmpty(initOne) || EmptyUtil.isEmpty(initOne.getDate("begindate"))) {
            return ResManager.loadKDString("未出纳初始化", "AccountBankHelper_13", "fi-cas-common", new Object[0]);
        }
        // When "cs096" is true, dates before the current period start are allowed through.
        boolean cs096Boolean = SystemParameterHelper.getParameterBoolean(org, "cs096");
        // 登账日期和当前期间起始日进行比较，在当前期间起始日之前的报错
        if (bookDate != null && DateUtils.formatString(bookDate, "yyyy-MM-dd")
                .compareTo(DateUtils.formatString(initOne.getDate("begindate"), "yyyy-MM-dd")) <0 && !cs096Boolean) {
            // isAdd only chooses the wording; both messages block the operation.
            return isAdd ? ResManager.loadKDString("对账单所在期间已结账，不允许新增该期间对账单。", "AccountBankHelper_14", "fi-cas-common", new Object[0])
                    : ResManager.loadKDString("对账单所在期间已结账，不允许进行当前操作。", "AccountBankHelper_15", "fi-cas-common",
                    new Object[0]);
        }
        // Then the latest balance adjustment for org, account and currency is compared; "cs095"
        // true skips that check, and a same-day date is blocked.
        DynamicObject balanceAdust = BalanceAdjustHelper.getLastBalanceAdjust(org, accountbank, currency);
        if (balanceAdust != null) {
            Date balanceAdjustBizDate = balanceAdust.getDate("bizdate");
            String billStatus = balanceAdust.getString("billstatus");
            boolean cs095Boolean = SystemParameterHelper.getParameterBoolean(org, "cs095");
            if (bookDate != null && balanceAdjustBizDate != null
                    && DateUtils.formatString(bookDate, "yyyy-MM-dd")
                    .compareTo(DateUtils.formatString(balanceAdjustBizDate, "yyyy-MM-dd")) <= 0
                    && !cs095Boolean) {
                // Three-way verb: isAdd wins over isUpdate, and when neither is set the operation
                // is treated as a delete.
                String operation = isAdd ? (ResManager.loadKDString("在此之前新增银行对账单", "AccountBankHelper_0", "fi-cas-common", new Object[0]))
                        : (isUpdate ? ResManager.loadKDString("修改在此之前的银行对账单", "AccountBankHelper_16", "fi-cas-common", new Object[0])
                        : ResManager.loadKDString("删除在此之前的银行对账单", "AccountBankHelper_1", "fi-cas-common", new Object[0]));
                // Unlike the journal checks, this message shows the adjustment's bizdate rather
                // than the book date.
                return String.format(ResManager.loadKDString("%1$s已生成%2$s状态的余额调节表[%3$s], 不允许%4$s", "AccountBankHelper_2", "fi-cas-common", new Object[0]),
                        DateUtils.formatString(balanceAdjustBizDate, "yyyy-MM-dd"), BillStatusEnum.SUBMIT.getValue().equals(billStatus) ? ResManager.loadKDString("已提交", "CheckByHandHelper_5",
                                "fi-cas-formplugin", new Object[0]) : ResManager.loadKDString("已审批", "CheckByHandHelper_6", "fi-cas-formplugin", new Object[0]), balanceAdust.getString("billno"), operation);
            }
        }
        return "";
    }


    /**
     * 根据组织取银行账户的基础资料过滤条件
     *
     * @param orgID
     * @return
     */
    @SdkDeprecated()
    public static QFilter getAccountBankFilterByOrg(final Long orgID) {
        // Builds the platform lookup filter for bd_accountbanks as seen from one organization;
        // most rights checks in this class combine it with an id condition.
        return BaseDataServiceHelper.getLookUpListFilter("bd_accountbanks", orgID, null);
    }

    /**
     * 根据组织取银行账户的基础资料过滤条件
     *
     * @param orgIDs
     * @return
     */
    @SdkDeprecated()
    public static QFilter getAccountBankFilterByOrg(final Collection<Long> orgIDs) {
        // Org ids are de-duplicated through a set before the platform call; only their count is
        // logged.
        log.info("orgIDs.size :{}", orgIDs.size());
        return BaseDataServiceHelper.getBaseDataFilter("bd_accountbanks", new ArrayList<>(orgIDs.stream().collect(Collectors.toSet())), Boolean.TRUE);
    }

    /**
     * 根据组织取银行账户的基础资料过滤条件
     *
     * @param orgIDs
     * @param isRemoveDup 是否需要去重，去掉重复的组织
     * @return
     */
    public static QFilter getAccountBankFilterByOrg(final Collection<Long> orgIDs, boolean isRemoveDup) {
        log.info("orgIDs.size :{}", orgIDs.size());
        // Same as the overload above, but the caller chooses the last flag; organizations are
        // de-duplicated here in either case.
        return BaseDataServiceHelper.getBaseDataFilter("bd_accountbanks", new ArrayList<>(orgIDs.stream().collect(Collectors.toSet())), isRemoveDup);
    }

    /**
     * True when at least one account matches both the organization's rights filter and the id; one
     * load per call.
     */
    public static boolean validateAccountAuthByOrg(final long orgId, final long acctBankId) {
        QFilter qFilter = getAccountBankFilterByOrg(orgId);
        qFilter.and(new QFilter("id", "=", acctBankId));
        DynamicObject[] accountBanks = BusinessDataServiceHelper.load("bd_accountbanks", "id", new QFilter[]{qFilter});
        return accountBanks.length > 0 ? true : false;
    }

    public static QFilter[] getCreateOrgAccountFilter(long orgId) {
        // Created by the organization (createorg, not usage rights) and in status normal or
        // closing.
        return new QFilter[]{getCreateOrgFilter(Collections.singletonList(orgId)), getUsableFilter()};
    }

    public static QFilter[] getCreateOrgAccountFilter(Collection<Long> orgIds) {
        return new QFilter[]{getCreateOrgFilter(orgIds), getUsableFilter()};
    }

    /**
     * 查询账户是否在创建组织内
     *
     * @param accountBank
     * @param org
     * @return
     */
    public static boolean isAuthorityAccount(DynamicObject accountBank, DynamicObject org) {
        // Compares ids only; null arguments give false, and the account's createorg must be loaded
        // because it is dereferenced without a check.
        if (accountBank == null || org == null) return false;
        //is in auth org
        if (org.getLong("id") == accountBank.getDynamicObject("createorg").getLong("id")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAuthorityAccount(DynamicObject accountBank, Long orgId) {
        // orgId must be non-null, since equals is called on it; the account's createorg id is
        // autoboxed for the comparison.
        if (accountBank == null) return false;
        //is in auth org
        if (orgId.equals(accountBank.getDynamicObject("createorg").getLong("id"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 账户使用权分配
     *
     * @param accountBankId
     * @return
     */
    @SdkDeprecated
    public static Set<Long> getUserAuthorityOrgs(Long accountBankId) {
        StringBuilder sql = new StringBuilder();
        // Reads the assigned usage organizations straight from the assignment table, binding the
        // account id as a parameter.
        sql.append("select fuseorgid from ").append("t_bd_accountbanks_u").append(" where fdataid= ?");
        // The database route comes from the entity metadata so the SQL runs where bd_accountbanks
        // is stored.
        BillEntityType dt = (BillEntityType) EntityMetadataCache.getDataEntityType("bd_accountbanks");
        ResultSetHandler<Set<Long>> action = new ResultSetHandler<Set<Long>>() {
            @Override
            public Set<Long> handle(ResultSet rs) throws Exception {
                Set<Long> useOrgIds = new HashSet<>(10);
                while (rs.next()) {
                    useOrgIds.add(rs.getLong("fuseorgid"));
                }
                return useOrgIds;
            }
        };
        return DB.query(DBRoute.of(dt.getDBRouteKey()), sql.toString(), new Object[]{accountBankId}, action);
    }

    //批量账户使用权分配
    public static Map<Long, Set<Long>> getUserAuthorityOrgsByAccIds(Set<Long> accountBankId) {
        // Passes no organization restriction.
        return getUserAuthorityOrgsByAccIds(accountBankId, null);
    }

    //批量获取账户使用组织
    public static Map<Long, Set<Long>> getUserAuthorityOrgsByAccIds(Set<Long> accountBankId, Set<Long> orgIds) {
        StringJoiner stringJoiner = new StringJoiner(",");
        // Account ids are written into the IN list as decimal text.
        for (Long accountBank : accountBankId) {
            stringJoiner.add(String.valueOf(accountBank));
        }
        String ksql = "select fuseorgid,fdataid from t_bd_accountbanks_u ";
        ksql = ksql + " where fdataid in (" + stringJoiner + ")";
        BillEntityType dt = (BillEntityType) EntityMetadataCache.getDataEntityType("bd_accountbanks");
        ResultSetHandler<Map<Long, Set<Long>>> action = new ResultSetHandler<Map<Long, Set<Long>>>() {
            @Override
            public Map<Long, Set<Long>> handle(ResultSet rs) throws Exception {
                // Groups rows by account id; accounts with no assignment do not appear in the map.
                Map<Long, Set<Long>> mapOfAccAndOrg = new HashMap<>();
                while (rs.next()) {
                    Long dataid = rs.getLong("fdataid");
                    Long useorgid = rs.getLong("fuseorgid");
                    Set<Long> orgIdSet = mapOfAccAndOrg.computeIfAbsent(dataid, k -> new HashSet<Long>());
                    orgIdSet.add(useorgid);
                }
                return mapOfAccAndOrg;
            }
        };
        return DB.query(DBRoute.of(dt.getDBRouteKey()), ksql, action);
    }


    //批量获取账户使用组织
    public static Set<Long> getUserOrgsByAccIds(Object[] accountBankId) {
        // Like the grouped variant, but returns the union of usage organizations across all
        // accounts, losing which account each came from.
        StringJoiner stringJoiner = new StringJoiner(",");
        for (Object accountBank : accountBankId) {
            stringJoiner.add(String.valueOf(accountBank));
        }
        String ksql = "select fuseorgid,fdataid from t_bd_accountbanks_u ";
        ksql = ksql + " where fdataid in (" + stringJoiner + ")";
        BillEntityType dt = (BillEntityType) EntityMetadataCache.getDataEntityType("bd_accountbanks");
        ResultSetHandler<Set<Long>> action = new ResultSetHandler<Set<Long>>() {
            @Override
            public Set<Long> handle(ResultSet rs) throws Exception {
                Set<Long> useOrgIds = new HashSet<>(10);
                while (rs.next()) {
                    useOrgIds.add(rs.getLong("fuseorgid"));
                }
                return useOrgIds;
            }
        };
        return DB.query(DBRoute.of(dt.getDBRouteKey()), ksql, action);
    }

    /**
     * 根据创建组织获取银行账户
     * @param orgID
     * @return
     */
    public static Set<Long> getAccountBanksByCreateOrg(Long orgID){
        // Accounts created by the organization in status normal or closing; ids are taken from the
        // cache map's keys and cast to Long.
        QFilter[] qFilter = AccountBankHelper.getCreateOrgAccountFilter(orgID.longValue());
        Map<Object, DynamicObject> acctMap = BusinessDataServiceHelper.loadFromCache("bd_accountbanks", "id",qFilter);
        return acctMap.keySet().stream().map(p -> (Long) p).collect(Collectors.toSet());
    }

    /**
     * 从入参表中判断所给参数是否为虚拟银行，返回虚拟银行ID
     * @param acctBankIds 需要判断的银行账户ID
     * @return 所给账户中虚拟银行的账户ID
     */
    public static  Set<Long> getVirtualBankIds(Set<Long> acctBankIds) {
        QFilter qFilter = new QFilter("id", "in", acctBankIds);
        QFilter qVirtual = new QFilter("isvirtual", "=", "1");

        // Only accounts among the requested ids whose isvirtual flag is set are loaded, so the
        // result is a subset of the input.
        Map<Object, DynamicObject> acctMap = BusinessDataServiceHelper.loadFromCache("bd_accountbanks", "id", new QFilter[]{qFilter,qVirtual});
        return acctMap.keySet().stream().map(p -> (Long) p).collect(Collectors.toSet());
    }

    /**
     * 批量账户信息、状态、使用权分配验证，返回布尔值
     * @param orgIds 组织
     * @param acctBankIds 银行账户
     * @return 当前银行账户是否有权限
     */
    public static  Map<String, Boolean> isEntrustCanUseAccounts(Set<Long> orgIds,Set<Long> acctBankIds) {
        // Result keys come in two shapes: the bare account id mapped to false for accounts that
        // fail, and "accountId_orgId" mapped to true for each organization that may use the
        // account. Example: closed account 5 gives "5"=false; account 7 assigned to org 3 in
        // orgIds gives "7_3"=true. Callers must look up both forms.
        Map<String, Boolean> accBankBoolMap = new HashMap<>();
        QFilter qFilter = new QFilter("id", "in", acctBankIds);
        QFilter unclosedFilter = new QFilter("acctstatus", "!=", "closed");
        // Combined condition: id in the requested set and status not closed.
        QFilter idAndUnclosedFilter = qFilter.and(unclosedFilter);
        Map<Object, DynamicObject> acctMap = BusinessDataServiceHelper.loadFromCache("bd_accountbanks", "id",idAndUnclosedFilter.toArray());
        Set<Long> theNextacctBankIds = acctMap.keySet().stream().map(p -> (Long) p).collect(Collectors.toSet());
        log.info(" acctstatus  theNextacctBankIds is:{}", SerializationUtils.toJsonString(theNextacctBankIds));

        // Requested accounts missing from the load are closed or unknown and are marked false
        // under their bare id.
        for(Long bankId : acctBankIds){
            if(!theNextacctBankIds.contains(bankId)){
                accBankBoolMap.put(String.valueOf(bankId), Boolean.FALSE);
            }
        }
        //处理权限
        if(theNextacctBankIds.size() >0){
            // First pass: records "account_org"=true for direct assignments and returns accounts
            // with no assignment or with some assigned org outside orgIds.
            Set<Long> theLastSet =  validateAccountAuthByOrgs(orgIds, theNextacctBankIds,accBankBoolMap,Boolean.FALSE,new HashMap<>());
            log.info(" acctstatus  theLastSet is:{}", SerializationUtils.toJsonString(theLastSet));
            log.info(" acctstatus  orgIds after validateAccountAuthByOrgs is:{}", SerializationUtils.toJsonString(orgIds));
            if(theLastSet.size() > 0){
                //获取accounting2capital组织关系中的目标组织
                Map<Long,DynamicObject> orgIdAndToorgMap = new HashMap<>();
                Map<Long,Long> orgIdAndFromOrgIdMap = new HashMap<>();
                // Looks up preset accounting2capital relations starting from any of the requested
                // organizations.
                QFilter fromOrgFilter = new QFilter("fromorg", "in", orgIds);
                QFilter numberFilter = new QFilter("typerelation.number", "=", "accounting2capital");
                QFilter isPreSetFilter = new QFilter("typerelation.ispreset", "=", "1");
                QFilter[] qFilters = fromOrgFilter.and(numberFilter).and(isPreSetFilter).toArray();
                // Fills orgIdAndFromOrgIdMap so that each related toorg maps back to the
                // requesting fromorg.
                getToorgData(orgIdAndToorgMap, orgIdAndFromOrgIdMap, qFilters);
                if(orgIdAndFromOrgIdMap.size() > 0){
                    Set<Long> toorgPkSet = orgIdAndFromOrgIdMap.keySet();
                    // Second pass: an assignment to a related toorg records
                    // "account_fromOrg"=true, crediting the original organization; accounts with
                    // no assignment at all get "account"=false.
                    Set<Long> resultSet = validateAccountAuthByOrgs(toorgPkSet,theLastSet,accBankBoolMap,Boolean.TRUE,orgIdAndFromOrgIdMap);
                    log.info("resultSet size is:{}",resultSet.size());
                }else{
                    //将剩余的账户存放在map中，标识位false
                    for(Long accBankId : theLastSet){
                        accBankBoolMap.put(String.valueOf(accBankId), Boolean.FALSE);
                    }
                }
            }
        }
        return accBankBoolMap;
    }

    /**
     * Loads preset accounting2capital relations and inverts them: key toorg id, value fromorg id.
     * When several fromorgs point to the same toorg, the first met keeps the slot, in the
     * iteration order of the grouping map.
     */
    private static void getToorgData(Map<Long, DynamicObject> orgIdAndToorgMap, Map<Long, Long> orgIdAndFromOrgIdMap, QFilter[] qFilters) {
            Map<Object, DynamicObject> orgRelations = BusinessDataServiceHelper.loadFromCache("bos_org_orgrelation", "toorg,fromorg",qFilters);
            Map<Long, List<DynamicObject>> relationsByFromOrg = orgRelations.values().stream().collect(Collectors.groupingBy(e -> e.getDynamicObject("fromorg").getLong("id")));
            for(Map.Entry<Long, List<DynamicObject>> entry : relationsByFromOrg.entrySet()){
                List<DynamicObject> relations = entry.getValue();
                for(DynamicObject relation: relations){
                    if(!orgIdAndFromOrgIdMap.containsKey(relation.getDynamicObject("toorg").getLong("id"))){
                        orgIdAndFromOrgIdMap.put(relation.getDynamicObject("toorg").getLong("id"),entry.getKey());
                    }
                }
            }
    }


    /**
     * Walks each account's assigned usage organizations. Each assigned org that is in orgIds
     * writes "account_org"=true. On the first pass an account with no assignment, or with any
     * assigned org outside orgIds, is returned for more checks even if another of its orgs
     * matched. On the last pass assigned toorgs are translated back to their fromorg, and
     * unassigned accounts get "account"=false.
     */
    public static  Set<Long> validateAccountAuthByOrgs(Set<Long> orgIds,Set<Long> acctBankIds,
                                                        Map<String, Boolean> accBankBoolMap,Boolean isLasTime,
                                                        Map<Long, Long> orgIdAndFromOrgIdMap) {
        Set<Long> theLastSet = new HashSet<>();
        // One query fetches the assignments of all given accounts at once.
        Map<Long, Set<Long>> useOrgIdsByAcct = getUserAuthorityOrgsByAccIds(acctBankIds, orgIds);
        log.info(" acctstatus  billAndDetailBenaMap is:{}", SerializationUtils.toJsonString(useOrgIdsByAcct));
        for(Long accountBankId : acctBankIds){
            Set<Long> useOrgIds = useOrgIdsByAcct.get(accountBankId);
            if(null != useOrgIds){
                //可以处理一遍权限所有的orgId
                for(Long orgId :useOrgIds){
                    // The toorg-to-fromorg translation applies only on the last pass and only when
                    // the map has entries.
                    if(isLasTime && orgIdAndFromOrgIdMap != null && orgIdAndFromOrgIdMap.size() > 0){
                        Long fromOrg = orgIdAndFromOrgIdMap.get(orgId);
                        if(fromOrg != null){
                            String keyStr = accountBankId + "_" + fromOrg;
                            accBankBoolMap.put(keyStr, Boolean.TRUE);
                        }
                    }
                    if(orgIds.contains(orgId)){
                        String keyStr = accountBankId + "_" + orgId;
                        accBankBoolMap.put(keyStr, Boolean.TRUE);
                    }else{
                        if(!isLasTime){
                            theLastSet.add(accountBankId);
                        }
                    }
                }
            }else{
                if(!isLasTime){
                    theLastSet.add(accountBankId);
                }else{
                    accBankBoolMap.put(String.valueOf(accountBankId), Boolean.FALSE);
                }
            }
        }
        log.info("返回信息theLastSet:{}", SerializationUtils.toJsonString(theLastSet));
        return theLastSet;
    }


        /**
         * 校验账户是否可提交银企，返回提示信息
         * @param id
         * @return
         */
    public static String commitBeiValidate(Long id){
        // A null or zero id, or an id with no am_accountbank record, returns null, which callers
        // read as passing.
        if (id != null && (id.compareTo(0L) != 0)) {
            DynamicObject account = BusinessDataServiceHelper.loadSingleFromCache(id, "am_accountbank");
            if (EmptyUtil.isEmpty(account)) {
                return null;
            }
            String bankFunc = account.getString("bebankfunc");
            //校验通过
            if(StringUtils.isNotEmpty(bankFunc) && bankFunc.contains("pay")  && account.getBoolean("issetbankinterface")){
                return null;
            }else{
                return ResManager.loadKDString("账户开通银企接口且勾选了支付功能才能提交银企。", "AccountBankHelper_8", "fi-cas-common", new Object[0]);
            }
        }
        return null;
    }

    /**
     * 账户使用权转移，组织过滤
     *
     * @param listShowParameter
     * @param commonFilterColumns
     * @param pageCache
     */
    public static void initOrgForAccountManagerTransfer(ListShowParameter listShowParameter, List<FilterColumn> commonFilterColumns, IPageCache pageCache) {
        Map<String, Object> customParams = listShowParameter.getCustomParams();
        // Acts only for lists opened with the fromAccountTrade custom parameter and only before
        // initForAccountManagerTransfer sets the page-cache flag and removes that parameter, so on
        // one page this must run first to have any effect.
        if (pageCache.get(FROM_ACCOUNT_TRADE) != null || customParams == null || !customParams.containsKey(FROM_ACCOUNT_TRADE)) {
            return;
        }
        for (int i = 0, len = commonFilterColumns.size(); i < len; i++) {
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn) commonFilterColumns.get(i);
            String fieldName = commonFilterColumn.getFieldName();
            // Only the org.id filter column receives a default, and only when an "org" parameter
            // was passed.
            if ("org.id".equals(fieldName) && customParams.containsKey("org")) {
                if (customParams.containsKey(FROM_ACCOUNT_ASSIGN_CANCEL)) {
                    // With fromAccountAssignCancel the org parameter is parsed as a JSON set of
                    // ids, each becoming a default value; otherwise its text is the single
                    // default.
                    Set<String> orgIds = (Set<String>) SerializationUtils.fromJsonString(customParams.get("org").toString(), HashSet.class);
                    commonFilterColumn.setDefaultValues(orgIds.toArray(new Object[0]));
                } else {
                    commonFilterColumn.setDefaultValues(new Object[]{customParams.get("org").toString()});
                }
            }
        }
    }

    /**
     * 账户使用权转移，期间，银行账户过滤
     *
     * @param listShowParameter
     * @param commonFilterColumns
     * @param pageCache
     */
    public static void initForAccountManagerTransfer(ListShowParameter listShowParameter, List<FilterColumn> commonFilterColumns, IPageCache pageCache) {
        Map<String, Object> customParams = listShowParameter.getCustomParams();
        // Same guard as initOrgForAccountManagerTransfer; after this method has run once on a
        // page, later calls do nothing.
        if (pageCache.get(FROM_ACCOUNT_TRADE) != null || customParams == null || !customParams.containsKey(FROM_ACCOUNT_TRADE)) {
            return;
        }
        // The flag is set before the loop so the defaults are applied once per page even if the
        // loop throws.
        pageCache.put(FROM_ACCOUNT_TRADE, "1");
        for (int i = 0, len = commonFilterColumns.size(); i < len; i++) {
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn) commonFilterColumns.get(i);
            String fieldName = commonFilterColumn.getFieldName();
            switch (fieldName) {
                case "bizdate":
                    if (customParams.containsKey("bizdate")) {
                        // The bizdate parameter is cast to String, so it must have been passed as
                        // text.
                        commonFilterColumn.setDefaultValue((String) customParams.get("bizdate"));
                    }
                    break;
                // Both account field names receive the same account default.
                case "accountbank.id":
                case "bankaccount.id":
                    if (customParams.containsKey("accountbank")) {
                        commonFilterColumn.setDefaultValue(customParams.get("accountbank").toString());
                    }
                    break;
                // The period.name column receives the period id as its text default.
                case "period.name":
                    if (customParams.containsKey("periodId")) {
                        commonFilterColumn.setDefaultValue(customParams.get("periodId").toString());
                    }
                    break;
            }
        }
        // Removing the key from the custom parameters also makes later calls with this parameter
        // object return early.
        customParams.remove(FROM_ACCOUNT_TRADE);
    }

    /**
     * 按指定的可用状态校验
     *
     * @param orgId
     * @param acctBankId
     * @param validStatus
     * @return
     */
    public static boolean canUseBankAccount(long orgId, long acctBankId, List<String> validStatus) {
        // Combines the organization's rights filter with an optional status list; a null or empty
        // list means any status is allowed.
        QFilter idQFilter = new QFilter("id", "=", acctBankId);
        QFilter acctQFilter = getAccountBankFilterByOrg(Collections.singletonList(orgId));
        if (EmptyUtil.isNoEmpty(validStatus)) {
            acctQFilter.and(new QFilter("acctstatus", "in", validStatus));
        }
        // Rows come from the transfervieworgentry entries, so one account can yield several rows.
        DynamicObjectCollection accCol = QueryServiceHelper.query("bd_accountbanks",
                "id,transfervieworgentry.transfervieworg",
                new QFilter[]{idQFilter, acctQFilter});
        if (EmptyUtil.isNoEmpty(accCol)) {
            // If any entry names this organization the method returns false; otherwise true. No
            // rows at all, meaning no rights or a disallowed status, also gives false.
            Optional<DynamicObject> opt = accCol.stream()
                    .filter(d -> orgId == d.getLong("transfervieworgentry.transfervieworg"))
                    .findFirst();
            return !opt.isPresent();
        }
        return false;
    }


    /**
     * 1、过滤账户使用权转移，组织录入的其他组织id并不存在于该银行账户下
     * 2、过滤账户状态为可用状态
     *
     * @param orgId
     * @param acctBankId
     * @return
     */
    public static boolean canUseBankAccount(long orgId, long acctBankId) {

        // Default statuses: normal, freeze and closing.
        return canUseBankAccount(orgId, acctBankId, Arrays.asList("normal", "freeze", "closing"));
    }

    public static QFilter getUseAuthAccountBankFilterByOrg(final Collection<Long> orgIDs) {
        // Current usage rights OR a historical assignment in t_am_unassign_org_u, so organizations
        // whose right was withdrawn still see those accounts.
        return getAccountBankFilterByOrg(orgIDs)
                .or(getAccountBankHistoryUseOrgFilter(orgIDs));
    }

    /**
     * 获取历史的使用权分配组织对应的账户
     *
     * @param orgIDs
     * @return
     */
    public static QFilter getAccountBankHistoryUseOrgFilter(final Collection<Long> orgIDs) {
        StringJoiner orgIdJoiner = new StringJoiner(",");
        log.info("orgIDs.size :{}", orgIDs.size());
        // Organization ids are de-duplicated and written as decimal text into the sub-select.
        orgIDs.stream().collect(Collectors.toSet()).stream()
                .map(String::valueOf)
                .forEach(orgIdJoiner::add);

        // sqlExpress places the raw sub-select text as the right side of id in (...).
        return QFilter.sqlExpress("id", "in",
                "select faccountid from t_am_unassign_org_u where fuseorgid in (" + orgIdJoiner + ")");
    }

    public static Set<Long> getUseAuthorityOrg(Long accountBankId) {
        StringBuilder sql = new StringBuilder();
        // Current and historical usage organizations of one account; union all may repeat an
        // organization, and the set collapses the repeats.
        sql.append("select fuseorgid from ").append("t_bd_accountbanks_u").append(" where fdataid = ? ");
        sql.append("union all ");
        sql.append("select fuseorgid from ").append("t_am_unassign_org_u")
                .append(" where ").append("faccountid").append(" = ? ");
        BillEntityType dt = (BillEntityType) EntityMetadataCache.getDataEntityType("bd_accountbanks");
        ResultSetHandler<Set<Long>> action = new ResultSetHandler<Set<Long>>() {
            @Override
            public Set<Long> handle(ResultSet rs) throws Exception {
                Set<Long> useOrgIds = new HashSet<>(10);
                while (rs.next()) {
                    useOrgIds.add(rs.getLong("fuseorgid"));
                }
                return useOrgIds;
            }
        };
        // The same id is bound twice, once for each placeholder.
        return DB.query(DBRoute.of(dt.getDBRouteKey()), sql.toString(), new Object[]{accountBankId, accountBankId}, action);
    }

    public static Map<Long, Set<Long>> getUseAuthorityOrgByAccIds(Object[] accountBankId) {
        // Null or empty input returns an empty map without touching the database.
        if (EmptyUtil.isEmpty(accountBankId)) {
            return new HashMap<>(2);
        }
        StringJoiner stringJoiner = new StringJoiner(",");
        Arrays.stream(accountBankId)
                .map(String::valueOf)
                .forEach(stringJoiner::add);
        // The second SELECT aliases faccountid as fdataid so the handler can read rows from both
        // tables under one column name.
        String ksql = "select fuseorgid,fdataid from t_bd_accountbanks_u " +
                "where fdataid in (" + stringJoiner + ") " +
                "union all select fuseorgid,faccountid as fdataid from " +
                "t_am_unassign_org_u where faccountid in (" + stringJoiner + ") ";
        BillEntityType dt = (BillEntityType) EntityMetadataCache.getDataEntityType("bd_accountbanks");
        ResultSetHandler<Map<Long, Set<Long>>> action = new ResultSetHandler<Map<Long, Set<Long>>>() {
            @Override
            public Map<Long, Set<Long>> handle(ResultSet rs) throws Exception {
                Map<Long, Set<Long>> map = new HashMap<>(16);
                while (rs.next()) {
                    Long accountId = rs.getLong("fdataid");
                    Long orgId = rs.getLong("fuseorgid");
                    Set<Long> orgIds = map.get(accountId);
                    // A missing key and an empty set are treated alike: a new set is created and
                    // stored before adding the organization.
                    if (EmptyUtil.isEmpty(orgIds)) {
                        orgIds = new HashSet<>(16);
                        map.put(accountId, orgIds);
                    }
                    orgIds.add(orgId);
                }
                return map;
            }
        };
        return DB.query(DBRoute.of(dt.getDBRouteKey()), ksql, action);
    }

    /**
     * 获取启用指定银企功能的账户预计开通日期
     * @param accountBanks
     * @return
     */
    public static Map<Long, Date> getAcctBankWithPredictDate(Set<Long> accountBanks, String bankFunction) {
        String props = "id,issetbankinterface,entry,entry.e_predictopendate";
        // Only am_accountbank entries with the bank interface set, the entry enabled and the
        // entry's function equal to bankFunction are returned.
        QFilter filter_p = new QFilter("id", "in", accountBanks)
                .and("issetbankinterface", "=", "1")
                .and("entry.e_enable", "=", "1")
                .and("entry.e_bankfunction", "=", bankFunction);
        // One row per matching entry; if an account has several matching entries the last row read
        // wins. Rows without a predicted date are skipped, and kept dates go through
        // DateUtils.getDataFormat.
        Map<Long, Date> acctBank_predictDate = new HashMap<>(accountBanks.size());
        DynamicObjectCollection objects = QueryServiceHelper.query("am_accountbank", props, filter_p.toArray());
        for (DynamicObject accountObj : objects) {
            Date predictDate = accountObj.getDate("entry.e_predictopendate");
            if (null != predictDate) {
                predictDate = DateUtils.getDataFormat(predictDate, true);
                acctBank_predictDate.put(accountObj.getLong("id"), predictDate);
            }
        }
        return acctBank_predictDate;
    }

    /**
     * 按银行账号获取启用指定银企功能的账户预计开通日期
     * @param accountBanks
     * @return
     */
    public static Map<String, Date> getAcctBankWithPredictDateS(Set<String> accountBanks, String bankFunction) {
        String props = "id,issetbankinterface,entry,entry.e_predictopendate,bankaccountnumber";
        // Same query as getAcctBankWithPredictDate but selected and keyed by account number
        // instead of id.
        QFilter filter_p = new QFilter("bankaccountnumber", "in", accountBanks)
                .and("issetbankinterface", "=", "1")
                .and("entry.e_enable", "=", "1")
                .and("entry.e_bankfunction", "=", bankFunction);
        Map<String, Date> acctBank_predictDate = new HashMap<>(accountBanks.size());
        DynamicObjectCollection objects = QueryServiceHelper.query("am_accountbank", props, filter_p.toArray());
        for (DynamicObject accountObj : objects) {
            Date predictDate = accountObj.getDate("entry.e_predictopendate");
            if (null != predictDate) {
                predictDate = DateUtils.getDataFormat(predictDate, true);
                acctBank_predictDate.put(accountObj.getString("bankaccountnumber"), predictDate);
            }
        }
        return acctBank_predictDate;
    }

    /**
     * 添加结算方式过滤条件
     * @param parameter
     * @param settleType
     */
    public static void addSettleTypeFilter(ListFilterParameter parameter, DynamicObject settleType) {
        // A null parameter or settlement type leaves the list filter unchanged.
        if (parameter == null || settleType == null) {
            return;
        }
        Long settTypeId = settleType.getLong("id");
        // An empty or zero settlement-type id adds no filter.
        if (EmptyUtil.isNoEmpty(settTypeId)) {
            // Accepts accounts that list this settlement type or list none at all, so unrestricted
            // accounts stay selectable.
            QFilter settleTypeFilter = new QFilter(SETTLEMENTTYPE_ID_PROP, "=", settTypeId).or(QFilter.isNull(SETTLEMENTTYPE_ID_PROP));
            parameter.getQFilters().add(settleTypeFilter);
            // The settlement-type id, descending, is placed ahead of any existing sort order.
            String orderBy = EmptyUtil.isEmpty(parameter.getOrderBy()) ? ("settlementtype.fbasedataid.id desc") : ("settlementtype.fbasedataid.id desc," + parameter.getOrderBy());
            parameter.setOrderBy(orderBy);
        }
    }

    /**
     * 判断结算方式是否在结算账户范围内
     * 先获取结算方式基础资料的id，再获取结算账户上的结算方式分录的id，如果结算方式的id在结算账户的分录范围内，返回true，否则返回false。
     * 如果结算账户上结算方式为空，表示所有结算方式都可以使用，返回true。
     * @param accountBank
     * @param settleType
     * @return
     */
    public static boolean inSettleType(DynamicObject accountBank, DynamicObject settleType) {
        // A null account gives false; a null settlement type, or an account with no settlement
        // types, gives true because an empty list means every type is allowed.
        if (accountBank == null) {
            return false;
        }
        boolean result = true;
        if (settleType != null) {
            DynamicObjectCollection settlementypes = accountBank.getDynamicObjectCollection("settlementtype");
            if (settlementypes != null && !settlementypes.isEmpty()) {
                // Example: an account listing types {3,4} checked against type 5 gives false,
                // against type 3 gives true.
                Set<Long> acctSettleTypeIds = settlementypes.stream().map(settlementype -> settlementype.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toSet());
                long settleTypeId = settleType.getLong("id");
                result = acctSettleTypeIds.contains(settleTypeId);
            }
        }
        return result;
    }

    /**
     * 通过银行账户id集合，查询每个银行账户可用的结算方式id集合
     * @param acctbankIds 银行账户id集合
     * @return 结果集
     */
    public static Map<Long, Set<Long>> queryAcctBankSettTypesMap(Set<Long> acctbankIds) {
        // Result maps each account id to its settlement-type ids; null or empty input returns the
        // empty map without a query.
        Map<Long, Set<Long>> result = new HashMap<>(16);
        if (acctbankIds == null || acctbankIds.isEmpty()) {
            return result;
        }
        QFilter qFilter = new QFilter("id", "in", acctbankIds);
        // Each row is one account-settlement-type pair from am_accountbank, grouped per account
        // below.
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryBankAcctSettTypeMap", "am_accountbank", "id," + SETTLEMENTTYPE_ID_PROP, qFilter.toArray(), null)) {
            for (Row row : ds) {
                Set<Long> settTypeIdSet = result.computeIfAbsent(row.getLong("id"), k -> new HashSet<>(16));
                settTypeIdSet.add(row.getLong(SETTLEMENTTYPE_ID_PROP));
            }
        }
        return result;
    }

    /**
     * 按银行账户上的结算方式过滤结算方式
     * @param parameter 对象参数
     * @param acctBank 银行账户
     */
    public static void addSettleTypeFilterByAcctBank(ListFilterParameter parameter, DynamicObject acctBank) {
        if (parameter == null || acctBank == null) {
            return;
        }
        // An account without settlement types leaves the parameter untouched, so every settlement
        // type remains selectable.
        DynamicObjectCollection settlementypes = acctBank.getDynamicObjectCollection("settlementtype");
        if (settlementypes == null || settlementypes.isEmpty()) {
            return;
        }
        Set<Long> idSet = new HashSet<>(16);
        for (DynamicObject settlementype : settlementypes) {
            idSet.add(settlementype.getDynamicObject("fbasedataid").getLong("id"));
        }
        QFilter settleIdQf = new QFilter("id", "in", idSet);
        // setFilter replaces the parameter's single filter instead of adding to its QFilters list.
        parameter.setFilter(settleIdQf);
    }

    /**
     * 查询转移表中已审核（fbillstatus = 'C'）的银行账户id
     * @param acctBankIds 需要判断的银行账户ID集合
     * @return 符合条件的账户ID
     */
    public static HashSet<Long> getTransferAccountIds(Set<Long> acctBankIds) {
        // Account ids are joined as decimal text into the IN list.
        String idsStr = acctBankIds.stream().map(String::valueOf).collect(Collectors.joining(","));
        String sql = "select fid from t_bd_acctbanks_m_transfer where fbillstatus = 'C' and fid in (" + idsStr + ")";
        // Runs on the "sys" route, unlike the other direct queries, which take their route from
        // the bd_accountbanks metadata.
        try (DataSet dataSet = DB.queryDataSet("getTransferAccountIds", new DBRoute("sys"), sql)) {
            HashSet<Long> transferIds = new HashSet<>(10);
            for (Row row : dataSet) {
                transferIds.add(row.getLong("fid"));
            }
            return transferIds;
        }
    }
}
