/*
 * Settlement checks of cash bills for their form and list plug-ins: a bill that takes part in
 * AR/AP settlement records may not cancel its settlement, and the records of a selected bill can
 * be opened in a list.
 */
package kd.fi.cas.arap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class ArApCasPluginHelper {

    private ArApCasPluginHelper() {
    }

    /**
     * True when none of the bills is in a settlement record; otherwise the view is told which
     * bills are, and the result is false.
     */
    public static Boolean cancelCheckSettle(IFormPlugin formPlugin, IFormView view, List<Long> ids, DynamicObjectCollection objs,
                                            String settleEntity, String billEntity) {
        List<String> settledBillNos = new ArrayList<>();
        for (DynamicObject bill : objs) {
            Object[] billId = {bill.getLong("id")};
            if (!getSettleIds(settleEntity, billEntity, billId).isEmpty()) {
                settledBillNos.add(bill.getString("billno"));
            }
        }
        if (settledBillNos.isEmpty()) {
            return Boolean.TRUE;
        }
        view.showTipNotification(String.format(ResManager.loadKDString("单据%s已参与核销，不能取消结算。",
                "ArApCasPluginHelper_0", "fi-cas-common"), String.join(", ", settledBillNos)));
        return Boolean.FALSE;
    }

    public static Boolean cancelCheckSettle(IFormPlugin formPlugin, IFormView view, DynamicObject bill, String settleEntity, String billEntity) {
        DynamicObjectCollection objs = new DynamicObjectCollection(bill.getDynamicObjectType());
        objs.add(bill);
        return cancelCheckSettle(formPlugin, view, Collections.singletonList(bill.getLong("id")), objs, settleEntity, billEntity);
    }

    /**
     * Opens the settlement records of the one selected bill in a list; tells the view when no
     * single bill is selected or it has no records.
     */
    public static void viewSettle(BillList billList, IFormView view, String settleEntity, String billEntity) {
        Object[] selectedIds = billList.getSelectedRows().getPrimaryKeyValues();
        if (selectedIds.length != 1) {
            view.showTipNotification(ResManager.loadKDString("请选择单条数据进行操作。", "ArApCasPluginHelper_1", "fi-cas-common"));
            return;
        }
        Set<Long> settleIds = getSettleIds(settleEntity, billEntity, selectedIds);
        if (settleIds.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("该单据没有核销记录。", "ArApCasPluginHelper_2", "fi-cas-common"));
            return;
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(settleEntity);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.getListFilterParameter().setFilter(new QFilter("id", "in", settleIds));
        view.showForm(parameter);
    }

    private static Set<Long> getSettleIds(String settleEntity, String billEntity, Object[] billIds) {
        Set<Long> settleIds = new HashSet<>(ArApSettleRecordCheck.getSettleIdsByMain(settleEntity, billEntity, billIds));
        settleIds.addAll(ArApSettleRecordCheck.getSettleIdsByAsst(settleEntity, billEntity, billIds));
        return settleIds;
    }
}
