/*
 * Editing mode that inserts a swim-lane level with one press and release. While the model has no
 * lanes, mouse moves lay out two 40-pixel title-bar bands on the pane, one across the top and one
 * down the left, each with its own cursor, and a press on a band fixes the model's orientation.
 * The press then picks an insert position and asks the pane listener to add the level. Release
 * clears the bands and cached cursors and returns to the normal state.
 */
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

public class NewLevelLineState implements IOperationState {

    private IOperationContext context;
    /**
     * Cursors are loaded on the first move and dropped on release, so each entry into this mode
     * loads them again.
     */
    private Cursor verticalCursor = null;
    private Cursor horizontalCursor = null;
    /**
     * Set after the single repaint done on entering the no-lane layout, and cleared on release.
     */
    private boolean repainted = false;

    public NewLevelLineState(IOperationContext context) {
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
        // Cleared on every move, so a tooltip shows only while the pointer is over a band.
        drawPane.setToolTipText(null);
        // 尚无泳道时显示纵向和横向标题栏区域
        BaseModel model = drawPane.getModel();
        if (model.swimLineUnits.size() == 0) {
            try {
                if (drawPane.marqueeRect == null) {
                    // Top band spans the full pane width and is 40 pixels tall; Rectangle.contains
                    // excludes the far edges, so y runs from 0 to 39.
                    drawPane.marqueeRect = new Rectangle(0, 0, drawPane.getBounds().width, 40);
                }
                if (drawPane.secondMarqueeRect == null) {
                    drawPane.secondMarqueeRect = new Rectangle(0, 0, 40, drawPane.getBounds().height);
                }
                if (this.verticalCursor == null) {
                    // If an image fails to load, the exception is printed and the cursor stays
                    // null, so loading is retried on the next move.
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
            if (!repainted) {
                drawPane.getGraphics();
                context.getDrawPane().repaint();
                repainted = true;
            }

            // The top band is tested first, so the 40x40 corner shared by both bands, for example
            // point (10,10), counts as the vertical title bar.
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
            // Needs mouseMoved to have built both bands first; a press outside both bands adds
            // nothing.
            if (drawPane.marqueeRect.contains(e.getPoint())) {
                drawPane.getModel().orientation = 0;
            } else if (drawPane.secondMarqueeRect.contains(e.getPoint())) {
                drawPane.getModel().orientation = 1;

            } else {
                return;
            }
        }
        // Takes the index of the first lane whose bounds contain the press point.
        int index = -1;
        for (int i = 0; i < drawPane.getModel().swimLineUnits.size(); i++) {
            BaseSwimLineUnit unit = drawPane.getModel().getSwimLineUnit(i);
            Rectangle rect = new Rectangle(unit.startX, unit.startY, unit.width, unit.height);
            if (rect.contains(e.getPoint())) {
                index = unit.getIndex();
                break;
            }
        }
        // With three lanes and a press outside all of them, index becomes 3.
        if (index == -1) {
            index = drawPane.getModel().swimLineUnits.size(); // 级别新增到末尾
        }
        try {
            // Listener failures are only printed, so the release still restores the normal state.
            context.getPaneListener().fireNewLevelLine(drawPane.getModel().orientation, index);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        ModelMainDrawPane drawPane = context.getDrawPane();
        // These bands live on the pane and NewSwimLineState writes the same fields; clearing them
        // makes the next mode rebuild them from the current pane size.
        drawPane.marqueeRect = null;
        drawPane.secondMarqueeRect = null;
        verticalCursor = null;
        horizontalCursor = null;
        repainted = false;
        drawPane.resetNodeToolButton();
        context.setCurrentState(context.getNormalState()); // 设置为默认状态

        drawPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); // 设置为默认状态
        // Sets the pane as the scroll pane's view again once the edit is done.
        drawPane._scrollPane.setViewportView(drawPane);
    }
}
