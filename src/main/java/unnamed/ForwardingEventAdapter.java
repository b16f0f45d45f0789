/*
 * Tree node with no logic of its own that hands every mouse event on to the DataRelationTreeLoader
 * it was built with.
 */
package unnamed;

final class ForwardingEventAdapter extends TreeNodeBase {

    private DataRelationTreeLoader loader = null;

    ForwardingEventAdapter(DataRelationTreeLoader owner, MenuTree2 context, NamedItem2 nodeInfo) {
        super(context, nodeInfo);
        this.loader = owner;
    }

    public final void onTreeMouseEvent(MouseEventTarget event) {
        this.loader.onTreeMouseEvent(event);
    }
}
