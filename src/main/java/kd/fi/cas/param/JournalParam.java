/*
 * Mutable holder passed through a journal query, combining caller inputs, result fields and
 * working state in one object. The display flags start true, and every BigDecimal field except amt
 * starts at zero, so unset balances read as zero rather than null. Nothing is validated or
 * synchronized, and getters return the stored objects themselves rather than copies.
 */
package kd.fi.cas.param;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class JournalParam {
    /*入参：交易流水实体*/
    private String journalEntity;
    /*入参：是否显示期初余额和累计*/
    private boolean isShowBeginBalance = true;
    /*入参：是否显示日合计*/
    private boolean isShowDayTotal = true;
    /*入参：是否显示月合计*/
    private boolean isShowPeriodTotal = true;
    /*入参：是否显示年合计*/
    private boolean isShowYearTotal = true;
    /*入参：是否合并显示同种类型的期初期初*/
    private boolean isCombine;
    /*入参：银行账号*/
    private String acctname;
    /*入参：定义查询金额的类型（本位币还是原币）*/
    private int dateType;
    /*入参：业务组织*/
    private long orgid;
    /*入参：资金账户*/
    private long acctid;
    /*入参：资金账户被查询的属性*/
    private String acctPropertyName;
    /*入参：币别*/
    private long currencyid;
    /*入参：本位币*/
    private long baseCurrencyId;

    /*入参：查询开始日期*/
    private Date beginDate;
    /*入参：查询结束日期*/
    private Date endDate;
    /*入参：类型*/
    private String type;
    /*入参：金额筛选*/
    private String filterAmtType;
    /*入参：类型筛选*/
    private String filterType;
    /*入参：查询金额*/
    private BigDecimal amt;
    /*入参：查询机构范围*/
    private String queryOrgType;

    /*出参：交易流水数据*/
    private DataSet journalSet;
    /*出参：各类型的期初余额*/
    private Map<String, BigDecimal> beginBalanceMap = new HashMap<String, BigDecimal>(16);

    /*内部变量：是否完成初始化*/
    private boolean isFinishInit;
    /*内部变量：开始期间*/
    private DynamicObject startPeriod;
    /*内部变量：当前期间*/
    private DynamicObject currentPeriod;
    /*内部变量：期初余额，未分类型的期初余额*/
    private BigDecimal beginBalance = BigDecimal.ZERO;
    /*内部变量：期初期间*/
    private DynamicObject beginPeriod;
    /*内部变量：期末期间*/
    private DynamicObject endPeriod;

    /*内部变量：从日记账从期初的数据计算到开始日期的期初，后面每天计算期初累积都是基于这个*/
    private BigDecimal yearBeginBalance = BigDecimal.ZERO;
    /*内部变量：以下年期初两个属性，计算期初在借方还是贷方使用*/
    private BigDecimal yearBeginDebitAmt= BigDecimal.ZERO;
    private BigDecimal yearBeginCreditAmt = BigDecimal.ZERO;

    /*内部变量：以下月期初两个属性，计算期初在借方还是贷方使用*/
    private BigDecimal periodBeginDebitAmt= BigDecimal.ZERO;
    private BigDecimal periodBeginCreditAmt = BigDecimal.ZERO;
    /*内部变量：交易流水查询过滤器*/
    private QFilter journalFilter;

    public String getJournalEntity() {
        return journalEntity;
    }

    public void setJournalEntity(String journalEntity) {
        this.journalEntity = journalEntity;
    }

    /**
     * For the is-prefixed flags, the accessors drop the prefix in the setter. The bean property is
     * therefore showBeginBalance, not isShowBeginBalance, and the same pattern holds for isCombine
     * and isFinishInit.
     */
    public boolean isShowBeginBalance() {
        return isShowBeginBalance;
    }

    public void setShowBeginBalance(boolean isShowBeginBalance) {
        this.isShowBeginBalance = isShowBeginBalance;
    }

    public boolean isShowDayTotal() {
        return isShowDayTotal;
    }

    public void setShowDayTotal(boolean isShowDayTotal) {
        this.isShowDayTotal = isShowDayTotal;
    }

    public boolean isShowPeriodTotal() {
        return isShowPeriodTotal;
    }

    public void setShowPeriodTotal(boolean isShowPeriodTotal) {
        this.isShowPeriodTotal = isShowPeriodTotal;
    }

    public boolean isShowYearTotal() {
        return isShowYearTotal;
    }

    public void setShowYearTotal(boolean isShowYearTotal) {
        this.isShowYearTotal = isShowYearTotal;
    }

    /**
     * The untyped begin balance; per-type balances live in beginBalanceMap instead. It starts at
     * zero, but the setter accepts null, which would then be returned as is.
     */
    public BigDecimal getBeginBalance() {
        return beginBalance;
    }

    public void setBeginBalance(BigDecimal beginBalance) {
        this.beginBalance = beginBalance;
    }

    /**
     * dateType is a primitive int, so it reads 0 when never set.
     */
    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    /**
     * False until a caller sets it; nothing in this class changes it.
     */
    public boolean isFinishInit() {
        return isFinishInit;
    }

    public void setFinishInit(boolean isFinishInit) {
        this.isFinishInit = isFinishInit;
    }

    public DynamicObject getStartPeriod() {
        return startPeriod;
    }

    /**
     * Period fields hold DynamicObject references and are null until set.
     */
    public void setStartPeriod(DynamicObject startPeriod) {
        this.startPeriod = startPeriod;
    }

    public DynamicObject getCurrentPeriod() {
        return currentPeriod;
    }

    public void setCurrentPeriod(DynamicObject currentPeriod) {
        this.currentPeriod = currentPeriod;
    }

    public DynamicObject getBeginPeriod() {
        return beginPeriod;
    }

    public void setBeginPeriod(DynamicObject beginPeriod) {
        this.beginPeriod = beginPeriod;
    }

    public DynamicObject getEndPeriod() {
        return endPeriod;
    }

    public void setEndPeriod(DynamicObject endPeriod) {
        this.endPeriod = endPeriod;
    }

    /**
     * Ids are primitive longs, so an unset org, account or currency reads 0, not null.
     */
    public long getOrgid() {
        return orgid;
    }

    public void setOrgid(long orgid) {
        this.orgid = orgid;
    }

    public long getAcctid() {
        return acctid;
    }

    public void setAcctid(long acctid) {
        this.acctid = acctid;
    }

    public String getAcctPropertyName() {
        return acctPropertyName;
    }

    public void setAcctPropertyName(String acctPropertyName) {
        this.acctPropertyName = acctPropertyName;
    }

    public long getCurrencyid() {
        return currencyid;
    }

    public void setCurrencyid(long currencyid) {
        this.currencyid = currencyid;
    }

    public long getBaseCurrencyId() {
        return baseCurrencyId;
    }

    public void setBaseCurrencyId(long baseCurrencyId) {
        this.baseCurrencyId = baseCurrencyId;
    }

    /**
     * Begin and end dates are stored as given, with no check that begin precedes end and no copy
     * of the Date.
     */
    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Overload taking an Integer. It unboxes the value, so passing null throws
     * NullPointerException.
     */
    public void setDateType(Integer dateType) {
        this.dateType = dateType;
    }

    /**
     * Starts at zero, as do the two year-begin and two period-begin amount fields.
     */
    public BigDecimal getYearBeginBalance() {
        return yearBeginBalance;
    }

    public void setYearBeginBalance(BigDecimal yearBeginBalance) {
        this.yearBeginBalance = yearBeginBalance;
    }

    public BigDecimal getYearBeginDebitAmt() {
        return yearBeginDebitAmt;
    }

    public void setYearBeginDebitAmt(BigDecimal yearBeginDebitAmt) {
        this.yearBeginDebitAmt = yearBeginDebitAmt;
    }

    public BigDecimal getYearBeginCreditAmt() {
        return yearBeginCreditAmt;
    }

    public void setYearBeginCreditAmt(BigDecimal yearBeginCreditAmt) {
        this.yearBeginCreditAmt = yearBeginCreditAmt;
    }

    /**
     * The period-begin debit and credit pair is kept separately from beginBalance and the
     * year-begin pair, and each is set on its own.
     */
    public BigDecimal getPeriodBeginDebitAmt() {
        return periodBeginDebitAmt;
    }

    public void setPeriodBeginDebitAmt(BigDecimal periodBeginDebitAmt) {
        this.periodBeginDebitAmt = periodBeginDebitAmt;
    }

    public BigDecimal getPeriodBeginCreditAmt() {
        return periodBeginCreditAmt;
    }

    public void setPeriodBeginCreditAmt(BigDecimal periodBeginCreditAmt) {
        this.periodBeginCreditAmt = periodBeginCreditAmt;
    }

    public boolean isCombine() {
        return isCombine;
    }

    public void setCombine(boolean isCombine) {
        this.isCombine = isCombine;
    }

    /**
     * Null until a caller stores a DataSet. The same object is returned, not a copy.
     */
    public DataSet getJournalSet() {
        return journalSet;
    }

    public void setJournalSet(DataSet journalSet) {
        this.journalSet = journalSet;
    }

    /**
     * type, acctname, filterType and queryOrgType are plain strings with no default or validation
     * here.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAcctname() {
        return acctname;
    }

    public void setAcctname(String acctname) {
        this.acctname = acctname;
    }

    public String getFilterAmtType() {
        return filterAmtType;
    }

    /**
     * Stores the amount-filter type; the parameter name differs from the field name.
     */
    public void setFilterAmtType(String amtType) {
        this.filterAmtType = amtType;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    /**
     * Unlike the other BigDecimal fields, amt has no default and is null until set.
     */
    public BigDecimal getAmt() {
        return amt;
    }

    public void setAmt(BigDecimal amt) {
        this.amt = amt;
    }

    /**
     * Null until set, and the same QFilter instance is shared with whoever set it.
     */
    public QFilter getJournalFilter() {
        return journalFilter;
    }

    public void setJournalFilter(QFilter journalFilter) {
        this.journalFilter = journalFilter;
    }

    public String getQueryOrgType() {
        return queryOrgType;
    }

    public void setQueryOrgType(String queryOrgType) {
        this.queryOrgType = queryOrgType;
    }

    /**
     * Period ids, null until set; the field is declared below its accessors.
     */
    public List<Long> getPeriodIdList() {
        return periodIdList;
    }

    public void setPeriodIdList(List<Long> periodIdList) {
        this.periodIdList = periodIdList;
    }

    private List<Long> periodIdList;

    /**
     * No setter exists, so callers fill the map returned here. It starts empty with initial
     * capacity 16 and is never null.
     */
    public Map<String, BigDecimal> getBeginBalanceMap() {
        return beginBalanceMap;
    }

    /**
     * 自定义参数
     */
    private Map<String, Object> customParam;

    /**
     * Null until set and has no default map, so callers reading entries must check for null first.
     */
    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public void setCustomParam(Map<String, Object> customParam) {
        this.customParam = customParam;
    }
}
