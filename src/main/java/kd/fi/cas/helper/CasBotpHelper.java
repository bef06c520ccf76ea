/*
 * Pushes and draws source bills into target bills through the BOTP conversion services, checks
 * that a conversion rule, a link table and a code rule exist, and reads, writes and deletes
 * source-to-target bill links. A link is written in two places: the target entity's own tracker
 * (tc) and link (lk) tables on a business DB route, then the system T_BOTP_BillTracker table on
 * the basedata route in a separate new transaction. Links are read either by walking the BFTracker
 * node trees or by querying T_BOTP_BillTracker directly, with table ids mapped back to entity keys
 * through T_META_EntityInfo. All members are static and share only the logger.
 */
package kd.fi.cas.helper;

import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FilterPolicy;
import kd.bos.entity.botp.runtime.AttachmentInfoPackage;
import kd.bos.entity.botp.runtime.AttachmentItemInfo;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.BeforeDrawOpResult;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.ConvertReport;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.operate.botp.Push;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.cas.arap.ArApHelper;
import kd.fi.cas.consts.CasBFRow;
import kd.fi.cas.consts.DBRouteConst;
import kd.fi.cas.enums.BillStatusEnum;
import kd.fi.cas.pojo.BotpBackValue;
import kd.fi.cas.util.ConditionFactory;
import kd.fi.cas.util.EmptyUtil;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A stateless static utility: every method takes its entity keys and ids as arguments and keeps
 * nothing between calls, so methods can be called in any order.
 */
public class CasBotpHelper {
    /**
     * Shared logger, used when a link delete is skipped for a route mismatch, when the draw list
     * filter is built, and when rule-condition matching fails or throws.
     */
    private static final Log logger = LogFactory.getLog(CasBotpHelper.class);
    /**
     * Finds targets through a source-id field stored on the target entity itself, not through the
     * BOTP tracker. It selects target rows whose srcIdFiled is in sIds and whose srcEntityFiled
     * equals sourceEntity, then groups the target ids by source id. Example: rows (id 11, src 1),
     * (id 12, src 1) and (id 21, src 2) give {1: {11, 12}, 2: {21}}. A source id with no matching
     * row gets no key.
     */
    public static Map<Long, Set<Long>> getTargetBySourceBillIdMap(String sourceEntity, String targetEntity, Set<Long> sIds, String srcEntityFiled, String srcIdFiled){
        Map<Long, Set<Long>> result = new HashMap<>(16);
        // Returns an empty map when sIds, targetEntity or either field name is empty. sourceEntity
        // itself is not checked here, so its value goes straight into the equality filter.
        if (EmptyUtil.isAnyoneEmpty(sIds, targetEntity, srcIdFiled, srcEntityFiled)) {
            return result;
        }
        QFilter qFilter = new QFilter(srcIdFiled, "in", sIds).and(new QFilter(srcEntityFiled, "=", sourceEntity));
        // Try-with-resources closes the DataSet even if reading a row throws. Only two columns are
        // selected: id and the source-id field read below.
        try (DataSet ds = QueryServiceHelper.queryDataSet("getTargetBySourceBillIdMap",
                targetEntity, "id, " + srcIdFiled, new QFilter[] {qFilter}, null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                Long targetId = row.getLong("id");
                Long sourceId = row.getLong(srcIdFiled);
                // computeIfAbsent creates the set the first time a source id is seen, so every
                // target of one source collects in the same set, and a repeated target id is kept
                // only once.
                result.computeIfAbsent(sourceId, k -> new HashSet<>()).add(targetId);
            }
        }
        return result;
    }

    /**
     * 获取下游单据
     *
     * @param sourceEntity        源头单据标识
     * @param billIds             单据id列表
     * @param excludeTargetEntitys 排除关联的下游单据
     * @param includeTargetEntitys 包含关联的下游单据
     * @param onlyDirtTarget      是否显示不干净的数据
     * @return Map<billId, Map<entityNumber, targetId>>
     */
    public static Map<Long,Map<String, Set<Long>>> getTargetBillIdMap(String sourceEntity, List<Long> billIds,
        Set<String> excludeTargetEntitys, Set<String> includeTargetEntitys, boolean onlyDirtTarget) {
        // The result holds one entry for every input bill id. The tracker walk fills the linked
        // bills, and the putIfAbsent at the end fills the rest with an empty map.
        Map<Long, Map<String, Set<Long>>> map = new HashMap<>(billIds.size());
        // onlyDirtTarget is passed unchanged as the tracker service's third argument. The returned
        // map is keyed by source bill id, and each value is that bill's root down node.
        Map<Long, BFRowLinkDownNode> targetBillMap = BFTrackerServiceHelper.loadBillLinkDownNodes(sourceEntity,
            billIds.toArray(new Long[0]), onlyDirtTarget);
        for (Map.Entry<Long, BFRowLinkDownNode> entry : targetBillMap.entrySet()) {
            Long billId = entry.getKey();
            Map<String, Set<Long>> targetIdMap = new HashMap<>(10);
            BFRowLinkDownNode linkDownNode = entry.getValue();//获取自身以及下级节点
            // findAllChildNodes returns every descendant, so indirect targets (targets of targets)
            // are included along with direct ones.
            List<BFRowLinkDownNode> childNodes = linkDownNode.findAllChildNodes();//所有下级节点
            for (BFRowLinkDownNode childNode : childNodes) {
                BFRowId rowId = childNode.getRowId();
                // The entity key is resolved from the row's main table id through the metadata
                // cache, so the filters below compare entity numbers.
                String entityNumber = EntityMetadataCache.loadTableDefine(rowId.getMainTableId()).getEntityNumber();
                // The exclude set is checked first, and an empty or null include set means no
                // include filter. Example: exclude {A} with include {B, C} keeps only nodes of B
                // or C; empty exclude with empty include keeps every node.
                if ((EmptyUtil.isNoEmpty(excludeTargetEntitys) && excludeTargetEntitys.contains(entityNumber)) ||
                    (EmptyUtil.isNoEmpty(includeTargetEntitys) && !includeTargetEntitys.contains(entityNumber))) {
                    continue;
                }
                // Several rows of the same target bill, such as its entry rows, share one bill id,
                // and the set keeps that id once.
                Set<Long> idSet = targetIdMap.computeIfAbsent(entityNumber, o -> new HashSet(2));
                idSet.add(rowId.getBillId());
            }
            map.put(billId, targetIdMap);
        }
        // A bill with no down node is mapped to Collections.emptyMap(), which is immutable, so
        // callers must not add to those inner maps.
        billIds.forEach(d -> map.putIfAbsent(d, Collections.emptyMap()));
        return map;
    }

    /**
     * 由源单获取关联脏的下游单据（配置单据控制配置，引用条件-脏数据表）
     *
     * @param sourceEntity  源单标识
     * @param targetEntity  关联下游单据标识
     * @param sourceBillIds 源单id列表
     * @return Map<sourceBilld, Set<targetId>> 关联的下游单据数据
     */
    public static Map<Long, Set<Long>> getDirtTargetBillIds(String sourceEntity, String targetEntity, Set<Long> sourceBillIds){
        // Wraps the single target entity as the include filter, passes no exclusions, and asks for
        // dirty links only (onlyDirtTarget is true).
        Set<String> targetEntitys = Stream.of(targetEntity).collect(Collectors.toSet());
        Map<Long, Map<String, Set<Long>>> targetBillMap = getTargetBillIdMap(sourceEntity,
                new ArrayList<>(sourceBillIds), Collections.emptySet(), targetEntitys, true);
        Map<Long, Set<Long>> targetBillIdMap = new HashMap<>(targetBillMap.size());
        for(Map.Entry<Long, Map<String, Set<Long>>> entry : targetBillMap.entrySet()){
            // Flattens the per-entity sets into one set. With a single include entity there is at
            // most one set to flatten, and a bill without one gets an empty set rather than no
            // key.
            Set<Long> targetBillIds = entry.getValue().values().stream().flatMap(Set::stream)
                .collect(Collectors.toSet());
            targetBillIdMap.put(entry.getKey(), targetBillIds);
        }
        return targetBillIdMap;
    }

    /**
     * 由单据id获取下游单据BillId关联关系
     *
     * @param sourceEntity  源头单据标识
     * @param targetEntitys 下游单据标识
     * @param sourceBillIds 单据id
     * @return Map<sourceBillId, Map<entityNumber, Colleciton<targetId>>>
     */
    public static Map<Long, Map<String, Set<Long>>> getAllTargetBillIdsIncludeIndirect(String sourceEntity, Set<String> targetEntitys, Set<Long> sourceBillIds){
        // Walks both direct and indirect targets with no exclusions. A null or empty targetEntitys
        // set turns off the include filter and keeps every downstream entity.
        Map<Long, Map<String, Set<Long>>> targetBillMap = getTargetBillIdMap(sourceEntity,
            new ArrayList<>(sourceBillIds), Collections.emptySet(), targetEntitys, false);
        // Drops source bills that have no matching target, including the empty placeholders added
        // by getTargetBillIdMap, so only linked bills remain as keys.
        targetBillMap.entrySet().removeIf(entry->entry.getValue().isEmpty());
        return targetBillMap;
    }
    
    /**
     * Pushes several source bills with an empty rule id and app id and returns the target objects.
     * Unlike dopushs, it assigns no bill numbers and saves no attachment-panel info. srcBills must
     * be non-empty and of a single entity type, because the source entity is read from
     * srcBills[0].
     */
    public static DynamicObject[] push(DynamicObject[] srcBills, String targetEntity) {
        PushArgs pushArgs = new PushArgs();
        String srcEntityName = srcBills[0].getDataEntityType().getName();
        pushArgs.setSourceEntityNumber(srcEntityName); // 设置源单元数据标识
        pushArgs.setTargetEntityNumber(targetEntity); // 设置目标单元数据标识
        pushArgs.setHasRight(true); // 设置是否校验目标单权限
        pushArgs.setAppId(""); // 设置AppId
        pushArgs.setDefOrgId(0L); // 设置推式时的默认业务组织
        pushArgs.setRuleId(""); // 设置推单规则
        pushArgs.setBuildConvReport(true);// 设置是否构造ConvertReport
        // 设置被下推的数据，每个ListSelectedRow表示一个被转换对象
        List<ListSelectedRow> selectedRows = new ArrayList<>(10);
        for (DynamicObject srcBill : srcBills) {
            // Each bill becomes one whole-bill selected row keyed by its id. No entry key is set,
            // so entries are not picked individually.
            ListSelectedRow row = new ListSelectedRow(Long.valueOf(srcBill.getLong("id")));
            selectedRows.add(row);
        }
        pushArgs.setSelectedRows(selectedRows);
        // Nothing in this method saves the targets; they come back only through
        // loadTargetDataObjects below.
        ConvertOperationResult pushResult = ConvertServiceHelper.push(pushArgs);// 调用下推算法
        // A failed push throws a KDBizException whose text, built by getErrInfo, holds the result
        // message plus the bill reports. Nothing is returned in that case.
        if (!pushResult.isSuccess()) {// 检查下推是否成功，如果失败返回错误信息
            String errMessage = getErrInfo(pushResult);
            ErrorCode ec = new ErrorCode("", errMessage);
            throw new KDBizException(ec);
        }

        // 取下推后的数据
        MainEntityType targetMainType = EntityMetadataCache.getDataEntityType(targetEntity);
        // 返回值使用给定的targetEntity作为主实体标识
        List<DynamicObject> targetBillObjs = pushResult.loadTargetDataObjects(new IRefrencedataProvider() {
            // 提供一个辅助数据加载器，下推时下游对象中的辅助数据会被加载填充
            @Override
            public void fillReferenceData(Object[] objs, IDataEntityType dType) {
                BusinessDataReader.loadRefence(objs, dType);
            }
        }, targetMainType);
        // 返回下推后的数据
        return targetBillObjs.toArray(new DynamicObject[0]);
    }

    /**
     * 检查转化规则
     *
     * @param sourceEntity  源头单据编号
     * @param TargetEntitys 下游单据编号
     */

    public static void checkpush(String sourceEntity, String[] TargetEntitys) {

        // Checks run in this order: a source is given, at least one target is given, then each
        // target in turn goes through checkPushValidity. The first failure throws, and later
        // targets are not checked.
        if (sourceEntity == null) {
            ErrorCode ec = new ErrorCode("getBotp", ResManager.loadKDString("源单没有指定。", "CasBotpHelper_0",
                    "fi-cas-common", new Object[0]));
            throw new KDException(ec);

        }
        // TargetEntitys must be non-null because its length is read. An empty array throws the
        // "target not specified" KDException.
        if (TargetEntitys.length < 1) {
            ErrorCode ec = new ErrorCode("getBotp", ResManager.loadKDString("目标单没有指定。", "CasBotpHelper_1",
                    "fi-cas-common", new Object[0]));
            throw new KDException(ec);

        }
        for (int i = 0; i < TargetEntitys.length; i++) {
            checkPushValidity(sourceEntity, TargetEntitys[i]);
        }

    }

    /**
     * Three checks in order. First, an enabled conversion rule must exist in botp_crlist for this
     * source/target pair. Second, the target's link set must have at least one item, which holds
     * its lk table. Third, the target must have a code rule. Each failure throws a KDException
     * with its own error code.
     */
    private static void checkPushValidity(String sourceEntity, String targetEntity) {
        QFilter[] filter = new QFilter[]{new QFilter("sourceentitynumber", "=", sourceEntity),
                new QFilter("targetentitynumber", "=", targetEntity), new QFilter("enabled", "=", "1")};
        boolean existsRule = QueryServiceHelper.exists("botp_crlist", filter);
        if (!existsRule) {
            ErrorCode ec = new ErrorCode("getBotp",
                    ResManager.loadKDString("没有符合条件的转换规则。", "CasBotpHelper_2", "fi-cas-common", new Object[0]));
            throw new KDException(ec);
        }
        // The link-set items carry the lk table names that saveRelation and deleteRation later
        // write to, so a target without items cannot store links.
        LinkSetElement linkSet = EntityMetadataCache.getLinkSet(targetEntity);
        List<LinkSetItemElement> items = linkSet.getItems();
        if (items == null || items.isEmpty()) {
            throw new KDException(new ErrorCode("CASBOTPERROR",
                    ResManager.loadKDString("没有定义lk表，请在目标单据设计页面配置。", "CasBotpHelper_3", "fi-cas-common", new Object[0])));
        }
        // 判断编码规则
        CodeRuleServiceHelper helper = new CodeRuleServiceHelper();
        // 根据当前单据获取所有可以使用的编码规则
        List<CodeRuleInfo> codeRuleList = helper.getAllCodeRuleByEntity(targetEntity);
        if (codeRuleList == null || codeRuleList.size() == 0) {
            // In a development environment (DevHelper.isDevEnv) a missing code rule is allowed.
            // dopushs then makes a fallback bill number instead.
            if(DevHelper.isDevEnv()){
                return;
            }
            ErrorCode ec = new ErrorCode("number",
                    ResManager.loadKDString("下游单据没有编码规则不能生成。", "CasBotpHelper_4", "fi-cas-common", new Object[0]));
            throw new KDException(ec);
        }
    }

    /**
     * 单据下推
     *
     * @param sourceEntity  源头单据编号
     * @param TargetEntity  目标单据编号
     * @param info          源头数据
     */
    @Deprecated
    public static DynamicObject[] push(String sourceEntity, String TargetEntity, DynamicObject info) {
        // sourceEntity is ignored; the delegate takes the source type from info itself.
        return push(info, TargetEntity);
    }
    @SdkDeprecated
    /**
     * 单据下推
     *
     * @param TargetEntity  目标单据编号
     * @param info          源头数据
     */
    public static DynamicObject[] push(DynamicObject info, String TargetEntity) {
        // Pushes one whole bill with a null rule id, so dopushs picks the rule through
        // getDefaultBotpRule and then numbers the targets.
        String sourceEntity = info.getDataEntityType().getName();
        List<ListSelectedRow> selectedRows = new ArrayList<>();
        ListSelectedRow row = new ListSelectedRow();
        row.setPrimaryKeyValue(info.getPkValue());
        selectedRows.add(row);
        return dopushs(sourceEntity, TargetEntity, selectedRows, null);
    }

    /**
     * Builds the exception text: the result message on the first line, then the string form of the
     * bill reports if there are any. Each part ends in CRLF.
     */
    private static String getErrInfo(ConvertOperationResult result) {
        List<SourceBillReport> billReports = result.getBillReports();
        StringBuilder sb = new StringBuilder();
        sb.append(result.getMessage()).append("\r\n");
        if (billReports != null && billReports.size() > 0) {
            sb.append(billReports.toString()).append("\r\n");
        }
        return sb.toString();
    }

    /**
     * 单据下推
     *
     * @param sourceInfo   源单
     * @param targetEntity 目标单据标识
     * @param ruleId       转换规则ID
     */
    public static DynamicObject[] push(DynamicObject sourceInfo, String targetEntity, String ruleId) {
        // Passing a null entry key and null ids makes the delegate push the whole bill with the
        // given rule.
        return push(sourceInfo, null, null, targetEntity, ruleId);
    }

    /**
     * 单据下推
     *
     * @param sourceInfo       源单
     * @param sourceEntryKey   源分录
     * @param sourceEntryIds   源分录id
     * @param targetEntity     目标单据编号
     * @param ruleId           转换规则ID
     */
    public static DynamicObject[] push(DynamicObject sourceInfo, String sourceEntryKey, Collection<Long> sourceEntryIds
            , String targetEntity, String ruleId) {
        String sourceEntity = sourceInfo.getDataEntityType().getName();
        List<ListSelectedRow> selectedRows = new ArrayList<>();
        // Entry-level pushing needs both an entry key and at least one entry id; if either is
        // missing, the whole bill is pushed. Example: key "entry" with ids {5, 6} gives two
        // selected rows for the same bill, one per entry.
        if (StringUtils.isNotEmpty(sourceEntryKey) && !CollectionUtils.isEmpty(sourceEntryIds)) {
            for (Object entryId : sourceEntryIds) {
                ListSelectedRow row = new ListSelectedRow();
                row.setPrimaryKeyValue(sourceInfo.getPkValue());
                row.setEntryEntityKey(sourceEntryKey);
                row.setEntryPrimaryKeyValue(entryId);
                selectedRows.add(row);
            }
        } else {
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(sourceInfo.getPkValue());
            selectedRows.add(row);
        }
        return dopushs(sourceEntity, targetEntity, selectedRows, ruleId);
    }

    /**
     * Shared push path. It resolves the rule, runs the push, loads the targets with references,
     * gives each target a bill number from the code rule service, then persists attachment-panel
     * info. The targets are returned without being saved as bills; only their billno and
     * attachment info are written here.
     */
    private static DynamicObject[] dopushs(String sourceEntity, String targetEntity, List<ListSelectedRow> selectedRows,
                                           String ruleId) {
        // An empty rule id is replaced by the result of getDefaultBotpRule, which throws when the
        // pair has no enabled rule.
        if (EmptyUtil.isEmpty(ruleId)) {
            ruleId = getDefaultBotpRule(sourceEntity, targetEntity);
        }
        PushArgs args = new PushArgs();

        args.setSourceEntityNumber(sourceEntity);// 设置源单数据标识
        args.setTargetEntityNumber(targetEntity);// 设置目标单数据标识
        args.setRuleId(ruleId);// 设置推单规则
        args.setSelectedRows(selectedRows);// 设置被下推的数据
        ConvertOperationResult result = ConvertServiceHelper.push(args);// 调用下推算法
        if (!result.isSuccess()) {// 检查下推是否成功，如果失败返回错误信息
            String errMessage = getErrInfo(result);
            ErrorCode ec = new ErrorCode("", errMessage);
            throw new KDBizException(ec);
        }
        // 取下推后的数据
        IRefrencedataProvider refDataProvider = new IRefrencedataProvider() {
            @Override
            public void fillReferenceData(Object[] dynamicObjects, IDataEntityType dType) {
                BusinessDataServiceHelper.loadRefence(dynamicObjects, dType);
            }
        };

        MainEntityType mainType = MetadataServiceHelper.getDataEntityType(targetEntity);
        // 返回值使用给定的targetEntity作为主实体标识
        List<DynamicObject> dynamicresults = result.loadTargetDataObjects(refDataProvider, mainType);

        DynamicObject[] dataEntities = new DynamicObject[dynamicresults.size()];
        // If the service factory returns null, the code rule implementation is created by its
        // class name instead.
        ICodeRuleService codeRuleService = (ICodeRuleService) ServiceFactory.getService(ICodeRuleService.class);
        if (codeRuleService == null) {
            codeRuleService = TypesContainer.createInstance("kd.bos.coderule.service.CodeRuleServiceImp");
        }
        // One SecureRandom serves every target in this call. It is used only for the
        // development-environment fallback number.
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < dynamicresults.size(); i++) {
            dataEntities[i] = dynamicresults.get(i);
            // 获取编码规则中的编码
            String number = codeRuleService.getNumber(targetEntity, dynamicresults.get(i), dynamicresults.get(i).getString("org.id"));
            if (StringUtils.isEmpty(number)) {
                // When no number comes back, a development environment gets a fallback: the
                // current date as yyyy-MM-dd followed by a random integer from 0 to 999999,
                // unpadded, so one to six digits. Anywhere else a KDBizException ends the whole
                // call, and no later target is numbered.
                if(DevHelper.isDevEnv()){
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    number = simpleDateFormat.format(new Date());
                    number += String.valueOf(random.nextInt(1000000));
                }else {
                    ErrorCode ec = new ErrorCode("billNo",
                        ResManager.loadKDString("下游单据没有编码规则不能生成。", "CasBotpHelper_4", "fi-cas-common", new Object[0]));
                    throw new KDBizException(ec);
                }
            }
            // dataEntities holds the same objects as the loaded list, so setting billno here
            // changes the loaded targets themselves.
            dataEntities[i].set("billno", number);
        }
        // 保存下推后附件面板附件信息至附件表
        saveAttachmentPanelInfos(mainType, result);
        return dataEntities;
    }

    /**
     * @param infos        源头数据
     * @param TargetEntity 目标单据编号
     */
    public static DynamicObject[] pushs(DynamicObject[] infos, String TargetEntity) {
        // Like push(DynamicObject, String), but for many bills of one type in a single push. infos
        // must be non-empty, because the source entity comes from infos[0].
        String sourceEntity = infos[0].getDataEntityType().getName();
        List<ListSelectedRow> selectedRows = new ArrayList<>(infos.length);
        for (DynamicObject info : infos) {
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(info.getPkValue());
            selectedRows.add(row);
        }
        return dopushs(sourceEntity, TargetEntity, selectedRows, null);
    }

    /**
     * Picks the rule id from the enabled botp_crlist rows for the pair. The first row's id is the
     * starting choice, and any row flagged defrule replaces it. Example: rows (A, false), (B,
     * true), (C, false) give B; rows (A, false), (C, false) give A; if several rows are defrule,
     * the last one read wins.
     */
    private static String getDefaultBotpRule(String sourceEntity, String targetEntity) {
        QFilter[] filter = new QFilter[]{new QFilter("sourceentitynumber", "=", sourceEntity),
                new QFilter("targetentitynumber", "=", targetEntity), new QFilter("enabled", "=", "1")};
        DataSet ds = QueryServiceHelper.queryDataSet("casBotpHelperQueryDefRule", "botp_crlist", "id,defrule", filter, null);
        String id = "";
        try {
            while (ds.hasNext()) {
                Row row = ds.next();
                if (EmptyUtil.isEmpty(id)) {
                    id = row.getString("id");
                }
                if (row.getBoolean("defrule")) {
                    id = row.getString("id");
                }
            }
        } finally {
            // The DataSet is closed in finally even if reading fails. If there are no rows, id
            // stays empty and the exception below is thrown.
            if (ds != null) {
                ds.close();
            }
        }

        if (EmptyUtil.isEmpty(id)) {
            ErrorCode ec = new ErrorCode("getBotp",
                    ResManager.loadKDString("没有符合条件的转换规则。", "CasBotpHelper_2", "fi-cas-common", new Object[0]));
            throw new KDException(ec);
        }
        return id;
    }

    /**
     * Opens the botp_lookuptracker form in a new main tab for a single bill, passing the
     * serialized link nodes and the lookup direction as custom params.
     */
    public static void showParamter(String entitynumber, Long primaryKeyValue, String opeat, IFormView iFormView) {
        // 加载自身（含上下游）节点id
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_lookuptracker");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Set<Long> subEntryIds = new HashSet<Long>();
        subEntryIds.add(primaryKeyValue);
        String linkNodesJson = null;
        List nodes = null;
        // Any opeat other than "lookdown" is treated as an upward lookup. opeat must be non-null
        // because equals is called on it.
        if (opeat.equals("lookdown")) {
            nodes = BFTrackerServiceHelper.loadLinkDownNodes(entitynumber, "",
                    subEntryIds.toArray(new Long[subEntryIds.size()]));
        } else {
            // Upward nodes go through lookUpHsasAgentBillNodeFilter, which edits them in place
            // before they are serialized.
            nodes = BFTrackerServiceHelper.loadLinkUpNodes(entitynumber, "",
                    subEntryIds.toArray(new Long[subEntryIds.size()]));
            // 过滤代付代记单merge节点
            lookUpHsasAgentBillNodeFilter(nodes);
        }

        // With no nodes the user gets a tip, and no form is opened.
        if (nodes.isEmpty()) {
            iFormView.showTipNotification(ResManager.loadKDString("没有关联数据", "CasBotpHelper_5", "fi-cas-common", new Object[0]));
            return;
        }
        // The nodes reach the tracker form as one Base64 string under "linknodes", and
        // "lookuptype" tells the form which direction was loaded.
        linkNodesJson = SerializationUtils.serializeToBase64(nodes);
        showParameter.getCustomParams().put("linknodes", linkNodesJson);
        showParameter.getCustomParams().put("lookuptype", opeat);
        iFormView.showForm(showParameter);
    }

    /**
     * 上游追踪merge节点过滤
     * 上游单据-代付单-代记单
     */
    public static void lookUpHsasAgentBillNodeFilter(List nodes) {
        // Prunes one level of the upward trees in place. For each top node, any direct source of
        // type cas_agentpaybill loses its own sources of type hsas_agencypaybill. Example: X <-
        // cas_agentpaybill <- hsas_agencypaybill becomes X <- cas_agentpaybill. Deeper levels and
        // other entity types are left unchanged. Every element must be a BFRowLinkUpNode, because
        // each one is cast.
        if (EmptyUtil.isNoEmpty(nodes)) {
            nodes.forEach(o -> {
                Map<BFRowId, BFRowLinkUpNode> sNodes = ((BFRowLinkUpNode) o).getSNodes();
                if (sNodes == null || sNodes.size() == 0) {
                    return;
                }
                sNodes.values().forEach(sNode -> {
                    TableDefine sNodeTableDefine = EntityMetadataCache
                            .loadTableDefine(sNode.getRowId().getMainTableId());
                    if (sNodeTableDefine != null
                            && "cas_agentpaybill".equals(sNodeTableDefine.getEntityNumber())) {
                        Map<BFRowId, BFRowLinkUpNode> sourceNodes = sNode.getSNodes();
                        if (sourceNodes != null && sourceNodes.size() > 0) {
                            // Iterator.remove deletes the current entry while the walk continues
                            // over the same source map.
                            Iterator<Map.Entry<BFRowId, BFRowLinkUpNode>> iterator = sourceNodes.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<BFRowId, BFRowLinkUpNode> entry = iterator.next();
                                TableDefine agentBillSourceTableDefine = EntityMetadataCache
                                        .loadTableDefine(entry.getValue().getRowId().getMainTableId());
                                if (agentBillSourceTableDefine != null && "hsas_agencypaybill"
                                        .equals(agentBillSourceTableDefine.getEntityNumber())) {
                                    iterator.remove();
                                }

                            }
                        }
                    }
                });
            });
        }

    }

    /**
     * 获取关联单据
     *
     * @param id        ID
     * @param isLinkUp 是否获取上游关联单据，false时获取下游关联单据
     */
    private static List<CasBFRow> getLinkedBill(final Long id, boolean isLinkUp) {

        // Reads raw links from T_BOTP_BillTracker on the basedata route. An upward lookup matches
        // the id as FTBILLID (rows where the bill is the target); a downward lookup matches it as
        // FSBILLID (rows where the bill is the source). Each row becomes a CasBFRow holding link
        // id, source bill, source table, target table and target bill.
        final String sql;
        List<SqlParameter> params = new ArrayList<>();
        if (isLinkUp) {
            sql = "select FID,FSTABLEID,FSBILLID,FTTABLEID,FTBILLID from T_BOTP_BillTracker  WHERE FTBILLID= ?";
            params.add(new SqlParameter(":FTBILLID", Types.BIGINT, id));
        } else {
            sql = "select FID,FSTABLEID,FSBILLID,FTTABLEID,FTBILLID from T_BOTP_BillTracker  WHERE FSBILLID= ?";
            params.add(new SqlParameter(":FSBILLID", Types.BIGINT, id));
        }
        ResultSetHandler<List<CasBFRow>> action = new ResultSetHandler<List<CasBFRow>>() {

            @Override
            public List<CasBFRow> handle(ResultSet rs) throws Exception {
                List<CasBFRow> rowIds = new ArrayList<>(10);

                while (rs.next()) {
                    // ResultSet.getLong returns 0 for SQL NULL, so a null column becomes 0 here,
                    // not null.
                    Long id = rs.getLong("FID");
                    Long sTableId = rs.getLong("FSTABLEID");
                    Long sBillId = rs.getLong("FSBILLID");
                    Long tTableId = rs.getLong("FTTABLEID");
                    Long tBillId = rs.getLong("FTBILLID");

                    CasBFRow rowId = new CasBFRow(id, sBillId, sTableId, tTableId, tBillId);
                    rowIds.add(rowId);
                }

                return rowIds;
            }
        };

        // The handler builds the whole list inside the query call. An id with no links gives an
        // empty list, never null.
        return DB.query(DBRoute.basedata, sql, params.toArray(new SqlParameter[params.size()]), action);
    }

    /**
     * 获取上下游关联单据Id
     *
     * @param souTable  关联单据
     * @param entTable  目标单据
     * @param isSource 是否获取上游关联单据
     *                  true，获取上游单据id
     *                  false，获取下游单据id
     */
    public static List<String> getIdByLink(String souTable, String entTable, final Boolean isSource) {
        // Lists every link between two entity types, whatever the bill. Table ids are resolved
        // from the entity keys, then each matching tracker row yields its source bill id when
        // isSource is true and its target bill id otherwise, as a string. Duplicates are kept, one
        // per tracker row. isSource must be non-null, because it is unboxed.
        Long souTableId = getTableIdByEntityKey(souTable);
        Long entTableId = getTableIdByEntityKey(entTable);

        final String sql;
        sql = "SELECT FSBILLID,FTBILLID FROM T_BOTP_BILLTRACKER WHERE FSTABLEID= ? AND FTTABLEID= ?";
        List<SqlParameter> params = new ArrayList<>();
        params.add(new SqlParameter(":FSTABLEID", Types.BIGINT, souTableId));
        params.add(new SqlParameter(":FTTABLEID", Types.BIGINT, entTableId));
        ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {

            @Override
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> list = new ArrayList<>(10);

                while (rs.next()) {
                    String column = isSource ? "FSBILLID" : "FTBILLID";
                    list.add(rs.getString(column));
                }

                return list;
            }
        };

        // Both table ids are bound as BIGINT. They come from getTableIdByEntityKey, so an unknown
        // entity key throws before any query runs.
        return DB.query(DBRoute.basedata, sql, params.toArray(new SqlParameter[params.size()]), action);
    }

    /**
     * 获取下游关联单据
     */

    @Deprecated
    public static List<Map<String, Object>> gettargetBill(Long id) {
        // Returns the downward links of one bill as maps with the keys id (target bill), entity
        // (target entity), sourceEntity and sourceBillId. Each row costs two T_META_EntityInfo
        // lookups.
        List<CasBFRow> list = getLinkedBill(id, false);
        List<Map<String, Object>> result = new ArrayList<>(list.size());
        Map<String, Object> temp = null;
        for (int i = 0; i < list.size(); i++) {
            temp = new HashMap<>();
            temp.put("id", list.get(i).getTbillId());
            temp.put("entity", getEntiKeyByTableId(list.get(i).gettTableId()));
            temp.put("sourceEntity", getEntiKeyByTableId(list.get(i).getsTableId()));
            temp.put("sourceBillId", list.get(i).getsBillid());
            result.add(temp);
        }
        return result;
    }

    /**
     * 根据单据名称查出表ID
     *
     * @param entityName 单据名称
     * @return 表ID
     */
    @SdkDeprecated
    public static Long getTableIdByEntityKey(final String entityName) {

        // Looks up T_META_EntityInfo on the meta route by FEntityKey and returns FTableId from the
        // first row. With no row the handler returns null, and the dereference at the end throws
        // NullPointerException, so callers must pass an entity key that exists.
        SqlParameter[] parameters = new SqlParameter[1];
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("SELECT FId, FEntityKey, FTableId ");
        sBuilder.append("FROM T_META_EntityInfo ");
        sBuilder.append("WHERE FEntityKey = ? ");

        parameters[0] = new SqlParameter(":FEntityKey", Types.VARCHAR, entityName);

        ResultSetHandler<TableDefine> action = new ResultSetHandler<TableDefine>() {

            @Override
            public TableDefine handle(ResultSet rs) throws Exception {
                TableDefine tableDefine = null;
                if (rs.next()) {
                    tableDefine = new TableDefine();
                    // FId is stored as the entity number on the TableDefine; the caller uses only
                    // the table id.
                    tableDefine.setEntityNumber(rs.getString("FId"));
                    tableDefine.setEntityKey(entityName);
                    tableDefine.setTableId(rs.getLong("FTableId"));
                }
                return tableDefine;
            }
        };
        TableDefine tableDefine = DB.query(DBRoute.meta, sBuilder.toString(), parameters, action);
        return tableDefine.getTableId();
    }

    /**
     * 根据表id获取实体名称
     */

    public static String getEntiKeyByTableId(final Long tableId) {

        // Reverse lookup by FTableId on the meta route. It returns the FId column, which the
        // handler stores as the entity number. A table id with no row throws NullPointerException
        // at the dereference at the end.
        SqlParameter[] parameters = new SqlParameter[1];
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("SELECT FId, FEntityKey, FTableId ");
        sBuilder.append("FROM T_META_EntityInfo ");
        sBuilder.append("WHERE FTableId = ? ");

        parameters[0] = new SqlParameter(":FTableId", Types.BIGINT, tableId);

        ResultSetHandler<TableDefine> action = new ResultSetHandler<TableDefine>() {

            @Override
            public TableDefine handle(ResultSet rs) throws Exception {
                TableDefine tableDefine = null;
                if (rs.next()) {
                    tableDefine = new TableDefine();
                    tableDefine.setEntityNumber(rs.getString("FId"));
                    tableDefine.setEntityKey(rs.getString("FEntityKey"));
                    tableDefine.setTableId(tableId);
                }
                return tableDefine;
            }
        };
        TableDefine tableDefine = DB.query(DBRoute.meta, sBuilder.toString(), parameters, action);
        return tableDefine.getEntityNumber();
    }

    /**
     * Removes the links of one bill in both directions: downward rows from gettargetBill, then
     * upward rows from getLinkedBill with true. Pk must be a Long. With no entityKeys, every
     * relation is deleted; otherwise a relation is deleted when its target or source entity equals
     * one of the keys. Deletes go through the cas route.
     */
    @SdkDeprecated
    public static void deleteRation(Object Pk, String... entityKeys) {
        // 获取所有关联关系
        List<Map<String, Object>> relations = new ArrayList<>();
        List<Map<String, Object>> target = gettargetBill((Long) Pk);
        relations.addAll(target);
        // In upward rows this bill is the target, so their "id" is Pk itself and "sourceBillId" is
        // the upstream bill.
        List<CasBFRow> list = getLinkedBill((Long) Pk, true);
        List<Map<String, Object>> source = new ArrayList<>(list.size());

        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> temp = new HashMap<>();
            temp.put("id", list.get(i).getTbillId());
            temp.put("entity", getEntiKeyByTableId(list.get(i).gettTableId()));
            temp.put("sourceEntity", getEntiKeyByTableId(list.get(i).getsTableId()));
            temp.put("sourceBillId", list.get(i).getsBillid());
            source.add(temp);
        }
        relations.addAll(source);

        // 全部数据源删除关联
        if (entityKeys.length == 0) {
            for (int j = 0; j < relations.size(); j++) {
                deleteRation_NewMethod(relations.get(j));
            }
        } else {
            for (int i = 0; i < entityKeys.length; i++) {
                for (int j = 0; j < relations.size(); j++) {
                    // 初始化重要字段
                    String entityKey = (String) relations.get(j).get("entity");
                    String sourceEntityKey = (String) relations.get(j).get("sourceEntity");
                    // Either end of the relation can match. Every relation collected here has Pk's
                    // own entity at one end, so passing that entity key removes all of them.
                    if (entityKey.equals(entityKeys[i]) || sourceEntityKey.equals(entityKeys[i])) {
                        deleteRation_NewMethod(relations.get(j));
                    }
                }
            }
        }

    }

    /**
     * @param map 关联关系
     */
    private static void deleteRation_NewMethod(Map<String, Object> map) {
        // Uses the cas route as the business DB route.
        deleteRation_NewMethod(DBRouteConst.cas, map);
    }

    /**
     * @param dbRoute 业务关联表所在db
     * @param map     关联关系
     */
    private static void deleteRation_NewMethod(DBRoute dbRoute, Map<String, Object> map) {
        // Deletes one relation from the target entity's business tables and then from
        // T_BOTP_BillTracker. map carries the keys the callers build: entity (target entity key),
        // id (target bill id) and sourceBillId.
        String entityKey = (String) map.get("entity");
        String routeKey = dbRoute.getRouteKey();
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityKey);
        // The relation is skipped, with an info log, when the route key matches neither the target
        // entity's DB route key nor its app id. Both comparisons ignore case.
        if (!routeKey.equalsIgnoreCase(dataEntityType.getDBRouteKey())
                && !routeKey.equalsIgnoreCase(dataEntityType.getAppId())) {
            // 路由与实体的路由键、appId都不一致时不处理
            logger.info("CasBotpHelper.deleteRation_NewMethod dbRoute:{} and {}'s routeKey:{} or appId:{} not the same!",
                    routeKey, entityKey, dataEntityType.getDBRouteKey(), dataEntityType.getAppId());
            return;
        }
        LinkSetElement linkSet = EntityMetadataCache.getLinkSet(entityKey);
        String tc = linkSet.getTrackerTable();
        String lk = null;
        List<LinkSetItemElement> items = linkSet.getItems();
        if (items != null && items.size() > 0) {
            // As in saveRelation, lk is the table of the item whose parent entity is the target;
            // without one, the first item's table is used.
            lk = items.stream().filter(item -> kd.bos.dataentity.utils.StringUtils.equalsIgnoreCase(item.getParentEntityKey(), entityKey))
                    .findFirst().orElse(items.get(0)).getTableName();
            //使用原db路由删除
            deleteDBRation(dbRoute, map, tc, lk);
            //开启新事务删除系统关联记录
            try (TXHandle h = TX.requiresNew()) {
                // requiresNew runs the system-table delete in a transaction of its own, separate
                // from the caller's. The business-table delete above stays in the caller's
                // transaction.
                deleteRation(map);
            }
        } else {
            // A target entity with no link items throws, and the message names that entity.
            throw new KDException(new ErrorCode("CASBOTPERROR",
                    String.format(
                            ResManager.loadKDString("%s没有定义lk表，请在目标单据设计页面配置。",
                                    "CasBotpHelper_6", "fi-cas-common", new Object[0]),
                            entityKey)));
        }
    }

    /**
     * Removes the pair from tc by FSBillId and FTId, then from lk by FSBillId and FId; both use
     * the target bill id. Table names are concatenated into the SQL, while the ids are bound as
     * parameters.
     */
    private static void deleteDBRation(DBRoute dbRoute, Map<String, Object> map, String tc, String lk) {
        Long FSBillId = (Long) map.get("sourceBillId");
        Long FTBILLID = (Long) map.get("id");

        String sql_tc = "";
        List<SqlParameter> params_tc = new ArrayList<>();
        sql_tc = "delete from  " + tc + " where FSBillId= ? and FTId= ?";
        params_tc.add(new SqlParameter(":FSBillId", Types.BIGINT, FSBillId));
        params_tc.add(new SqlParameter(":FTId", Types.BIGINT, FTBILLID));
        DB.execute(dbRoute, sql_tc, params_tc.toArray(new SqlParameter[params_tc.size()]));

        String sql_lk = "";
        List<SqlParameter> params_lk = new ArrayList<>();
        sql_lk = "delete from  " + lk + " where FSBillId= ? and FId= ?";
        params_lk.add(new SqlParameter(":FSBillId", Types.BIGINT, FSBillId));
        params_lk.add(new SqlParameter(":FId", Types.BIGINT, FTBILLID));
        DB.execute(dbRoute, sql_lk, params_lk.toArray(new SqlParameter[params_lk.size()]));
    }

    /**
     * Removes every T_BOTP_BillTracker row for the source/target bill pair on the basedata route.
     * It runs the same statement as deleteRation(Long, Long).
     */
    private static void deleteRation(Map<String, Object> map) {
        Long FSBillId = (Long) map.get("sourceBillId");
        Long FTBILLID = (Long) map.get("id");

        String sql = "";
        List<SqlParameter> params = new ArrayList<>();
        sql = "delete from T_BOTP_BillTracker where FSBillId= ? and FTBillId= ?";
        params.add(new SqlParameter(":FSBillId", Types.BIGINT, FSBillId));
        params.add(new SqlParameter(":FTBillId", Types.BIGINT, FTBILLID));
        DB.execute(DBRoute.basedata, sql, params.toArray(new SqlParameter[params.size()]));

    }

    /**
     * Form of the next overload that uses the cas route.
     */
    public static void deleteRation(String FSEntityKey, Long[] FSBillIds, Long FTBILLID) {
        deleteRation(DBRouteConst.cas, FSEntityKey, FSBillIds, FTBILLID);
    }

    /**
     * Removes links of bill FTBILLID, in both directions, that have FSEntityKey at either end,
     * optionally limited to the given source bill ids. An empty or null key returns at once.
     * Example: with entity S and FSBillIds {7}, only relations that have S at one end and
     * sourceBillId 7 are deleted; with no ids, every relation touching S is deleted.
     */
    @SdkDeprecated
    public static void deleteRation(DBRoute dbRoute, String FSEntityKey, Long[] FSBillIds, Long FTBILLID) {
        // 获取所有关联关系
        if (FSEntityKey == null || FSEntityKey.length() < 1) {
            return;
        }
        List<Map<String, Object>> relations = new ArrayList<>(0);
        List<CasBFRow> list = getLinkedBill(FTBILLID, true);
        // Downward rows are appended, so the list covers links where FTBILLID is the target and
        // links where it is the source. In the second kind, the map's id is the downstream bill,
        // not FTBILLID.
        list.addAll(getLinkedBill(FTBILLID, false));
        List<Map<String, Object>> source = new ArrayList<>(list.size());

        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> temp = new HashMap<>();
            temp.put("id", list.get(i).getTbillId());
            temp.put("entity", getEntiKeyByTableId(list.get(i).gettTableId()));
            temp.put("sourceEntity", getEntiKeyByTableId(list.get(i).getsTableId()));
            temp.put("sourceBillId", list.get(i).getsBillid());
            source.add(temp);

        }
        relations.addAll(source);

        for (int j = 0; j < relations.size(); j++) {
            Map<String, Object> relation = relations.get(j);
            String entityKey = (String) relation.get("entity");
            String sourceEntityKey = (String) relation.get("sourceEntity");
            if (entityKey.equals(FSEntityKey) || sourceEntityKey.equals(FSEntityKey)) {
                if (FSBillIds == null || FSBillIds.length < 1) {// 没传sourIds,断开该目标单所有关联
                    deleteRation_NewMethod(dbRoute, relation);
                } else {
                    // Long.equals is compared against the Long stored under sourceBillId, so both
                    // value and type must match.
                    if (Stream.of(FSBillIds).anyMatch(b -> b.equals(relation.get("sourceBillId")))) {
                        deleteRation_NewMethod(dbRoute, relation);
                    }
                }
            }

        }

    }

    /**
     * Filters the same way as the overload above but reads only one direction. With isLinkUp,
     * FTBILLID is matched as the target; otherwise it is matched as the source.
     */
    public static void deleteRation(DBRoute dbRoute, String FSEntityKey, Long[] FSBillIds, Long FTBILLID,
                                    boolean isLinkUp) {
        // 获取所有关联关系
        if (FSEntityKey == null || FSEntityKey.length() < 1) {
            return;
        }
        List<Map<String, Object>> relations = new ArrayList<>(0);
        List<CasBFRow> list = getLinkedBill(FTBILLID, isLinkUp);
        List<Map<String, Object>> source = new ArrayList<>(list.size());

        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> temp = new HashMap<>();
            temp.put("id", list.get(i).getTbillId());
            temp.put("entity", getEntiKeyByTableId(list.get(i).gettTableId()));
            temp.put("sourceEntity", getEntiKeyByTableId(list.get(i).getsTableId()));
            temp.put("sourceBillId", list.get(i).getsBillid());
            source.add(temp);

        }
        relations.addAll(source);

        for (int j = 0; j < relations.size(); j++) {
            Map<String, Object> relation = relations.get(j);
            String entityKey = (String) relation.get("entity");
            String sourceEntityKey = (String) relation.get("sourceEntity");
            if (entityKey.equals(FSEntityKey) || sourceEntityKey.equals(FSEntityKey)) {
                if (FSBillIds == null || FSBillIds.length < 1) {// 没传sourIds,断开该目标单所有关联
                    deleteRation_NewMethod(dbRoute, relation);
                } else {
                    if (Stream.of(FSBillIds).anyMatch(b -> b.equals(relation.get("sourceBillId")))) {
                        deleteRation_NewMethod(dbRoute, relation);
                    }
                }
            }

        }

    }

    /**
     * 保存botp关系，同名方法会保存源单与目标单之间的所有关联，此方法保存单条源单与目标单的关联
     * <p>
     * 批量保存使用 {@link #saveRelation(DBRoute, String, Collection, String, Long)}
     *
     * @param targetBills
     */
    public static void saveRelation(DynamicObject[] targetBills) {
        // Saves each target's link separately, each with its own table lookups and its own
        // system-table transaction.
        for (DynamicObject targetBill : targetBills) {
            saveRelation(targetBill);
        }
    }

    /**
     * 保存botp关系，同名方法会保存源单与目标单之间的所有关联，此方法保存单条源单与目标单的关联
     * <p>
     * 批量保存使用 {@link #saveRelation(DBRoute, String, Collection, String, Long)}
     *
     * @param targetBill
     */
    @SdkDeprecated
    public static void saveRelation(DynamicObject targetBill) {
        // Reads the source from the target's own sourcebilltype and sourcebillid fields. The
        // target's pk must be a Long. The link goes to the cas route.
        String sourceKey = targetBill.getString("sourcebilltype");
        Long sourcePk = targetBill.getLong("sourcebillid");
        String targetKey = targetBill.getDataEntityType().getName();
        Long targetPk = (Long) targetBill.getPkValue();
        saveRelation(sourceKey, sourcePk, targetKey, targetPk);
    }

    /**
     * 保存botp关系，同名方法会保存源单与目标单之间的所有关联，此方法保存单条源单与目标单的关联
     * <p>
     * 批量保存使用 {@link #saveRelation(DBRoute, String, Collection, String, Long)}
     *
     * @param targetDbRoute
     * @param sourceBill
     * @param targetBill
     */
    public static void saveRelation(DBRoute targetDbRoute, DynamicObject sourceBill, DynamicObject targetBill) {
        // Source and target keys come from the objects' entity types, and both pk values must be
        // Long.
        String sourceKey = sourceBill.getDataEntityType().getName();
        Long sourcePk = (Long) sourceBill.getPkValue();
        String targetKey = targetBill.getDataEntityType().getName();
        Long targetPk = (Long) targetBill.getPkValue();
        saveRelation(targetDbRoute, sourceKey, sourcePk, targetKey, targetPk);
    }

    /**
     * 保存botp关系，同名方法会保存源单与目标单之间的所有关联，此方法保存单条源单与目标单的关联
     * <p>
     * 批量保存使用 {@link #saveRelation(DBRoute, String, Collection, String, Long)}
     *
     * @param sourceBill
     * @param targetBill
     */
    @SdkDeprecated
    public static void saveRelation(DynamicObject sourceBill, DynamicObject targetBill) {
        saveRelation(DBRouteConst.cas, sourceBill, targetBill);
    }

    /**
     * 保存多张源单与一张目标单的botp关系
     *
     * @param sourceBills
     * @param targetBill
     */
    public static void saveRelation(Collection<DynamicObject> sourceBills, DynamicObject targetBill) {
        // sourceKey ends up as the entity name of the last bill, so all sources must share one
        // type. An empty collection leaves sourceKey null.
        List<Long> sourcePks = new ArrayList<>(sourceBills.size());
        String sourceKey = null;
        for (DynamicObject sourceBill : sourceBills) {
            sourcePks.add((Long) sourceBill.getPkValue());
            sourceKey = sourceBill.getDataEntityType().getName();
        }
        String targetKey = targetBill.getDataEntityType().getName();
        saveRelation(sourceKey, sourcePks, targetKey, (Long) targetBill.getPkValue());
    }

    /**
     * 保存botp关系
     *
     * @param sourceEntityKey 源单标识
     * @param sourcePks       源单ID
     * @param targetEntityKey 目标单标识
     * @param targetPk        目标单ID
     */
    public static void saveRelation(String sourceEntityKey, Collection<Long> sourcePks, String targetEntityKey,
                                    Long targetPk) {
        // Creates one CasBFRow per source id, each with a new global id and all pointing at the
        // same target, and saves them on the cas route.
        Long sourceTableId = getTableIdByEntityKey(sourceEntityKey);
        Long targetTableId = getTableIdByEntityKey(targetEntityKey);
        List<CasBFRow> rows = new ArrayList<>(sourcePks.size());
        for (Long sourcePk : sourcePks) {
            long pk = DBServiceHelper.genGlobalLongId();
            CasBFRow row = new CasBFRow(pk, sourcePk, sourceTableId, targetTableId, targetPk);
            rows.add(row);
        }
        saveRelation(rows, targetEntityKey);
    }

    /**
     * 保存botp关系
     *
     * @param targetDBRoute   要保存的实体所在db
     * @param sourceEntityKey 源单标识
     * @param sourcePks       源单ID
     * @param targetEntityKey 目标单标识
     * @param targetPk        目标单ID
     */
    public static void saveRelation(DBRoute targetDBRoute, String sourceEntityKey, Collection<Long> sourcePks,
                                    String targetEntityKey, Long targetPk) {
        // Same as the overload above, but the business tables are written on targetDBRoute.
        Long sourceTableId = getTableIdByEntityKey(sourceEntityKey);
        Long targetTableId = getTableIdByEntityKey(targetEntityKey);
        List<CasBFRow> rows = new ArrayList<>(sourcePks.size());
        for (Long sourcePk : sourcePks) {
            long pk = DBServiceHelper.genGlobalLongId();
            CasBFRow row = new CasBFRow(pk, sourcePk, sourceTableId, targetTableId, targetPk);
            rows.add(row);
        }
        saveRelation(targetDBRoute, rows, targetEntityKey);
    }

    /**
     * 保存botp关系
     *
     * @param sourceEntityKey 源单标识
     * @param sourcePk        源单ID
     * @param targetEntityKey 目标单标识
     * @param targetPks       目标单ID
     */
    public static void saveRelation(String sourceEntityKey, Long sourcePk, String targetEntityKey,
                                    Collection<Long> targetPks) {
        saveRelation(DBRouteConst.cas, sourceEntityKey, sourcePk, targetEntityKey, targetPks);
    }

    /**
     * 保存botp关系
     *
     * @param targetDBRoute   要保存的实体所在db
     * @param sourceEntityKey 源单标识
     * @param sourcePk        源单ID
     * @param targetEntityKey 目标单标识
     * @param targetPks       目标单ID
     */
    public static void saveRelation(DBRoute targetDBRoute, String sourceEntityKey, Long sourcePk,
                                    String targetEntityKey, Collection<Long> targetPks) {
        // One source, many targets: one row per target id. All targets must belong to
        // targetEntityKey, because the lk table is chosen from that entity alone.
        Long sourceTableId = getTableIdByEntityKey(sourceEntityKey);
        Long targetTableId = getTableIdByEntityKey(targetEntityKey);
        List<CasBFRow> rows = new ArrayList<>(targetPks.size());
        for (Long targetPk : targetPks) {
            long pk = DBServiceHelper.genGlobalLongId();
            CasBFRow row = new CasBFRow(pk, sourcePk, sourceTableId, targetTableId, targetPk);
            rows.add(row);
        }
        saveRelation(targetDBRoute, rows, targetEntityKey);
    }

    /**
     * 批量保存源单与目标单的关联关系
     *
     * @param sourceEntityKey
     * @param targetEntityKey
     * @param srcTarPairs    Pair.getKey()为源单id，Pair.getValue()为目标单id
     */
    public static void batchSaveRelation(String sourceEntityKey, String targetEntityKey, List<Pair<Long, Long>> srcTarPairs){
        // Each pair becomes one row with its own global id. Table ids are resolved once for the
        // whole batch, so every pair must use the same source and target entities.
        Long sourceTableId = getTableIdByEntityKey(sourceEntityKey);
        Long targetTableId = getTableIdByEntityKey(targetEntityKey);
        List<CasBFRow> rows = new ArrayList<>(srcTarPairs.size());
        for (Pair<Long, Long> srcTarPair : srcTarPairs) {
            long pk = DBServiceHelper.genGlobalLongId();
            CasBFRow row = new CasBFRow(pk, srcTarPair.getKey(), sourceTableId, targetTableId, srcTarPair.getValue());
            rows.add(row);
        }
        saveRelation(rows, targetEntityKey);
    }

    /**
     * FSBillId 源单ID，可以是多个
     * FTBillId 目标单ID，是一个
     *
     * @param rows
     * @param targetEntityKey 目标单据标识
     */
    public static void saveRelation(List<CasBFRow> rows, String targetEntityKey) {
        // Uses the cas route.
        saveRelation(DBRouteConst.cas, rows, targetEntityKey);
    }

    /*
     * FSBillId 源单ID，可以是多个
     * FTBillId 目标单ID，是一个
     *
     * @param targetDBRoute
     * @param rows
     * @param targetEntityKey
     */
    @SdkDeprecated
    public static void saveRelation(DBRoute targetDBRoute, List<CasBFRow> rows, String targetEntityKey) {
        // tc is the link set's tracker table. lk is taken from the first item whose parent entity
        // key equals the target entity, ignoring case.
        LinkSetElement linkSet = EntityMetadataCache.getLinkSet(targetEntityKey);
        String tc = linkSet.getTrackerTable();
        String lk = null;
        for(LinkSetItemElement linkEntry : linkSet.getItems()){
            if(kd.bos.dataentity.utils.StringUtils.equalsIgnoreCase(linkEntry.getParentEntityKey(), targetEntityKey)){
                lk = linkEntry.getTableName();
                break;
            }
        }
        // Without such an item nothing is written, and a KDException names the entity.
        if(lk == null){
            throw new KDException((new ErrorCode("CAS_BOTP_ERROR",
                String.format(
                    ResManager.loadKDString("%s没有定义lk表，请在目标单据设计页面配置。", "CasBotpHelper_6", "fi-cas-common", new Object[0])
                    , targetEntityKey))));
        }
        // Business rows go through the caller's transaction on targetDBRoute. The system
        // T_BOTP_BillTracker rows are inserted in a new transaction of their own.
        saveBizRelation(targetDBRoute, rows, tc, lk);
        // 开启新事务插入系统关联记录
        try (TXHandle h = TX.requiresNew()) {
            saveSysRelation(rows);
        }
    }

    /**
     * 保存botp关系
     *
     * @param sourceEntityKey 源单标识
     * @param sourcePk        源单ID
     * @param targetEntityKey 目标单标识
     * @param targetPk        目标单ID
     */
    @SdkDeprecated
    public static void saveRelation(String sourceEntityKey, Long sourcePk, String targetEntityKey, Long targetPk) {
        // Uses the cas route.
        saveRelation(DBRouteConst.cas, sourceEntityKey, sourcePk, targetEntityKey, targetPk);
    }

    /**
     * 保存botp关系
     *
     * @param targetDBRoute   要保存的实体所在db
     * @param sourceEntityKey 源单标识
     * @param sourcePk        源单ID
     * @param targetEntityKey 目标单标识
     * @param targetPk        目标单ID
     */
    @SdkDeprecated
    public static void saveRelation(DBRoute targetDBRoute, String sourceEntityKey, Long sourcePk,
                                    String targetEntityKey, Long targetPk) {
        // Wraps the single target id in a list and reuses the many-target path.
        saveRelation(targetDBRoute, sourceEntityKey, sourcePk, targetEntityKey, Collections.singletonList(targetPk));
    }

    /**
     * Only the system tracker table is touched; the target entity's tc and lk rows are left in
     * place.
     */
    public static void deleteRation(Long sourceBillId, Long id) {
        String sql = "";
        List<SqlParameter> params = new ArrayList<>();
        sql = "delete from T_BOTP_BillTracker where FSBillId= ? and FTBillId= ?";
        params.add(new SqlParameter(":FSBillId", Types.BIGINT, sourceBillId));
        params.add(new SqlParameter(":FTBillId", Types.BIGINT, id));
        DB.execute(DBRoute.basedata, sql, params.toArray(new SqlParameter[params.size()]));
    }

    /**
     * Removes every system tracker row that has this bill as its target, whatever the source.
     */
    public static void deleteRation(Long targeBillId) {
        String sql = "";
        List<SqlParameter> params = new ArrayList<>();
        sql = "delete from T_BOTP_BillTracker where FTBillId= ?";
        params.add(new SqlParameter(":FTBillId", Types.BIGINT, targeBillId));
        DB.execute(DBRoute.basedata, sql, params.toArray(new SqlParameter[params.size()]));
    }

    /**
     * Batch insert into T_BOTP_BillTracker on the basedata route: one row per CasBFRow, with the
     * row's own id as FID and the current time as FCREATETIME.
     */
    private static void saveSysRelation(List<CasBFRow> rows) {
        List<Object[]> batchParameters = new ArrayList<>(rows.size());
        List<SqlParameter> params = new ArrayList<>(10);
        for (CasBFRow row : rows) {
            // The list is cleared and refilled for each row. toArray copies it into a new array
            // first, so each batch entry keeps its own parameters.
            params.clear();
            params.add(new SqlParameter(":FID", Types.BIGINT, row.getId()));
            params.add(new SqlParameter(":FSTABLEID", Types.BIGINT, row.getsTableId()));
            params.add(new SqlParameter(":FSBILLID", Types.BIGINT, row.getsBillid()));
            params.add(new SqlParameter(":FTTABLEID", Types.BIGINT, row.gettTableId()));
            params.add(new SqlParameter(":FTBILLID", Types.BIGINT, row.getTbillId()));
            // The creation time is bound as Types.DATE, with a new Date for each row.
            params.add(new SqlParameter(":FCREATETIME", Types.DATE, new Date()));
            batchParameters.add(params.toArray(new SqlParameter[params.size()]));
        }
        String sql = "INSERT INTO T_BOTP_BillTracker (FID, FSTABLEID, FSBILLID, FTTABLEID, FTBILLID, FCREATETIME) VALUES (?, ?, ?, ?, ?, ?)";
        // All rows go in a single executeBatch call.
        DB.executeBatch(DBRoute.basedata, sql, batchParameters);
    }

    /**
     * Writes the business side of each link in three batches on dbRoute: insert into tc, delete
     * any lk row with the same target/source key, then insert into lk. Deleting before inserting
     * keeps one lk row per target/source pair when the same link is saved again.
     */
    private static void saveBizRelation(final DBRoute dbRoute, List<CasBFRow> rows, String tc, String lk) {

        List<Object[]> tcBatchParameters = new ArrayList<>(rows.size());
        List<Object[]> lkBatchParameters = new ArrayList<>(rows.size());
        List<Object[]> deleteBatchParameters = new ArrayList<>(rows.size());

        List<SqlParameter> params_tc = new ArrayList<>(10);
        List<SqlParameter> params_lk = new ArrayList<>(10);
        List<SqlParameter> delParams_lk = new ArrayList<>(10);

        for (CasBFRow row : rows) {
            params_tc.clear();
            params_lk.clear();
            delParams_lk.clear();

            // FID
            Long id_tc = DBServiceHelper.genGlobalLongId();
            // FT端的单据id
            Long FTBillId = row.getTbillId();
            // FT端的单据对应的表id
            Long FTTableId = row.gettTableId();
            // FTId
            Long FTId = row.getTbillId();
            // FS端的单据id
            Long FSBillId = row.getsBillid();
            // FS端的单据对应的表id
            Long FSTableId = row.getsTableId();
            // FSId
            Long FSId = row.getsBillid();

            // Each tc row gets a new FID. FTBillId and FTId both hold the target bill id, and
            // FSBillId and FSId both hold the source bill id.
            params_tc.add(new SqlParameter(":FID", Types.BIGINT, id_tc));
            params_tc.add(new SqlParameter(":FTBillId", Types.BIGINT, FTBillId));
            params_tc.add(new SqlParameter(":FTTableId", Types.BIGINT, FTTableId));
            params_tc.add(new SqlParameter(":FTId", Types.BIGINT, FTId));
            params_tc.add(new SqlParameter(":FSBillId", Types.BIGINT, FSBillId));
            params_tc.add(new SqlParameter(":FSTableId", Types.BIGINT, FSTableId));
            params_tc.add(new SqlParameter(":FSId", Types.BIGINT, FSId));
            tcBatchParameters.add(params_tc.toArray(new SqlParameter[params_tc.size()]));

            // FPKId
            Long id_lk = DBServiceHelper.genGlobalLongId();

            // lk rows are keyed by the target bill id as FId, with a new FPKId and FSeq fixed at
            // 1. FSId repeats the source bill id.
            params_lk.add(new SqlParameter(":FId", Types.BIGINT, FTId));
            params_lk.add(new SqlParameter(":FPKId", Types.BIGINT, id_lk));
            params_lk.add(new SqlParameter(":FSeq", Types.INTEGER, 1));
            params_lk.add(new SqlParameter(":FSTableId", Types.BIGINT, FSTableId));
            params_lk.add(new SqlParameter(":FSBillId", Types.BIGINT, FSBillId));
            params_lk.add(new SqlParameter(":FSId", Types.BIGINT, FSBillId));
            lkBatchParameters.add(params_lk.toArray(new SqlParameter[params_lk.size()]));

            // The delete parameters match the lk insert except FPKId and FSeq, and follow the
            // column order of delete_lk.
            delParams_lk.add(new SqlParameter(":FId", Types.BIGINT, FTId));
            delParams_lk.add(new SqlParameter(":FSTableId", Types.BIGINT, FSTableId));
            delParams_lk.add(new SqlParameter(":FSBillId", Types.BIGINT, FSBillId));
            delParams_lk.add(new SqlParameter(":FSId", Types.BIGINT, FSBillId));
            deleteBatchParameters.add(delParams_lk.toArray(new SqlParameter[delParams_lk.size()]));

        }
        String sql_tc = "INSERT INTO " + tc
                + " (FID, FTBillId, FTTableId,FTId,FSBillId,FSTableId,FSId) VALUES (?, ?,?,?, ?,?,?)";
        // tc is concatenated into the statement; all values are bound as parameters.
        DB.executeBatch(dbRoute, sql_tc, tcBatchParameters);

        String delete_lk = "delete from  " + lk + " where  FId= ? and FSTableId=? and FSBillId=? and FSId=?";
        // The delete batch runs after the tc insert and before the lk insert. Swapping the last
        // two batches would remove the rows just inserted.
        DB.executeBatch(dbRoute, delete_lk, deleteBatchParameters);

        String sql_lk = "INSERT INTO " + lk
                + " (FId, FPKId, FSeq,FSTableId,FSBillId,FSId) VALUES (?, ?,?,?, ?,?)";
        DB.executeBatch(dbRoute, sql_lk, lkBatchParameters);

    }

    /**
     * Returns the tracker's set of srcEntityKey bills for one target, or null when the target has
     * no source of that type, so callers must handle null.
     */
    public static Set<Long> getSrcBillByDestBill(Long destBillId, String destEntityKey, String srcEntityKey) {
        Map<String, HashSet<Long>> srcBills = BFTrackerServiceHelper.findSourceBills(destEntityKey,
                new Long[]{destBillId});
        Set<Map.Entry<String, HashSet<Long>>> entrySet = srcBills.entrySet();
        for (Map.Entry<String, HashSet<Long>> entry : entrySet) {
            final String key = entry.getKey();
            HashSet<Long> value = entry.getValue();
            if (srcEntityKey.equals(key)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Empty input gives an empty map. Otherwise there is one tracker call per id, and an id
     * without such a source maps to null.
     */
    public static Map<Long, Set<Long>> batchGetSrcBillByDestBill(Long[] destBillIds, String destEntityKey, String srcEntityKey) {
        if (EmptyUtil.isEmpty(destBillIds)) {
            return new HashMap<>(0);
        }
        Map<Long, Set<Long>> map = new HashMap<>(destBillIds.length);
        for (Long destBillId : destBillIds) {
            Set<Long> srcIds = getSrcBillByDestBill(destBillId, destEntityKey, srcEntityKey);
            map.put(destBillId, srcIds);
        }
        return map;
    }

    @Deprecated
    public static void checkPushRule(String sourcebill, String[] targetEntitys) {
        // Delegates to ArApHelper.checkPushRule.
        ArApHelper.checkPushRule(sourcebill, targetEntitys);
    }

    /**
     * 检查转化规则
     *
     * @param sourceEntity  源头单据编号
     * @param targetEntity  下游单据编号
     * @param msg           没有转换规则时的提示信息
     */

    public static void checkPushMsg(String sourceEntity, String targetEntity, String msg) {

        // Runs the same three checks as checkPushValidity. Only the missing-rule message differs:
        // it is replaced by msg when msg is not empty.
        QFilter[] filter = new QFilter[]{new QFilter("sourceentitynumber", "=", sourceEntity),
                new QFilter("targetentitynumber", "=", targetEntity), new QFilter("enabled", "=", "1")};
        boolean exists = QueryServiceHelper.exists("botp_crlist", filter);
        if (!exists) {
            ErrorCode ec = new ErrorCode("getBotp",
                    CasHelper.isEmpty(msg) ? ResManager.loadKDString("没有符合条件的转换规则。", "CasBotpHelper_2",
                            "fi-cas-common", new Object[0]) : msg);
            throw new KDException(ec);
        }
        LinkSetElement linkSet = EntityMetadataCache.getLinkSet(targetEntity);
        List<LinkSetItemElement> items = linkSet.getItems();
        if (items == null || items.isEmpty()) {
            throw new KDException(new ErrorCode("CASBOTPERROR",
                    ResManager.loadKDString("没有定义lk表，请在目标单据设计页面配置。", "CasBotpHelper_3", "fi-cas-common", new Object[0])));
        }
        // 判断编码规则
        CodeRuleServiceHelper helper = new CodeRuleServiceHelper();
        // 根据当前单据获取所有可以使用的编码规则
        List<CodeRuleInfo> codeRuleList = helper.getAllCodeRuleByEntity(targetEntity);
        if (codeRuleList == null || codeRuleList.size() == 0) {
            if(DevHelper.isDevEnv()){
                return;
            }
            ErrorCode ec = new ErrorCode("number",
                    ResManager.loadKDString("下游单据没有编码规则不能生成。", "CasBotpHelper_4", "fi-cas-common", new Object[0]));
            throw new KDException(ec);
        }
    }

    /**
     * True only when at least one of the given source bills has a tracked target of targetEntity.
     * Any empty level of the tracker result gives false.
     */
    public static boolean isFindTargetBill(String sourceEntity, String targetEntity, Long[] sourceBill) {
        Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills(sourceEntity, sourceBill);
        if (CasHelper.isEmpty(targetBills) || targetBills.size() <= 0
                || CasHelper.isEmpty(targetBills.get(targetEntity))) {
            return false;
        }
        return true;
    }

    /**
     * 目标单分录数据关联保存多源分录
     *
     * @param targetObj
     * @param entityNumber
     * @param entityKey
     */
    @SdkDeprecated
    public static void linkSourceRow(DynamicObject targetObj, String entityNumber, String entityKey) {
        // Rebuilds the entry_lk sub-rows of each "entry" row from that row's own source fields.
        // Returns with nothing changed when any argument is empty.
        if (EmptyUtil.isEmpty(targetObj) || EmptyUtil.isEmpty(entityNumber) || EmptyUtil.isEmpty(entityKey)) {
            return;
        }
        DynamicObjectCollection targetRows = targetObj.getDynamicObjectCollection("entry");
        // 只有源单类型为空或为银行流水相关单据时才拼lk数据
        if (EmptyUtil.isEmpty(targetObj.get("sourcebilltype"))
                || "bei_intelrec".equals(targetObj.get("sourcebilltype"))
                || "bei_transdetail_cas".equals(targetObj.get("sourcebilltype"))
                || "bei_transdetail".equals(targetObj.get("sourcebilltype"))) {
            // The table id comes from entityNumber together with entityKey, so each link row
            // points at that table of the source entity.
            TableDefine tableDefine = EntityMetadataCache.loadTableDefine(entityNumber, entityKey);
            Long srcTableId = tableDefine.getTableId();
            String lkEntryKey = "entry_lk";
            for (DynamicObject targetRow : targetRows) {
                DynamicObjectCollection linkRows = targetRow.getDynamicObjectCollection(lkEntryKey);
                Long sourcebillid = targetRow.getLong("e_sourcebillid");// 源单ID
                Long sourcebillentryid = targetRow.getLong("e_sourcebillentryid");// 源单明细ID
                String corebillno = targetRow.getString("e_corebillno");// 源单编号
                // 先清空原有数据，加载的时候，没有清空
                linkRows.clear();
                // A row gets one link row only when its e_corebilltype equals entityNumber and its
                // source bill id, entry id and core bill number are all non-empty. Otherwise,
                // because of the clear above, it ends up with no link rows.
                if (entityNumber.equals(targetRow.getString("e_corebilltype")) && !EmptyUtil.isEmpty(sourcebillid)
                        && !EmptyUtil.isEmpty(sourcebillentryid) && !EmptyUtil.isEmpty(corebillno)) {
                    DynamicObject linkRow = new DynamicObject(linkRows.getDynamicObjectType());
                    linkRows.add(linkRow);
                    // The field names are built from the lk entry key: entry_lk_stableid,
                    // entry_lk_sbillid and entry_lk_sid.
                    linkRow.set(lkEntryKey + "_stableid", srcTableId);
                    linkRow.set(lkEntryKey + "_sbillid", sourcebillid);
                    linkRow.set(lkEntryKey + "_sid", sourcebillentryid);
                }
            }
        }
    }


    /**
     * @param view
     * @param soureEntity      源单标识
     * @param targetEntity     目标单标识
     * @param isMultiSelect    拉单是否可以多选 true 是，false 否
     * @param filter           拉单过滤条件
     * @param closeCallBack    回调
     */
    public static void doBeforeDraw(IFormView view, String soureEntity, String targetEntity, Boolean isMultiSelect,
                                    QFilter filter, CloseCallBack closeCallBack) {
        // The source entity is also used as the list layout form id.
        doBeforeDraw(view, soureEntity, soureEntity, targetEntity, isMultiSelect, filter, closeCallBack);
    }

    public static void doBeforeDraw(IFormView view, String soureEntity, String srcLayoutFormId, String targetEntity, Boolean isMultiSelect,
                                    QFilter filter, CloseCallBack closeCallBack) {
        // Resolves the rule with getRule: the enabled default rule first, then the first enabled
        // rule. Without a rule a tip is shown and nothing else runs.
        String ruleId = getRule(soureEntity, targetEntity);
        // 如果没有转化规则，警告
        if (EmptyUtil.isEmpty(ruleId)) {
            view.showTipNotification(ResManager.loadKDString("没有有效的转换规则,请联系管理员配置", "CasBotpHelper_7", "fi-cas-common", new Object[0]));
            return;
        }
        // 准备BeforeDrawArgs参数对象(用于设置拉式过程中涉及的各种参数)
        BeforeDrawArgs args = new BeforeDrawArgs();// 拉式预处理参数
        args.setSourceEntityNumber(soureEntity);// 源单实体标识
        args.setTargetEntityNumber(targetEntity);// 转换目标实体标识
        args.setTargetPageId(view.getPageId());// 目标页面标识
        args.setRuleId(ruleId);// 转换规则标识
        // 调用beforeDraw()方法执行拉式预处理
        ConvertOperationResult opResult = ConvertServiceHelper.beforeDraw(args);
        // 返回结果BeforeDrawOpResult，里面包含预处理操作的结果。
        BeforeDrawOpResult result = (BeforeDrawOpResult) opResult;
        // 处理预处理中的错误信息
        if (!result.isSuccess()) {
            StringBuilder sBuilder = new StringBuilder();
            // Errors are shown as the result message when there are no reports; otherwise each
            // report is shown followed by "; ".
            if (result.getReports().size() == 0) {
                sBuilder.append(result.getMessage());
            } else {
                for (ConvertReport report : result.getReports()) {
                    sBuilder.append(report).append("; ");
                }
            }
            view.showErrorNotification(sBuilder.toString());
        } else {
            // 根据预处理结果决定是否向界面注册下推过滤条件。
            String drawFilter = result.getDrawFilter();
            ListShowParameter showParameter = ShowFormHelper.createShowListForm(srcLayoutFormId, isMultiSelect);
            // The list filter always starts with audited bills; the rule's serialized draw filter
            // and then the caller's filter are and-ed onto it. Example: an empty drawFilter with a
            // null filter leaves only billstatus = audited.
            QFilter qFilter = new QFilter("billstatus", "=",
                    BillStatusEnum.AUDIT.getValue());// 默认过滤已审核单据
            if (EmptyUtil.isNoEmpty(drawFilter)) {
                // If fromSerializedString gives null, only the audited filter and the caller's
                // filter apply.
                QFilter fi = QFilter.fromSerializedString(drawFilter);
                if (fi != null) {
                    qFilter.and(fi);
               }
            }
            // 追加调用方指定的过滤条件
            if (filter != null) {
                qFilter.and(filter);
            }
            showParameter.getListFilterParameter().setFilter(qFilter);
            logger.info("选单的过滤条件:{}", qFilter.toString());
            // 获取拉单表头或分录标识
            if (result.getDrawSelectedEntity().size() > 0) {
                // The last selected entity in the pre-draw result decides whether the list shows
                // bill heads or entries.
                String selectEntity = result.getDrawSelectedEntity().get(result.getDrawSelectedEntity().size() - 1);
                showParameter.getListFilterParameter().setSelectEntity(selectEntity);// 表头标识:billhead,分录标识:具体分录标识
                // 拉单列表默认携带参数,下推是否合并行
                showParameter.getCustomParams().put("ismergerows", false);
            }
            // 拉单隔离组织
            if (result.getSrcMainOrgId() != null) {
                // Org isolation is on only when the pre-draw result names a source main org, which
                // then becomes the list's use org.
                showParameter.setIsolationOrg(true);
                showParameter.setUseOrgId(result.getSrcMainOrgId());
            }else {
                showParameter.setIsolationOrg(false);
            }
            // 弹窗关闭回调
            showParameter.setCloseCallBack(closeCallBack);
            // 显示源单列表
            view.showForm(showParameter);
        }
    }

    /**
     * 拉式
     */
    public static void doDraw(IFormView view, String soureEntity, String targetEntity, ListSelectedRowCollection rows) {
        // 主组织字段名
        String mianOrgFieldName = "org";
        // The main org field defaults to "org" and is replaced by the target entity's declared
        // main org if it has one. It is used only for numbering below.
        MainEntityType tagEntityType = MetadataServiceHelper.getDataEntityType(targetEntity);
        String mainOrg = tagEntityType.getMainOrg();
        if (!EmptyUtil.isEmpty(mainOrg)) {
            mianOrgFieldName = mainOrg;
        }
        // ruleId may be empty here, because doDraw does not check what getRule returns.
        String ruleId = getRule(soureEntity, targetEntity);
        // 准备参数(用于设置拉式过程中涉及的各种参数)
        DrawArgs args = new DrawArgs();// 拉式参数
        args.setSourceEntityNumber(soureEntity);// 源单标识
        args.setTargetEntityNumber(targetEntity);// 转换目标实体标识
        args.getSelectedRows().addAll(rows);// 源单选中的行
        args.setTargetPageId(view.getPageId());// 目标单据标识
        args.setRuleId(ruleId);
        args.setBuildConvReport(true);
        ConvertOperationResult result = ConvertServiceHelper.draw(args);// 调用draw()方法进行拉式操作。
        // Success alone is not enough: the draw must also have produced cached target pages,
        // otherwise the report is shown.
        if (result.isSuccess() && result.getCachePageIds().size() != 0) {
            // The current page must be a bill view, because it is cast to IBillView.
            IBillView billView = (IBillView) view.getView(view.getPageId());
            // 以加载下游对象。下游单据中的辅助数据会以该参数提供的辅助数据加载器进行填充。
            IRefrencedataProvider refProvider = BusinessDataReader::loadRefence;
            List<DynamicObject> dataEntitys = result.loadTargetDataObjects(refProvider,
                    billView.getModel().getDataEntityType());
            // 单据编号为空且有主组织时，按编码规则生成单据编号
            DynamicObject dataEntity = dataEntitys.get(0);
            String tagBillno = dataEntity.getString("billno");
            // A bill number is generated only when the target has none and its main org is set.
            // The org's pk, as a string, is passed to CodeRuleHelper.generateNumber.
            if (EmptyUtil.isEmpty(tagBillno) && EmptyUtil.isNoEmpty(dataEntity.getDynamicObject(mianOrgFieldName))) {
                String codeNumber = CodeRuleHelper.generateNumber(dataEntity.getDataEntityType().getName(), dataEntity,
                        dataEntity.getDynamicObject(mianOrgFieldName).getPkValue().toString(), "");
                dataEntity.set("billno", codeNumber);
            }
            ((IBillModel) billView.getModel()).push(dataEntity);
            billView.updateView();
            // 更新后处理拉式数据
            view.sendFormAction(billView);
            // 释放辅助数据引用
            result.release(refProvider, billView.getModel().getDataEntityType());
        } else {
            // 显示错误或警告
            Push.showReport(view, args, result);
        }
    }

    /**
     * 根据源单与目标单据类型，获取有效的转换规则
     *
     * @param soureEntity  源单标识
     * @param targetEntity 目标单标识
     * @return 转换规则
     */
    private static String getRule(String soureEntity, String targetEntity) {
        // 根据源单查找下推规则
        List<ConvertRuleElement> rules = ConvertMetaServiceHelper.loadRules(soureEntity, targetEntity);
        // 源单没有下推规则,返回空规则
        String ruleId = "";
        // Returns an empty string when there are no rules or no enabled rule. Example: [R1
        // enabled, R2 default but disabled, R3 default and enabled] gives R3; [R1 disabled, R2
        // enabled] gives R2.
        if (EmptyUtil.isEmpty(rules)) {
            return ruleId;
        }
        // 获取默认规则
        for (ConvertRuleElement rule : rules) {
            if (rule.isDefRule() && rule.isEnabled()) {
                ruleId = rule.getId();
                break;
            }
        }
        // 如果没有启用的默认规则,取规则列表中第一条启用的规则
        if (EmptyUtil.isEmpty(ruleId)) {
            ruleId = rules.stream().filter(ConvertRuleElement::isEnabled).findFirst()
                    .map(ConvertRuleElement::getId).orElse("");
        }
        return ruleId;
    }

    /**
     * 由源头单据id获取下游追踪记录
     *
     * @param srcEntity 源头单据标识
     * @param srcIds    源头单据id
     * @return 下游单据信息
     */
    public static List<BotpBackValue> getDestBillBySrcBill(String srcEntity, Long[] srcIds) {
        // Null or empty ids give an empty list. Each source id is queried separately, and each
        // target entity found yields one BotpBackValue. So a source linked to two entities gives
        // two records, and a source with no links gives none.
        if (srcIds == null || srcIds.length == 0) {
            return new ArrayList<>();
        }
        List<BotpBackValue> returns = new ArrayList<>(srcIds.length);
        for (Long srcId : srcIds) {
            Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills(srcEntity, new Long[]{srcId});
            if (targetBills == null || targetBills.size() <= 0) {
                continue;
            }
            for (Map.Entry<String, HashSet<Long>> targetEntry : targetBills.entrySet()) {
                BotpBackValue botpValue = new BotpBackValue();
                botpValue.setSrcEntity(srcEntity);
                botpValue.setSrcId(srcId);
                botpValue.setTargetEntity(targetEntry.getKey());
                botpValue.setTargetIds(targetEntry.getValue());
                returns.add(botpValue);
            }
        }
        return returns;
    }

    /**
     * Returns those given source ids that have a cdm_receivablebill with source "cas" and a bill
     * status other than A or H. The receivable bills' own ids are not returned.
     */
    public static Set<Long> getDestCdmRecBillSet(Long[] srcIds) {
        Set<Long> hasNextCdmRecBillIdSet = new HashSet<>(8);
        if (srcIds == null || srcIds.length <= 0) {
            return hasNextCdmRecBillIdSet;
        }
        DynamicObjectCollection draftbills = QueryServiceHelper.query("cdm_receivablebill", "id,sourcebillid",
                new QFilter[]{new QFilter("sourcebillid", "in", srcIds).and("source", "=", "cas").and("billstatus", "not in", new String[] {"A", "H"})});
        if (draftbills == null || draftbills.size() <= 0) {
            return hasNextCdmRecBillIdSet;
        }
        return draftbills.stream().map(e -> e.getLong("sourcebillid")).collect(Collectors.toSet());
    }

    /**
     * 由源头单据id获取下游追踪记录
     *
     * @param srcEntity    源头单据标识
     * @param srcBillId    源头单据id
     * @param targetEntity 下游单据标识
     * @return 下游单据信息
     */
    public static Set<Long> getDestBillBySrcBill(String srcEntity, Long srcBillId, String targetEntity) {
        // Single-id form of batchGetDestBillIds.
        return batchGetDestBillIds(srcEntity, new Long[]{srcBillId}, targetEntity);
    }

    /**
     * 根据源单获取目标单
     *
     * @param srcEntity    源单标识
     * @param srcIds       源单id
     * @param targetEntity 目标单标识
     * @return Map：key为src id, value为目标单id
     */
    public static Map<Long, Set<Long>> batchGetDestBillBySrcBill(String srcEntity, Long[] srcIds,
                                                                 String targetEntity) {
        // srcIds must be non-null because its length is read. Each returned record of targetEntity
        // has its target id set keyed by its source id, and a source with no downstream bill of
        // that entity gets no key.
        Map<Long, Set<Long>> map = new HashMap<>(srcIds.length);
        List<BotpBackValue> botpValues = getDestBillBySrcBill(srcEntity, srcIds);
        botpValues.stream().filter(e -> targetEntity.equals(e.getTargetEntity()))
                .forEach(e -> map.put(e.getSrcId(), e.getTargetIds()));
        return map;
    }

    /**
     * 批量获取下游单据id
     *
     * @param srcEntity    源单标识
     * @param srcIds       源单id
     * @param targetEntity 目标单标识
     * @return Set：源单下的目标单id
     */
    public static Set<Long> batchGetDestBillIds(String srcEntity, Long[] srcIds, String targetEntity) {
        // Keeps only records of targetEntity and unions their id sets across all sources, so the
        // result no longer shows which source each target came from.
        List<BotpBackValue> botpValues = getDestBillBySrcBill(srcEntity, srcIds);
        return botpValues.stream().filter(o -> targetEntity.equals(o.getTargetEntity()))
                .map(BotpBackValue::getTargetIds)
                .flatMap(Set::stream).collect(Collectors.toSet());
    }

    /**
     * 显示单据追踪
     *
     * @param billTuple   单据标识,id
     * @param iFormView
     */
    public static void showTrackParameter(List<Tuple<String, List<Long>>> billTuple, IFormView iFormView) {
        // Each tuple opens its own tab: a single id opens the bill in view mode, several ids open
        // a filtered list. An empty or null tuple list shows a tip instead.
        if (CollectionUtils.isEmpty(billTuple)) {
            iFormView.showTipNotification(
                    ResManager.loadKDString("没有关联数据", "TmcBotpHelper_0", "tmc-fbp-common", new Object[0]));
            return;
        }
        for (Tuple<String, List<Long>> tuple : billTuple) {
            String entityNumber = tuple.item1;
            List<Long> billIds = tuple.item2;
            if (billIds.size() == 1) {
                BillShowParameter showParameter = createBillShowParameter(entityNumber, billIds.get(0));
                if (showParameter != null) {
                    iFormView.showForm(showParameter);
                }
            } else {
                ListShowParameter showParameter = createShowParameter(entityNumber, new HashSet<>(billIds));
                if (showParameter != null) {
                    iFormView.showForm(showParameter);
                }
            }
        }
    }

    private static BillShowParameter createBillShowParameter(String entityNumber, Long billId) {
        // Opens the bill read-only (VIEW status) in the "tabbills" target of a new main tab,
        // captioned with the entity's display name. isIgnoreLicense and isFromTrack are passed as
        // custom params, and the right check is marked as passed.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(entityNumber);
        showParameter.setPkId(billId);
        showParameter.getCustomParams().put("isIgnoreLicense", true);
        showParameter.getCustomParams().put("isFromTrack", "true");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.getOpenStyle().setTargetKey("tabbills");
        showParameter.setShowTitle(false);
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        showParameter.setCaption(mainType.getDisplayName().toString());
        showParameter.setStatusValue(OperationStatus.VIEW.getValue());
        showParameter.setHasRight(true);
        return showParameter;
    }

    public static ListShowParameter createShowParameter(String entityNumber, HashSet<Long> billIds) {
        // One id uses an equality filter and several ids use "in". An empty set falls into the
        // "in" branch with an empty array.
        QFilter qFilter = null;
        // 单据只有一条时按等于过滤
        if (billIds.size() == 1) {
            qFilter = new QFilter("id", "=", billIds.iterator().next());
        } else {
            qFilter = new QFilter("id", "in", billIds.toArray(new Long[billIds.size()]));
        }
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("bos_list");
        showParameter.setBillFormId(entityNumber);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.getOpenStyle().setTargetKey("tabbills");
        showParameter.setShowTitle(false);
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        showParameter.setCaption(mainType.getDisplayName().toString());

        // The ids are also registered as link query pk ids, and the LookUpTrackerList plugin is
        // attached to the bos_list form.
        for (Long billId : billIds) {
            showParameter.addLinkQueryPkId(billId);
        }
        showParameter.getListFilterParameter().setFilter(qFilter);
        showParameter.addCustPlugin("kd.bos.form.plugin.botp.LookUpTrackerList");
        showParameter.setHasRight(true);
        return showParameter;
    }

    /**
     * 获取源单对应的支付单单据状态
     *
     * @param sourceIds 源单id
     * @param selectIds 选中的单据id，不参与统计
     * @param isConfirm 是否确认付款操作
     * @return key为源单id，value为支付单状态
     */
    public static Map<Long, String> sourceBilStatus(Set<Long> sourceIds, Set<Long> selectIds, Boolean isConfirm) {
        // Returns null when selectIds is empty. Otherwise it loads cas_paybill bills whose entries
        // point at sourceIds, ignores the selected bills, and collects, for each entry source id,
        // the set of statuses of the remaining pay bills.
        if (selectIds.isEmpty()) {
            return null;
        }
        QFilter qFilter = new QFilter("entry.e_sourcebillid", "in", sourceIds);
        // Loads full objects restricted to the listed fields, because the entry collection is
        // walked below.
        DynamicObject[] payBills = BusinessDataServiceHelper.load("cas_paybill", "id, billstatus, entry.e_sourcebillid", new QFilter[] {qFilter});
        Map<Long, Set<String>> payBillStatus = new HashMap<>(payBills.length);
        for (DynamicObject payBill : payBills) {
            Long id = payBill.getLong("id"); //支付单id
            //选中的单据不记录
            if(!selectIds.contains(id)) {
                String billStatus = payBill.getString("billstatus");
                DynamicObjectCollection payBillInfo = payBill.getDynamicObjectCollection("entry");
                for (DynamicObject payInfo : payBillInfo) {
                    Long eSourceId = payInfo.getLong("e_sourcebillid");
                    Set<String> statusList = payBillStatus.get(eSourceId);
                    if(statusList == null) {
                        statusList = new HashSet<>(payBills.length);
                        payBillStatus.put(eSourceId, statusList);
                    }
                    statusList.add(billStatus);
                }
            }
        }
        // Status per source id. In confirm mode: PAY if every other pay bill is PAY, otherwise
        // BEING. Otherwise: AUDIT if all are AUDIT, BEING if any is PAY, and an empty string if
        // neither. Example: {AUDIT, PAY} gives BEING in both modes; {AUDIT} gives AUDIT when not
        // confirming and BEING when confirming. isConfirm must be non-null, and a source with no
        // unselected pay bill gets no key.
        Map<Long, String> result = new HashMap<>(payBillStatus.size());
        for (Map.Entry<Long, Set<String>> billState : payBillStatus.entrySet()) {
            String status = "";
            Long keyValue = billState.getKey();
            Set<String> statusList = billState.getValue();
            //确认付款
            if(isConfirm && statusList.isEmpty()) {
                result.put(keyValue, BillStatusEnum.PAY.getValue());
                continue;
            }else if(!isConfirm && statusList.isEmpty()) {
                result.put(keyValue, BillStatusEnum.AUDIT.getValue());
                continue;
            }else if(isConfirm){
                if(statusList.size() == 1 && statusList.contains(BillStatusEnum.PAY.getValue())) {
                    status = BillStatusEnum.PAY.getValue();
                }else {
                    status = BillStatusEnum.BEING.getValue();
                }
            }else {
                if(statusList.size() == 1 && statusList.contains(BillStatusEnum.AUDIT.getValue())) {
                    status = BillStatusEnum.AUDIT.getValue();
                }else{
                    if (statusList.contains(BillStatusEnum.PAY.getValue())) {
                        status = BillStatusEnum.BEING.getValue();
                    }
                }
            }
            result.put(keyValue, status);
        }
        return result;
    }


    /**
     * 获取转换默认规则
     */
    public static ConvertRuleElement getDefaultRule(String sourceEntityNumber, String targetEntityNumber) {
        // Returns the first rule flagged as default, enabled or not, or null when there is none.
        // getRule, by contrast, requires the rule to be enabled.
        List<ConvertRuleElement> rules = ConvertMetaServiceHelper.loadRules(sourceEntityNumber, targetEntityNumber);
        if (EmptyUtil.isEmpty(rules)) {
            return null;
        }
        Optional<ConvertRuleElement> firstRule = rules.stream().filter(ConvertRuleElement::isDefRule).findFirst();
        return firstRule.orElse(null);
    }

    /**
     * 获取转换指定规则
     */
    public static ConvertRuleElement getRuleBydId(String sourceEntityNumber, String targetEntityNumber, String ruleId) {
        // Matches the id exactly. Returns null when no rule has that id or there are no rules.
        List<ConvertRuleElement> rules = ConvertMetaServiceHelper.loadRules(sourceEntityNumber, targetEntityNumber);
        if (EmptyUtil.isEmpty(rules)) {
            return null;
        }
        Optional<ConvertRuleElement> firstRule = rules.stream().filter(rule -> ruleId.equals(rule.getId())).findFirst();
        return firstRule.orElse(null);
    }

    /**
     * 判断(源单/分录)是否满足默认botp规则
     * 结合规则启用条件和数据范围进行判断
     *
     * @param rule               转换规则
     * @param sourceEntityNumber 源单标识
     * @param businessBill       业务单据
     */
    public static boolean matchDefaultRuleCondition(ConvertRuleElement rule, String sourceEntityNumber,
                                                    DynamicObject businessBill) {
        // The bill must pass the rule's run condition and then its data range. Each condition is
        // evaluated by flattening the bill to that condition's fields through ConditionFactory.
        // Any exception is logged and treated as no match, so a condition that cannot be evaluated
        // makes the bill fail rather than pass.
        try {
            // 规则启用条件满足，转换规则必须满足
            CRCondition runCondition = rule.getRunCondition();
            if (runCondition != null) {
                ConditionFactory conditionFactory = new ConditionFactory();
                conditionFactory.init(runCondition, sourceEntityNumber);
                DynamicObject obj = conditionFactory.convertToPlainObject(businessBill,
                        conditionFactory.getAllFields(runCondition));
                if (!conditionFactory.isMatchCondition(obj)) {
                    logger.info(
                            "[默认规则]不符合规则启用条件 -- ruleid: {}, sourceEntityNumber: {},businessbillId:{}",
                            rule.getId(), sourceEntityNumber, businessBill.getLong("id"));
                    return false;
                }
            }
            // 规则数据范围满足
            FilterPolicy filterPolicy = rule.getFilterPolicy();
            // 判断是否包含高级条件范围条件
            if (filterPolicy.getAdvCondition()) {
                // Advanced range: every condition in the list must match. An empty or null list
                // passes.
                List<CRCondition> conditionList = filterPolicy.getConditionList();
                if (!EmptyUtil.isNoEmpty(conditionList)) {
                    // 没有高级条件范围表示通过
                    return true;
                }
                for (CRCondition c : conditionList) {
                    ConditionFactory conditionFactory = new ConditionFactory();
                    conditionFactory.init(c, sourceEntityNumber);
                    DynamicObject obj = conditionFactory.convertToPlainObject(businessBill,
                            conditionFactory.getAllFields(c));
                    if (!conditionFactory.isMatchCondition(obj)) {
                        logger.info(
                                "[默认规则]不符合高级条件范围-- ruleid: {}, sourceEntityNumber: {},businessbillId:{}",
                                rule.getId(), sourceEntityNumber, businessBill.getLong("id"));
                        return false;
                    }
                }
            } else {
                // 不包含高级条件范围
                CRCondition filterCondition = filterPolicy.getCondition();
                // Simple range: a null condition passes; otherwise that one condition must match.
                if (filterCondition == null) {
                    // 数据范围为空
                    return true;
                }
                ConditionFactory conditionFactory = new ConditionFactory();
                conditionFactory.init(filterCondition, sourceEntityNumber);
                DynamicObject obj = conditionFactory.convertToPlainObject(businessBill,
                        conditionFactory.getAllFields(filterCondition));
                if (!conditionFactory.isMatchCondition(obj)) {
                    logger.info("[默认规则]不符合数据范围-- ruleid: {}, sourceEntityNumber: {},businessbillId:{}",
                            rule.getId(), sourceEntityNumber, businessBill.getLong("id"));
                    return false;
                }
            }
        } catch (Exception e) {
            logger.info("CasBotpHelper.matchDefaultRuleCondition()-- ruleid: {}, sourceEntityNumber: {},businessbillId:{}",
                    rule.getId(), sourceEntityNumber, businessBill.getLong("id"));
            logger.error("找默认botp规则判断单据是否满足要求失败！", e);
            return false;
        }
        return true;
    }

    /**
     * 根据转换规则及业务单据id集合及分录id合集生成下游单据，并保存botp关联关系
     *
     * @param ruleId               转换规则ID
     * @param billIdAndEntryIdSetMap key: 单据id；value：分录id合集，value为空时下推整单
     * @param sourceEntity         源单标识
     * @param sourceEntryKey       源单分录标识
     * @param targetEntity         目标单标识
     */
    public static ConvertOperationResult pushAndSave(String ruleId, Map<Object, Set<Object>> billIdAndEntryIdSetMap,
                                                     String sourceEntity, String sourceEntryKey, final String targetEntity) {
        // Builds one selected row per entry id for bills that have entry ids, and one whole-bill
        // row for bills with an empty or null set; both kinds can be mixed in one push. The
        // platform's pushAndSave is called and its result returned as is, so callers must check
        // isSuccess themselves. No bill numbering or link saving of this helper's own is done
        // here.
        List<ListSelectedRow> selectedRows = new ArrayList<>(10);
        billIdAndEntryIdSetMap.forEach((billId, entryIdSet) -> {
            if (EmptyUtil.isNoEmpty(entryIdSet)) {
                entryIdSet.forEach(entryId -> {
                    ListSelectedRow row = new ListSelectedRow();
                    row.setPrimaryKeyValue(billId);
                    row.setEntryEntityKey(sourceEntryKey);
                    row.setEntryPrimaryKeyValue(entryId);
                    selectedRows.add(row);
                });
            } else {
                // 下推整单
                ListSelectedRow row = new ListSelectedRow(billId);
                selectedRows.add(row);
            }
        });
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(sourceEntity); // 设置源单元数据标识
        pushArgs.setTargetEntityNumber(targetEntity); // 设置目标单元数据标识
        pushArgs.setRuleId(ruleId); // 设置推单规则
        pushArgs.setSelectedRows(selectedRows); // 设置被下推的数据，每个ListSelectedRow表示一个被转换对象
        return ConvertServiceHelper.pushAndSave(pushArgs);// 调用下推算法
    }

    /**
     * 获取关联，但未被“清洗”的源单据
     *
     * @param sourceEntity   获取的源单据标识
     * @param targetEntity   关联目标单据标识
     * @param targetBillIds 目标单据id
     * @return Map<targetId, Set<sourceId>>
     */
    public static Map<Long, Set<Long>> getDirtSourceBillIdMap(String sourceEntity, String targetEntity,
                                                              Set<Long> targetBillIds) {
        // Any empty argument gives an empty map. Otherwise it loads upward trees for the targets
        // with the third flag set to true, keeps every source node at any depth whose main table
        // is sourceEntity's main table, and groups those nodes' bill ids by target id. A target
        // with no such source gets no key.
        if (EmptyUtil.isEmpty(sourceEntity) || EmptyUtil.isEmpty(targetEntity) || EmptyUtil.isEmpty(targetBillIds)) {
            return new HashMap<>(0);
        }
        Map<Long, Set<Long>> map = new HashMap<>(targetBillIds.size());
        Map<Long, BFRowLinkUpNode> sourceBillMap = BFTrackerServiceHelper.loadBillLinkUpNodes(targetEntity,
                targetBillIds.toArray(new Long[0]), true);
        TableDefine sourceTableDef = EntityMetadataCache.loadMainTableDefine(sourceEntity);
        for (Map.Entry<Long, BFRowLinkUpNode> entry : sourceBillMap.entrySet()) {
            Long billId = entry.getKey();
            BFRowLinkUpNode linkUpNode = entry.getValue();
            List<BFRowLinkUpNode> sourceNodes = linkUpNode.findAllSourceNodes();
            for (BFRowLinkUpNode sourceNode : sourceNodes) {
                BFRowId rowId = sourceNode.getRowId();
                // Nodes of other entities are skipped by comparing main table ids. Several nodes
                // of one source bill collapse into a single id in the set.
                if (!sourceTableDef.getTableId().equals(rowId.getMainTableId())) {
                    continue;
                }
                Set<Long> idSet = map.computeIfAbsent(billId, o -> new HashSet<>(2));
                idSet.add(rowId.getBillId());
            }
        }
        return map;
    }

    /**
     * 下推并保存附件面板附件信息至附件表
     */
    private static void saveAttachmentPanelInfos(MainEntityType targetEntityType, ConvertOperationResult pushResult) {
        // 目标单ID与附件面板信息的对应关系
        Map<Object, Map<String, List<AttachmentItemInfo>>> sourceAttachmentPanelInfos = pushResult.getBillAttachmentPanelInfos();
        // The map keys are target pks of any type and are parsed from their string form, so they
        // must be numeric. Targets with no panel info are skipped. Every other target gets one
        // AttachmentInfoPackage with the target entity's app id and form id, persisted at once.
        for (Map.Entry<Object, Map<String, List<AttachmentItemInfo>>> billAttachmentIndex : sourceAttachmentPanelInfos.entrySet()) {
            Long targetPk = Long.parseLong(billAttachmentIndex.getKey().toString()); //目标单ID

            Map<String, List<AttachmentItemInfo>> billAttachmentItemInfoList = billAttachmentIndex.getValue();
            if (billAttachmentItemInfoList == null || billAttachmentItemInfoList.isEmpty()) {
                continue;
            }

            // 附件面板保存参数
            AttachmentInfoPackage pkg = new AttachmentInfoPackage();
            pkg.setAppId(targetEntityType.getAppId());
            pkg.setFormId(targetEntityType.getName());
            pkg.setPkId(targetPk);
            pkg.setAttachmentInfo(billAttachmentItemInfoList);

            pkg.persist();// 持久化目标单的附件信息
        }
    }
}
