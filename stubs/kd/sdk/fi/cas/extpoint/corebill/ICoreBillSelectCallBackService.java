/*
 * Stand-in for the host platform's SDK extension interface: told which entry rows got a core
 * bill picked. Plug-ins are handed in by the host's plug-in proxy.
 */
package kd.sdk.fi.cas.extpoint.corebill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public interface ICoreBillSelectCallBackService {

    void selectedCoreBillCallBack(String entryKey, List<DynamicObject> rows, IDataModel model, IFormView view);
}
