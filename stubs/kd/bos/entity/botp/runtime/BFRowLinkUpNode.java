/*
 * Stand-in for the host platform's node of an upward link tree: a row and the nodes of its
 * source rows.
 */
package kd.bos.entity.botp.runtime;

import java.util.List;
import java.util.Map;

public class BFRowLinkUpNode extends BFRowLinkNode<BFRowLinkUpNode> {

    private static final long serialVersionUID = 1L;

    public BFRowLinkUpNode(BFRowId rowId) {
        super(rowId);
    }

    public Map<BFRowId, BFRowLinkUpNode> getSNodes() {
        return linked();
    }

    public List<BFRowLinkUpNode> findAllSourceNodes() {
        return all();
    }
}
