/*
 * Decides whether a payment bill qualifies for automatic payment-schedule generation. The
 * one-argument entry reads the org's psd001 switch from the psd app parameters. The overload then
 * finds the enabled schedule-source rule for that org, falling back to a rule with no org, and
 * parses its CRCondition into a formula over cas_paybill. A query driven by the formula's
 * variables supplies a flat object type, and the passed bill's values are evaluated against the
 * formula. A missing switch, rule or type, or an evaluation error, yields false, and the shared
 * instance keeps no state between calls.
 */
package kd.fi.cas.payment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.formula.FormulaEngine;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.builder.FormulaGetHandle;
import kd.fi.cas.builder.ISingleTaskContext;
import kd.fi.cas.builder.SingleTaskContext;
import kd.fi.cas.helper.SystemParameterHelper;
import kd.fi.cas.util.EmptyUtil;

/**
 * 自动生成付款计划单需要的数据来源
 */
public class PaymentPayScheduleSource {

    private static Log logger = LogFactory.getLog(PaymentPayScheduleSource.class);

    /**
     * Holder idiom: the instance is created when Singleton is first initialised, which is on the
     * first getInstance call, and class initialisation runs that only once.
     */
    static class Singleton {
        private static PaymentPayScheduleSource instance = new PaymentPayScheduleSource();
    }

    public static PaymentPayScheduleSource getInstance() {
        return PaymentPayScheduleSource.Singleton.instance;
    }

    /**
     * 是否增加付款计划来源
     *
     * @param info 组织和参数
     * @return Boolean true：增加 false：不增加
     */
    public Boolean isAddScheduleSource(DynamicObject info) {
        List<Long> orgIds = new ArrayList<>();
        DynamicObject orgDO = info.getDynamicObject("org");
        // The org primary key must be a Long, and the parameter map is then read by its string
        // form, so an org with id 100 is looked up under the key "100".
        Long orgId = (Long) orgDO.getPkValue();
        orgIds.add(orgId);
        String appId = AppMetadataCache.getAppInfo("psd").getId();
        Map<String, Object> orgIdValMap = SystemParameterHelper.getSystemParamsByOrgIds(appId, orgIds, "psd001");
        Object sysParameter = orgIdValMap.get(orgId.toString());
        // A parameter that is absent for the org counts as switched off.
        Boolean isOpenSchedule = false;
        if (sysParameter != null) {
            //控制参数
            isOpenSchedule = (Boolean) sysParameter;
        }
        return isAddScheduleSource(info, isOpenSchedule);
    }

    /**
     * 是否增加付款计划来源重载方法，允许传入isOpenSchedule
     *
     * @param info 组织和参数
     * @param isOpenSchedule 付款计划单开关打开状态
     * @return Boolean true：增加 false：不增加
     */
    public Boolean isAddScheduleSource(DynamicObject info,
                                       Boolean isOpenSchedule) {
        // The switch is unboxed here, so callers pass a non-null value, and false returns before
        // any rule lookup or query.
        if (!isOpenSchedule) {
            return false;
        }
        //获取来源范围规则过滤条件
        String filterStr = getFilter(info);
        // An empty string means there is no enabled rule for the org or for all orgs, so nothing
        // qualifies.
        if (StringUtils.isEmpty(filterStr)) {
            return false;
        }

        //根据组织和筛选条件获取对应的数据
        Set<String> filterProps = getFilterProps(filterStr);
        DynamicObjectCollection scheduleBills = queryScheduleBills(info, filterProps);
        // 传入单据报错取不到单据
        if (scheduleBills == null) {
            return false;
        }

        // The queried collection is used only for its flat type, whose properties are named like
        // the formula variables. Values are copied from info, so the bill as passed is what gets
        // tested, and even an empty query result still supplies the type.
        DynamicObjectType dType = scheduleBills.getDynamicObjectType();
        Map<String, DynamicProperty> fldProperties = new HashMap<>(filterProps.size());
        DynamicObject dynamicObject = new DynamicObject(scheduleBills.getDynamicObjectType());
        for (String prop : filterProps) {
            fldProperties.put(prop, dType.getProperty(prop));
            dynamicObject.set(prop,info.get(prop));
        }
        Boolean isMatch = isMatchRule(filterStr, dynamicObject, fldProperties);
        logger.info(String.format("PaymentPayScheSaveOrSubmitOp::the result of match is %s", isMatch));
        return isMatch;
    }

    /**
     * An enabled rule whose entry lists this org wins, and only when there is none is an enabled
     * rule with a null entry org used. The stored field holds the serialised CRCondition that
     * getFilterProps and isMatchRule parse.
     */
    private String getFilter(DynamicObject info) {
        DynamicObject organization = (DynamicObject)info.get("org");
        Long orgId = organization.getLong("id");
        QFilter statusFilter = new QFilter("enable","=","1");
        QFilter orgFilter = new QFilter("entryentity.org","=",orgId);
        DynamicObject orgObject = BusinessDataServiceHelper.loadSingleFromCache("psd_schedule_source", "id, e_datafilterdesc_real_TAG", new QFilter[]{statusFilter, orgFilter});
        String filterStr = "";
        if (EmptyUtil.isNoEmpty(orgObject)) {
            filterStr = orgObject.getString("e_datafilterdesc_real_TAG");
        } else {
            QFilter allOrgFilter = new QFilter("entryentity.org","is null",null);
            DynamicObject allOrgObject = BusinessDataServiceHelper.loadSingleFromCache("psd_schedule_source", "id, e_datafilterdesc_real_TAG", new QFilter[]{statusFilter, allOrgFilter});
            if (EmptyUtil.isNoEmpty(allOrgObject)) {
                filterStr = allOrgObject.getString("e_datafilterdesc_real_TAG");
            }
        }
        return filterStr;
    }

    /**
     * Rebuilds the full formula against cas_paybill metadata and collects its variable names. An
     * empty formula gives an empty set, which would make the later query select only id.
     */
    private Set<String> getFilterProps(String filterStr) {
        Set<String> filterProps = new HashSet<>();
        CRCondition filterObj = (CRCondition) SerializationUtils.fromJsonString(filterStr, CRCondition.class);
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("cas_paybill");
        String baseFilterStr = filterObj.buildFullFormula(mainEntityType);
        if (EmptyUtil.isNotEmpty(baseFilterStr)) {
            String[] vars = FormulaEngine.extractVariables(baseFilterStr);
            filterProps.addAll(Arrays.asList(vars));
        }
        return filterProps;
    }

    private DynamicObjectCollection queryScheduleBills(DynamicObject info, Set<String> filterProps) {
        DynamicObjectCollection scheduleBills = null;
        // The query filters on the bill's own primary key and adds id to the selected fields. For
        // the variable set {x}, the select string becomes "x,id" or "id,x", because the order
        // comes from the hash set.
        QFilter pkFilter = new QFilter("id", "in", info.getPkValue());
        Set<String> selProps = new HashSet<>(filterProps);
        selProps.add("id");
        String selectString = StringUtils.join(selProps.toArray(new String[selProps.size()]), ",");

        // Try-with-resources closes the DataSet. A failed query is logged and returns null, which
        // the caller treats as no match.
        try (DataSet dsn = QueryServiceHelper.queryDataSet(PaymentPayScheduleSource.class.getName(), "cas_paybill", selectString, new QFilter[]{pkFilter}, null)) {
            scheduleBills = ORM.create().toPlainDynamicObjectCollection(dsn);
        } catch (Exception e) {
            logger.error(e);
            return null;
        }
        logger.info(String.format("PaymentPayScheSaveOrSubmitOp::The object of scheduleBills is %s", scheduleBills));
        return scheduleBills;
    }

    /**
     * Parses the condition and builds the formula again from filterStr. The handle evaluates it
     * with the copied bill and the property map, defaulting to FALSE. A null result throws on
     * unboxing inside the try, so it ends in false after logging, like any other evaluation error.
     */
    private Boolean isMatchRule(String filterStr, DynamicObject schedulebill, Map<String, DynamicProperty> fldProperties) {
        CRCondition filterObj = (CRCondition) SerializationUtils.fromJsonString(filterStr, CRCondition.class);
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("cas_paybill");
        String baseFilterStr = filterObj.buildFullFormula(mainEntityType);
        if (StringUtils.isEmpty(baseFilterStr)) {
            return Boolean.FALSE;
        }

        try {
            ISingleTaskContext taskContext = new SingleTaskContext();
            taskContext.setSrcEntityType(mainEntityType);
            FormulaGetHandle<Boolean> basebillFilterHandle = new FormulaGetHandle<>(taskContext, baseFilterStr, Boolean.FALSE);
            Boolean baseBoolean = basebillFilterHandle.GetVchFldValue(fldProperties, schedulebill, null);
            if (baseBoolean) {
                return Boolean.TRUE;
            }
        } catch (Exception e) {
            logger.error(e);
        }
        return Boolean.FALSE;
    }

}
