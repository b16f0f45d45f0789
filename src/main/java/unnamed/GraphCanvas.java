/*
 * Draws a flow-design diagram held in a GraphManager and routes mouse and tooltip handling through
 * it. setListener installs a GraphMouseHandler that receives this panel's mouse events and keeps
 * the listener, which getToolTipText asks for the text of the item under the pointer. paint walks
 * the model's nodes and getPreferredSize takes its size from the model, so model must be assigned
 * before the panel is shown or painted.
 */
package unnamed;

import com.vellelia.myerp.billform.common.JMultiLineToolTip;
import com.vellelia.myerp.billform.graph.IGraphListener;
import com.vellelia.myerp.core.App;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.UIManager;

/**
 * 流程设计图控件绘图区
 */
public final class GraphCanvas extends JPanel {

    public GraphManager model = null;

    GraphMouseHandler selection = null;

    IGraphListener listener = null;

    public ResizeHandles style = ResizeHandles.create();

    public GraphCanvas() {
        super();
        setFont(UIManager.getFont("TextField.font")); //$NON-NLS-1$
    }

    public final GraphManager getModel() {
        return model;
    }

    public final GraphMouseHandler getSelection() {
        return selection;
    }

    /**
     * 设置监听，并由新的鼠标处理器接收本控件的鼠标事件
     */
    public final void setListener(IGraphListener listener) {
        this.listener = listener;
        // The handler is built around the given listener and registered for both click and motion
        // events; each call registers a further handler on this panel.
        this.selection = new GraphMouseHandler(this, listener);
        addMouseListener(this.selection);
        addMouseMotionListener(this.selection);
    }

    @Override
    public final String getToolTipText(MouseEvent e) {
        Point at = e.getPoint();
        // The event point is in this panel's coordinates and goes to the model's hit test
        // unchanged.
        DrawableItem item = model.hitTest(at.x, at.y);
        if (item != null) {
            return listener.fireNeedTooltip(item);
        }
        return ""; //$NON-NLS-1$
    }

    @Override
    public final JToolTip createToolTip() {
        JMultiLineToolTip tip = new JMultiLineToolTip();
// 设置提示所属控件
        tip.setComponent(this);
        return tip;
    }

    @Override
    public final void paint(Graphics g) {
// 不允许绘制时直接返回
        if (!App.canPaint()) {
            return;
        }
        super.paint(g);
        Graphics2D g2d = (Graphics2D) g;
        DrawableItem selected = model.getSelected();
        DrawableItem current = null;
// 绘制图形
        for (Iterator i = model.nodeIterator(); i.hasNext();) {
            current = (DrawableItem) i.next();
            if (current.getKind() == 1) {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            } else {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }
            current.paint(g, current == selected);
        }
    }

    @Override
    public final Dimension getPreferredSize() {
        return new Dimension(model.getPreferredWidth(), model.getPreferredHeight());
    }

}
