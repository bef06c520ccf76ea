/*
 * Part of the stand-in for the host platform: what the upward and downward link-tree nodes
 * share, a row and the nodes it links to (sources upward, targets downward).
 */
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BFRowLinkNode<N extends BFRowLinkNode<N>> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final BFRowId rowId;
    private final Map<BFRowId, N> linked = new LinkedHashMap<>();

    protected BFRowLinkNode(BFRowId rowId) {
        this.rowId = rowId;
    }

    public BFRowId getRowId() {
        return rowId;
    }

    /** The directly linked nodes by row id. */
    public Map<BFRowId, N> linked() {
        return linked;
    }

    /** The linked nodes at every depth. */
    protected List<N> all() {
        List<N> nodes = new ArrayList<>();
        for (N node : linked.values()) {
            nodes.add(node);
            nodes.addAll(node.all());
        }
        return nodes;
    }
}
