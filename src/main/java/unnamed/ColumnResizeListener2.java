/*
 * Handles a column-resize drag on a lite pane's header. mousePressed records the column, the press
 * point and the starting width. mouseDragged draws a vertical guide and a width label that follow
 * the pointer. mouseReleased reports the horizontal distance to the panel listener and returns the
 * delegate to its default state. keyPressed lets the arrow keys nudge the real pointer one pixel,
 * and drag drawing happens only while pressPoint is set.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IPanelListener;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.lite.ILitePaneOptState;
import com.vellelia.myerp.common.RubberTool;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public final class ColumnResizeListener2 implements ILitePaneOptState {
   private PaneInputDelegate pane = null;

   /**
    * Label text and position from the previous drag step, kept so that step's drawing can be
    * repeated at the same spot.
    */
   private String tipText = null;
   private int tipX = -1;
   private int tipY = -1;
   private Point lastPoint = null;

   private int pressedColumn = -1;
   private Point pressPoint = null;
   /**
    * Guide line of the previous drag step; null until the first drag after a press, and again
    * after release.
    */
   private Rectangle dragRect = null;
   private int startWidth = 0;
   private int dragX = -1;

   public ColumnResizeListener2(PaneInputDelegate pane) {
      super();
      this.pane = pane;
   }

   public final void mouseClicked(Object source, MouseEvent event) {
   }

   public final void mouseDragged(Object source, MouseEvent event) {
      Point point = event.getPoint();
      if (this.pressPoint != null) {
         PaneInputDelegate delegate = this.pane;
         BillFormLitePane litePane = delegate.pane;
         int contentHeight = litePane.getContentHeight();
         int contentWidth = litePane.getContentWidth();
         Rectangle rectangle = new Rectangle(point.x, 0, 0, contentHeight);
         Graphics graphics = litePane.getGraphicsContext();
         Color backgroundColor = litePane.getBackgroundColor();
         int x0 = -1;
         int y0 = -1;
         int x1 = -1;
         int y1 = -1;
         // The old guide's coordinates are passed along with the new one's, and isSet tells
         // whether they hold a real line.
         if (this.dragRect != null) {
            x0 = this.dragRect.x;
            y0 = this.dragRect.y;
            x1 = x0;
            y1 = y0 + this.dragRect.height;
         }

         int x2 = rectangle.x;
         int y2 = rectangle.y;
         int x3 = x2;
         int y3 = y2 + rectangle.height;
         boolean isSet = this.dragRect != null;
         RubberTool.drawRubberLine(graphics, isSet, backgroundColor, x0, y0, x1, y1, x2, y2, x3, y3, 1);
         int xdiff = point.x - this.pressPoint.x;
         // Width follows the pointer offset and never goes negative: with start width 80 and a
         // press at x 200, pointer 230 gives 110, while pointer 100 gives -20, which is clamped to
         // 0.
         int width = this.startWidth + xdiff;
         if (width < 0) {
            width = 0;
         }

         // The previous step's label and measuring lines are drawn again at their stored positions
         // before the new ones.
         if (this.dragRect != null) {
            graphics.drawString(this.tipText, this.tipX, this.tipY);
            graphics.drawLine(this.dragX, 3, x0, 3);
            graphics.drawLine(this.dragX, 0, this.dragX, 6);
         }

         String widthText = "\u5bbd\u5ea6" + width;
         IntTriple intTriple = TextMeasure.measureText((Graphics2D)graphics, widthText, 7, 3);
         // The label sits 3 px right of the pointer and moves left by its own width near the right
         // edge, then stays between 3 and contentWidth minus that width: with width 500, label 40
         // and pointer 480, x is 483 - 40 = 443.
         int x = point.x + 3;
         if (contentWidth - point.x < intTriple.first) {
            x -= intTriple.first;
         }

         if (x < 3) {
            x = 3;
         }

         int y;
         // Near the top the label goes below the pointer; elsewhere it goes above.
         if (point.y < intTriple.second) {
            y = point.y + intTriple.second;
         } else {
            y = point.y - intTriple.second - intTriple.third;
         }

         if (x > contentWidth - intTriple.first) {
            x = contentWidth - intTriple.first;
         }

         graphics.drawString(widthText, x, y);
         graphics.drawLine(this.dragX, 3, x2, 3);
         graphics.drawLine(this.dragX, 0, this.dragX, 6);
         this.tipText = widthText;
         this.tipX = x;
         this.tipY = y;
         this.dragRect = rectangle;
      }

      this.lastPoint = point;
   }

   public final void mouseEntered(Object source, MouseEvent event) {
   }

   public final void mouseExited(Object source, MouseEvent event) {
   }

   public final void mouseMoved(Object source, MouseEvent event) {
   }

   public final void mousePressed(Object source, MouseEvent event) {
      this.pressedColumn = ((HeaderCell)source).column;
      this.pressPoint = event.getPoint();
      PaneInputDelegate delegate = this.pane;
      BillFormLitePane litePane = delegate.pane;
      litePane.setDropColumn(this.pressedColumn);
      BillFormLitePaneModel model = litePane.getModel();
      this.startWidth = model.columnMarks[this.pressedColumn];
      this.dragX = model.getColumnValue(this.pressedColumn);
      this.lastPoint = this.pressPoint;
      litePane.reset2();
   }

   public final void mouseReleased(Object source, MouseEvent event) {
      PaneInputDelegate delegate = this.pane;
      BillFormLitePane litePane = delegate.pane;
      int modifiers = event.getModifiersEx();
      if (this.pressPoint != null) {
         Point point = event.getPoint();
         int xdiff = point.x - this.pressPoint.x;
         IPanelListener panelListener = litePane.getPanelListener();
         if (this.pressedColumn != -1) {
            // Modifier bits 128 and 512 are CTRL_DOWN_MASK and ALT_DOWN_MASK, passed as two flags
            // with the column, the distance and the release x.
            panelListener.firePanelColumnDrapDrop(litePane.getBillFormPanel(), this.pressedColumn, xdiff, point.x, (modifiers & 128) != 0, (modifiers & 512) != 0);
         }

         litePane.setDropColumn(-1);
         litePane.reset2();
         this.pressPoint = null;
      }

      // The return to the default state happens even when no press was recorded.
      delegate.currentState = delegate.defaultState;
      this.dragRect = null;
      this.pressedColumn = -1;
   }

   public final void keyPressed(KeyEvent event) {
      int keyCode = event.getKeyCode();
      // Each press of Left or Right moves the real pointer one pixel so the resize can be
      // fine-tuned from the keyboard.
      if (this.lastPoint != null && (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT)) {
         Point pointFromScreen = new Point(this.lastPoint);
         if (keyCode == KeyEvent.VK_LEFT) {
            --pointFromScreen.x;
         } else if (keyCode == KeyEvent.VK_RIGHT) {
            ++pointFromScreen.x;
         }

         PaneInputDelegate delegate = this.pane;
         BillFormLitePane litePane = delegate.pane;

         // Robot needs screen coordinates; the point is converted back afterwards, so lastPoint
         // stays in pane coordinates. If Robot cannot be created, the pointer stays put but
         // lastPoint still moves.
         try {
            Robot robot = new Robot();
            SwingUtilities.convertPointToScreen(pointFromScreen, litePane.toComponent());
            robot.mouseMove(pointFromScreen.x, pointFromScreen.y);
         } catch (AWTException e) {
         }

         SwingUtilities.convertPointFromScreen(pointFromScreen, litePane.toComponent());
         this.lastPoint = pointFromScreen;
      }
   }

   public final void keyReleased(KeyEvent event) {
   }

   public final void keyTyped(KeyEvent event) {
   }
}
