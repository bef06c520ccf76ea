/*
 * Looks up settlement records in a caller-named entity, either by their main bill id (mainbillid)
 * or by the bill ids on their entry rows (entry.billid). Each public lookup builds an "in" filter
 * on the caller's ids and ANDs any extra filter. It then hands the filter to getSettleRecords or
 * existsSettleRecords, which first pass it, with the entity key and ids, through
 * ArApHelper.addOrgFilter and then either load records or only test that one exists. The
 * id-returning methods then flatten a header field or an entry-row field into a set or a list.
 */
package kd.fi.cas.helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.arap.ArApHelper;
import kd.fi.cas.util.EmptyUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 具体查询结算记录能力：
 * 根据主单查询结算
 *
 */
@Deprecated
public class SettleRecordQueryHelperForCas {
    /**
     * Answers whether any settlement record has its main bill id among ids, after ANDing
     * otherFilter. The ids array is also passed on, so the org step works on the same bills as the
     * filter.
     */
    @Deprecated
    @SdkDeprecated
    public static boolean isExistsSettlesByMain(String settleRecordEntity, String entityKey, Object[] ids, QFilter otherFilter){
        QFilter filter = new QFilter("mainbillid", "in", ids);
        filter.and(otherFilter);
        return existsSettleRecords(settleRecordEntity, entityKey, ids, filter);
    }
    /**
     * 根据辅助单据 查询结算
     * @param settleRecordEntity 结算记录
     * @param entityKey 当前单据
     * @param ids 当前单据ID
     * @param otherFilter
     * @return
     */
    @Deprecated
    public static boolean isExistsSettlesByAsst(String settleRecordEntity, String entityKey, Object[] ids, QFilter otherFilter){
        // Matches a record when any of its entry rows carries one of the ids, unlike the
        // mainbillid condition used by the Main variants.
        QFilter filter = new QFilter("entry.billid", "in", ids);
        filter.and(otherFilter);

        return existsSettleRecords(settleRecordEntity, entityKey, ids, filter);
    }

    /**
     * 查询当前单据(主单据)的结算id
     * @param ids 实体ID
     * @param entityKey 当前实体编码
     * @return
     */
    @Deprecated
    public static Set<Long> getSettleIdsByMain(String settleRecordEntity, String entityKey, Object[] ids){
        // Delegates with no extra filter and the default field "id", so the result is the set of
        // matching settlement record ids.
        return getSettleIdsByMain(settleRecordEntity, entityKey, ids, null);
    }

    @Deprecated
    public static Set<Long> getSettleIdsByAsst(String settleRecordEntity, String entityKey, Object[] ids){
        // Same defaults as the Main overload above: no extra filter, and record ids returned.
        return getSettleIdsByAsst(settleRecordEntity, entityKey, ids, null, "id");
    }
    /**
     * 查询当前单据(主单据)的结算id
     * 注意：当前接口返回的结算集的id，默认为sel.id，若需要其他字段，用其他的接口方法
     * @param settleRecordEntity 结算记录
     * @param entityKey 实体编码
     * @param ids 实体ID
     * @param otherFilter 其他过滤条件
     * @return
     */
    @Deprecated
    public static Set<Long> getSettleIdsByMain(String settleRecordEntity, String entityKey, Object[] ids, QFilter otherFilter){
        // Fixes the returned field to "id"; use the five-argument overload to read any other
        // header or entry field.
        return getSettleIdsByMain(settleRecordEntity, entityKey, ids, otherFilter, "id");
    }
    /**
     * 查询当前单据(主单据)的结算，返回结算记录设置字段值
     * @param settleRecordEntity 结算记录
     * @param entityKey 实体编码
     * @param ids 实体ID
     * @param otherFilter 其他过滤条件
     * @param appointField 设置筛选字段值
     * 限制说明: 1. 当查询结算记录主单，字段可为sel上的普通字段
     *          2. 查询结算记录详单时，需要前缀: entry.***
     * @return
     */
    @Deprecated
    public static Set<Long> getSettleIdsByMain(String settleRecordEntity, String entityKey, Object[] ids, QFilter otherFilter, String appointField){
        QFilter filter = new QFilter("mainbillid", "in", ids);
        // A null otherFilter leaves the filter as just the mainbillid condition.
        if (otherFilter != null) {
            filter.and(otherFilter);
        }

        // appointField also serves as the load selector, so the loaded records carry exactly the
        // field that is read back below.
        DynamicObject[] settleBills = getSettleRecords(settleRecordEntity, appointField, entityKey, ids, filter);
        if (EmptyUtil.isEmpty(settleBills)) {
            // When there are no records, a new empty mutable set is returned, never null.
            return new HashSet<>(16);
        }
        // An "entry." prefix means the value lives on entry rows. For example, "entry.billid"
        // becomes "billid", and every row of every record adds its value, so one record with three
        // rows can add three ids.
        if (appointField.startsWith("entry.")){
            String entryField = appointField.replace("entry.", "");
            Set<Long> longSet = new HashSet<>(16);
            for (DynamicObject settleBill : settleBills){
                DynamicObjectCollection collection = settleBill.getDynamicObjectCollection("entry");
                for (DynamicObject dynamicObject : collection){
                    longSet.add(dynamicObject.getLong(entryField));
                }
            }
            return longSet;
        }
        // For a header field, each record gives one value, and the set collapses duplicates.
        return Arrays.stream(settleBills).map(bill -> bill.getLong(appointField)).collect(Collectors.toSet());
    }
    /**
     * 查询当前单据(辅助单据)的结算id
     * @param settleRecordEntity 结算记录
     * @param entityKey
     * @param ids
     * @param otherFilter
     * @return
     */
    @Deprecated
    public static Set<Long> getSettleIdsByAsst(String settleRecordEntity, String entityKey, Object[] ids, QFilter otherFilter){
        return getSettleIdsByAsst(settleRecordEntity, entityKey, ids, otherFilter, "id");
    }

    /**
     * 查询当前单据(辅助单据)的结算，返回结算记录设置字段值
     * 注意：辅单据的字段，需要添加前缀: entry.***
     * @param settleRecordEntity 结算记录
     * @param entityKey 实体编码
     * @param ids 实体ID
     * @param otherFilter 其他过滤条件
     * @param appointField 设置筛选字段值
     * @return
     */
    @Deprecated
    public static Set<Long> getSettleIdsByAsst(String settleRecordEntity, String entityKey, Object[] ids, QFilter otherFilter, String appointField){

        // Selects records by their entry rows, as isExistsSettlesByAsst does.
        QFilter filter = new QFilter("entry.billid", "in", ids);
        if (otherFilter != null) {
            filter.and(otherFilter);
        }
        DynamicObject[] settleBills = getSettleRecords(settleRecordEntity, appointField, entityKey, ids, filter);
        if (EmptyUtil.isEmpty(settleBills)) {
            return new HashSet<>(16);
        }
        // Same header/entry extraction as getSettleIdsByMain, including the empty-set result when
        // nothing is found.
        if (appointField.startsWith("entry.")){
            String entryField = appointField.replace("entry.", "");
            Set<Long> longSet = new HashSet<>(16);
            for (DynamicObject settleBill : settleBills){
                DynamicObjectCollection collection = settleBill.getDynamicObjectCollection("entry");
                for (DynamicObject dynamicObject : collection){
                    longSet.add(dynamicObject.getLong(entryField));
                }
            }
            return longSet;
        }
        return Arrays.stream(settleBills).map(bill -> bill.getLong(appointField)).collect(Collectors.toSet());

    }

    /**
     * 查询结算记录
     * @param settleRecordEntity  结算记录
     * @param selector
     * @param entityKey
     * @param ids
     * @param filter
     * @return
     */
    @Deprecated
    public static DynamicObject[] getSettleRecords(String settleRecordEntity, String selector, String entityKey, Object[] ids, QFilter filter){
        //过滤是否启用多组织
        ArApHelper.addOrgFilter(entityKey, ids, filter);
        // addOrgFilter works on the same filter object before toArray is called, so whatever it
        // adds is part of the load conditions. Only the fields in selector are requested.
        return BusinessDataServiceHelper.load(settleRecordEntity, selector, filter.toArray());
    }

    /**
     * 是否存在结算
     * @param settleRecordEntity    结算记录
     * @param entityKey
     * @param ids
     * @param filter
     * @return  true：存在
     */
    @Deprecated
    public static boolean existsSettleRecords(String settleRecordEntity, String entityKey, Object[] ids, QFilter filter){
        //过滤是否启用多组织
        ArApHelper.addOrgFilter(entityKey, ids, filter);

        // Existence check only; no records are loaded, which is cheaper than getSettleRecords when
        // only a yes/no answer is needed.
        return QueryServiceHelper.exists(settleRecordEntity, filter.toArray());
    }

    /**
     * 根据主单据  查询结算记录主单据ID
     * @param settleRecordEntity  结算记录
     * @param entityKey 当前单据
     * @param ids       当前单据ID
     * @param otherFilter
     * @return
     */
    @Deprecated
    public static List<Long> getBillIdsByMain(String settleRecordEntity, String entityKey, Object[] ids, QFilter otherFilter){
        QFilter filter = new QFilter("mainbillid", "in", ids);
        filter.and(otherFilter);

        // Only mainbillid is selected. The list keeps one entry per record, so two settlement
        // records for the same bill yield that id twice.
        DynamicObject[] settleBills = getSettleRecords(settleRecordEntity, "mainbillid", entityKey, ids, filter);

        return Arrays.stream(settleBills).map(bill -> bill.getLong("mainbillid")).collect(Collectors.toList());
    }

    /**
     * 根据辅助单据，查询结算详单上的辅单据ID
     * @param settleRecordEntity  结算记录
     * @param entityKey
     * @param ids
     * @param otherFilter
     * @return
     */
    @Deprecated
    public static List<Long> getBillIdsByAsst(String settleRecordEntity, String entityKey, Object[] ids, QFilter otherFilter){
        QFilter filter = new QFilter("entry.billid", "in", ids);
        filter.and(otherFilter);
        DynamicObject[] settleBills = getSettleRecords(settleRecordEntity, "entry.billid", entityKey, ids, filter);

        // Starts as an empty, non-null list, so a null or empty load returns an empty list.
        List<Long> asstBillIds = new LinkedList<>();
        if (settleBills != null && settleBills.length > 0){
            for (DynamicObject record : settleBills){
                DynamicObjectCollection entry = record.getDynamicObjectCollection("entry");
                // Every row of each loaded record is added, one id per row, with duplicates kept.
                for (DynamicObject row : entry){
                    asstBillIds.add(row.getLong("billid"));
                }
            }
        }
        return asstBillIds;
    }
}
