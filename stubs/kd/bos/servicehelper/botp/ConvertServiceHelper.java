/*
 * Stand-in for the host platform's conversion service, over the store. The rule is the
 * botp_crlist record named by the rule id, else the pair's enabled default rule, else its first
 * enabled rule; without one the conversion fails. A conversion makes one target object per
 * selected source bill, with a new id: the fields that source and target both declare are copied
 * (entry rows too: of the entry named by the selected rows, only the selected rows), except id,
 * billno and billstatus, which are the new bill's own; sourcebilltype and sourcebillid name the
 * source, and the source's bos_attachment records become the target's attachment-panel infos.
 * pushAndSave then numbers the targets through the code rules, saves them and records the links
 * in T_BOTP_BillTracker; beforeDraw gives the source list's filter (the rule's data range), the
 * entity to pick (the rule's source entry, else the bill heads) and the org of the bill in the
 * target page; draw leaves its targets for the target page.
 */
package kd.bos.servicehelper.botp;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.AttachmentItemInfo;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.BeforeDrawOpResult;
import kd.bos.entity.botp.runtime.ConvertArgs;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.Database;
import kd.bos.stub.Store;
import kd.bos.stub.View;

public class ConvertServiceHelper {

    private static final Set<String> OWN_FIELDS = new HashSet<>(Arrays.asList("id", "billno", "billstatus"));

    private ConvertServiceHelper() {
    }

    public static ConvertOperationResult push(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        convert(args, result);
        return result;
    }

    public static ConvertOperationResult pushAndSave(PushArgs args) {
        ConvertOperationResult result = push(args);
        if (!result.isSuccess()) {
            return result;
        }
        List<Object[]> links = new ArrayList<>();
        Long sourceTable = EntityMetadataCache.loadMainTableDefine(args.getSourceEntityNumber()).getTableId();
        Long targetTable = EntityMetadataCache.loadMainTableDefine(args.getTargetEntityNumber()).getTableId();
        for (DynamicObject target : result.getTargets()) {
            if (target.getString("billno") == null || target.getString("billno").isEmpty()) {
                target.set("billno", CodeRuleServiceHelper.getNumber(args.getTargetEntityNumber(), target, target.getString("org.id")));
            }
            links.add(new Object[]{DBServiceHelper.genGlobalLongId(), sourceTable, target.get("sourcebillid"), targetTable,
                    target.getPkValue(), new Timestamp(System.currentTimeMillis())});
        }
        SaveServiceHelper.save(result.getTargets().toArray(new DynamicObject[0]));
        for (Object[] link : links) {
            Database.run("INSERT INTO T_BOTP_BillTracker (FID, FSTABLEID, FSBILLID, FTTABLEID, FTBILLID, FCREATETIME)"
                    + " VALUES (?, ?, ?, ?, ?, ?)", link, statement -> statement.executeUpdate());
        }
        return result;
    }

    public static ConvertOperationResult beforeDraw(BeforeDrawArgs args) {
        BeforeDrawOpResult result = new BeforeDrawOpResult();
        DynamicObject rule = rule(args, result);
        if (rule == null) {
            return result;
        }
        String range = rule.getString("datarange");
        if (range != null && !range.trim().isEmpty()) {
            result.setDrawFilter(QFilter.of(range).toSerializedString());
        }
        String entry = rule.getString("sourceentry");
        result.getDrawSelectedEntity().add(entry == null || entry.isEmpty() ? "billhead" : entry);
        IFormView page = View.page(args.getTargetPageId());
        if (page != null) {
            IDataModel model = page.getModel();
            String mainOrg = model.getDataEntityType().getMainOrg();
            DynamicObject org = mainOrg == null ? null : model.getDataEntity().getDynamicObject(mainOrg);
            result.setSrcMainOrgId(org == null ? null : org.getLong("id"));
        }
        return result;
    }

    public static ConvertOperationResult draw(DrawArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        convert(args, result);
        if (result.isSuccess() && !result.getTargets().isEmpty()) {
            result.getCachePageIds().add(args.getTargetPageId());
        }
        return result;
    }

    /** The record of the rule to use, or null (the result then fails with a message). */
    private static DynamicObject rule(ConvertArgs args, ConvertOperationResult result) {
        DynamicObject found = null;
        for (DynamicObject rule : BusinessDataServiceHelper.load("botp_crlist", null, new QFilter[]{
                new QFilter("sourceentitynumber", "=", args.getSourceEntityNumber()),
                new QFilter("targetentitynumber", "=", args.getTargetEntityNumber()), new QFilter("enabled", "=", true)})) {
            String ruleId = args.getRuleId();
            boolean named = ruleId != null && !ruleId.isEmpty();
            if (named ? ruleId.equals(String.valueOf(rule.getPkValue())) : found == null || rule.getBoolean("defrule") && !found.getBoolean("defrule")) {
                found = rule;
            }
        }
        if (found == null) {
            result.setSuccess(false);
            result.setMessage(String.format("No enabled conversion rule from %s to %s.", args.getSourceEntityNumber(), args.getTargetEntityNumber()));
        }
        return found;
    }

    private static void convert(ConvertArgs args, ConvertOperationResult result) {
        if (rule(args, result) == null) {
            return;
        }
        String entryKey = null;
        Map<Object, Set<Object>> bills = new LinkedHashMap<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            Set<Object> entryIds = bills.computeIfAbsent(Store.normalizePk(row.getPrimaryKeyValue()), k -> new HashSet<>());
            if (row.getEntryEntityKey() != null && row.getEntryPrimaryKeyValue() != null) {
                entryKey = row.getEntryEntityKey();
                entryIds.add(Store.normalizePk(row.getEntryPrimaryKeyValue()));
            }
        }
        MainEntityType targetType = EntityMetadataCache.getDataEntityType(args.getTargetEntityNumber());
        for (Map.Entry<Object, Set<Object>> bill : bills.entrySet()) {
            DynamicObject source = BusinessDataServiceHelper.loadSingle(bill.getKey(), args.getSourceEntityNumber());
            if (source == null) {
                result.getBillReports().add(new SourceBillReport(bill.getKey(), "the source bill does not exist"));
                continue;
            }
            DynamicObject target = BusinessDataServiceHelper.newDynamicObject(targetType.getName());
            copy(source, target, entryKey, bill.getValue());
            target.set("sourcebilltype", args.getSourceEntityNumber());
            target.set("sourcebillid", source.getPkValue());
            result.getTargets().add(target);
            result.getBillAttachmentPanelInfos().put(target.getPkValue(), attachments(args.getSourceEntityNumber(), source.getPkValue()));
        }
        result.setSuccess(result.getBillReports().isEmpty());
        result.setMessage(result.isSuccess() ? null : "Some source bills were not converted.");
    }

    /** Copies the fields both objects declare; rows of the entry entryKey only when their pk is in entryIds (or entryIds is empty). */
    private static void copy(DynamicObject from, DynamicObject to, String entryKey, Set<Object> entryIds) {
        to.set("id", DBServiceHelper.genGlobalLongId());
        for (IDataEntityProperty property : to.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            IDataEntityProperty source = from.getDynamicObjectType().getProperty(name);
            if (source == null || OWN_FIELDS.contains(name.toLowerCase())) {
                continue;
            }
            if (!(property instanceof DynamicCollectionProperty)) {
                to.set(name, from.get(name));
                continue;
            }
            DynamicObjectCollection rows = to.getDynamicObjectCollection(name);
            for (DynamicObject row : from.getDynamicObjectCollection(name)) {
                if (!name.equalsIgnoreCase(entryKey) || entryIds.isEmpty() || entryIds.contains(Store.normalizePk(row.getPkValue()))) {
                    copy(row, rows.addNew(), null, Collections.emptySet());
                }
            }
        }
    }

    /** The source bill's attachments by panel. */
    private static Map<String, List<AttachmentItemInfo>> attachments(String entityNumber, Object pk) {
        Map<String, List<AttachmentItemInfo>> panels = new LinkedHashMap<>();
        for (DynamicObject attachment : BusinessDataServiceHelper.load("bos_attachment", "attachmentpanel,name,url",
                new QFilter[]{new QFilter("billtype", "=", entityNumber), new QFilter("interid", "=", pk)})) {
            panels.computeIfAbsent(attachment.getString("attachmentpanel"), k -> new ArrayList<>())
                    .add(new AttachmentItemInfo(attachment.getString("name"), attachment.getString("url")));
        }
        return panels;
    }
}
