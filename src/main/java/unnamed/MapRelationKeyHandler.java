/*
 * Link builder that creates MapTransition links. Before the base class applies its own target
 * setup, it copies the element's MapRelationKey property into the link's relationKey.
 */
package unnamed;

public final class MapRelationKeyHandler extends AbstractLinkBuilder {

    @Override
    public final XmlTargetNode createLink() {
        return new MapTransition();
    }

    @Override
    public final void setLinkTarget(AbstractLinkElement element, XmlTargetNode link) {
        MapRelationElement relationElement = (MapRelationElement) element;
        MapTransition mapRelation = (MapTransition) link;
        mapRelation.relationKey = (String) relationElement.getPropertyValue("MapRelationKey");
        super.setLinkTarget(element, link);
    }
}
