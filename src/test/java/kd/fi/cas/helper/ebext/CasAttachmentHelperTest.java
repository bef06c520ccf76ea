/*
 * Checks how attachment panel maps are converted into attachment objects, and the shape of the
 * generated upload ids.
 */
package kd.fi.cas.helper.ebext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

public class CasAttachmentHelperTest {

    /**
     * Builds one panel entry with a fixed size and type; the url is an Object so that a url that
     * is not text can be tried.
     */
    private static Map<String, Object> panel(String name, Object url) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("size", 12L);
        map.put("type", "pdf");
        map.put("url", url);
        return map;
    }

    @Test
    public void panelMapsBecomeAttachments() {
        List<Map<String, Object>> panels = new ArrayList<>();
        panels.add(panel("a.pdf", "http://h/x?path=%2Ff%2Fa.pdf&k=1"));
        panels.add(panel("b.pdf", "plain"));
        List<DynamicObject> attachments = CasAttachmentHelper.attachmentPanelToAttachmentField(panels);
        assertEquals(2, attachments.size());
        assertEquals("a.pdf", attachments.get(0).getString("name"));
        // For a url with a path query parameter, the stored url is the decoded path without its
        // leading slash; a url without one is kept as given.
        assertEquals("f/a.pdf", attachments.get(0).getString("url"));
        assertEquals("plain", attachments.get(1).getString("url"));
        // Each converted attachment gets status B and creator 1.
        assertEquals("B", attachments.get(1).getString("status"));
        assertEquals(1L, attachments.get(1).getLong("creator"));
        // An empty panel list yields null, not an empty list.
        assertNull(CasAttachmentHelper.attachmentPanelToAttachmentField(new ArrayList<>()));
        panels.add(panel("c.pdf", 5));
        try {
            CasAttachmentHelper.attachmentPanelToAttachmentField(panels);
            fail();
        } catch (KDException expected) {
            // a url that is not text aborts the conversion
        }
    }

    @Test
    public void uidHasTheUploadShape() {
        // The id is "rc-upload-", then a number, a dash and one to four digits.
        assertTrue(CasAttachmentHelper.getUid().matches("rc-upload-\\d+-\\d{1,4}"));
    }
}
