/*
 * Database routes of the cash-management app: cas, the route of its own bills (the "@route cas"
 * of the cas_* entities).
 */
package kd.fi.cas.consts;

import kd.bos.db.DBRoute;

public class DBRouteConst {
    public static final DBRoute cas = DBRoute.of("cas");
}
