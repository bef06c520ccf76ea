/*
 * Copies extension field values from a source record onto a target bill and its entry rows,
 * following a target-to-source field map. fillExtField first regroups the map by target location:
 * plain keys go under the "head" group and "entry.field" keys under their entry key.
 * setExtFieldValue then copies each non-empty source value into every matching target object,
 * honouring the overwrite flag. filterExtFieldMap and getRemoveCondition prune the map beforehand,
 * and getQueryField merges extension source fields into a comma-separated query field list.
 */
package kd.fi.cas.helper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.fi.cas.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述：字段映射类
 * **/
public class FieldMapFillHelper {

    /**
     * Holds a comma; query field lists are both split and joined on it.
     */
    public static final String SEMICOLON = ",";

    public static final String DOT = ".";

    public static final String HEAD_KEY = "head";

    /**
     * Target field names that the payment-bill removal condition always strips from an extension
     * field map.
     */
    public static final java.util.Set<String> PAYBILL_IRREPLACEABLE_FIELDS = Stream.of("recaccbankname", "payeename", "payee", "payeebanknum",
            "payeeacctbank", "payeeaccformid", "itempayee").collect(Collectors.toSet());

    public static final java.util.Set<String> BANK_JOURNAL_IRREPLACEABLE_FIELDS = Stream.of("accountbank","org", "openorg", "oppunit","oppacctnumber").collect(Collectors.toSet());

    public static final java.util.Set<String> BANK_STATEMENT_IRREPLACEABLE_FIELDS = Stream.of("accountbank","org","oppunit","oppaccountnumber").collect(Collectors.toSet());


    /**
     * 描述：组装需要查询的字段，标准字段+扩展字段
     * @param standardQueryField
     * @param extFieldSet
     * @return
     */
    public static String getQueryField(String standardQueryField, Set<String> extFieldSet) {
        String queryField;
        // A null or empty extension set returns the standard list unchanged, even when that list
        // is null.
        if (extFieldSet == null || extFieldSet.isEmpty()) {
            queryField = standardQueryField;
        } else {
            // Deduplication runs only when the standard list is longer than one character;
            // otherwise every extension field is appended.
            if (standardQueryField != null && standardQueryField.length() > 1) {
                // Fields already in the standard list are removed from the caller's extFieldSet
                // itself. For example, "id, billno" with {"billno","ext_a"} gives "id,
                // billno,ext_a".
                Set<String> standardFieldSet = Arrays.stream(StringUtils.split(standardQueryField, SEMICOLON)).map(StringUtils::trim).collect(Collectors.toSet());
                extFieldSet.removeIf(extField -> standardFieldSet.contains(StringUtils.trim(extField)));
            }
            queryField = extFieldSet.isEmpty() ? standardQueryField : standardQueryField + SEMICOLON + String.join(SEMICOLON, extFieldSet);
        }
        return queryField;
    }


    /**
     * 描述：扩展字段值填充
     * @param target                    目标单据dynamicObject或其分录扩展字段填充
     * @param source                    数据来源（头字段）；dynamicObject和row
     * @param extFieldMap     目标单据与对方单据的扩展字段映射
     * @param overWriteVal      如果目标字段存在值则是否覆盖
     * @param <T>     源数据类型，支持dynamicobject和row
     */
    public static <T> void fillExtField(DynamicObject target, T source, Map<String, String> extFieldMap, boolean overWriteVal) {
        // Returns without effect when any input is null or the map is empty.
        if (target == null || source == null || extFieldMap == null || extFieldMap.isEmpty()){
            return;
        }

        //根据单据头和分录重新构建映射map
        Map<String, Map<String, String>> extFieldMapping = getExtFieldMapping(extFieldMap);

        if (!extFieldMapping.isEmpty()) {
            for (Map.Entry<String, Map<String, String>> extMapEntry : extFieldMapping.entrySet()) {
                Map<String, String> extEntityFieldMap = extMapEntry.getValue();
                if (extEntityFieldMap == null || extEntityFieldMap.isEmpty()) {
                    continue;
                }
                //目标字段为单据头：扩展字段赋值
                String extEntryKey = extMapEntry.getKey();
                if (HEAD_KEY.equals(extEntryKey)) {
                    setExtFieldValue(target, source, extEntityFieldMap, overWriteVal);
                    continue;
                }
                // An entry key that the target does not have is skipped, so mappings for entries
                // of another bill type are ignored.
                if (!target.containsProperty(extEntryKey)) {
                    continue;
                }
                //目标字段为单据分录：扩展字段赋值
                DynamicObjectCollection extEntry = target.getDynamicObjectCollection(extEntryKey);

                //分录遍历赋值
                for (DynamicObject row : extEntry) {
                    setExtFieldValue(row, source, extEntityFieldMap, overWriteVal);
                }
            }
        }
    }

    /**
     * 描述：按单据头和分录分组构建扩展字段映射
     * @param extFieldMap
     * @return
     */
    private static Map<String, Map<String, String>> getExtFieldMapping(Map<String, String> extFieldMap) {
        // For example, {"ext_a":"s1","entry.ext_b":"s2"} becomes
        // {"head":{"ext_a":"s1"},"entry":{"ext_b":"s2"}}. A mapping with an empty source field is
        // dropped, though its group is still created.
        Map<String, Map<String, String>> extFieldMapping = new HashMap<>(16);
        for (Map.Entry<String, String> mapEntry : extFieldMap.entrySet()) {
            String targetField = mapEntry.getKey();
            if (Objects.equals(true,  EmptyUtil.isEmpty(targetField))) {
                continue;
            }
            //扩展字段：分录
            if (targetField.contains(DOT)) {
                // StringUtils.split drops empty parts, so only the first two segments are used and
                // anything after a second dot is ignored.
                String[] entryField = StringUtils.split(targetField, DOT);
                Map<String, String> fieldMap = extFieldMapping.computeIfAbsent(entryField[0], k-> new HashMap<>(16));
                if (EmptyUtil.isNoEmpty(entryField[1]) && EmptyUtil.isNoEmpty(mapEntry.getValue())) {
                    fieldMap.put(entryField[1], mapEntry.getValue());
                }
                continue;
            }
            //扩展字段： 单据头
            Map<String, String> fieldMap = extFieldMapping.computeIfAbsent(HEAD_KEY, k-> new HashMap<>(16));
            if (EmptyUtil.isNoEmpty(mapEntry.getValue())) {
                fieldMap.put(targetField, mapEntry.getValue());
            }
        }
        return extFieldMapping;
    }


    /**
     * 描述：给字段赋值
     * @param target
     * @param source
     * @param extFieldMap
     * @param overWriteVal
     * @param <T>
     */
    private static  <T> void setExtFieldValue(DynamicObject target, T source, Map<String, String> extFieldMap, boolean overWriteVal) {
        for (Map.Entry<String, String> mapEntry : extFieldMap.entrySet()) {
            String targetField = mapEntry.getKey();
            String sourceField = mapEntry.getValue();
            //目标没有该字段，继续
            if (!target.containsProperty(targetField)) {
                continue;
            }
            //目标字段不为空，且不需要覆盖，则跳过
            if(Objects.equals(false, EmptyUtil.isEmpty(target.get(targetField))) && !overWriteVal) {
                continue;
            }

            //源从字段获取数据
            Object extPropVal = null;
            // A DynamicObject source must contain the field, while a Row source is read directly;
            // any other source type leaves the value null, so nothing is written.
            if (source instanceof DynamicObject && ((DynamicObject)source).containsProperty(sourceField)) {
                extPropVal = ((DynamicObject) source).get(sourceField);
            } else if (source instanceof Row) {
                extPropVal = ((Row) source).get(sourceField);
            }
            //有源字段数据，则赋值
            if (Objects.equals(true,  EmptyUtil.isNoEmpty(extPropVal))){
                DynamicObjectHelper.setValue(target, targetField, extPropVal);
            }
        }
    }


    /**
     * 描述：过滤 可能因为币别和汇率不一致而导致金额异常的字段。
     * @param extFieldMap            目标单据与对方单据的扩展字段映射
     * @param removeCondition   判断函数，是否为需要删除的字段，比如特殊字段或者金额币别字段
     */
    public static void filterExtFieldMap(Map<String, String> extFieldMap, Function<String, Boolean> removeCondition) {
        if (extFieldMap == null || extFieldMap.isEmpty() || removeCondition == null){
            return;
        }
        // Entries are removed through the iterator so the map can be changed while it is being
        // walked.
        for (Iterator<Map.Entry<String, String>> iterator =  extFieldMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, String> mapEntry = iterator.next();
            String targetField = mapEntry.getKey();
            if (Objects.equals(true,  EmptyUtil.isEmpty(targetField))) {
                continue;
            }
            //扩展字段：分录
            if (targetField.contains(DOT)) {
                // The condition sees the bare field name, so "entry.ext_b" is tested as "ext_b"
                // and one condition covers both head and entry mappings.
                String[] entryField = StringUtils.split(targetField, DOT);
                if (EmptyUtil.isNoEmpty(entryField[1])) {
                    targetField = entryField[1];
                }
            }
            targetField = StringUtils.trim(targetField);
            //在判断删除基础上删除
            if(removeCondition.apply(targetField)) {
                iterator.remove();
            }
        }
    }

    /**
     * 描述：付款单扩展字段映射的删除条件
     * @return
     */
    public static Function<String, Boolean> getPayBillRemoveCondition() {
        return getRemoveCondition("cas_paybill", FieldMapFillHelper.PAYBILL_IRREPLACEABLE_FIELDS);
    }

    //返回true表示该字段需要从映射中删除：不可替换字段，或非ISV前缀的金额、币别字段
    public static Function<String, Boolean> getRemoveCondition(String entityName, Set<String> irreplaceableFields) {
        // Returns null when the entity or the field set is empty; filterExtFieldMap treats a null
        // condition as "remove nothing".
        if (EmptyUtil.isEmpty(entityName) || irreplaceableFields == null || irreplaceableFields.isEmpty()) {
            return null;
        }
        // The ISV id and the entity metadata are read once here and captured by the returned
        // function.
        String isv = ISVServiceHelper.getISVInfo().getId();
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityName);
        return propName -> {
            propName = StringUtils.trim(propName);
            IDataEntityProperty fieldProperty = dataEntityType.findProperty(propName);
            // A name that findProperty cannot resolve gives false here, so it is removed only if
            // it is listed as irreplaceable. An amount or currency field without the ISV prefix is
            // removed, while one with the prefix stays.
            boolean isAmtOrCryProp = fieldProperty instanceof AmountProp || fieldProperty instanceof CurrencyProp;
            return irreplaceableFields.contains(propName) || (!propName.startsWith(isv) && isAmtOrCryProp);
        };
    }



}
