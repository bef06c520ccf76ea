/*
 * Stand-in for the host platform's push arguments: besides what every conversion takes, whether
 * the target right is checked, the app and the default org.
 */
package kd.bos.entity.botp.runtime;

public class PushArgs extends ConvertArgs {

    private boolean hasRight;
    private String appId;
    private Long defOrgId;

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setDefOrgId(Long defOrgId) {
        this.defOrgId = defOrgId;
    }
}
