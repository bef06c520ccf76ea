/*
 * Stand-in for the host platform's attachment-panel save parameters: persist() stores each
 * attachment of each panel as a bos_attachment record of the bill (form id and pk).
 */
package kd.bos.entity.botp.runtime;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Saves each attachment of each panel as its own bos_attachment record with the form id, pk and
 * app id; persist throws unless setAttachmentInfo ran first.
 */
public class AttachmentInfoPackage {

    private String appId;
    private String formId;
    private Object pkId;
    private Map<String, List<AttachmentItemInfo>> attachmentInfo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public void setAttachmentInfo(Map<String, List<AttachmentItemInfo>> attachmentInfo) {
        this.attachmentInfo = attachmentInfo;
    }

    public void persist() {
        for (Map.Entry<String, List<AttachmentItemInfo>> panel : attachmentInfo.entrySet()) {
            for (AttachmentItemInfo item : panel.getValue()) {
                DynamicObject attachment = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
                attachment.set("billtype", formId);
                attachment.set("interid", pkId);
                attachment.set("appid", appId);
                attachment.set("attachmentpanel", panel.getKey());
                attachment.set("name", item.getName());
                attachment.set("url", item.getUrl());
                SaveServiceHelper.save(new DynamicObject[]{attachment});
            }
        }
    }
}
