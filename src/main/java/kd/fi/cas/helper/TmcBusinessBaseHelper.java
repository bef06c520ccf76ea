/*
 * Passes an id list to CasHelper.idListToInClause and returns its string.
 */
package kd.fi.cas.helper;

import java.util.List;

public class TmcBusinessBaseHelper {

    public static String idListToString(List<Long> idList){
        return CasHelper.idListToInClause(idList);
    }

}
