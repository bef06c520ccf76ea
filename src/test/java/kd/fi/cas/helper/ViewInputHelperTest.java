/*
 * Checks the view input helper against stub views over a test bill: which fields become required
 * or hidden, and how values are written without firing change events or marking the model changed.
 * Each view wraps a bill that has a billstatus and one entry row.
 */
package kd.fi.cas.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.FieldEdit;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.Model;
import kd.bos.stub.View;

public class ViewInputHelperTest {

    private static View view(String status) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("test_bill");
        bill.set("billstatus", status);
        // One entry row is added so that row index 0 exists for e_amount.
        bill.getDynamicObjectCollection("entry").addNew();
        return new View(new Model(bill), null);
    }

    @Test
    public void requiredAndVisibleByStatus() {
        View view = view("A");
        // A field is made required only when billstatus is one of the listed statuses: A makes
        // both fields required, and after the switch to C the same call clears it.
        ViewInputHelper.registerMustInput(view, view.getModel(), new String[]{"billno", "amount"}, "billstatus", "A", "B");
        assertTrue(((FieldEdit) view.getControl("billno")).isMustInput() && ((FieldEdit) view.getControl("amount")).isMustInput());
        view.getModel().setValue("billstatus", "C");
        ViewInputHelper.registerMustInput(view, view.getModel(), "billno", "billstatus", "A", "B");
        assertFalse(((FieldEdit) view.getControl("billno")).isMustInput());
        // Without a status field, the field is made required unconditionally.
        ViewInputHelper.registerMustInput(view, new String[]{"kd_memo"});
        assertTrue(((FieldEdit) view.getControl("kd_memo")).isMustInput());
        ViewInputHelper.registerVisibleStatus(view, new String[]{"kd_memo"}, false);
        assertFalse(view.getControl("kd_memo").isVisible());
        // No statuses are listed, so nothing can match and the result is false.
        assertFalse(ViewInputHelper.isStatusMatch(view.getModel(), "billstatus"));
    }

    @Test
    public void valuesWithoutChangeEvents() {
        View view = view("A");
        // A LinkedHashMap keeps insertion order, which the updated-fields string below depends on.
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("billno", "B1");
        values.put("kd_memo", "m");
        ViewInputHelper.setValWithoutPropChgEvt(view, view.getModel(), values);
        ViewInputHelper.setValWithoutPropChgEvt(view, view.getModel(), "e_amount", BigDecimal.TEN, 0);
        assertEquals("B1", view.getModel().getValue("billno"));
        assertEquals(BigDecimal.TEN, view.getModel().getValue("e_amount", 0));
        assertFalse(view.getModel().getDataChanged());
        // The view records each updated field in write order, and an entry field is written as
        // key#row.
        assertEquals("[billno, kd_memo, e_amount#0]", view.getUpdated().toString());
    }

    @Test
    public void valuesKeepingTheModelClean() {
        View view = view("A");
        ViewInputHelper.setValWithoutDataChanged(view.getModel(), "billno", "B2");
        ViewInputHelper.setValWithoutDataChanged(view.getModel(), "e_amount", BigDecimal.ONE, 0);
        assertEquals("B2", view.getModel().getValue("billno"));
        assertFalse(view.getModel().getDataChanged());
        view.getModel().setValue("kd_memo", "x");
        // The helper keeps the changed flag as it was before the write: a clean model stays clean,
        // and one already dirtied by setValue stays dirty.
        ViewInputHelper.setValWithoutDataChanged(view.getModel(), "billno", "B3");
        assertTrue(view.getModel().getDataChanged());
    }
}
