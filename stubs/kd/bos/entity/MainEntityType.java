/*
 * Stand-in for the host platform's main entity type: the header of a bill or base data, with the
 * table, DB route, app and inherit path given in its entity file.
 */
package kd.bos.entity;

public class MainEntityType extends EntityType {

    private String alias;
    private String dbRouteKey;
    private String appId;
    private String inheritPath;

    public MainEntityType(String name) {
        super(name);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }
}
