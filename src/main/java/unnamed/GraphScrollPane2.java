/*
 * Scroll pane that wraps one GraphCanvas, created in the constructor and set as the viewport view.
 * Three accessors return the canvas and three return the canvas's GraphManager. The remaining
 * methods forward to the canvas, its model or its selection.
 */
package unnamed;

import com.vellelia.myerp.billform.graph.IGraphListener;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JScrollPane;

public final  class GraphScrollPane2 extends JScrollPane {
	private GraphCanvas graphPanel = null;

	public GraphScrollPane2() {
		graphPanel = new GraphCanvas();
		this.setViewportView(graphPanel);
	}

	public final void setListener(IGraphListener listener) {
		this.graphPanel.setListener(listener);
	}

	public final GraphCanvas getGraphPanel() {
		return graphPanel;
	}

	public final GraphCanvas getView() {
		return graphPanel;
	}

	public final GraphCanvas getCanvas() {
		return graphPanel;
	}

	public final GraphManager getGraphModel() {
		return this.graphPanel.getModel();
	}

	public final GraphManager getGraph() {
		return this.graphPanel.getModel();
	}

	public final GraphManager getGraphManager() {
		return this.graphPanel.getModel();
	}

	public final void setZoom(int mode) {
		// Passes the mode straight to the canvas selection's setMode, while fitZoom and
		// stopEditing both just reset the selection state.
		this.graphPanel.getSelection().setMode(mode);
	}

	public final void fitZoom() {
		this.graphPanel.getSelection().resetState();
	}

	public final void refreshView() {
		// The model's maximum size is recomputed first. Then the canvas and this pane are
		// revalidated and repainted, in that order.
		this.graphPanel.getModel().recomputeMaxSize();
		this.graphPanel.revalidate();
		this.graphPanel.repaint();
		this.revalidate();
		this.repaint();
	}
	
	public final void stopEditing() {
		this.graphPanel.getSelection().resetState();
	}

	public final void clearSelection() {
		this.graphPanel.getModel().setSelected(null);
	}

	public final void refresh() {
		refreshView();
	}

	public final void reset() {
		this.getGraphModel().updateEdges();
		this.refreshView();
	}
	
	public final void scrollToElement(RoundedBoxNode graphNode) {
		
		if (graphNode != null)
		{
			Rectangle r = graphNode.getBounds2();

			// A null node is ignored. Otherwise the bounds grow by a 10px margin on every side:
			// (100, 50, 40, 30) becomes (90, 40, 60, 50), since width and height each gain 20.
			r.x -= 10;
			r.y -= 10;
			r.width += 10;
			r.width += 10;
			r.height += 10;
			r.height += 10;

			this.graphPanel.scrollRectToVisible(r);
		}
		
		
	}

}
