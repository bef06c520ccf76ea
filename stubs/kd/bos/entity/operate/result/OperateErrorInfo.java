/*
 * Stand-in for the host platform's error message of an operation about one record.
 */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

/**
 * A plain holder: each field reads back exactly as last set, null until set.
 */
public class OperateErrorInfo implements IOperateInfo {

    private String title;
    private String message;
    private Object pkValue;
    private ErrorLevel level;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public void setLevel(ErrorLevel level) {
        this.level = level;
    }
}
