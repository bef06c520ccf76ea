/*
 * Stand-in for the host platform's link set of a bill: its tracker table and its link tables, as
 * declared by "@tracker" and "@lk" in the entity file.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class LinkSetElement {

    private final String trackerTable;
    private final List<LinkSetItemElement> items = new ArrayList<>();

    public LinkSetElement(String trackerTable) {
        this.trackerTable = trackerTable;
    }

    public String getTrackerTable() {
        return trackerTable;
    }

    public List<LinkSetItemElement> getItems() {
        return items;
    }
}
