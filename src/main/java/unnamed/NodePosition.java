/*
 * Pairs a BillFieldLocation with an index and shows it as the owner's text, " @" and the index,
 * such as "X @3".
 */
package unnamed;

public final class NodePosition {
    public BillFieldLocation owner;
    public int index;

    public NodePosition(BillFieldLocation owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final String toString() {
        return this.owner.toString() + " @" + this.index;
    }
}
