/*
 * Stand-in for the host platform's database route: a route key. Every route reaches the one
 * in-memory database of the stand-in (kd.bos.stub.Database).
 */
package kd.bos.db;

public class DBRoute {

    public static final DBRoute basedata = new DBRoute("basedata");
    public static final DBRoute meta = new DBRoute("meta");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }
}
