/*
 * Checks the static lookups of three enums. AsstActTypeEnum maps in both directions between a
 * value and its label, and it returns null for a null, unknown or unmatched input. The label
 * lookups of BeBillStatusEnum and ClaimStatusEnum return an empty string for an unknown code, not
 * null.
 */
package kd.fi.cas.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EnumsTest {

    @Test
    public void asstActTypeByValueAndLabel() {
        assertEquals("供应商", AsstActTypeEnum.getName("bd_supplier"));
        assertEquals(AsstActTypeEnum.COMPANY, AsstActTypeEnum.getEnumByValue("bos_org"));
        assertNull(AsstActTypeEnum.getName(null));
        assertNull(AsstActTypeEnum.getEnumByValue("bd_unknown"));
        assertEquals("bd_customer", AsstActTypeEnum.getValue("客户"));
        assertNull(AsstActTypeEnum.getValue("nobody"));
    }

    @Test
    public void beBillStatusLabels() {
        assertEquals("交易成功", BeBillStatusEnum.getName("TS"));
        assertEquals("部分成功", BeBillStatusEnum.PS.getName());
        // An unknown status code yields "" here, whereas AsstActTypeEnum yields null for unknown
        // input.
        assertEquals("", BeBillStatusEnum.getName("XX"));
    }

    @Test
    public void claimStatusLabels() {
        assertEquals("待认领", ClaimStatusEnum.getName("0"));
        assertEquals("已拒收", ClaimStatusEnum.REJECT.getName());
        // "01" does not match the code "0", so codes are compared whole and not by prefix or
        // numeric value.
        assertEquals("", ClaimStatusEnum.getName("01"));
    }
}
