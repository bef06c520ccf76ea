/*
 * Stateless helpers shared by the cash module. They cover empty checks delegated to EmptyUtil,
 * grouped decimal formatting, IN-list text built from ids, loose value comparison, and reading ids
 * and messages from operation results. They also evaluate CRCondition filters, either as a QFilter
 * or against a single row. showOperationResultMulti turns an OperationResult into a modal
 * bos_operationresult form with counts and the first five error messages. getParentEntityNames is
 * the only method with state: it caches each entity's ancestor entity numbers in a local memory
 * cache.
 */
package kd.fi.cas.helper;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.formula.FormulaEngine;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.fi.cas.cache.CacheHelper;
import kd.fi.cas.util.EmptyUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 辅助类
 *
 */
public class CasHelper {

    /**
     * Return <code>true</code> if the supplied Object is <code>null</code> or
     * empty. The object is considered empty if:
     * <ul>
     *	<li>the String is equal to {@code null}</li>
     *	<li>or the finally any other object is equal to {@code null}</li>
     * </ul>
     *
     * @param obj the element to be test ,may be Object or String
     * @return true if it is empty
     */
    public static boolean isEmpty(Object obj){
        // Delegates wholly to EmptyUtil, so what counts as empty is decided there.
        return EmptyUtil.isEmpty(obj);
    }

    /**
     * Return <code>false</code> if the supplied Object is <code>null</code> or
     * empty. The object is considered empty if:
     * <ul>
     *	<li>the string is equal to {@code null} </li>
     *	<li>{@code null}</li>
     * </ul>
     *
     * @param o the element to be test ,may be Object or String
     * @return true if it is not empty
     */
    @SdkDeprecated
    public static boolean isNotEmpty(Object o){
        return !CasHelper.isEmpty(o);
    }

    /**
     *
     * @param scale the bigdecimal count digit
     * @return formatted string of the value
     */
    public static String formatDecimal(BigDecimal val, int scale){
        // DecimalFormat is not thread-safe, so a fresh instance per call keeps concurrent callers
        // apart. Rounding is DecimalFormat's default half-even, e.g. 1234567.125 with scale 2
        // gives "1,234,567.12".
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.applyPattern(toPattern(scale));
        return decimalFormat.format(val);
    }

    /**
     *
     * @return   <b>###,###,###,###,##0.####</b>格式化pattern
     */
    public static String toPattern(int scale) {
        // Scale 2 gives "###,###,###,###,##0.00". A scale of 0 or less gives the integer pattern
        // with no decimal point. The trailing 0 digits force exactly scale fraction digits.
        final String pattern = scale > 0 ? "###,###,###,###,##0." : "###,###,###,###,##0";
        final StringBuilder s = new StringBuilder(25);
        s.append(pattern);
        for (int i = 0; i < scale; i++)
            s.append('0');
        return s.toString();
    }

    /**
     * 将id list 变为 in 子句
     * @param idList
     */
    public static String idListToInClause(List<Long> idList) {
        // Joins ids with ", " for use inside an IN (...) clause, e.g. [1, 2, 3] gives "1, 2, 3".
        // An empty list throws because there would be nothing to put in the parentheses. A null
        // element is written as "null".
        final StringBuilder sb = new StringBuilder();
        if (idList.size() == 0) {
            throw new IllegalArgumentException(
                    "intList.size cannot be 0!");
        } else if (idList.size() == 1) {
            sb.append(idList.get(0));
        } else {
            Iterator<Long> it = idList.iterator();
            final int n = idList.size();
            // Writes n-1 ids, each followed by a separator, and then appends the last id alone, so
            // no trailing separator appears.
            for (int i = 0; i < n - 1; i++) {
                sb.append(it.next()).append(", ");
            }
            sb.append(it.next());
        }
        return sb.toString();
    }

    /**
     * 将 list 变为 可用于 in 字句格式 字符串
     * @param idList
     * @return
     */
    public static String idsToInClause(List<String> idList) {
        // Quotes each value and separates the values with a comma and a newline, e.g. [a, b] gives
        // 'a', then a newline, then 'b'. An empty list throws, as in idListToInClause.
        final StringBuilder sb = new StringBuilder();
        if (idList.size() == 0) {
            throw new IllegalArgumentException(
                    "intList.size cannot be 0!");
        } else if (idList.size() == 1) {
            sb.append('\'');
            sb.append(idList.get(0));
            sb.append('\'');
        } else {
            Iterator<String> it = idList.iterator();
            final int n = idList.size();
            for (int i = 0; i < n - 1; i++) {
                sb.append('\'');
                sb.append(it.next());
                sb.append('\'');
                sb.append(", \n");
            }
            sb.append('\'');
            sb.append(it.next());
            sb.append('\'');
        }
        return sb.toString();
    }
    /**
     * 获得前端选择数据id列表
     * @param infos
     * @return
     */
    public static List<Long> getIdList(DynamicObject[] infos) {
        // The capacity is preset from the array length. An entity with no primary key contributes
        // 0, and a non-numeric key makes parseLong throw.
        List<Long> idList = new ArrayList<>(infos.length);
        for(DynamicObject info:infos){
            idList.add(info.getPkValue()==null?0l:Long.parseLong(info.getPkValue().toString()));
        }
        return idList;
    }

    /**
     * 比较两个对象是否相等
     * @param obj1
     * @param obj2
     * @return
     */
    public static boolean isEquals(Object obj1,Object obj2){
        // Two nulls are equal. A null equals only a blank String. Otherwise both values must have
        // exactly the same runtime class, so Integer 1 and Long 1 differ.
        if(obj1==null&&obj2==null){
            return true;
        }else if(obj1==null||obj2==null){
            /**
             * 其中一个为null的情况下，判断另外不为null的是否空字符，是的返回true（解决Integer/Double/Date/DynamicObject与String比较的时候报异常的问题）；
             */
            if (obj2 == null && obj1 instanceof String) {
                // This lets an empty text value match a cleared field of another type without a
                // type error.
                return StringUtils.isBlank(obj1);
            }
            if (obj1 == null && obj2 instanceof String) {
                return StringUtils.isBlank(obj2);
            }
            return false;
        }else{
            if(obj1.getClass().equals(obj2.getClass())){

                // BigDecimal compares by value, so 1.0 equals 1.00. DynamicObject compares by
                // primary key. Everything else uses equals.
                if(obj1 instanceof BigDecimal){
                    return ((BigDecimal)obj1).compareTo((BigDecimal)obj2)==0;
                }else if(obj1 instanceof DynamicObject){
                    // 比较基础资料主键值是否相等
                    return ((DynamicObject)obj1).getPkValue().equals(((DynamicObject)obj2).getPkValue());
                }else{
                    return obj1.equals(obj2);
                }

            }else{
                return false;
            }
        }
    }


    public static Long getCurrentUser(){
        // Converts the current request context's user id with Long.valueOf.
        return Long.valueOf(RequestContext.get().getUserId());
    }


    public static int getSelectedRowSize(ListSelectedRowCollection selectedRows) {
        // Counts distinct primary keys, so several selected rows of one bill count once. The key
        // is cast to Long, so a key of another type throws ClassCastException.
        final Set<Long> pkIds = new HashSet<>();
        selectedRows.forEach(row->{pkIds.add((Long)row.getPrimaryKeyValue());});
        return pkIds.size();
    }


    @SdkDeprecated
    public static boolean isEmpty(DynamicObject[] objs){

        // Null and zero-length arrays both count as empty.
        if(objs==null||objs.length==0){
            return true;
        }
        return false;
    }

    @SdkDeprecated
    public static OperateErrorInfo getOperateErrorInfo(Object pk,String meg,String title){
        // The info is always built at Error level.
        OperateErrorInfo operateErrorInfo = new OperateErrorInfo();
        operateErrorInfo.setTitle(title);
        operateErrorInfo.setLevel(ErrorLevel.Error);
        operateErrorInfo.setPkValue(pk);
        operateErrorInfo.setMessage(meg);
        return operateErrorInfo;
    }

    public static void showOperationResultMulti(OperationResult operationResult,String operateName,IFormView view){

        List<IOperateInfo>errorInfos = operationResult.getAllErrorOrValidateInfo();

        FormShowParameter parameters = new FormShowParameter();
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setFormId("bos_operationresult");
        parameters.setShowTitle(false);
        parameters.setCustomParam("operateName", operateName);

        HashMap pkNumbers = new HashMap();
        // Bill numbers are passed to the result form only when at least one bill succeeded.
        if((operationResult.getSuccessPkIds()!=null)&& !operationResult.getSuccessPkIds().isEmpty()){
            if(!operationResult.getBillNos().isEmpty()){
                pkNumbers.putAll(operationResult.getBillNos());
            }
        }

        parameters.setCustomParam("pkNumbers", pkNumbers);

        DataEntitySerializerOption option = new DataEntitySerializerOption();
        option.setIncludeComplexProperty(true);
        // --- start build title and content ---
        int errorCount = errorInfos.size();
        // Success is bill count minus error infos. When there are more infos than bills it is held
        // at 0 and every bill counts as failed. For example, 3 bills with 5 infos gives 0 success
        // and 3 failed, while 10 bills with 2 infos gives 8 and 2.
        int successCount = operationResult.getBillCount() - errorCount;
        if(successCount < 0){
            successCount = 0;
            errorCount = operationResult.getBillCount();
        }

        String title = String.format(ResManager.loadKDString("共%1$s张单据，其中成功%2$s张，失败%3$s张。", "RecWorkbenchPlugin_25","fi-cas-formplugin",new Object[0])
                , operationResult.getBillCount()
                , successCount
                , errorCount);
        parameters.setCustomParam("title",title);

        // --- build content ---
        StringBuilder buf  = new StringBuilder();
        buf.append("<div style='overflow:auto;word-wrap:break-word;word-break:break-all;width:100%'>");
        int len = errorInfos.size();

        // At most the first five messages go into the HTML body; hasMore tells the form that more
        // were left out.
        for (int i = 0; i < 5 && i< len; i++){
            buf.append(errorInfos.get(i).getMessage()).append("<br/>");
        }
        parameters.setCustomParam("hasMore", errorInfos.size() > 5);
        parameters.setCustomParam("errorMsg", buf.append("</div>").toString().trim());

        view.showForm(parameters);//显示
    }

    /**
     * 是否为数字 含正负号小数点
     * @param str
     * @return
     */
    public static boolean isNum(String str){
        // Anything Double.parseDouble accepts counts as a number, including surrounding spaces,
        // exponents like "1e3", "NaN" and "Infinity". A null returns false because the thrown
        // exception is caught.
        try {
            Double.parseDouble(str);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    public static Long getLong(Object obj){

        // Goes through String.valueOf, so null becomes "null" and throws NumberFormatException, as
        // does a decimal such as 1.5.
        return Long.parseLong(String.valueOf(obj));
    }

    @SdkDeprecated
    public static String getLocalValue(DynamicObject obj,String prop){

        // Prefers the localized value of a multilingual property, then the raw string, and returns
        // "" instead of null.
        if(obj==null||isEmpty(prop)){
            return "";
        }
        String localeValue = obj.getLocaleString(prop).getLocaleValue();
        if(isEmpty(localeValue)){
            String value = obj.getString(prop);
            if(isEmpty(value)){
                return "";
            }else{
                return value;
            }
        }else{
            return localeValue;
        }
    }

    public static List<String> getOverrideField(Object keyFields){
        List<String> fieldList = new ArrayList<>(10);
        String fields = keyFields == null ? "" : String.valueOf(keyFields);
        if(isNotEmpty(fields)){
            // Splits on commas and drops empty pieces, e.g. "a,,b" gives [a, b]. When the input is
            // empty, a new mutable empty list is returned.
            String[] field = fields.split(",");
            fieldList = Arrays.asList(field);
            fieldList = fieldList.stream().filter(StringUtils::isNotEmpty).collect(Collectors.toList());
        }
        return fieldList;
    }

    public static String subFlag(String bankCheckFlag) {
        // Truncates to the first 255 characters; null and shorter values are returned as they are.
        if (bankCheckFlag != null && bankCheckFlag.length() > 255) {
            bankCheckFlag = bankCheckFlag.substring(0, 255);
        }
        return bankCheckFlag;
    }

    public static String subFlag(String bankCheckFlag,int length) {
        // Same as the one-argument form, with the limit given by the caller.
        if (bankCheckFlag != null && bankCheckFlag.length() > length) {
            bankCheckFlag = bankCheckFlag.substring(0, length);
        }
        return bankCheckFlag;
    }

    @SdkDeprecated
    public static String getFailResultMsg(OperationResult result){
        // Starts with the result's own message, with null turned into "", then appends each error
        // or validation message on its own CRLF-separated line.
        final StringBuilder message = new StringBuilder(org.apache.commons.lang3.StringUtils.defaultString(result.getMessage(), ""));
        final List<IOperateInfo> operateInfoList = result.getAllErrorOrValidateInfo();
        if (CollectionUtils.isNotEmpty(operateInfoList)) {
            for (IOperateInfo info : operateInfoList) {
                message.append("\r\n").append(info.getMessage());
            }
        }
        return message.toString();
    }

    public static QFilter getFilterFromTag(String entryName,String filterTag){
        // A blank tag means no filter and returns null, so callers must handle null.
        if(StringUtils.isEmpty(filterTag)){
            return null;
        }
        // The tag is parsed as CRCondition JSON. FilterBuilder then turns its filter condition
        // into a QFilter using the named entity's metadata.
        CRCondition condition = JSON.parseObject(filterTag,CRCondition.class);
        FilterCondition filterCondition = condition.getFilterCondition();
        MainEntityType dataType = EntityMetadataCache.getDataEntityType(entryName);
        FilterBuilder fb = new FilterBuilder(dataType, filterCondition, true);
        fb.buildFilter(true);
        return fb.getQFilter();
    }

    public static boolean isMatchCondition(CRCondition condition, DynamicObject row) {
        // The row's type must be a MainEntityType, or this cast throws ClassCastException.
        MainEntityType mainEntityType = (MainEntityType)row.getDataEntityType();
        // 构建条件匹配表达式
        FilterCondition filterCondition = condition.getFilterCondition();
        FilterBuilder filterBuilder = new FilterBuilder(mainEntityType,filterCondition);
        // The condition becomes a formula script; its first element is the expression evaluated
        // against the row.
        String[] scripts = filterBuilder.buildFilterScript();
        String expression = scripts[0];
        RowDataModel rowDataModel = new RowDataModel(mainEntityType.getName(), mainEntityType);
        ExpressionParameter expressionParameter= new ExpressionParameter(expression,rowDataModel);
        // 解析出表达式中的参数，多语字符串取本地化值
        Set<String> vars = expressionParameter.getBOSExpression().getVars();
        Map<String,Object> params = new HashMap<>(16);
        // Only the variables the expression references are read from the row. Multilingual values
        // are replaced by their current-locale text, so string comparisons match what the user
        // sees.
        for (String fieldName : vars) {
            Object value = row.get(fieldName);
            if(value instanceof OrmLocaleValue){
                params.put(fieldName,((OrmLocaleValue)value).getLocaleValue());
            } else{
                params.put(fieldName, value);
            }
        }
        // The formula engine's result is unboxed as the match outcome.
        return (Boolean)FormulaEngine.execExcelFormula(expression,params);
    }

    public static Set<String> getParentEntityNames(DynamicObjectType dataEntityType){
        // Null or non-main types get a new empty set each time and nothing is cached for them.
        if(dataEntityType == null){
            return new HashSet<>(2);
        }

        if(!(dataEntityType instanceof MainEntityType)){
            return new HashSet<>(2);
        }
        MainEntityType mainEntityType = (MainEntityType) dataEntityType;

        LocalMemoryCache localMemoryCache = CacheHelper.getLocalMemoryCache(3600,100000);

        String cacheKey = "bill_parententity_"+mainEntityType.getName();
        // The cached set is shared by every caller, so callers must not modify the returned set.
        Set<String> parentEntityNames = (Set<String>) localMemoryCache.get(cacheKey);
        if(parentEntityNames != null){
            return parentEntityNames;
        }

        String inheritPath = mainEntityType.getInheritPath();
        parentEntityNames = new HashSet<>(8);
        if(EmptyUtil.isNoEmpty(inheritPath)){
            // The inherit path is a comma-separated list of parent entity ids, and ids that
            // resolve to no entity number are skipped.
            for (String parentId : inheritPath.split(",")) {
                String parentEntityName = MetadataDao.getEntityNumberById(parentId);
                if(EmptyUtil.isNoEmpty(parentEntityName)){
                    parentEntityNames.add(parentEntityName);
                }
            }
        }

        // An empty set is cached too, so entities without parents are not looked up again until
        // the entry expires.
        localMemoryCache.put(cacheKey,parentEntityNames);

        return parentEntityNames;
    }
}
