/*
 * Stand-in for the host SDK's balance-adjustment extension point: a plugin gives its extra-field
 * rules for the bank entry and for the enterprise entry of a balance adjustment.
 */
package kd.sdk.fi.cas.extpoint.balanceadjust;

import java.util.Map;

public interface IBalanceAdjustEntryFieldExt {

    Map<String, String> getBankEntryExtFieldMap();

    Map<String, String> getEnterEntryExtFieldMap();
}
