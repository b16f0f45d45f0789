/*
 * Builder whose createLink returns a new LinkTransition on every call.
 */
package unnamed;

public final class ExpressionEditorFactory extends AbstractLinkBuilder {
	public ExpressionEditorFactory() {
	}

	@Override
	public final XmlTargetNode createLink() {
		return new LinkTransition();
	}
}
