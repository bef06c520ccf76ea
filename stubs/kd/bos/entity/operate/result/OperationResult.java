/*
 * Stand-in for the host platform's result of an operation on bills: success, message, the bill
 * count, the pks that succeeded with their numbers, and the error messages.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationResult {

    private boolean success = true;
    private String message;
    private int billCount;
    private final List<Object> successPkIds = new ArrayList<>();
    private final Map<Object, String> billNos = new HashMap<>();
    private final List<IOperateInfo> errorInfos = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public Map<Object, String> getBillNos() {
        return billNos;
    }

    public void addErrorInfo(IOperateInfo info) {
        errorInfos.add(info);
        success = false;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errorInfos;
    }
}
