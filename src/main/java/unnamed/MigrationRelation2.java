/*
 * Connector edge whose title names both endpoints with their text and label; copy builds a new
 * instance rather than carrying this edge's state over.
 */
package unnamed;

public final class MigrationRelation2 extends ConnectorEdge {

	@Override
	public final ConnectorEdge copy() {
		return new MigrationRelation2();
	}

	@Override
	public final String getTitle() {
		RoundedBoxNode fromNode = getSource();
		RoundedBoxNode toNode = getTarget();

		return "迁移关系:" + fromNode.getText() + "[" + fromNode.getLabel() + "]-->"
				+ toNode.getText() + "[" + toNode.getLabel() + "]";
	}
}
