/*
 * Scroll pane that wraps an ExGraphPanel it creates with itself as the callback, so the panel
 * reads and sets its scroll position through getXPos, getYPos and fireSetPos. Several getters
 * return that same panel or one of its three models.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.IGraphListener;
import com.vellelia.myerp.billform.exgraph.IInternalPaneCallback;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public final class GraphScrollPane extends JScrollPane implements IInternalPaneCallback {
    private ExGraphPanel graph = null;

    public GraphScrollPane() {
        this.graph = new ExGraphPanel(this);
        this.setViewportView(this.graph);
    }

    public final void addGraphListener(IGraphListener listener) {
        this.graph.addGraphListener(listener);
    }

    public final ExGraphPanel getGraph() {
        return this.graph;
    }

    public final ExGraphPanel getGraphView() {
        return this.graph;
    }

    public final ExGraphPanel getGraphPanel() {
        return this.graph;
    }

    public final ExGraphPanel getView() {
        return this.graph;
    }

    /**
     * getModel and getGraphModel both return the active model, getAltModel returns the main model
     * and getThirdModel the sub model.
     */
    public final GraphModel getModel() {
        return this.graph.getActiveModel();
    }

    public final GraphModel getGraphModel() {
        return this.graph.getActiveModel();
    }

    public final GraphModel getAltModel() {
        return this.graph.getMainModel();
    }

    public final GraphModel getThirdModel() {
        return this.graph.getSubModel();
    }

    public final void refresh() {
        // The active model's extent is updated first, then the panel and this pane are revalidated
        // and repainted, in that order.
        this.graph.getActiveModel().updateExtent();
        this.graph.revalidate();
        this.graph.repaint();
        this.revalidate();
        this.repaint();
    }

    @Override
    public final void fireSetPos(int x, int y) {
        JScrollBar hBar = this.getHorizontalScrollBar();
        JScrollBar vBar = this.getVerticalScrollBar();
        // A missing scroll bar is skipped, so only the existing axis moves.
        if (hBar != null) {
            hBar.setValue(x);
        }

        if (vBar != null) {
            vBar.setValue(y);
        }
    }

    @Override
    public final int getXPos() {
        JScrollBar bar = this.getHorizontalScrollBar();
        // Reports 0 when there is no horizontal bar, and getYPos does the same for the vertical
        // bar.
        return (bar == null) ? 0 : bar.getValue();
    }

    @Override
    public final int getYPos() {
        JScrollBar bar = this.getVerticalScrollBar();
        return (bar == null) ? 0 : bar.getValue();
    }
}
