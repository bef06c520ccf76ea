/*
 * Tests for CoreBillSettingHelper, which reads cas_corebill_setting records to drive how receipt
 * and pay bills look up, fill in and write back their core bills. The @BeforeClass method saves
 * one org and four settings that differ by business type, enable flag, settle flags and
 * write-back. The ar_finarbill setting also gets write-back tree rows at levels 1 and 2. Other
 * tests build unsaved settings with request rows (showreqentity), response rows (showrepentry) or
 * service fields. They drive the helper against a stub Model and View holding a cas_recbill whose
 * entry rows carry core bill numbers C0, C1 and so on. The load tests depend on exactly the
 * settings saved in data().
 */
package kd.fi.cas.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListFilterParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.Model;
import kd.bos.stub.View;
import kd.fi.cas.pojo.WriteOffInvokeConfig;
import kd.sdk.fi.cas.extpoint.corebill.ICoreBillSelectCallBackService;

public class CoreBillSettingHelperTest {

    /**
     * Id of the org saved in data(). Every bill recBill builds points at it.
     */
    static long org;

    static long save(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[]{object});
        return (Long) object.getPkValue();
    }

    /**
     * Creates an unsaved object and applies alternating name and value pairs. An odd-length array
     * throws on its last index.
     */
    static DynamicObject object(String entity, Object... values) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        return object;
    }

    /**
     * unsettle is always set to the opposite of settle. enable is passed as a string, "1" or "0".
     */
    static DynamicObject setting(String number, String name, String bizType, String enable, boolean settle, boolean writeBack) {
        return object("cas_corebill_setting", "number", number, "name", name, "biztype", bizType, "enable", enable,
                "settle", settle, "unsettle", !settle, "writeback", writeBack);
    }

    /**
     * Adds one row to the named entry collection and sets alternating property and value pairs on
     * it.
     */
    static void row(DynamicObject setting, String entry, String... values) {
        DynamicObject row = setting.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < values.length; i += 2) {
            row.set(values[i], values[i + 1]);
        }
    }

    /**
     * Wraps an unsaved cas_recbill in a stub Model and View. Its entry rows get core bill numbers
     * C0 up to C(rows-1).
     */
    static View recBill(int rows) {
        DynamicObject bill = object("cas_recbill", "billno", "R1", "org", org);
        for (int i = 0; i < rows; i++) {
            bill.getDynamicObjectCollection("entry").addNew().set("e_corebillno", "C" + i);
        }
        return new View(new Model(bill), null);
    }

    @BeforeClass
    public static void data() {
        org = save(object("bos_org", "number", "O1"));
        DynamicObject ar = setting("ar_finarbill", "AR", "rec", "1", true, true);
        row(ar, "rectreeentry", "reclevel", "1", "recobjpropname", "billno", "recparamtag", "bno");
        row(ar, "rectreeentry", "reclevel", "1", "recobjpropname", "org.number", "recparamtag", "orgno");
        row(ar, "rectreeentry", "reclevel", "2", "recobjpropname", "entry.seq", "recparamtag", "seq");
        row(ar, "rectreeentry", "reclevel", "2", "recobjpropname", "entry.e_corebillno", "recparamtag", "no");
        // A row of parameter type Entries maps the whole entry collection. The detail checked in
        // writeBackSettings is expected to hold no rows key.
        row(ar, "rectreeentry", "reclevel", "2", "recobjpropname", "entry", "recparamtag", "rows", "recparamtype", "Entries");
        save(ar);
        save(setting("sm_salorder", "SO", "rec", "1", false, false));
        // conm_salcontract is saved disabled with enable 0, and cas_agentpaybill belongs to the
        // pay business type.
        save(setting("conm_salcontract", "SC", "rec", "0", true, true));
        save(setting("cas_agentpaybill", "AP", "pay", "1", true, true));
    }

    @Test
    public void loadSettings() {
        // With the second flag false, only ar_finarbill comes back. With it true, as on the next
        // line, sm_salorder (saved with settle false) is included too. The disabled
        // conm_salcontract never appears.
        assertEquals("{ar_finarbill=AR}", CoreBillSettingHelper.loadCoreBillSettingNumberAndName("rec", false, true).toString());
        List<DynamicObject> all = CoreBillSettingHelper.loadCoreBillSetting("rec", true, true);
        assertEquals(new HashSet<>(Arrays.asList("ar_finarbill", "sm_salorder")), CoreBillSettingHelper.getNumberBySetting(all));
        assertEquals("SO", CoreBillSettingHelper.filterCoreBillSetting(all, "sm_salorder").getString("name"));
        // Of the three numbers asked for, only ar_finarbill is an enabled rec setting, so it is
        // the only key.
        assertEquals("[ar_finarbill]", CoreBillSettingHelper.getCoreBillSetting("rec",
                new HashSet<>(Arrays.asList("ar_finarbill", "conm_salcontract", "cas_agentpaybill"))).keySet().toString());
        List<ComboItem> items = new ArrayList<>(Arrays.asList(new ComboItem(new LocaleString("Old"), "sm_salorder")));
        CoreBillSettingHelper.setCoreBillTypeComboItem("rec", true, false, items);
        // The existing sm_salorder item keeps its caption Old, and the new ar_finarbill item comes
        // first.
        assertEquals("[ar_finarbill AR, sm_salorder Old]",
                items.stream().map(i -> i.getValue() + " " + i.getCaption().getLocaleValue()).collect(Collectors.toList()).toString());
        assertTrue(CoreBillSettingHelper.loadCoreBillSettingNumberAndName("none", true, true).isEmpty());
        assertTrue(CoreBillSettingHelper.getNumberBySetting(new ArrayList<>()).isEmpty());
        assertNull(CoreBillSettingHelper.filterCoreBillSetting(new ArrayList<>(), "sm_salorder"));
    }

    @Test
    public void lookupParameters() {
        DynamicObject setting = setting("x", "X", "rec", "1", true, false);
        row(setting, "showreqentity", "reqsource", "head", "reqbillfieldprop", "org.number", "reqbatchbillfieldprop", "org", "reqparamtag", "orgno");
        row(setting, "showreqentity", "reqsource", "entry", "reqbillfieldprop", "e_corebillno", "reqbatchbillfieldprop", "e_corebillno", "reqparamtag", "no");
        row(setting, "showrepentry", "repqueryfield", "billno", "reptag", "e_corebillno", "repbatchtag", "corebillno");
        View view = recBill(2);
        ((Model) view.getModel()).setEntryCurrentRowIndex("entryentity", 1);
        // Head request rows read the bill's org.number. Entry rows read the current row, index 1,
        // giving C1. Response rows become EXT_QUERY_FIELD_MAP, from query field to tag.
        assertEquals("{EXT_QUERY_FIELD_MAP={billno=e_corebillno}, no=C1, orgno=O1}",
                new TreeMap<>(CoreBillSettingHelper.dealShowF7CustomParams(setting, view.getModel(), false)).toString());
        // In batch mode the batch properties are used: org gives the org id rather than its
        // number, and the map uses repbatchtag.
        assertEquals("{EXT_QUERY_FIELD_MAP={billno=corebillno}, no=C1, orgno=" + org + "}",
                new TreeMap<>(CoreBillSettingHelper.dealShowF7CustomParams(setting, view.getModel(), true)).toString());
        row(setting, "showrepentry", "repqueryfield", "billno", "reptag", "e_corebilltype");
        // With a second response row for the same query field billno, EXT_QUERY_FIELD_MAP is left
        // out altogether.
        assertEquals("{no=C1, orgno=O1}", new TreeMap<>(CoreBillSettingHelper.dealShowF7CustomParams(setting, view.getModel(), false)).toString());
    }

    @Test
    public void resultsWrittenBack() {
        DynamicObject setting = setting("x", "X", "rec", "1", true, false);
        row(setting, "showrepentry", "reptag", "e_corebilltype", "repbatchtag", "corebilltype");
        row(setting, "showrepentry", "reptag", "e_corebillno", "repbatchtag", "corebillno");
        View view = recBill(2);
        Map<String, Object> selected = new HashMap<>();
        selected.put("e_corebilltype", "ar_finarbill");
        selected.put("corebillno", "H1");
        CoreBillSettingHelper.setClosedCallBackInfo(selected, setting, view, view.getModel(), 1);
        // Index 1 writes entry tags into row 1, and index -1 writes head batch tags. Only keys
        // present in selected are written: e_corebillno is absent, so row 1 keeps C1, and
        // corebilltype is absent from the head.
        CoreBillSettingHelper.setClosedCallBackInfo(selected, setting, view, view.getModel(), -1);
        assertEquals("ar_finarbill C1 H1", view.getModel().getValue("e_corebilltype", 1) + " "
                + view.getModel().getValue("e_corebillno", 1) + " " + view.getModel().getValue("corebillno"));
        // Each written field is refreshed in the view, and the model ends up not marked as
        // changed.
        assertEquals("[e_corebilltype#1, corebillno]", view.getUpdated().toString());
        assertFalse(view.getModel().getDataChanged());

        DynamicObject bill = object("cas_paybill", "billno", "P1", "org", org);
        bill.getDynamicObjectCollection("entry").addNew().set("e_corebillno", "K1");
        DynamicObject info = QueryServiceHelper.queryOne("cas_paybill", "billno,org.number,entry.e_corebillno",
                new QFilter[]{new QFilter("id", "=", save(bill))});
        // LinkedHashMap keeps the mapping order fixed. Head mode copies billno and org.number;
        // entry mode copies billno and the entry field but not org.number.
        Map<String, String> ext = new LinkedHashMap<>();
        ext.put("billno", "t1");
        ext.put("org.number", "t2");
        ext.put("entry.e_corebillno", "t3");
        Map<String, Object> head = new TreeMap<>();
        Map<String, Object> entry = new TreeMap<>();
        CoreBillSettingHelper.setExtQueryFieldInfo(head, ext, info, true);
        CoreBillSettingHelper.setExtQueryFieldInfo(entry, ext, info, false);
        assertEquals("{t1=P1, t2=O1} {t1=P1, t3=K1}", head + " " + entry);
    }

    @Test
    public void coreBillCheckedByService() {
        DynamicObject setting = setting("x", "X", "rec", "1", true, false);
        setting.set("handcloud", "fi");
        setting.set("handappid", save(object("bos_devportal_bizapp", "number", "ar")));
        setting.set("handservicename", "CoreBillService");
        setting.set("handmethodname", "check");
        row(setting, "showrepentry", "reptag", "e_corebilltype", "repbatchtag", "corebilltype");
        // Registers the service the setting names. It reports isSuccess only for numbers starting
        // with C, and returns an empty map for C9.
        DispatchServiceHelper.register("fi", "ar", "CoreBillService", "check", args -> {
            Object no = ((Map<?, ?>) args[0]).get("no");
            Map<String, Object> result = new HashMap<>();
            if (!"C9".equals(no)) {
                result.put("isSuccess", String.valueOf(no.toString().startsWith("C")));
                result.put("e_corebilltype", "ar_finarbill");
            }
            return result;
        });
        View view = recBill(2);
        view.getModel().setValue("corebillno", "H1");
        // Row 0 with C0 succeeds and gets the returned type. Row 1 with C9 gets an empty result
        // and stays as it was. The head call with H1 fails, so corebillno is cleared to an empty
        // value and one notification is raised.
        CoreBillSettingHelper.setCoreBillInfo(setting, new HashMap<>(Collections.singletonMap("no", "C0")), view, 0, false);
        CoreBillSettingHelper.setCoreBillInfo(setting, new HashMap<>(Collections.singletonMap("no", "C9")), view, 1, false);
        CoreBillSettingHelper.setCoreBillInfo(setting, new HashMap<>(Collections.singletonMap("no", "H1")), view, -1, true);
        assertEquals("ar_finarbill  C1 ", view.getModel().getValue("e_corebilltype", 0) + " "
                + view.getModel().getValue("e_corebilltype", 1) + " " + view.getModel().getValue("e_corebillno", 1)
                + " " + view.getModel().getValue("corebillno"));
        assertEquals("[对应核心单据类型不存在此核心单据号。]", view.getNotifications().toString());
    }

    @Test
    public void writeBackSettings() {
        // Only ar_finarbill is both enabled and set to write back. conm_salcontract writes back
        // but is disabled, and sm_salorder does not write back.
        List<DynamicObject> settings = CoreBillSettingHelper.loadRecWriteBackInfo(new HashSet<>(Arrays.asList("ar_finarbill", "sm_salorder", "conm_salcontract")));
        assertEquals(1, settings.size());
        View view = recBill(2);
        Map<String, Object> detail = new TreeMap<>();
        DynamicObject bill = view.getModel().getDataEntity();
        // Level-1 rows copy head fields and level-2 rows copy fields of the given entry row. The
        // second row yields no=C1 and seq=2.
        CoreBillSettingHelper.setRecWriteBackInfo(bill, bill.getDynamicObjectCollection("entry").get(1), detail, 2, settings.get(0));
        assertEquals("{bno=R1, no=C1, orgno=O1, seq=2}", detail.toString());
    }

    @Test
    public void coreBillFilter() {
        long cur = save(object("bd_currency", "number", "CNY"));
        long other = save(object("bos_org", "number", "O2"));
        long acct = save(object("bd_accountbanks", "number", "A1"));
        long acct2 = save(object("bd_accountbanks", "number", "A2"));
        long cash = save(object("cas_accountcash", "number", "K1"));
        BigDecimal ten = BigDecimal.TEN;
        // Each row holds billstatus, payer bank account, payer cash account, org, payee and
        // remaining refund amount. found reports matches by their index here, 0 to 7.
        Object[][] bills = {
            {"D", acct, null, other, 7L, ten}, {"D", acct2, null, org, 7L, ten}, {"D", acct2, null, other, 7L, ten},
            {"C", acct, null, other, 7L, ten}, {"F", acct, null, other, 7L, BigDecimal.ZERO}, {"G", acct, null, other, 8L, ten},
            {"G", null, cash, other, 7L, ten}, {"D", null, null, other, 7L, ten}};
        List<Long> ids = new ArrayList<>();
        for (Object[] b : bills) {
            ids.add(save(object("cas_paybill", "billstatus", b[0], "payeracctbank", b[1], "payeracctcash", b[2], "org", b[3],
                    "payee", b[4], "totalremainrefundamt", b[5], "dpcurrency", cur)));
        }
        Map<String, Object> params = new HashMap<>();
        params.put("currencyid", cur);
        params.put("payee", 7L);
        params.put("orgid", org);
        params.put("payeracctbank", acct);
        // Row 0 matches by payer bank and row 1 by org. Row 2 matches neither, row 3 has status C,
        // row 4 has status F and a zero amount, and row 5 has payee 8. Rows 6 and 7 have no bank
        // and another org.
        assertEquals("[0, 1]", found(ids, params));
        params.put("settlementtype", "0");
        params.put("payeracctcash", cash);
        // Settlement type 0 with a cash account selects only the bill paid from that account, row
        // 6.
        assertEquals("[6]", found(ids, params));
        params.remove("payeracctcash");
        // Without a cash account, only row 7, which has neither a bank nor a cash account,
        // matches.
        assertEquals("[7]", found(ids, params));
    }

    /**
     * Runs the filter built for cas_recbill over saved pay bills. It returns the sorted positions
     * of this test's bills among the matches, so bills saved by other tests are ignored.
     */
    static String found(List<Long> ids, Map<String, Object> params) {
        QFilter filter = CoreBillSettingHelper.getCoreBillFilter(params, "cas_recbill");
        return new TreeSet<>(QueryServiceHelper.query("cas_paybill", "id", new QFilter[]{filter}).stream()
                .map(r -> ids.indexOf(r.getLong("id"))).filter(i -> i >= 0).collect(Collectors.toList())).toString();
    }

    @Test
    public void invokeConfigBoundToSetting() {
        DynamicObject first = setting("x", "X", "rec", "1", true, false);
        DynamicObject second = setting("y", "Y", "rec", "1", true, false);
        for (String f : new String[]{"wfvcloud", "wfvappid", "wfvservicename", "wfvmethodname", "cwfcloud", "cwfmethodname"}) {
            first.set(f, "1" + f);
            second.set(f, "2" + f);
        }
        // Each config reads the fields of the setting it was given. The extra verify call on
        // second leaves the earlier verify config unchanged.
        WriteOffInvokeConfig verify = CoreBillSettingHelper.getInvokeConfig(first, "verify");
        WriteOffInvokeConfig cancel = CoreBillSettingHelper.getInvokeConfig(second, "cancel");
        CoreBillSettingHelper.getInvokeConfig(second, "verify");
        assertEquals("verify 1wfvcloud 1wfvappid 1wfvservicename 1wfvmethodname cancel 2cwfcloud 2cwfmethodname",
                String.join(" ", verify.getInvokeType(), verify.getCloud(), verify.getAppId(), verify.getService(), verify.getMethod(),
                        cancel.getInvokeType(), cancel.getCloud(), cancel.getMethod()));
    }

    @Test
    public void callbackGetsSelectedRows() {
        List<String> seen = new ArrayList<>();
        ICoreBillSelectCallBackService a = (key, rows, model, view) -> seen.add("a" + key + rows.stream().map(r -> r.getString("e_corebillno")).collect(Collectors.toList()));
        ICoreBillSelectCallBackService b = (key, rows, model, view) -> seen.add("b" + rows.size());
        // Registers two callbacks for the extension point. The later register call with no plugins
        // clears them, so later tests see none.
        PluginProxy.register("kd.sdk.fi.cas.extpoint.corebill.ICoreBillSelectCallBackService", a, b);
        View view = recBill(6);
        // Rows 3 to 5 inclusive are passed. The first callback sees C3, C4 and C5 and the second
        // sees three rows, called in registration order.
        CoreBillSettingHelper.callSelectCoreBillBackExtPoint("entry", 3, 5, view.getModel(), view);
        PluginProxy.register("kd.sdk.fi.cas.extpoint.corebill.ICoreBillSelectCallBackService");
        assertEquals("[aentry[C3, C4, C5], b3]", seen.toString());
    }

    @Test
    public void selectEntityByCoreBillType() {
        StringBuilder entities = new StringBuilder();
        for (String type : new String[]{"conm_salcontract", "sm_salorder", "ar_finarbill", "ar_finarbill_planlayout", "cas_agentpaybill", "other"}) {
            ListFilterParameter lfp = new ListFilterParameter();
            CoreBillSettingHelper.setCoreBillSelectEntity(type, lfp);
            entities.append(lfp.getSelectEntity()).append(' ');
        }
        // Each known type selects its own entry entity. The plan-layout variant of ar_finarbill
        // uses planentity, and an unknown type leaves the select entity null.
        assertEquals("payentry recplanentry entry planentity entry null ", entities.toString());
    }
}
