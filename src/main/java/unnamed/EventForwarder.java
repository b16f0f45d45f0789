/*
 * Tree node for a MenuTree2 item whose onEvent passes the target straight to the loader's
 * onTreeMouseEvent, keeping no state beyond that loader.
 */
package unnamed;

// 把树节点的事件转发给所属的DataRelationTreeLoader
final class EventForwarder extends TreeNodeBase
{
    private DataRelationTreeLoader owner;

    EventForwarder( DataRelationTreeLoader loader, MenuTree2 tree, NamedItem2 item )
    {
        super( tree, item );
        this.owner = loader;
    }

    @Override
    public final void onEvent( MouseEventTarget target )
    {
        this.owner.onTreeMouseEvent( target );
    }
}
