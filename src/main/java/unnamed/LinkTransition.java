/*
 * Target node of type "Link" whose copy is a fresh, stateless instance.
 */
package unnamed;

public final class LinkTransition extends XmlTargetNode {
	@Override
	public final String getNodeType() {
		return "Link";
	}

	@Override
	public final XmlTargetNode copy() {
		return new LinkTransition();
	}
}
