/*
 * Stand-in for the host platform's request for custom parameters of an app, by key.
 */
package kd.bos.entity.param;

import java.util.Set;

public class AppCustomParam {

    private final String appId;
    private final Set<String> keys;

    public AppCustomParam(String appId, Set<String> keys) {
        this.appId = appId;
        this.keys = keys;
    }

    public String getAppId() {
        return appId;
    }

    public Set<String> getKeys() {
        return keys;
    }
}
