/*
 * Stand-in for the host platform's conversion result: an operation result with the reports of
 * source bills that failed, the target objects made, their attachment-panel infos by target pk, and for
 * a draw the pages whose targets wait to be taken.
 */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.operate.result.OperationResult;

public class ConvertOperationResult extends OperationResult {

    private final List<SourceBillReport> billReports = new ArrayList<>();
    private final List<DynamicObject> targets = new ArrayList<>();
    private final Map<Object, Map<String, List<AttachmentItemInfo>>> attachmentPanelInfos = new LinkedHashMap<>();
    private final List<String> cachePageIds = new ArrayList<>();

    public List<SourceBillReport> getBillReports() {
        return billReports;
    }

    /** The target objects made, with their references filled by the provider. */
    public List<DynamicObject> loadTargetDataObjects(IRefrencedataProvider provider, MainEntityType type) {
        provider.fillReferenceData(targets.toArray(), type);
        return new ArrayList<>(targets);
    }

    /** The stand-in holds the targets in the result itself, so there is nothing to release. */
    public void release(IRefrencedataProvider provider, MainEntityType type) {
    }

    public List<DynamicObject> getTargets() {
        return targets;
    }

    public Map<Object, Map<String, List<AttachmentItemInfo>>> getBillAttachmentPanelInfos() {
        return attachmentPanelInfos;
    }

    public List<String> getCachePageIds() {
        return cachePageIds;
    }
}
