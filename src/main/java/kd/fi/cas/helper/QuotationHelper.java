/*
 * Converts amounts at an agreed exchange rate by its quotation: "0" is a direct quotation
 * (amount times rate), any other an indirect one (amount divided by rate to the given scale,
 * rounded down).
 */
package kd.fi.cas.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class QuotationHelper {

    private QuotationHelper() {
    }

    public static BigDecimal callToCurrency(BigDecimal amount, BigDecimal rate, String quotation, int scale) {
        if ("0".equals(quotation)) {
            return amount.multiply(rate);
        }
        return amount.divide(rate, scale, RoundingMode.DOWN);
    }
}
