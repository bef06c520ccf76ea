/*
 * Checks that the bank-info filter extension runs every registered payee filter plugin and returns
 * the filters as the last plugin left them. With no plugin, the start list comes back with its one
 * filter. With two plugins, one appends a type filter and the other swaps in a new list with one
 * more filter, so three filters come back.
 */
package kd.fi.cas.helper;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.fi.cas.extpoint.paybill.IPayeeBankInfoFilter;

public class ShowBankInfoHelperTest {

    @Test
    public void filtersAfterEveryPlugin() {
        String point = "fi.cas.filter.paybill.payeebankinfo";
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cas_paybill");
        bill.set("payeetype", "bd_supplier");
        // Appends a filter on the bill's payee type, so the second filter of the result carries
        // "bd_supplier".
        IPayeeBankInfoFilter byType = (lfp, data) -> lfp.getQFilters().add(new QFilter("type", "=", data.getString("payeetype")));
        IPayeeBankInfoFilter replacing = (lfp, data) -> {
            // Builds and sets a fresh list instead of adding in place, so the result holds three
            // filters only if the helper reads the list back from the plugin after it runs.
            List<QFilter> filters = new ArrayList<>(lfp.getQFilters());
            filters.add(new QFilter("enable", "=", true));
            lfp.setQFilters(filters);
        };
        List<QFilter> start = new ArrayList<>();
        start.add(new QFilter("id", ">", 0));
        try {
            PluginProxy.register(point);
            // A copy is passed so that start still holds one filter for the second call, whatever
            // this call does to its argument.
            assertEquals(1, ShowBankInfoHelper.getFreeChoiceCusOrSupIFiltersExt(new ArrayList<>(start), bill).size());
            PluginProxy.register(point, byType, replacing);
            List<QFilter> result = ShowBankInfoHelper.getFreeChoiceCusOrSupIFiltersExt(start, bill);
            assertEquals(3, result.size());
            assertEquals("bd_supplier", result.get(1).getValue());
        } finally {
            // Registering the point with no plugins clears them, so later tests see no filter
            // plugins.
            PluginProxy.register(point);
        }
    }
}
