/*
 * Serializable carrier for the outcome of one dimension entry. It holds the bill it belongs to, a
 * success flag with a message, the id of the created entry, the accounting dimension field keys,
 * and per-entry field values nested by entry key, row id and field key.
 */
package kd.fi.cas.common.pojo.dim;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * 往来管理档案录入结果*
 */
public class RecPayDimTransferResult implements Serializable {

    /**
     * Fixed at 1, so serialized instances stay compatible while the field layout is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 关联的单据ID
     */
    private Long coreBillId;
    /**
     * 是否成功
     */
    private boolean success;

    /**
     * 错误信息
     */
    private String msg;

    /**
     * 往来管理档案录入ID
     */
    private Long recPayDimensionId;

    /**
     * 会计维度字段key的set
     */
    private Set<String> dimFieldKeys;

    /**
     * 分录对应维度字段的值
     * key1:entryKey
     * key2:行主键
     * key3:fieldKey
     * value:fieldValue
     */
    private Map<String, Map<Long, Map<String, Long>>> entryValue;

    public Long getCoreBillId() {
        return coreBillId;
    }

    public void setCoreBillId(Long coreBillId) {
        this.coreBillId = coreBillId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Long getRecPayDimensionId() {
        return recPayDimensionId;
    }

    public void setRecPayDimensionId(Long recPayDimensionId) {
        this.recPayDimensionId = recPayDimensionId;
    }

    public Set<String> getDimFieldKeys() {
        return dimFieldKeys;
    }

    public void setDimFieldKeys(Set<String> dimFieldKeys) {
        this.dimFieldKeys = dimFieldKeys;
    }

    /**
     * Returns the stored map itself rather than a copy, so changes made by the caller show up in
     * this object. A value is read as getEntryValue().get(entryKey).get(rowId).get(fieldKey).
     */
    public Map<String, Map<Long, Map<String, Long>>> getEntryValue() {
        return entryValue;
    }

    public void setEntryValue(Map<String, Map<Long, Map<String, Long>>> entryValue) {
        this.entryValue = entryValue;
    }
}
