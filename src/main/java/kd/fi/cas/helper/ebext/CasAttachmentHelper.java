/*
 * Converts attachment entries from a form's attachment panel into new bd_attachment dynamic
 * objects. Name, size, type and description are copied from each map. The url is decoded and
 * trimmed to a path. Fixed status values, generated identifiers and timestamps are then filled in,
 * with getUid supplying the uid field.
 */
package kd.fi.cas.helper.ebext;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.cas.util.EmptyUtil;

public class CasAttachmentHelper {
    private static final Log logger = LogFactory.getLog(CasAttachmentHelper.class);

    /**
     * 将前端业务单据的附件面板上的附件信息转为动态附件字段所需格式
     */
    public static List<DynamicObject> attachmentPanelToAttachmentField(List<Map<String, Object>> attachments) {
        // Null or empty input returns null rather than an empty list, so callers must check for
        // null.
        if (EmptyUtil.isEmpty(attachments)) {
            return null;
        }

        List<DynamicObject> attachmentList = new ArrayList<>(10);
        for (Map<String, Object> attachment : attachments) {
            try {
                DynamicObject attObj = BusinessDataServiceHelper.newDynamicObject("bd_attachment");
                attObj.set("name", attachment.get("name"));
                attObj.set("size", attachment.get("size"));
                attObj.set("uid", getUid());

                // A missing url becomes an empty string. The url is decoded, cut at the first '&',
                // and then stripped up to and including the character after path=. For example,
                // a?path=/f/x.pdf&k=1 becomes a?path=/f/x.pdf and then f/x.pdf. Both cuts happen
                // only when the marker sits at an index above 0.
                String url = URLDecoder.decode((String) attachment.getOrDefault("url", ""), "UTF-8");
                url = url.indexOf("&") > 0 ? url.substring(0,url.indexOf("&")) : url;
                url = url.indexOf("path=") > 0 ? url.substring(url.indexOf("path=")+6) : url;
                attObj.set("url", url);
                attObj.set("type", attachment.get("type"));
                attObj.set("description", attachment.get("description"));
                attObj.set("tempfile", 1);
                attObj.set("pageid", "");
                attObj.set("number", UUID.randomUUID().toString().replaceAll("-", ""));
                attObj.set("status", "B");
                long currTime = new Date().getTime();
                attObj.set("createtime", currTime);
                attObj.set("modifytime", currTime);
                attObj.set("creator", UserServiceHelper.getCurrentUserId());
                attachmentList.add(attObj);
            } catch (Exception e) {
                logger.error("error:", e);
                // Any failure, such as a url value that is not a String, aborts the whole
                // conversion with a system-error KDException, so no partial list is returned.
                throw new KDException(e, BosErrorCode.systemError);
            }
        }

        return attachmentList;
    }

    /**
     * bos的标准uid
     */
    public static String getUid() {
        // Produces rc-upload-<current millis>-<0 to 9999>, for example rc-upload-123-42. The
        // random part is nextDouble()*10000 truncated, so two calls in the same millisecond can
        // collide.
        StringBuilder uid = new StringBuilder("rc-upload-");
        uid.append(new Date().getTime());
        uid.append("-");

        SecureRandom random = new SecureRandom();
        int index = (int) (random.nextDouble() * 10000.0D);
        uid.append(index);
        return uid.toString();
    }
}
