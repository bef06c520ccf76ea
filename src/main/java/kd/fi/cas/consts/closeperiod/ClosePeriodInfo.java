/*
 * The information that one batch of periods of one book shares in a period-close check; held by
 * each ClosePeriodResultInfo of the batch, so it must stay serializable.
 */
package kd.fi.cas.consts.closeperiod;

import java.io.Serializable;

public class ClosePeriodInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
