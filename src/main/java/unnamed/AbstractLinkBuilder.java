/*
 * Subclasses create meta links through createLink; setLinkTarget copies the graph link's
 * target-node key into such a link.
 */
package unnamed;

public abstract class AbstractLinkBuilder
{
	public void setLinkTarget(AbstractLinkElement p_graphLink, XmlTargetNode p_metaLink)
	{
		p_graphLink.getFromNode();
		String l_toKey = p_graphLink.getToNode().getKey();
		p_metaLink.targetNodeKey = l_toKey;
	}
	public abstract XmlTargetNode createLink();
}
