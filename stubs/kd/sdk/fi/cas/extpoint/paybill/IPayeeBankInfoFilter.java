/*
 * Stand-in for the host platform's SDK extension interface: a plug-in that narrows the list
 * filter of payee bank information for a bill. Plug-ins are handed in by the host's plug-in proxy.
 */
package kd.sdk.fi.cas.extpoint.paybill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListFilterParameter;

public interface IPayeeBankInfoFilter {

    void setIFilters(ListFilterParameter listFilterParameter, DynamicObject data);
}
