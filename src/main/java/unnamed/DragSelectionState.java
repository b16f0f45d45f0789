/*
 * Acts as a mouse-handling state of a print-layout designer: the user drags out a rectangle, and a
 * chart or image element is inserted there. mousePressed records the start point, and mouseDragged
 * draws a rubber-band rectangle, erasing the previous one. mouseReleased returns the context to
 * its normal state. If a drag occurred, it builds an AppendInfo whose bounds are converted by
 * Formatter2.toUnit and executes an AppendInfoCommand through the table's command invoker. The
 * context's extended state chooses between chart and image, and an image also needs a file picked
 * in a chooser.
 */
package unnamed;

import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.AppendInfoData;
import com.vellelia.myerp.printvo.AppendInfoFormat;
import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.IOptState;
import com.vellelia.myerp.printvo.PrintCmdInvoker;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JFileChooser;

public final class DragSelectionState implements IOptState {
   private IOptContext optContext = null;
   private Rectangle dragRect = null;
   /**
    * dragged is true only after mouseDragged has run since the last press; a release without a
    * drag inserts nothing.
    */
   private boolean dragged;
   /**
    * mousePressed sets dragStart, and mouseDragged assumes a press came first, since a null start
    * would throw.
    */
   private Point dragStart;

   public DragSelectionState(IOptContext optContext) {
      this.dragged = false;
      this.dragStart = null;
      this.optContext = optContext;
   }

   @Override
   public final void mouseClicked(MouseEvent event) {
   }

   @Override
   public final void mouseDragged(MouseEvent event) {
      Point point = event.getPoint();
      int left = Math.min(this.dragStart.x, point.x);
      int top = Math.min(this.dragStart.y, point.y);
      int width = Math.abs(this.dragStart.x - point.x);
      int height = Math.abs(this.dragStart.y - point.y);
      Rectangle rect = new Rectangle(left, top, width, height);
      // Passing whether a previous rectangle exists lets RubberTool erase the old one before
      // drawing the new. For example, start (10,20) and pointer (4,30) give the rectangle
      // (4,20,6,10).
      RubberTool.drawRubberRectangle(this.optContext.getGraphics(), this.dragRect != null, this.optContext.getBackground(), this.dragRect, rect, 1);
      this.dragRect = rect;
      this.dragged = true;
   }

   @Override
   public final void mouseEntered(MouseEvent event) {
   }

   @Override
   public final void mouseExited(MouseEvent event) {
   }

   @Override
   public final void mouseMoved(MouseEvent event) {
   }

   @Override
   public final void mousePressed(MouseEvent event) {
      this.dragged = false;
      this.dragStart = event.getPoint();
   }

   @Override
   public final void mouseReleased(MouseEvent event) {
      // The state is reset before anything else, so a click without a drag, or a cancelled dialog,
      // still leaves this state.
      this.optContext.setCurrentState(this.optContext.getNormalState());
      PrintTable table = this.optContext.getTable();
      PrintCmdInvoker cmdInvoker = table.getCmdInvoker();
      if (this.dragged) {
         Point point;
         int left;
         int top;
         int width;
         int height;
         // PIC_CHART inserts a chart with extended type 1 and caption text; any other state
         // inserts an image with extended type 0.
         if (this.optContext.getOptExtState() == IOptContext.PIC_CHART) {
            point = event.getPoint();
            left = Math.min(point.x, this.dragStart.x);
            top = Math.min(point.y, this.dragStart.y);
            width = Math.abs(point.x - this.dragStart.x);
            height = Math.abs(point.y - this.dragStart.y);
            AppendInfo chartInfo = new AppendInfo();
            AppendInfoFormat chartFormat = chartInfo.ensureFormat();
            AppendInfoData chartData = chartInfo.ensureData();
            // Pixel coordinates are converted to layout units, and right and bottom are computed
            // as left+width and top+height.
            chartInfo.setLeft(Formatter2.toUnit(left));
            chartInfo.setTop(Formatter2.toUnit(top));
            chartInfo.setRight(Formatter2.toUnit(left + width));
            chartInfo.setBottom(Formatter2.toUnit(top + height));
            chartInfo.setAppendtype(2);
            chartInfo.setAppendExType(1);
            chartFormat.createDefaultFormat();
            chartData.setText("图表");
            // The element is added by executing a command on the table's invoker, and then the
            // pane is redrawn.
            cmdInvoker.execute(new AppendInfoCommand(table, chartInfo));
            this.optContext.redraw();
         } else {
            JFileChooser chooser = new JFileChooser();
            chooser.addChoosableFileFilter(new ImageFileFilter());
            int dialogResult = chooser.showOpenDialog(this.optContext.getDesignPane());
            // 0 is JFileChooser.APPROVE_OPTION; a cancel or an error skips the insertion entirely.
            if (dialogResult == 0) {
               point = event.getPoint();
               left = Math.min(point.x, this.dragStart.x);
               top = Math.min(point.y, this.dragStart.y);
               width = Math.abs(point.x - this.dragStart.x);
               height = Math.abs(point.y - this.dragStart.y);
               AppendInfo imageInfo = new AppendInfo();
               AppendInfoFormat imageFormat = imageInfo.ensureFormat();
               AppendInfoData imageData = imageInfo.ensureData();
               imageInfo.setLeft(Formatter2.toUnit(left));
               imageInfo.setTop(Formatter2.toUnit(top));
               imageInfo.setRight(Formatter2.toUnit(left + width));
               imageInfo.setBottom(Formatter2.toUnit(top + height));
               imageInfo.setAppendtype(2);
               imageInfo.setAppendExType(0);
               imageFormat.createDefaultFormat();
               imageData.setText("");
               String imagePath = chooser.getSelectedFile().getAbsolutePath();
               imageData.setImagePath(imagePath);
               cmdInvoker.execute(new AppendInfoCommand(table, imageInfo));
               this.optContext.redraw();
            }
         }
      }

      // Clearing dragRect makes the next drag draw its first rectangle without erasing.
      this.dragged = false;
      this.dragRect = null;
   }
}
