/*
 * Tree node that forwards each dispatched mouse event to its catalog node, which shows a context
 * menu for it.
 */
package unnamed;

final class EventHandlerAdapter extends TreeNodeBase {

    private FormCatalogNode target;

    EventHandlerAdapter(FormCatalogNode catalogNode, MenuTree2 tree, NamedItem2 dataObj) {
        super(tree, dataObj);
        this.target = catalogNode;
    }

    @Override
    public void dispatchEvent(MouseEventTarget event) {
        this.target.showContextMenu(event);
    }

}
