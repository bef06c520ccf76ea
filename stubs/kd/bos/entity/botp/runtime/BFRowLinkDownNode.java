/*
 * Stand-in for the host platform's node of a downward link tree: a row and the nodes of its
 * target rows.
 */
package kd.bos.entity.botp.runtime;

import java.util.List;

public class BFRowLinkDownNode extends BFRowLinkNode<BFRowLinkDownNode> {

    private static final long serialVersionUID = 1L;

    public BFRowLinkDownNode(BFRowId rowId) {
        super(rowId);
    }

    public List<BFRowLinkDownNode> findAllChildNodes() {
        return all();
    }
}
