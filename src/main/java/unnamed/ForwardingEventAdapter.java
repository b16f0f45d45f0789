package unnamed;

/**
 * Handler that sends tree mouse events back to its loader rather than handling them itself.
 */
final class ForwardingEventAdapter extends BaseEventHandler {

    private DataRelationTreeLoader loader = null;

    ForwardingEventAdapter(DataRelationTreeLoader owner, EventContext context, DataRelationNodeInfo nodeInfo) {
        super(context, nodeInfo);
        this.loader = owner;
    }

    public final void onTreeMouseEvent(EventData event) {
        this.loader.onTreeMouseEvent(event);
    }
}
