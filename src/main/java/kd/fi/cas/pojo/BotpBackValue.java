/*
 * One source bill with the ids of its target bills of one target entity.
 */
package kd.fi.cas.pojo;

import java.util.Set;

/**
 * A plain holder with no checks. Every field starts null, targetIds included, so it must be set
 * before it is iterated.
 */
public class BotpBackValue {
    private String srcEntity;
    private Long srcId;
    private String targetEntity;
    private Set<Long> targetIds;

    public String getSrcEntity() {
        return srcEntity;
    }

    public void setSrcEntity(String srcEntity) {
        this.srcEntity = srcEntity;
    }

    /**
     * srcId is a boxed Long, so compare ids with equals; == compares references.
     */
    public Long getSrcId() {
        return srcId;
    }

    public void setSrcId(Long srcId) {
        this.srcId = srcId;
    }

    public String getTargetEntity() {
        return targetEntity;
    }

    public void setTargetEntity(String targetEntity) {
        this.targetEntity = targetEntity;
    }

    public Set<Long> getTargetIds() {
        return targetIds;
    }

    /**
     * Keeps the given set itself, so later changes to the caller's set show through getTargetIds.
     */
    public void setTargetIds(Set<Long> targetIds) {
        this.targetIds = targetIds;
    }
}
