/*
 * Deletes the elements selected in a draw pane as an undoable command. The constructor snapshots
 * the selection. doCmd removes each node together with its input and output links, each link (also
 * detaching it from both end nodes) and each swim-lane unit from the pane's model, and undoCmd
 * adds the same elements back. Later changes to the selection do not alter what either method acts
 * on.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseElement;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;
import com.vellelia.myerp.billform.classicgraph.element.BaseSwimLineUnit;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.ArrayList;

/**
 * 删除命令
 */
public final class DeleteElementsCmd implements IBaseCmd {

	private ModelMainDrawPane drawPane;
	private ArrayList selectedElements;

	public DeleteElementsCmd(ModelMainDrawPane editor) {
		this.drawPane = editor;
		this.selectedElements = new ArrayList();
		// The selection is copied here because doCmd clears each element from the selection model
		// as it goes, and undoCmd still needs the full list.
		for (int i = 0; i < this.drawPane.selectModel.getCount(); i++) {
			this.selectedElements.add(this.drawPane.selectModel.getElementAt(i));
		}
	}
	
	public final boolean doCmd() {
		for (int i = 0; i < this.selectedElements.size(); i++) {
			BaseElement p = (BaseElement) this.selectedElements.get(i);
			
			if(p != null && p instanceof BaseAbstractNode) {
				this.drawPane.getModel().removeNode((BaseAbstractNode) p);
				// A node's links leave the model but stay in the node's own input and output
				// lists. Those lists are what undoCmd passes to addLinks to restore them.
				this.drawPane.getModel().removeLinks(((BaseAbstractNode) p).getInputLinks());
				this.drawPane.getModel().removeLinks(((BaseAbstractNode) p).getOutputLinks());
			}
			
			if(p != null && p instanceof BaseLink) {
				this.drawPane.getModel().removeLink((BaseLink) p);
				((BaseLink)p).fromNode.getOutputLinks().remove((BaseLink) p);
				((BaseLink)p).toNode.getInputLinks().remove((BaseLink) p);
			}
			
			if(p != null && p instanceof BaseSwimLineUnit) {
				BaseSwimLineUnit unit = (BaseSwimLineUnit) p;
				this.drawPane.getModel().removeSwimLineUnit(unit);
			}
			
			this.drawPane.selectModel.removeSelectElement(p);
		}
		this.drawPane.repaint();
		return true;
	}

	public final boolean undoCmd() {
		for (int i = 0; i < this.selectedElements.size(); i++) {
			BaseElement p = (BaseElement) this.selectedElements.get(i);
			
			
			if(p != null && p instanceof BaseAbstractNode) {
				this.drawPane.getModel().addNode((BaseAbstractNode) p);
				this.drawPane.getModel().addLinks(((BaseAbstractNode) p).getInputLinks());
				this.drawPane.getModel().addLinks(((BaseAbstractNode) p).getOutputLinks());
			}
			
			if(p != null && p instanceof BaseLink) {
				this.drawPane.getModel().addLink((BaseLink) p);
				((BaseLink)p).fromNode.addOutputLink((BaseLink) p);
				((BaseLink)p).toNode.addInputLink((BaseLink) p);
			}
			
			if(p != null && p instanceof BaseSwimLineUnit) {
				BaseSwimLineUnit unit = (BaseSwimLineUnit) p;
				// Reinserts the unit at the index the unit itself reports, so its position among
				// swim-lane units follows that value rather than the end of the list.
				this.drawPane.getModel().addSwimLineUnitAt(unit.getIndex(), unit);
			}
		}
		this.drawPane.repaint();
		return true;
	}

	
}
