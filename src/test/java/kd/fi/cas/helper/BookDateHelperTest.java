/*
 * Tests how BookDateHelper fills and bounds the posting date ("bookdate") of pay-side bills. A
 * single organisation and its init record are built once in data() and shared by every test. Each
 * test makes unsaved bills through bill(), passes them to one helper entry point, and checks the
 * date that was written or returned. The expected floor is FEB wherever the business date falls
 * earlier and the organisation's init record applies.
 */
package kd.fi.cas.helper;

import static kd.fi.cas.helper.InitData.date;
import static kd.fi.cas.helper.InitData.init;
import static kd.fi.cas.helper.InitData.org;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.DateEdit;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.Model;
import kd.bos.stub.View;

public class BookDateHelperTest {

    static DynamicObject org;
    static DynamicObject init;
    /**
     * Expected posting date for any bill whose business date is earlier than it, as traced in
     * emptyPostingDatesFilled and postingDateOnPaySideObjects.
     */
    static final Date FEB = date(2024, 2, 1);

    @BeforeClass
    public static void data() {
        DynamicObject[] periods = InitData.periods();
        org = org("book org");
        // The init record is built from the first two InitData periods and is passed directly to
        // the payBookDate overloads below.
        init = init(org, true, periods[0], periods[1]);
    }

    /**
     * Builds an unsaved bill in status "A", the status under which setBookDate fills the date.
     * postingDateOnAForm switches the bill to "D" to show the date then stays empty. A null
     * billOrg gives a bill with no organisation.
     */
    private static DynamicObject bill(String entity, Date bizDate, Date bookDate, DynamicObject billOrg) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        bill.set("bizdate", bizDate);
        bill.set("bookdate", bookDate);
        bill.set("org", billOrg);
        bill.set("billstatus", "A");
        return bill;
    }

    @Test
    public void emptyPostingDatesFilled() {
        DynamicObject early = bill("cas_paybill", date(2024, 1, 10), null, org);
        DynamicObject late = bill("cas_paybill", date(2024, 3, 5), null, org);
        DynamicObject kept = bill("cas_paybill", date(2024, 1, 10), date(2024, 1, 11), org);
        DynamicObject noOrg = bill("cas_paybill", date(2024, 1, 10), null, null);
        // Traced: early (10 Jan, no date) is raised to FEB and late (5 Mar) takes its business
        // date. kept keeps its own 11 Jan date, and noOrg, lacking an organisation, falls back to
        // its business date of 10 Jan.
        BookDateHelper.resetBookDate(new DynamicObject[]{early, late, kept, noOrg});
        assertEquals(FEB, early.getDate("bookdate"));
        assertEquals(date(2024, 3, 5), late.getDate("bookdate"));
        assertEquals(date(2024, 1, 11), kept.getDate("bookdate"));
        assertEquals(date(2024, 1, 10), noOrg.getDate("bookdate"));
    }

    @Test
    public void postingDateOnAForm() {
        DynamicObject bill = bill("cas_agentpaybill", date(2024, 1, 3), null, org);
        // An entry row is added so the entry-level e_bookdate control exists when the minimum date
        // is applied to it.
        bill.getDynamicObjectCollection("entry").addNew();
        View view = new View(new Model(bill), null);
        // With the trailing true, setBookDate fills the header date and also sets FEB as the
        // minimum on both the header and entry date controls.
        BookDateHelper.setBookDate((Long) org.getPkValue(), view.getModel(), view, true);
        assertEquals(FEB, bill.getDate("bookdate"));
        assertEquals(FEB, ((DateEdit) view.getControl("bookdate")).getMinDate());
        assertEquals(FEB, ((DateEdit) view.getControl("e_bookdate")).getMinDate());
        bill.set("billstatus", "D");
        bill.set("bookdate", null);
        BookDateHelper.setBookDate((Long) org.getPkValue(), view.getModel(), view);
        assertNull(bill.getDate("bookdate"));
        assertNull(BookDateHelper.setMiniDate(null, view, false));
    }

    @Test
    public void postingDateOnPaySideObjects() {
        String orgKey = String.valueOf(org.getPkValue());
        Map<String, Object> sync = Collections.singletonMap(orgKey, true);
        Map<Long, DynamicObject> inits = Collections.singletonMap((Long) org.getPkValue(), init);
        DynamicObject bill = bill("cas_paybill", null, null, org);
        // With an empty parameter map, the 5 Jan business date is raised to FEB.
        BookDateHelper.payBookDate(sync, inits, bill, date(2024, 1, 5), new HashMap<>());
        assertEquals(FEB, bill.getDate("bookdate"));
        bill.set("bookdate", null);
        // Mapping the organisation key to "1" in the last map makes payBookDate leave the date
        // empty.
        BookDateHelper.payBookDate(sync, inits, bill, date(2024, 1, 5), Collections.singletonMap(orgKey, "1"));
        assertNull(bill.getDate("bookdate"));
        // The three-argument overload leaves the date null for a null business date, and copies 9
        // Feb because it is not earlier than FEB.
        BookDateHelper.payBookDate(init, bill, null);
        assertNull(bill.getDate("bookdate"));
        BookDateHelper.payBookDate(init, bill, date(2024, 2, 9));
        assertEquals(date(2024, 2, 9), bill.getDate("bookdate"));
        DynamicObject agent = BusinessDataServiceHelper.newDynamicObject("cas_agentpaybill");
        BookDateHelper.payBookDateForEntry(init, agent.getDynamicObjectCollection("entry").addNew(), date(2024, 1, 5), new HashMap<>(), (Long) org.getPkValue());
        assertEquals(FEB, new Model(agent).getValue("e_bookdate", 0));
        // With a null init record, getBookDate returns the given date unchanged.
        assertEquals(date(2023, 5, 5), BookDateHelper.getBookDate((DynamicObject) null, date(2023, 5, 5)));
    }

    @Test
    public void postingDateByJournalParameters() {
        Date bookDate = date(2024, 4, 1);
        Date bizDate = date(2024, 4, 2);
        Map<String, Object> params = new HashMap<>();
        assertEquals(bizDate, BookDateHelper.getBookDate(bookDate, bizDate, "cas_paybill", params));
        params.put("cs104", "3");
        assertEquals(bookDate, BookDateHelper.getBookDate(bookDate, bizDate, "cas_paybill", params));
        assertEquals(bizDate, BookDateHelper.getBookDate(null, bizDate, "cas_paybill", params));
        assertFalse(BookDateHelper.isBizDateAsBookDate(bookDate, "cas_paybill", params));
        assertTrue(BookDateHelper.isBizDateAsBookDate(null, "cas_paybill", params));
        params.put("cs105", "3");
        params.put("cs1042", "3");
        assertNull(BookDateHelper.getBookDate(null, bizDate, "gl_voucher", params));
        assertEquals(bizDate, BookDateHelper.getBookDate(bookDate, bizDate, "cas_paybill", params));
        params.put("cs1041", "2");
        assertTrue(BookDateHelper.getBookDate(bookDate, bizDate, "cas_paybill", params).after(bizDate));
        assertFalse(BookDateHelper.isBizDateAsBookDate(null, "gl_voucher", params));
    }
}
