package com.vellelia.myerp.billform.classicgraph.state;

import com.vellelia.myerp.billform.classicgraph.BaseModel;
import com.vellelia.myerp.billform.classicgraph.IOperationContext;
import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.element.BaseSwimLineUnit;
import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

/**
 * Mode for inserting a swim lane. It has the same header-band handling as the level tool, but
 * passes the hit index as-is.
 */
public class NewSwimLineState implements IOperationState {

    private IOperationContext context;
    private Cursor verticalCursor = null;
    private Cursor horizontalCursor = null;
    private boolean repainted = false;

    public NewSwimLineState(IOperationContext context) {
        this.context = context;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mouseDragged(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void mouseMoved(MouseEvent e) {
        ModelMainDrawPane drawPane = context.getDrawPane();
        drawPane.setToolTipText(null);
        // 尚无泳道时显示纵向和横向标题栏区域
        BaseModel model = drawPane.getModel();
        // The header bands and cursors are only used while the model has no lanes. After that,
        // existing units are hit-tested.
        if (model.swimLineUnits.size() == 0) {
            try {
                if (drawPane.marqueeRect == null) {
                    // Top band: full width by 40 px. The left band below is 40 px by full height.
                    // Both are rebuilt from the pane bounds after each release.
                    drawPane.marqueeRect = new Rectangle(0, 0, drawPane.getBounds().width, 40);
                }
                if (drawPane.secondMarqueeRect == null) {
                    drawPane.secondMarqueeRect = new Rectangle(0, 0, 40, drawPane.getBounds().height);
                }
                // A failed image load is only logged, and the null cursor is retried on the next
                // move.
                if (this.verticalCursor == null) {
                    verticalCursor = Toolkit.getDefaultToolkit().createCustomCursor(ResourceUtil.getImage("SwimLine_V.png"),
                        new Point(1, 1), "");
                }
                if (this.horizontalCursor == null) {
                    horizontalCursor = Toolkit.getDefaultToolkit().createCustomCursor(ResourceUtil.getImage("SwimLine_H.png"),
                        new Point(1, 1), "");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Repaints once per entry into this state so the new bands become visible. It is reset
            // on release.
            if (!repainted) {
                drawPane.getGraphics();
                context.getDrawPane().repaint();
                repainted = true;
            }

            // The top band wins in the shared 40x40 corner because it is tested first.
            if (drawPane.marqueeRect.contains(e.getPoint())) {
                drawPane.setCursor(verticalCursor);
                drawPane.setToolTipText("纵向泳道标题栏");
                return;
            } else if (drawPane.secondMarqueeRect.contains(e.getPoint())) {
                drawPane.setCursor(horizontalCursor);
                drawPane.setToolTipText("横向泳道标题栏");
                return;
            }
            drawPane.setCursor(Cursor.getDefaultCursor());
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        ModelMainDrawPane drawPane = context.getDrawPane();
        // 尚无泳道时由点击的标题栏决定方向
        BaseModel model = drawPane.getModel();
        if (model.swimLineUnits.size() == 0) {
            // Relies on mouseMoved having created the bands. A press outside both bands does
            // nothing and leaves the state active.
            if (drawPane.marqueeRect.contains(e.getPoint())) {
                drawPane.getModel().orientation = 0;
            } else if (drawPane.secondMarqueeRect.contains(e.getPoint())) {
                drawPane.getModel().orientation = 1;

            } else {
                return;
            }
        }
        // Stays -1 when the point hits no existing unit. Unlike the level tool, it is not replaced
        // with the unit count.
        int index = -1;
        for (int i = 0; i < drawPane.getModel().swimLineUnits.size(); i++) {
            BaseSwimLineUnit unit = drawPane.getModel().getSwimLineUnit(i);
            Rectangle rect = new Rectangle(unit.startX, unit.startY, unit.width, unit.height);
            if (rect.contains(e.getPoint())) {
                index = unit.getIndex();
                break;
            }
        }
        try {
            context.getPaneListener().fireNewSwimLine(drawPane.getModel().orientation, index);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Clears the bands, cursors and repaint flag so the next entry starts fresh, then returns
        // to the normal state.
        ModelMainDrawPane drawPane = context.getDrawPane();
        drawPane.marqueeRect = null;
        drawPane.secondMarqueeRect = null;
        verticalCursor = null;
        horizontalCursor = null;
        repainted = false;
        drawPane.resetNodeToolButton();
        context.setCurrentState(context.getNormalState()); // 设置为默认状态

        drawPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); // 设置为默认状态
        drawPane._scrollPane.setViewportView(drawPane);
    }
}
