/*
 * Lets payee bank info extensions adjust list filters: both methods route a ListFilterParameter
 * through the IPayeeBankInfoFilter plugins registered at the named extension point.
 */
package kd.fi.cas.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.bos.list.ListFilterParameter;
import kd.bos.orm.query.QFilter;
import kd.sdk.fi.cas.extpoint.paybill.IPayeeBankInfoFilter;

public class ShowBankInfoHelper {
    public static void setCusOrSupIFiltersExt(ListFilterParameter lfp,DynamicObject data){
        PluginProxy<IPayeeBankInfoFilter> pluginProxy = PluginProxy.create(IPayeeBankInfoFilter.class, "fi.cas.filter.paybill.payeebankinfo");
        // callReplace runs the plugins on lfp. The lambda's null return is discarded, because the
        // plugins act by changing lfp.
        pluginProxy.callReplace((service)-> {
            service.setIFilters(lfp,data);
            return null;
        });
    }

    public static List<QFilter> getFreeChoiceCusOrSupIFiltersExt(List<QFilter> qFilters,DynamicObject data){
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        listFilterParameter.setQFilters(qFilters);
        // Wraps the list so the plugins can edit it, then returns whatever list the parameter
        // holds afterward, which may be a different list.
        setCusOrSupIFiltersExt(listFilterParameter, data);
        return listFilterParameter.getQFilters();
    }
}
