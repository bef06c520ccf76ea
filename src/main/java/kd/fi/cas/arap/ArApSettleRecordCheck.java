/*
 * Finds the AP or AR settlement records that reference given bills, either as the main bill
 * (mainbillid) or as a source bill on a record entry (entry.billid), and returns the record ids or
 * the referenced bill ids. The getViewSettle overloads reduce a single id or a loaded bill to a
 * list of ids. They then query both roles under two write-off status filters and merge the results
 * into one set. Every query goes through getSettleRecords or existsSettleRecords, which pass the
 * filter to ArApHelper.addOrgFilter before asking the platform service helpers to load or test the
 * records. The getBillIdsBy* methods return lists, so an id that appears in several records
 * appears several times.
 */
package kd.fi.cas.arap;

import java.util.Arrays;
import java.util.Collections;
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
import kd.fi.cas.util.EmptyUtil;

public class ArApSettleRecordCheck {


    /**
     * 返回对应单据已经参与核销的记录
     * @param billIds
     * @param billType
     * @param appointField 主表部分字段
     * @param appointField2 分录部分字段
     * @return Set<Long>
     */
    public static Set<Long> getViewSettle(List<Long> billIds, String billType, String appointField, String appointField2){
        // A null or empty list returns an empty set without any query, so callers never get null
        // back.
        Set<Long> settleRecordIds = new HashSet<>(0);
        if(billIds == null || billIds.size() == 0){
            return settleRecordIds;
        }
        // notWrittenOffFilter needs both the header flag and the entry flag to be "0", and
        // writtenOffFilter needs both to be "1". A record whose header flag is "0" while the entry
        // flag is "1" (or the other way round) matches neither filter, so it is never returned here.
        QFilter notWrittenOffFilter = new QFilter("iswrittenoff", "=","0");
        notWrittenOffFilter.and("entry.e_hadwrittenoff", "=", "0");
        QFilter writtenOffFilter = new QFilter("iswrittenoff", "=", "1");
        writtenOffFilter.and("entry.e_hadwrittenoff", "=", "1");
        // The bill type picks the settle record entity: cas_paybill reads ap_settlerecord and
        // cas_recbill reads ar_settlerecord. Any other type skips both branches and returns the
        // empty set.
        if ("cas_paybill".equals(billType)) {
            //作为主单据部分
            Set<Long> notWrittenOffMainSettleIds = getSettleIdsByMain("ap_settlerecord",billType,billIds.toArray(),notWrittenOffFilter,appointField);
            //满足未核销和部分核销,他们只能作为源单，不能作为核销单据
            Set<Long> notWrittenOffAsstSettleIds = getSettleIdsByAsst("ap_settlerecord",billType,billIds.toArray(),notWrittenOffFilter,appointField2);

            // The HashSet merges the four query results, so a record found both as main and as
            // source bill is counted once.
            settleRecordIds.addAll(notWrittenOffMainSettleIds);
            settleRecordIds.addAll(notWrittenOffAsstSettleIds);

            //作为主单据部分,已核销单据
            Set<Long> writtenOffMainSettleIds = getSettleIdsByMain("ap_settlerecord",billType,billIds.toArray(),writtenOffFilter,appointField);
            //已核销和部分核销,他们只能作为源单，不能作为核销单据
            Set<Long> writtenOffAsstSettleIds = getSettleIdsByAsst("ap_settlerecord",billType,billIds.toArray(),writtenOffFilter,appointField2);

            settleRecordIds.addAll(writtenOffMainSettleIds);
            settleRecordIds.addAll(writtenOffAsstSettleIds);

        }else if("cas_recbill".equals(billType)){
          //作为主单据部分
            Set<Long> notWrittenOffMainSettleIds = getSettleIdsByMain("ar_settlerecord",billType,billIds.toArray(),notWrittenOffFilter,appointField);
            //满足未核销和部分核销,他们只能作为源单，不能作为核销单据
            Set<Long> notWrittenOffAsstSettleIds = getSettleIdsByAsst("ar_settlerecord",billType,billIds.toArray(),notWrittenOffFilter,appointField2);

            settleRecordIds.addAll(notWrittenOffMainSettleIds);
            settleRecordIds.addAll(notWrittenOffAsstSettleIds);

            //作为主单据部分,已核销单据
            Set<Long> writtenOffMainSettleIds = getSettleIdsByMain("ar_settlerecord",billType,billIds.toArray(),writtenOffFilter,appointField);
            //已核销和部分核销,他们只能作为源单，不能作为核销单据
            Set<Long> writtenOffAsstSettleIds = getSettleIdsByAsst("ar_settlerecord",billType,billIds.toArray(),writtenOffFilter,appointField2);

            settleRecordIds.addAll(writtenOffMainSettleIds);
            settleRecordIds.addAll(writtenOffAsstSettleIds);

        }
        return settleRecordIds;
    }

    /**
     * 返回对应单据已经参与核销的记录
     * @param billId
     * @param billType
     * @return Set<Long>
     */
    public static Set<Long> getViewSettle(Object billId, String billType){
        Set<Long> settleRecordIds = new HashSet<>(0);
        if(billId == null){
            return settleRecordIds;
        }
        // Only a non-zero Long id is queried. An Integer, a String or 0 falls through and returns
        // the empty set.
        if((billId instanceof Long)&&((Long)billId) != 0){
            settleRecordIds = getViewSettle(Collections.singletonList((Long) billId),billType);
        }
       return settleRecordIds;
    }

    /**
     * 返回对应单据已经参与核销的记录
     * @param bill
     * @return Set<Long>
     */
    public static Set<Long> getViewSettle(DynamicObject bill){
        Set<Long> settleRecordIds = new HashSet<>(0);
        if(bill == null){
            return settleRecordIds;
        }
        // getPkValue must be a Long, or the cast throws ClassCastException. A key of 0 returns
        // empty before any query is made.
        if(((Long)bill.getPkValue()) == 0){
            return settleRecordIds;
        }
       // The entity type name is used as the bill type, so only cas_paybill and cas_recbill bills
       // can yield records.
       return getViewSettle(bill.getPkValue(),bill.getDataEntityType().getName());
    }

    /**
     * 返回对应单据已经参与核销的记录
     * @param billIds
     * @param billType
     * @return Set<Long>
     */
    public static Set<Long> getViewSettle(List<Long> billIds, String billType){
       // Passing "id" for both fields makes both roles return settle record header ids.
       return getViewSettle(billIds,billType,"id","id");
    }

    /**
     * 判断是否作为核销单据存在
     * @param settleRecordEntity
     * @param entityKey
     * @param ids
     * @param otherFilter
     * @return
     */
    public static boolean isExistsSettlesByMain(String settleRecordEntity, String entityKey, Object[] ids, QFilter otherFilter) {

        // The existence check runs the same kind of query as getSettleIdsByMain but only tests
        // whether a row exists, without loading records.
        QFilter filter = new QFilter("mainbillid", "in", ids);
        filter.and(otherFilter);

        return existsSettleRecords(settleRecordEntity, entityKey, ids, filter);
    }

    /**
     * 判断是否作为源单据存在
     * @param settleRecordEntity
     * @param entityKey
     * @param ids
     * @param otherFilter
     * @return
     */
    public static boolean isExistsSettlesByAsst(String settleRecordEntity, String entityKey, Object[] ids, QFilter otherFilter) {

        // Matches records where any entry row's billid is one of ids, meaning the bill appears as
        // a source bill.
        QFilter filter = new QFilter("entry.billid", "in", ids);
        filter.and(otherFilter);

        return existsSettleRecords(settleRecordEntity, entityKey, ids, filter);
    }

    /**
     * 查询作为核销单据ID
     * 
     * @param settleRecordEntity
     * @param entityKey
     * @param ids
     * @return
     */
    public static Set<Long> getSettleIdsByMain(String settleRecordEntity, String entityKey, Object[] ids) {
        // Uses no extra filter and returns the settle record header ids.
        return getSettleIdsByMain(settleRecordEntity, entityKey, ids, null);
    }

    /**
     * 查询作为源单据时的核销记录ID
     * 
     * @param settleRecordEntity
     * @param entityKey
     * @param ids
     * @return
     */
    public static Set<Long> getSettleIdsByAsst(String settleRecordEntity, String entityKey, Object[] ids) {
        return getSettleIdsByAsst(settleRecordEntity, entityKey, ids, null, "id");
    }

    /**
     * 查询作为核销单据ID
     * 
     * @param settleRecordEntity
     * @param entityKey
     * @param ids
     * @return
     */
    public static Set<Long> getSettleIdsByMain(String settleRecordEntity, String entityKey, Object[] ids, QFilter otherFilter) {
        return getSettleIdsByMain(settleRecordEntity, entityKey, ids, otherFilter,"id");
    }

    /**
     * 查询作为核销单据ID
     * 
     * @param settleRecordEntity
     * @param entityKey
     * @param ids
     * @return
     */
    public static Set<Long> getSettleIdsByMain(String settleRecordEntity, String entityKey, Object[] ids, QFilter otherFilter,String appointField) {
        //核销记录影响核销的地方
        QFilter filter = new QFilter("mainbillid", "in", ids);
        //如果有其他过滤条件,则进行拼和
        if(otherFilter!=null){
            filter.and(otherFilter);
        }
        // appointField is the load selector, so only that field is read from each record.
        DynamicObject[] settleBills = getSettleRecords(settleRecordEntity, appointField, entityKey, ids, filter);
        if(EmptyUtil.isEmpty(settleBills)){
            return new HashSet<>(16);
        }
        // For an "entry."-prefixed field, such as "entry.billid", the prefix is stripped to
        // "billid". The value is then read from every entry row of each loaded record, including
        // rows that did not match the ids filter.
        if(appointField.startsWith("entry.")){
            //分录字段
            String entryField = appointField.replace("entry.","");
            Set<Long> longSet = new HashSet<>(16);
            for (DynamicObject settleBill: settleBills ) {
                DynamicObjectCollection collection = settleBill.getDynamicObjectCollection("entry");
                for (DynamicObject dynamicObject : collection) {
                    longSet.add(dynamicObject.getLong(entryField));
                }
            }
            return longSet;
        }else{
            // A header field is read once per record, and toSet drops duplicates.
            return Arrays.stream(settleBills).map(bill -> bill.getLong(appointField)).collect(Collectors.toSet());
        }
    }

    /**
     * 查询作为源单据时的核销记录ID
     * 
     * @param settleRecordEntity
     * @param entityKey
     * @param ids
     * @return
     */
    public static Set<Long> getSettleIdsByAsst(String settleRecordEntity, String entityKey, Object[] ids, QFilter otherFilter,String appointField) {

        // Matches the ids against entry rows instead of mainbillid. Apart from that, the flow and
        // result shape are the same as getSettleIdsByMain.
        QFilter filter = new QFilter("entry.billid", "in", ids);
        //如果有其他过滤条件,则进行拼和
        if(otherFilter!=null){
            filter.and(otherFilter);
        }

        DynamicObject[] settleBills = getSettleRecords(settleRecordEntity, appointField, entityKey, ids, filter);
        if(EmptyUtil.isEmpty(settleBills)){
            return new HashSet<>(16);
        }
        if(appointField.startsWith("entry.")){
            //分录字段
            String entryField = appointField.replace("entry.","");
            Set<Long> longSet = new HashSet<>(16);
            for (DynamicObject settleBill: settleBills ) {
                DynamicObjectCollection collection = settleBill.getDynamicObjectCollection("entry");
                for (DynamicObject dynamicObject : collection) {
                    longSet.add(dynamicObject.getLong(entryField));
                }
            }
            return longSet;
        }else{
            return Arrays.stream(settleBills).map(bill -> bill.getLong(appointField)).collect(Collectors.toSet());
        }
    }

    /**
     * 查询核销数据
     * 
     * @param settleRecordEntity
     * @param selector
     * @param entityKey
     * @param ids
     * @param filter
     * @return
     */
    public static DynamicObject[] getSettleRecords(String settleRecordEntity, String selector, String entityKey,
            Object[] ids, QFilter filter) {
        // The org filter step runs before filter.toArray, so anything it adds to filter becomes
        // part of the loaded query.
        ArApHelper.addOrgFilter(entityKey, ids, filter);
        return BusinessDataServiceHelper.load(settleRecordEntity, selector, filter.toArray());
    }

    /**
     * 判断核销数据是否存在
     * 
     * @param settleRecordEntity
     * @param entityKey
     * @param ids
     * @param filter
     * @return
     */
    public static boolean existsSettleRecords(String settleRecordEntity, String entityKey, Object[] ids,
            QFilter filter) {
        ArApHelper.addOrgFilter(entityKey, ids, filter);
        // Existence is tested through QueryServiceHelper, so no record objects are built.
        return QueryServiceHelper.exists(settleRecordEntity, filter.toArray());
    }

    /**
     * 获取主单据id
     * @param settleRecordEntity
     * @param entityKey
     * @param ids
     * @param otherFilter
     * @return List<Long>
     */
    public static List<Long> getBillIdsByMain(String settleRecordEntity, String entityKey, Object[] ids, QFilter otherFilter){
        //核销记录影响核销的地方
        QFilter filter = new QFilter("mainbillid", "in", ids);
        //拼接其他过滤条件
        filter.and(otherFilter);
        // One list element is produced per matching record, so a bill that is main on several
        // records repeats.
        DynamicObject[] settleBills = getSettleRecords(settleRecordEntity, "mainbillid", entityKey, ids, filter);
        return Arrays.stream(settleBills).map(bill -> bill.getLong("mainbillid")).collect(Collectors.toList());
    }

    /**
     * 获取源单据Id
     * @param settleRecordEntity
     * @param entityKey
     * @param ids
     * @param otherFilter
     * @return List<Long>
     */
    public static List<Long> getBillIdsByAsst(String settleRecordEntity, String entityKey, Object[] ids, QFilter otherFilter) {
        //核销记录影响核销的地方
        QFilter filter = new QFilter("entry.billid", "in", ids);
        //拼接其他过滤条件
        filter.and(otherFilter);
        // Each entry row contributes its billid, including rows for other bills in the same
        // record. The null and length guard returns an empty list when nothing loads.
        DynamicObject[] settleBills = getSettleRecords(settleRecordEntity, "entry.billid", entityKey, ids, filter);
        List<Long> asstBillIds = new LinkedList<>();
        if(settleBills != null && settleBills.length > 0){
            for( DynamicObject record : settleBills){
                DynamicObjectCollection entry = record.getDynamicObjectCollection("entry");
                for(DynamicObject row : entry){
                    asstBillIds.add(row.getLong("billid"));
                }
            }
        }
        return asstBillIds;
    }
}
