/*
 * Database routes of the cash-management app. The route key is the one the cas entities declare
 * as their DB route.
 */
package kd.fi.cas.consts;

import kd.bos.db.DBRoute;

public class DBRouteConst {

    private DBRouteConst() {
    }

    public static final DBRoute cas = DBRoute.of("cas");
}
