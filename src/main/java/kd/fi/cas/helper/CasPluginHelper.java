/*
 * Static helpers used by the cash-management form and list plugins; none of them keeps state, and
 * each works only on the view, show parameter, list or bill objects passed in. One group reads
 * custom parameters from a show parameter, either to fill list filter defaults or to return a
 * boolean flag. Another group builds a show parameter and opens a form or list from the current
 * view: related drafts, change bills, settle records, a chargeback form or a batch input dialog.
 * The rest query or inspect bill data: internal company ids, net bank accounts for an F7 filter,
 * whether selected bills can be processed together, and which companies their payers or payees
 * belong to.
 */
package kd.fi.cas.helper;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.arap.ArApCasPluginHelper;
import kd.fi.cas.enums.AsstActTypeEnum;
import kd.fi.cas.enums.ChgTypeEnum;
import kd.fi.cas.enums.SettleMentTypeEnum;
import kd.fi.cas.util.EmptyUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * @Description: 和插件相关的工具类收纳
 */

public class CasPluginHelper {

    /**
     * 设置列表常用过滤条件的默认值
     *
     * @param listShowParameter 列表参数，含组织范围和状态范围
     * @param args              过滤容器初始化参数
     */
    @SdkDeprecated
    public static void getCasQFilter(ListShowParameter listShowParameter, FilterContainerInitArgs args) {

        // Both custom params are read before args is checked, so "orgIdrange" must be present; the
        // loop dereferences it, and a missing value throws a NullPointerException even when args
        // is null.
        JSONArray orgIdrange = listShowParameter.getCustomParam("orgIdrange");
        String statusrange = listShowParameter.getCustomParam("statusrange");
        // Each org id is stored as its string form, and that string list becomes the default
        // values of the org filter column.
        List<Object> orgIdValues = new ArrayList<>(8);
        for (Object ob : orgIdrange) {
            orgIdValues.add(ob.toString());
        }
        // With a null args only the org list is built and nothing is applied.
        if (null != args) {
            for (FilterColumn filterColumn : args.getCommonFilterColumns()) {
                if ("org.id".equals(filterColumn.getFieldName())) {
                    filterColumn.setDefaultValues(orgIdValues);
                }
                if ("bizdate".equals(filterColumn.getFieldName())) {
                    filterColumn.setDefaultValue("");
                }
                if ("billstatus".equals(filterColumn.getFieldName())) {
                    // For example, statusrange "nostatus" leaves the bill status filter blank,
                    // while any other value, null included, defaults it to "D".
                    filterColumn.setDefaultValue("nostatus".equals(statusrange) ? "" : "D");
                }
            }
        }
    }

    /**
     * 判断是否有追踪
     * 返回 true 有追踪 false 没有
     */
    @SdkDeprecated
    public static boolean isTrack(FormShowParameter formShowParameter) {

        Object isTrack = formShowParameter.getCustomParam("isTrack");
        // The cast assumes the "isTrack" param holds a Boolean; only a present value that is true
        // yields true.
        if (!EmptyUtil.isEmpty(isTrack) && (boolean) isTrack) {
            return true;
        }
        return false;
    }

    /**
     * 联查选中单据关联的票据
     *
     * @param billList 单据列表
     * @param view     界面view
     * @param entity   单据标识
     */
    @SdkDeprecated
    public static void viewDrafBill(BillList billList, IFormView view, String entity) {


        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        Object[] selectedRowPks = selectedRows.getPrimaryKeyValues();
        // Exactly one selected row is required; zero rows and several rows each show their own tip
        // and return without loading anything.
        if (selectedRowPks.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                    "CasPluginHelper_3", "fi-cas-common", new Object[0]));
            return;
        } else if (selectedRowPks.length > 1) {
            view.showTipNotification(ResManager.loadKDString("请选择单条数据联查。",
                    "CasPluginHelper_4", "fi-cas-common", new Object[0]));
            return;
        } else {
            Object primaryKey = selectedRowPks[0];
            // Only id and the draftbill collection are loaded, which is all the lookup needs; the
            // selected key must exist, because paybill is dereferenced without a check.
            DynamicObject paybill = BusinessDataServiceHelper.loadSingle(primaryKey, entity,
                    "id,draftbill");
            DynamicObjectCollection draftBills = paybill.getDynamicObjectCollection("draftbill");
            if (draftBills == null || draftBills.size() <= 0) {
                view.showTipNotification(ResManager.loadKDString("暂无关联的票据记录。",
                        "CasPluginHelper_5", "fi-cas-common", new Object[0]));
                return;
            }

            // Each draftbill row wraps the referenced draft in "fbasedataid"; its id goes into a
            // set, so a draft that appears twice is filtered once.
            Set<Long> idSet = new HashSet<>();
            for (DynamicObject draftBill : draftBills) {
                idSet.add(((DynamicObject) draftBill.get("fbasedataid")).getLong("id"));
            }

            ListShowParameter parameter = new ListShowParameter();
            parameter.setBillFormId("cdm_payandrecdraft_f7");
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // The draft list opens in lookup mode in a new main tab, restricted to exactly the
            // collected draft ids.
            parameter.setLookUp(true);
            QFilter qFilter = new QFilter("id", "in", idSet);
            parameter.getListFilterParameter().getQFilters().add(qFilter);
            view.showForm(parameter);
        }

    }

    /**
     * 内部单位
     *
     * @param formId 单据标识
     * @param ids    单据id
     * @return 单据id-内部单位id映射
     */
    @SdkDeprecated
    public static Map<Long, Long> getInternalCompanyMap(String formId, Set<Long> ids) {

        // A single query covers all ids; ids with no row, or whose internal_company.id EmptyUtil
        // reports as empty, are absent from the map rather than mapped to null.
        Map<Long, Long> idMap = new HashMap<>(2);

        QFilter filter = new QFilter("id", "in", ids);
        // The DataSet is opened in try-with-resources so it is closed after iteration even if
        // reading a row throws.
        try (DataSet ds = QueryServiceHelper.queryDataSet("casPluginHelper",
                formId, "id,internal_company.id", filter.toArray(), null)) {
            while (ds.hasNext()) {

                Row row = ds.next();
                if (EmptyUtil.isNoEmpty(row.getLong("internal_company.id"))) {
                    idMap.put(row.getLong("id"), row.getLong("internal_company.id"));
                }
            }
        }
        return idMap;
    }


    /**
     * 付款单取消结算（ap_settlerecord）
     */
    @Deprecated
    @SdkDeprecated
    public static Boolean cancelCheckSettleForPay(IFormPlugin formPlugin, IFormView view,
                                                  List<Long> ids, DynamicObjectCollection objs) {

        // Delegates with the payable settle record entity and the payment bill entity; the receipt
        // variant below differs only in that pair.
        return ArApCasPluginHelper.cancelCheckSettle(formPlugin, view, ids, objs,
                "ap_settlerecord", "cas_paybill");
    }

    /**
     * 收款单取消结算（ar_settlerecord）
     */
    @Deprecated
    @SdkDeprecated
    public static Boolean cancelCheckSettleForRec(IFormPlugin formPlugin, IFormView view,
                                                  List<Long> ids, DynamicObjectCollection objs) {
        return ArApCasPluginHelper.cancelCheckSettle(formPlugin, view, ids, objs,
                "ar_settlerecord", "cas_recbill");
    }

    /**
     * 付款单取消结算（ap_settlerecord）
     */
    @Deprecated
    public static Boolean cancelCheckSettleForPay(IFormPlugin formPlugin, IFormView view,
                                                  DynamicObject bill) {

        // Same delegation for a single bill object instead of ids plus a loaded collection.
        return ArApCasPluginHelper.cancelCheckSettle(formPlugin, view, bill,
                "ap_settlerecord", "cas_paybill");
    }

    /**
     * 收款单取消结算（ar_settlerecord）
     */
    @Deprecated
    public static Boolean cancelCheckSettleForRec(IFormPlugin formPlugin, IFormView view,
                                                  DynamicObject bill) {

        return ArApCasPluginHelper.cancelCheckSettle(formPlugin, view, bill,
                "ar_settlerecord", "cas_recbill");
    }

    /**
     * ap_settlerecord   cas_paybill
     * 付款单查看 关联的勾销信息
     *
     * @param billList 单据列表
     * @param view     界面view
     */
    @Deprecated
    public static void viewSettleForPay(BillList billList, IFormView view) {

        // Settle-record viewing is fully delegated; this overload fixes the payable settle record
        // and payment bill pair.
        ArApCasPluginHelper.viewSettle(billList, view,
                "ap_settlerecord", "cas_paybill");
    }

    /**
     * ar_settlerecord  cas_recbill
     * 收款单查看 关联的勾销信息
     *
     * @param billList 单据列表
     * @param view     界面view
     */
    @SdkDeprecated
    @Deprecated
    public static void viewSettleForRec(BillList billList, IFormView view) {

        ArApCasPluginHelper.viewSettle(billList, view,
                "ar_settlerecord", "cas_recbill");
    }

    /**
     * 追踪变更单
     *
     * @param view 界面view
     */
    public static void trackdownChgBill(IFormView view) {

        // The view must contain a bill list control with key "billlistap"; the selected primary
        // key is taken as the source bill id of the change bills.
        BillList list = view.getControl("billlistap");
        ListSelectedRowCollection selectedRows = list.getSelectedRows();
        Object[] selectedIds = selectedRows.getPrimaryKeyValues();
        if (selectedIds.length != 1) {
            view.showTipNotification(ResManager.loadKDString("请选择单条数据进行操作。",
                    "CasPluginHelper_9", "fi-cas-common", new Object[0]));
            return;
        }
        Set<Long> ids = new HashSet<>(10);

        //记录最后一条变更单的类型和id，只有一条变更单时使用
        String type = "";
        Long id = null;

        // All change bills whose sourcebillid equals the selected bill are read; ids collects
        // every one, while id and type are overwritten each row and so keep the last row read.
        try (DataSet ds = QueryServiceHelper.queryDataSet("casPluginHelper",
                "cas_paychgbill", "id,chgtype", new QFilter[]{new QFilter("sourcebillid",
                        "=", selectedIds[0])}, null)) {

            while (ds.hasNext()) {
                Row row = ds.next();
                ids.add(row.getLong("id"));
                id = row.getLong("id");
                type = row.getString("chgtype");
            }
        }

        if (ids.size() == 0) {
            view.showTipNotification(ResManager.loadKDString("此单无变更单。",
                    "CasPluginHelper_10", "fi-cas-common", new Object[0]));
            return;
        }

        // With one change bill it opens directly in a non-modal form chosen by its chgtype; with
        // several, a filtered list is shown instead.
        if (ids.size() == 1) {

            String formId = "";
            // Only a chgtype equal to RECCHG picks the receipt-change form; every other value,
            // including an empty one, opens the payment-change form.
            if (ChgTypeEnum.RECCHG.getValue().equals(type)) {
                formId = "cas_paychgbill_recchg";
            } else {
                formId = "cas_paychgbill_paychg";
            }

            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId(formId);
            showParameter.setPkId(id);
            showParameter.getOpenStyle().setShowType(ShowType.NonModal);

            view.showForm(showParameter);
        } else {

            // For example, three change bills give a list of exactly those three ids, opened
            // read-only in a new tab with the filter panels hidden.
            ListShowParameter showParameter = new ListShowParameter();
            //连查界面是否有权限:
            showParameter.setHasRight(true);
            //是否隔离组织：
            showParameter.setIsolationOrg(false);
            showParameter.setBillFormId("cas_paychgbill");
            //按变更单id过滤
            List<QFilter> qFilters = new ArrayList<>();
            qFilters.add(new QFilter("id", "in", ids));
            showParameter.getListFilterParameter().setQFilters(qFilters);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setShowFilter(false);
            showParameter.setShowQuickFilter(false);
            // These two custom params are passed to the opened list; their effect is decided by
            // the list's own plugins.
            showParameter.setCustomParam("isshowtoolbarap", "no");
            showParameter.setCustomParam("istmctracebillop", "yes");
            view.showForm(showParameter);
        }

    }

    /**
     * @Description 构建动态表单
     * @param formId   表单标识
     * @param map      自定义参数
     * @param plugin   插件
     * @param actionId 回调标识
     */
    public static void createShowDynForm(String formId, Map<String, Object> map, AbstractFormPlugin plugin, String actionId) {

        // The dialog is modal, and the close callback ties its close event back to the given
        // plugin under actionId so that plugin can tell which dialog returned.
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId(formId);
        // All entries of map become custom params of the dialog; map must not be null, since
        // putAll is called on it.
        parameter.getCustomParams().putAll(map);
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        plugin.getView().showForm(parameter);
    }

    /**
     * @Description  判断单据是否是来自资金管控中心未处理的单据
     */
    public static boolean isFromControlCenter(IFormView view) {

        FormShowParameter formShowParameter = view.getFormShowParameter();
        Object isUnTreated = formShowParameter.getCustomParam("isUnTreated");
        // Same rule as isTrack, applied to the "isUnTreated" param of the current view's show
        // parameter.
        if (!EmptyUtil.isEmpty(isUnTreated) && (boolean) isUnTreated) {
            return true;
        }
        return false;
    }

    /**
     * 以编辑状态打开弹窗页面
     *
     * @param view   界面view
     * @param formId 打开的表单标识
     * @param title  dialog名称
     */
    public static void viewBatchInput(IFormView view, String formId, String title) {

        FormShowParameter showPage = new FormShowParameter();
        showPage.setFormId(formId);
        showPage.setAppId("cas");
        // The dialog always opens modal and in edit status under the cas app.
        showPage.setStatus(OperationStatus.EDIT);
        showPage.getOpenStyle().setShowType(ShowType.Modal);
        // The caption is set only when title is non-empty, so the form's own caption stays
        // otherwise.
        if (EmptyUtil.isNoEmpty(title)) {
            showPage.setCaption(title);
        }
        view.showForm(showPage);
    }

    @SdkDeprecated
    public static void viewBatchInput(IFormView view, String formId) {

        // Passing null makes the three-argument version skip setting a caption.
        viewBatchInput(view, formId, null);
    }

    /**
     * 新增退票单
     *
     * @param formPlugin        插件
     * @param view              界面view
     * @param billid            单据id
     * @param closeCallBackFlag 回调标识
     */
    @SdkDeprecated
    public static void chargeBack(IFormPlugin formPlugin, IFormView view, Object billid, String closeCallBackFlag) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("cas_chargeback");
        showParameter.setCustomParam("billid", billid);
        showParameter.getOpenStyle().setShowType(ShowType.NonModal);
        // The chargeback form opens non-modal with billid as a custom param, and its close event
        // returns to formPlugin under closeCallBackFlag.
        showParameter.setCloseCallBack(new CloseCallBack(formPlugin, closeCallBackFlag));
        view.showForm(showParameter);
    }

    /**
     * 判断银行账号的联网银行账号档案是否存在
     *
     * @param acctBank 企业银行账号对象
     * @return 是否存在
     */
    public static boolean isExistOnlineNetBank(DynamicObject acctBank) {

        // Returns true only when the account is non-null and its "netbank" collection has at least
        // one entry.
        if (null != acctBank) {

            DynamicObjectCollection onlineBankAccts = acctBank.getDynamicObjectCollection("netbank");
            if (null == onlineBankAccts || onlineBankAccts.size() == 0) {
                return false;
            } else {

                return true;
            }
        }
        return false;
    }


    /**
     * 根据启用了联网的银行账号进行过滤联网银行账号档案字段
     *
     * @param onlineBankAcct 联网银行账号档案字段
     * @param acctBank       企业银行账号对象
     */
    public static void filterNetBankAcct(BasedataEdit onlineBankAcct, DynamicObject acctBank) {

        // Registers a listener instead of filtering now, so the filter is added each time the F7
        // opens; the lambda keeps the acctBank reference passed here and reads its netbank rows at
        // that moment.
        onlineBankAcct.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();

            List<Long> ids = new ArrayList<Long>();
            if (null != acctBank) {

                DynamicObjectCollection onlineBankAccts = acctBank.getDynamicObjectCollection("netbank");
                if (null != onlineBankAccts && onlineBankAccts.size() > 0) {
                    for (DynamicObject bankAcct : onlineBankAccts) {
                        // Each netbank row's "fbasedataid" object supplies its primary key, cast
                        // to Long.
                        ids.add((Long) bankAcct.getDynamicObject("fbasedataid").getPkValue());
                    }
                }
            }
            // When no net bank ids are found, 0L is added so the in-filter is never given an empty
            // list and the selection stays restricted to one placeholder id.
            if (ids.size() == 0) {
                ids.add(0L);
            }

            QFilter qFilter = new QFilter("id", "in", ids);

            // The filter is appended to the existing list filters of the F7's show parameter, not
            // replacing them.
            showParameter.getListFilterParameter().getQFilters().add(qFilter);
        });
    }


    /**
     *  检验选中数据是否满足支持批量处理现金流量类型的数据交集
     * @param recSelectDraftProcessDySet 满足条件的选中数据交集
     * @param dbDatas 业务数据
     * @return true 表示选中数据不满足条件
     */
    @SdkDeprecated
    public static boolean batchDealRec(Set<Long> recSelectDraftProcessDySet, DynamicObject[] dbDatas){

        /**
         * 保证选中数据的选票，币种,结算的业务类型,实收实付单位类型，实收实付单位必须一致
         */
        //当前选中数据的币种集合
        Set<String> currNumSet = new HashSet<>(16);
        //当前选中数据的结算业务类型现金流量集合
        Set<Long> settleTypeSet = new HashSet<>(16);
        //当前选中数据的实收实付类型集合
        Set<String> payerTypeSet = new HashSet<>(16);
        //当前选中数据的实收实付单位集合
        Set<String> payerNameSet = new HashSet<>(16);
        //当前选中数据的归属组织集合
        Set<Long> orgIdSet = new HashSet<>(16);
        //有票据的单据
        Set<DynamicObject> hasDraftRecBillSet = new HashSet<>(16);
        //无票据的单据
        Set<DynamicObject> noDraftRecBillSet = new HashSet<>(16);

        // The entity name of the first bill selects the payer or payee fields for every bill, so
        // dbDatas must be non-empty and all bills are assumed to be of one entity.
        String payOrRec = dbDatas[0].getDataEntityType().getName();
        for (DynamicObject casRecBill : dbDatas) {
            DynamicObject currency = casRecBill.getDynamicObject("currency");
            DynamicObject settletype = casRecBill.getDynamicObject("settletype");
            String payername = "";
            String payertype = "";
            String paramKey = "";
            //单据状态
            String billstatus = casRecBill.getString("billstatus");
            // Each rule below returns true on the first failing bill; ids already added to
            // recSelectDraftProcessDySet before that point stay in the set.
            if (!"C".equals(billstatus)) {
                //不支持除已审核以外的其他单据状态操作
                return true;
            }

            // 结算方式为空时不支持
            if (!EmptyUtil.isNoEmpty(settletype)) {
                return true;
            }
            // 应付--实付单位
            if ("cas_paybill".equals(payOrRec)) {
                // For a payment bill the payee fields and parameter key "cs122" are used; for any
                // entity other than the two checked, payername, payertype and paramKey stay empty
                // strings.
                payername = casRecBill.getString("payeename");
                payertype = casRecBill.getString("payeetype");
                paramKey = "cs122";
            } else if ("cas_recbill".equals(payOrRec)) {
                // 应收--实收单位
                payername = casRecBill.getString("payername");
                payertype = casRecBill.getString("payertype");
                paramKey = "cs123";
            }

            //结算方式
            String settleTypeBizType = settletype.getString("settlementtype");
            //结算方式id
            long settleTypeId = settletype.getLong("id");

            //结算方式类型不是业务结算、银行结算或支票时不支持
            if (!SettleMentTypeEnum.BUSINESS.getValue().equals(settleTypeBizType) && !SettleMentTypeEnum.BANK.getValue().equals(settleTypeBizType)
                    && !SettleMentTypeEnum.CHECK.getValue().equals(settleTypeBizType)) {
                // The settlement type must be one of business, bank or check; anything else makes
                // the selection ineligible.
                return true;
            }
            // 判断是否开启了使用票据业务，且参数按结算方式勾选票据
            DynamicObject orgData = casRecBill.getDynamicObject("org");
            //当前选中数据的归属组织id
            long pkValue = orgData.getLong("id");
            //开启了“使用票据业务”
            boolean isOpenUseDraftParams = PaymentBillPluginHelper.needSelectedDraft(casRecBill);
            //按结算方式勾选票据
            boolean selectDraftFlag = SystemParameterHelper.getParameterBoolean(pkValue, paramKey);
            // Both the draft-usage setting of the bill and the org-level parameter named by
            // paramKey must be on; if either is off the method returns true.
            if (!isOpenUseDraftParams || !selectDraftFlag) {
                return true;
            }

            //获取票据
            DynamicObjectCollection draftColl = casRecBill.getDynamicObjectCollection("draftbill");
            //如果含有票据
            if (EmptyUtil.isNoEmpty(draftColl) && draftColl.size() > 0) {
                //付款单需判断所有票据均为付款票据
                if ("cas_paybill".equals(payOrRec)) {
                    //判断是否所有的票据都是付款票据
                    boolean isAllPayDrafBill = DraftHelper.isAllPayDrafBill(draftColl);
                    if (!isAllPayDrafBill) {
                        return true;
                    }
                }
                // Bills with drafts are only counted; they are never added to the output set.
                hasDraftRecBillSet.add(casRecBill);
            } else {
                //未含有有票据
                noDraftRecBillSet.add(casRecBill);
            }
            //如果已经存在含有票据和不含有票据的在一起
            if (hasDraftRecBillSet.size() > 0 && noDraftRecBillSet.size() > 0) {
                //不支持票据和未含有票据数据存在，不显示
                return true;
            }
            // After the mixed check, exactly one of the two sets is non-empty, so the condition
            // below reduces to every bill so far having no drafts.
            boolean recHasDraft = hasDraftRecBillSet.size() > 0 && noDraftRecBillSet.size() == 0;
            boolean recNoDraft = hasDraftRecBillSet.size() == 0 && noDraftRecBillSet.size() > 0;
            //只有都不含有票据时才继续走下面的一致性验证
            if (!recHasDraft && recNoDraft) {

                //以number识别币种，保证这些币种相同
                String number = currency.getString("number");
                // The first draft-free bill fixes the currency number, and each later bill must
                // match it; the org, settle type, payer type and payer name checks below follow
                // the same first-bill-sets-it pattern.
                if (EmptyUtil.isEmpty(currNumSet) || currNumSet.size() == 0) {
                    //添加当前数据的币种
                    currNumSet.add(number);
                } else {
                    if (!currNumSet.contains(number)) {
                        return true;
                    }
                }


                // For example, bills A and B from org 10 pass, while a bill C from org 20 returns
                // true after A and B have already been added.
                if (EmptyUtil.isEmpty(orgIdSet) || orgIdSet.size() == 0) {
                    //添加当前数据的归属组织
                    orgIdSet.add(pkValue);
                } else {
                    if (!orgIdSet.contains(pkValue)) {
                        return true;
                    }
                }


                // Settlement methods are compared by id, so two methods with the same settlement
                // type but different ids still fail.
                if (EmptyUtil.isEmpty(settleTypeSet) || settleTypeSet.size() == 0) {
                    //添加当前数据的结算方式
                    settleTypeSet.add(settleTypeId);
                } else {
                    //结算方式需一致
                    if (!settleTypeSet.contains(settleTypeId)) {
                        return true;
                    }
                }

                // 判断实收实付类型是否有存在
                if (EmptyUtil.isEmpty(payerTypeSet) || payerTypeSet.size() == 0) {
                    // Payer type and payer name are compared as plain strings, so two empty
                    // strings count as a match.
                    payerTypeSet.add(payertype);
                } else {
                    // 如果存在不一样则直接返回不启用按钮
                    if (!payerTypeSet.contains(payertype)) {
                        return true;
                    }
                }

                // 判断实收实付单位是否存在
                if (EmptyUtil.isEmpty(payerNameSet) || payerNameSet.size() == 0) {
                    payerNameSet.add(payername);
                } else {
                    // 如果存在不一样则直接返回不启用按钮
                    if (!payerNameSet.contains(payername)) {
                        return true;
                    }
                }

                //添加 选票处理的集合
                recSelectDraftProcessDySet.add(casRecBill.getLong("id"));
            }
        }

        // false means every bill passed, and the set then holds the id of every draft-free bill;
        // if all bills had drafts it holds none of them.
        return false;
    }

    /**
     *   根据单据的实收实付类型和实收实付单位，得到其归属组织
     * @param bills 单据
     * @param billType 单据标识
     * @param supplierMap 供应商-归属组织映射
     * @param customerMap 客户-归属组织映射
     * @return 归属组织
     */
    public static Set<Long> getCompanyByRecPayType(DynamicObject[] bills, String billType,
                                                   Map<Long, Long> supplierMap, Map<Long, Long> customerMap){
        // The set's initial capacity is the bill count; duplicates collapse, so several bills of
        // one company add it once.
        Set<Long> ids=new HashSet<>(bills.length);
        // Only "cas_recbill" reads payer and payertype; any other billType uses payee and
        // payeetype, and a null billType throws a NullPointerException.
        String recPayField=billType.equals("cas_recbill")?"payer":"payee";
        String typeField=billType.equals("cas_recbill")?"payertype":"payeetype";
        for (DynamicObject recBill : bills) {
            Long payer=recBill.getLong(recPayField);
            String payerType=recBill.getString(typeField);
            Long company=null;
            // Suppliers and customers are mapped to companies through the given maps, while a
            // company-type payer is its own company; for example, a supplier payee 100 with
            // supplierMap {100→7} adds 7, and other types are skipped.
            if (AsstActTypeEnum.SUPPLIER.getValue().equals(payerType))
                company=supplierMap.get(payer);
            else if (AsstActTypeEnum.CUSTOMER.getValue().equals(payerType))
                company=customerMap.get(payer);
            else if (AsstActTypeEnum.COMPANY.getValue().equals(payerType)) {
                company=payer;
            }else continue;
            // A payer absent from its map yields a null company, and only values
            // EmptyUtil.isNoEmpty accepts are added to the result.
            if (EmptyUtil.isNoEmpty(company))
                ids.add(company);
            }
        return ids;
        }
}
