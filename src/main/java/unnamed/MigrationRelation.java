/*
 * Defines an edge between two RoundedBoxNode ends; copy returns a new MigrationRelation built with
 * the no-argument constructor, and the title names both ends by label and text.
 */
package unnamed;

public final class MigrationRelation extends ConnectorEdge {

	public final ConnectorEdge copy() {
		return new MigrationRelation();
	}

	public final String getTitle() {
		RoundedBoxNode sourceNode = getSource();
		RoundedBoxNode targetNode = getTarget();
		// The title has the form "迁移关系:" followed by the source label and [text], then "-->", then
		// the target label and [text].
		return "迁移关系:" + sourceNode.getLabel() + "[" + sourceNode.getText() + "]-->"
				+ targetNode.getLabel() + "[" + targetNode.getText() + "]";
	}
}
