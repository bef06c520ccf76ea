/*
 * Computes and fills the posting date (bookdate) of receipt and payment bills, raising it so it
 * never falls before the begin date of the current period in the org's cas_cashmgtinit record.
 * Batch entry points load those records once per org and then call getBookDate for each bill. Form
 * entry points load one record, set the date control's minimum, then write the raised value into
 * the model. A second family of overloads picks the posting date from journal parameters in a map:
 * mode 2 means the current time, mode 3 means the given book date, and any other mode keeps the
 * business date. A matching boolean method reports whether the business date is the result.
 */
package kd.fi.cas.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.DateEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.cas.util.EmptyUtil;

public class BookDateHelper {

    private BookDateHelper(){}

    /**
     * Bill status codes for which the form-side setBookDate overloads act; any other status leaves
     * the model untouched. Filled once in the static block and only read afterwards.
     */
    private static final Set<String> status = new HashSet<>(16);

    static {
        status.add("A");
        status.add("B");
        status.add("C");
    }

    /**
     *  过帐日期为空时，重置过帐日期
     * @param infos 收付款单据
     */
    public static void resetBookDate(DynamicObject[] infos){
        // 过帐日期为空单据所属组织
        Set<Long> orgIds = Arrays.stream(infos)
                .filter(o -> o.getDate("bookdate")==null && o.getDynamicObject("org")!=null)
                .map(o -> o.getDynamicObject("org").getLong("id"))
                .collect(Collectors.toSet());

        // One query loads every needed init record up front, so the loop below does a map lookup
        // per bill instead of a query per bill.
        Map<Long,DynamicObject> initCashes = getCashInitByOrgs(orgIds);

        for (DynamicObject info : infos) {
            DynamicObject org = info.getDynamicObject("org");
            // A bill without an org looks up key 0; when no record is found the map returns null
            // and getBookDate returns the business date unchanged.
            long orgId = CasHelper.isEmpty(org)?0:org.getLong("id");
            Date bookDate = info.getDate("bookdate");
            // Only empty posting dates are filled; a date already present is kept even if it lies
            // before the current period.
            if (bookDate==null){
                Date bizDate = info.getDate("bizdate");
                DynamicObject initCash = initCashes.get(orgId);
                info.set("bookdate", BookDateHelper.getBookDate(initCash,bizDate));
            }
        }
    }

    /**
     * Returns a map from org id to init record. Empty input or no match gives an immutable empty
     * map, so callers may only read it. When two records share an org, the merge function keeps
     * the first one loaded. Only id, org and the period begin date are loaded, which is all
     * getBookDate reads.
     */
    private static Map<Long,DynamicObject> getCashInitByOrgs(Set<Long> orgIds){
        Map<Long,DynamicObject> orgData = Collections.emptyMap();
        if (EmptyUtil.isNoEmpty(orgIds)){
            QFilter qFilter = new QFilter("org","in",orgIds);
            DynamicObject[] orgInits = BusinessDataServiceHelper.load("cas_cashmgtinit","id,org,currentperiod.begindate",new QFilter[]{qFilter});
            if (orgInits!=null && orgInits.length>0){
                orgData = Arrays.stream(orgInits).collect(Collectors.toMap(o->o.getDynamicObject("org").getLong("id"),o->o,(o1,o2)->o1));
            }
        }
        return orgData;
    }

    /**
     * Form-side entry without agent handling: it applies the same status gate, then delegates with
     * isAgent false, so only the header bookdate control gets a minimum.
     */
    public static void setBookDate(Long orgId,IDataModel dataModel,IFormView formView){
        String billStatus = (String)dataModel.getValue("billstatus");
        if(!status.contains(billStatus)){
            return;
        }
        setBookDate(orgId,dataModel,formView,false);
    }

    /**
     * 根据业务日期和当前期间开始日期设置过帐日期，并把过帐日期最小值设置为当前期间开始日期
     * @param orgId 组织
     * @param dataModel data model
     * @param formView form view
     * @param isAgent 是否是代理
     */
    public static void setBookDate(Long orgId, IDataModel dataModel, IFormView formView, boolean isAgent){
        String billStatus = (String)dataModel.getValue("billstatus");
        if(!status.contains(billStatus)){
            return;
        }
        Date bizDate = (Date) dataModel.getValue("bizdate");
        DynamicObject cashInit;
        //设置过帐日期最小值并取现金管理初始化
        cashInit = setMiniDate(orgId, formView, isAgent);

        Date bookDate = BookDateHelper.getBookDate(cashInit,bizDate);
        dataModel.setValue("bookdate",bookDate);
    }

    /**
     * 设置过帐日期最小值
     * @param orgId 组织id
     * @param formView form view
     * @param isAgent 是否是代理
     * @return 现金管理初始化
     */
    public static DynamicObject setMiniDate(Long orgId, IFormView formView, boolean isAgent) {
        if(orgId == null){
            return null;
        }
        // The same record is returned, so the caller can raise the date without loading it again.
        DynamicObject cashInit = SystemStatusCtrolHelper.loadCashMgtInit(orgId);
        if(cashInit != null){
            DynamicObject currentPeriod = cashInit.getDynamicObject("currentperiod");
            if(currentPeriod != null){
                Date currentPeriodDate = currentPeriod.getDate("begindate");
                DateEdit dateEdit = formView.getControl("bookdate");
                // This only restricts what the user can pick in the control; the model value is
                // set separately by the caller.
                dateEdit.setMinDate(currentPeriodDate);
                // Agent bills also have an entry-level e_bookdate control, which gets the same
                // minimum.
                if(isAgent){
                    DateEdit eDateEdit = formView.getControl("e_bookdate");
                    eDateEdit.setMinDate(currentPeriodDate);
                }
            }
        }
        return cashInit;
    }

    public static void payBookDate(Map<String, Object> syncBookDate, Map<Long, DynamicObject> initCashes,DynamicObject bill,Date date,Map<String,Object> orgParamMap) {
        if(date==null){
            return;
        }
        DynamicObject org = bill.getDynamicObject("org");
        long orgId = CasHelper.isEmpty(org)?0:org.getLong("id");
        // Both maps are keyed by String.valueOf(orgId), e.g. "0" for a bill with no org. The date
        // is rewritten only when the sync flag is true and the org's journal parameter is not "1".
        Object isSyncBookDate = syncBookDate.get(String.valueOf(orgId));
        // 组织参数值为1时不同步过帐日期
        boolean isBillBookJournal = !"1".equals(orgParamMap.get(String.valueOf(orgId)));
        if (SystemParameterHelper.getBoolean(isSyncBookDate) && isBillBookJournal) {
            DynamicObject cashInit = initCashes.get(orgId);
            bill.set("bookdate",BookDateHelper.getBookDate(cashInit,date));
        }
    }

    /**
     * 分录行过帐日期
     * @param bill 业务单据
     * @param date 业务日期
     * @param orgParamMap 日记账参数
     */
    public static void payBookDateForEntry(DynamicObject cashInit, DynamicObject bill, Date date, Map<String,Object> orgParamMap, long orgId){
        // This is the entry-level variant. The caller passes the init record and org id directly,
        // there is no sync-flag check, and the result goes to e_bookdate.
        if(date == null){
            return;
        }
        boolean isBillBookJournal = !"1".equals(orgParamMap.get(String.valueOf(orgId)));
        if (!isBillBookJournal) {
            return;
        }
        bill.set("e_bookdate", BookDateHelper.getBookDate(cashInit,date));
    }
    /**
     * Unconditional variant: it writes the raised date whenever date is non-null and reads no org
     * parameters.
     */
    public static void payBookDate(DynamicObject cashInit,DynamicObject bill,Date date) {
        if(date==null){
            return;
        }
        bill.set("bookdate",BookDateHelper.getBookDate(cashInit,date));
    }

    /**
     * Returns date unchanged when there is no init record or current period; otherwise it returns
     * the later of date and the period begin date. Example: the period begins on the 1st and date
     * is the 28th of the previous month, so the result is the 1st; a date of the 5th stays the
     * 5th.
     */
    public static Date getBookDate(DynamicObject cashInit,Date date){
        if(cashInit==null){
            return date;
        }
        DynamicObject currentPeriod = cashInit.getDynamicObject("currentperiod");
        if(currentPeriod==null){
            return date;
        }
        Date currentPeriodDate = currentPeriod.getDate("begindate");
        // The comparison is in milliseconds, so an equal instant keeps date, and an earlier time
        // on the begin day is raised to begindate.
        if(date.getTime() >= currentPeriodDate.getTime()){
            return date;
        }
        return currentPeriodDate;
    }

    /**
     * 按日记账系统参数取过帐日期
     * @param bookDate 过帐日期
     * @param sourceBillType 源单标识
     * @param currOrgSysParamMap 日记账系统参数
     * @return 过帐日期
     */
    public static Date getBookDate(Date bookDate, Date bizDate, String sourceBillType, Map<String, Object> currOrgSysParamMap) {
        // Starts from the business date; only modes 2 and 3 replace it.
        Date resultDate = bizDate;

        // cs105：凭证与日记账混合登账
        Object voucherMixValue = currOrgSysParamMap.get("cs105");
        // When cs105 is on, gl_voucher sources follow cs1042 and all other sources follow cs1041;
        // when it is off, every source follows cs104.
        boolean isVoucherMixBookJournal = SystemParameterHelper.isVoucherMixBookJournalVal(voucherMixValue);
        if (isVoucherMixBookJournal) {
            if ("gl_voucher".equals(sourceBillType)) {
                Object paramValue = currOrgSysParamMap.get("cs1042");
                // An absent parameter counts as mode 0; a non-numeric value makes parseInt throw
                // NumberFormatException.
                int mode = null == paramValue ? 0 : Integer.parseInt(paramValue.toString());
                if (mode == 2) {
                    // Mode 2 uses the current system time at the moment of the call.
                    resultDate = new Date();
                } else if (mode == 3) {
                    // For gl_voucher sources, mode 3 takes bookDate as given, so a null bookDate
                    // yields null.
                    resultDate = bookDate;
                }
            } else {
                resultDate = getBookDate(bookDate, bizDate, currOrgSysParamMap, "cs1041");
            }
        } else {
            resultDate = getBookDate(bookDate, bizDate, currOrgSysParamMap, "cs104");
        }
        return resultDate;
    }

    /**
     * 按指定系统参数取过帐日期
     * @param bookDate 过帐日期
     * @param currOrgSysParamMap 日记账系统参数
     * @return 过帐日期
     */
    private static Date getBookDate(Date bookDate, Date bizDate, Map<String, Object> currOrgSysParamMap, String sysParamKey) {
        Date resultDate = bizDate;

        Object paramValue = currOrgSysParamMap.get(sysParamKey);
        // The mode is parsed as in the public overload: absent means 0.
        int mode = null == paramValue ? 0 : Integer.parseInt(paramValue.toString());
        if (mode == 2) {
            resultDate = new Date();
        } else if (mode == 3) {
            // Mode 3 falls back to the business date when no book date was supplied.
            if (bookDate != null) {
                resultDate = bookDate;
            }
        }
        return resultDate;
    }

    /**
     * 判断是否按照业务日期过账
     * @param bookDate 过帐日期
     * @param sourceBillType 源单标识
     * @param currOrgSysParamMap 日记账系统参数
     * @return 是否按照业务日期过账
     */
    public static boolean isBizDateAsBookDate(Date bookDate, String sourceBillType, Map<String, Object> currOrgSysParamMap) {
        // Uses the same parameter selection as the four-argument getBookDate, so the two agree on
        // which mode applies.
        boolean isBizDate = true;

        Object voucherMixValue = currOrgSysParamMap.get("cs105");
        boolean isVoucherMixBookJournal = SystemParameterHelper.isVoucherMixBookJournalVal(voucherMixValue);
        if (isVoucherMixBookJournal) {
            if ("gl_voucher".equals(sourceBillType)) {
                Object paramValue = currOrgSysParamMap.get("cs1042");
                int mode = null == paramValue ? 0 : Integer.parseInt(paramValue.toString());
                // For gl_voucher sources, mode 3 counts as not using the business date even when
                // bookDate is null.
                if (mode == 2 || mode == 3) {
                    isBizDate = false;
                }
            } else {
                isBizDate = isBizDateAsBookDate(bookDate, currOrgSysParamMap, "cs1041");

            }
        } else {
            isBizDate = isBizDateAsBookDate(bookDate, currOrgSysParamMap, "cs104");
        }
        return isBizDate;
    }

    /**
     * 按指定系统参数判断是否按照业务日期过账
     * @param bookDate 过帐日期
     * @param currOrgSysParamMap 日记账系统参数
     * @return 是否按照业务日期过账
     */
    private static boolean isBizDateAsBookDate(Date bookDate, Map<String, Object> currOrgSysParamMap, String sysParamKey) {
        boolean isBizDate = true;
        Object paramValue = currOrgSysParamMap.get(sysParamKey);
        int mode = null == paramValue ? 0 : Integer.parseInt(paramValue.toString());
        // Mode 3 without a book date still counts as using the business date, matching the private
        // getBookDate fallback.
        if (mode == 2 || (mode == 3 && bookDate != null)) {
            isBizDate = false;
        }
        return isBizDate;
    }
}
