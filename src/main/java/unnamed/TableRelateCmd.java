/*
 * Undoable command that removes one edge between a table node and an item node and can restore it.
 * doCmd finds the edge through findInput on the table node and keeps it in result, so undoCmd can
 * relink that same edge object. undoCmd relies on doCmd having run first; both refresh the view
 * and return true.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public class TableRelateCmd implements IBaseCmd {

	private GraphScrollPane2 target = null;

	private String tableKey = null;

	private String itemKey = null;

	protected String value = null;

	private ConnectorEdge result = null;

	public TableRelateCmd(GraphScrollPane2 target, String tableKey, String itemKey, String value) {
		this.target = target;
    this.tableKey = tableKey;
    this.itemKey = itemKey;
    this.value = value;
	}

	@Override
	public boolean doCmd() {
		GraphManager graphModel = this.target.getGraphModel();
		this.result = graphModel.getNode(this.tableKey).findInput(graphModel.getNode(this.itemKey), this.value);
		graphModel.removeEdge(this.result);
		this.target.refreshView();
		return true;
	}

	@Override
	public boolean undoCmd() {
		GraphManager graphModel = this.target.getGraphModel();
		RoundedBoxNode tableNode = graphModel.getNode(this.tableKey);
		RoundedBoxNode itemNode = graphModel.getNode(this.itemKey);
		graphModel.linkEdge(tableNode, itemNode, this.value, false, this.result);
		this.target.refreshView();
		return true;
	}

}
