/*
 * Lays out and draws a form panel whose controls sit on a grid of rows and columns, and hosts the
 * in-place editors that open over those controls. Nearly all Swing work goes to one canvas
 * component, which toComponent hands out. refresh turns the model's row heights and column widths
 * into pixel positions, numbers the controls that share a cell and places the real child
 * components on the grid. paint then draws, on that layout, the design-time grid lines, the
 * renderers of lite controls, the selection and resize handles and the overlap markers.
 * createHostComponent, activate2, onMouseDown and allowDrag share the editor fields and together
 * swap editors and pass mouse presses through to them.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.intf.IControlSite;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IPanelContainer;
import com.vellelia.myerp.billform.intf.IPanelListener;
import com.vellelia.myerp.billform.intf.ISplitPanelListener;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.lite.LitePaneOptDelegate;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billform.panel.IPanelSplitPanel;
import com.vellelia.myerp.billform.split.BillSplitDistance;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnumDirectionStyle;
import com.vellelia.myerp.common.ui.SkinManagerFacade;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ActionMap;
import javax.swing.CellRendererPane;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import sun.swing.SwingUtilities2;

public final class LiteGridPanel extends BillFormPanel
{
   /**
    * Paints the renderer components of lite controls onto the canvas during paint, without keeping
    * them as children of the canvas.
    */
   private CellRendererPane rendererPane;

   /**
    * Listens to the canvas for mouse, motion and key events. In user mode it is a
    * PaneMouseDelegate and in design mode a PaneInputDelegate.
    */
   private LitePaneOptDelegate optDelegate;

   /**
    * Holds the handle rectangle that paint sets with setArea; indexAt and onMouseUp hit-test their
    * points against it with handleAt.
    */
   private ResizeHandles gridPainter;

   /**
    * The Swing component that stands for this panel; most of the overridden methods just forward
    * to it.
    */
   private BillFormPanelHost panelCanvas;

   /**
    * Is null until prepareSplit runs. Once it is set, applyUI and setPadding write the insets and
    * header height here rather than to controls.
    */
   private TopBottomLayout paddingLayout;

   /**
    * The border colour used for both kinds of overlap marker.
    */
   private static final Color borderColor;

   private static final Color unselectedFillColor;

   private static final Color selectedFillColor;

   private static final Font labelFont;

   private static final Color overlapFillColor;

   private static final Color overlapAltColor;

   private static final Color defaultLineColor;

   /**
    * When set, paintOverlay stretches this image over the whole canvas and does not paint the
    * gradient.
    */
   private Image backgroundImage;

   /**
    * The end colour of the background gradient. paintOverlay reads gradientDirection whenever this
    * is non-null, so a direction must be set along with it.
    */
   private Color gradientColor;

   private EnumDirectionStyle gradientDirection;

   /**
    * Created by setPanelTitle from the first non-empty title; applyUI adds it to the canvas.
    */
   private HighlightLabel titleLabel;

   private Font titleFont;

   /**
    * The control whose in-place editor createHostComponent last opened. It is null when no editor
    * is open.
    */
   private IBillFormControl editingControl;

   /**
    * The editor that belongs to editingControl. It is set and cleared together with inplaceHost.
    */
   private IInplaceComponent inplaceComponent;

   private IHostComponent inplaceHost;

   /**
    * An editor host that was stopped with defer set. It stays on the canvas until activate2
    * removes it.
    */
   private IHostComponent pendingHost;

   /**
    * The deepest component inside the open editor under the last mouse press; allowDrag sends
    * later mouse events to it.
    */
   private Component sinkComponent;

   /**
    * Becomes non-null once applyUI installs the title label. While set, refresh moves originY down
    * by titleHeight and gives the title its bounds, and adjustSize adds titleHeight.
    */
   private Component titleView;

   /**
    * The cursor last applied to the canvas, so onMouseUp calls setCursor only when the cursor
    * changes.
    */
   private Cursor currentCursor;

   private static final Cursor defaultCursor;

   private static final Cursor moveCursor;

   private static final Cursor nwCursor;

   private static final Cursor northCursor;

   private static final Cursor neCursor;

   private static final Cursor westCursor;

   private static final Cursor swCursor;

   private static final Cursor southCursor;

   private static final Cursor seCursor;

   private static final Cursor eastCursor;

   private static final Cursor crosshairCursor;

   /**
    * The header-cell result of the last findHeaderCell call, passed back in on the next call. Its
    * type 0 or 1 chooses the north or west resize cursor.
    */
   private HeaderCell dragState;

   public LiteGridPanel(IControlMgr controlMgr, IPanelListener listener, IControlSite site, IPanelContainer container)
   {
      super(controlMgr, listener, site, container);
      this.rendererPane = null;
      this.optDelegate = null;
      this.gridPainter = null;
      this.panelCanvas = null;
      this.paddingLayout = null;
      this.backgroundImage = null;
      this.gradientColor = null;
      this.gradientDirection = null;
      this.titleLabel = null;
      this.titleFont = null;
      this.editingControl = null;
      this.inplaceComponent = null;
      this.inplaceHost = null;
      this.pendingHost = null;
      this.sinkComponent = null;
      this.titleView = null;
      this.currentCursor = null;
      this.dragState = null;
      this.panelCanvas = new BillFormPanelHost(this);
      this.panelCanvas.setFocusable(true);
      this.panelCanvas.setBorder(null);
      // If the skin lookup throws, the error is logged and the canvas keeps its default
      // background, so construction goes on.
      try {
         this.panelCanvas.setBackground(SkinManagerFacade.getPanelBackground());
      } catch (Throwable e) {
         DebugUtil.error(e);
      }

      this.panelCanvas.addKeyListener(new EnterKeyFocusListener(this));
      this.rendererPane = new CellRendererPane();
      // User mode and design mode get different input delegates. Only user mode sets the handle
      // metrics (3, 1) and a blue handle border.
      if (this.controlSite.isUserMode()) {
         this.optDelegate = new PaneMouseDelegate(this);
         this.gridPainter = ResizeHandles.create();
         ResizeHandles.setHandleMetrics(3, 1);
         ResizeHandles.setBorderColor(new Color(12, 85, 248));
      } else {
         this.optDelegate = new PaneInputDelegate(this);
         this.gridPainter = ResizeHandles.create();
      }

      // The delegate is initialised before it is registered, so it is ready when the canvas
      // delivers its first event.
      this.optDelegate.initDelegate();
      this.panelCanvas.addMouseListener(this.optDelegate);
      this.panelCanvas.addMouseMotionListener(this.optDelegate);
      this.panelCanvas.addKeyListener(this.optDelegate);
      // A non-null tooltip text registers the canvas with Swing's tooltip manager, so tooltip
      // requests reach it.
      this.panelCanvas.setToolTipText("tip");
   }

   @Override
   public final void paintBackground(Graphics graphics) {
      if (this.hasErrors) {
         CornerMarkerPainter.instance.paintCorner(graphics, this.panelCanvas.getBounds(), 0);
      }

   }

   @Override
   public final void paint(Graphics graphics) {
      int offsetX = this.originX;
      int offsetY = this.originY;
      int width = this.spacingX;
      int height = this.spacingY;
      boolean designMode = !this.controlSite.isUserMode();
      if (designMode) {
         int rowCount = this.model.getRowCount();
         int columnCount = this.model.getColumnCount();
         Color oldColor = graphics.getColor();
         // A one-pixel dash pattern with 4 pixels on and 4 off. The old stroke is restored once
         // the grid lines are drawn.
         BasicStroke dashStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0F, new float[]{4.0F, 4.0F}, 0.0F);
         Graphics2D g2d = (Graphics2D)graphics;
         Stroke oldStroke = g2d.getStroke();
         g2d.setStroke(dashStroke);
         // Row separators; the line below the highlighted row is drawn red
         for (int row = 1; row < rowCount; row++) {
            int lineY = this.model.getRowValue(row) + offsetY;
            if (row == this.dropRow + 1) {
               graphics.setColor(Color.red);
            } else {
               graphics.setColor(Color.LIGHT_GRAY);
            }

            ResizeHandles.drawLine(graphics, 0, lineY, width, lineY);
         }

         // Closes the grid along the bottom edge of the last row, whose value plus its height
         // gives that edge. The line is red when the last row is the drop row.
         if (rowCount > 0) {
            int lineY = this.model.getRowValue(rowCount - 1) + this.model.rowMarks[rowCount - 1] + offsetY;
            if (rowCount - 1 == this.dropRow) {
               graphics.setColor(Color.red);
            } else {
               graphics.setColor(defaultLineColor);
            }

            ResizeHandles.drawLine(graphics, 0, lineY, width, lineY);
         }

         // Column separators; the line right of the highlighted column is drawn red
         for (int column = 1; column < columnCount; column++) {
            int lineX = this.model.getColumnValue(column) + offsetX;
            if (column == this.dropColumn + 1) {
               graphics.setColor(Color.red);
            } else {
               graphics.setColor(Color.LIGHT_GRAY);
            }

            ResizeHandles.drawLine(graphics, lineX, 0, lineX, height);
         }

         // Closes the grid along the right edge of the last column, in the same way as the bottom
         // edge.
         if (columnCount > 0) {
            int lineX = this.model.getColumnValue(columnCount - 1) + this.model.columnMarks[columnCount - 1] + offsetX;
            if (columnCount - 1 == this.dropColumn) {
               graphics.setColor(Color.red);
            } else {
               graphics.setColor(defaultLineColor);
            }

            ResizeHandles.drawLine(graphics, lineX, 0, lineX, height);
         }

         g2d.setStroke(oldStroke);
         graphics.setColor(oldColor);
         int startRow = this.model.lastRow;
         // The cached position holds the selection's two corners: updateCachedPosition(row, column, row, column).
         int endRow = this.model.lastRowSpan;
         int startColumn = this.model.lastColumn;
         int endColumn = this.model.lastColumnSpan;
         // The fill is drawn only when all four corners are set (-1 means none) and the start
         // corner lies inside the current row and column counts. For example, corners (1,2) and
         // (2,3) fill from the top of row 1 to the bottom of row 2 and from the left of column 2
         // to the right of column 3.
         if (startRow != -1 && endRow != -1 && startColumn != -1 && endColumn != -1 && startRow < this.model.getRowCount() && startColumn < this.model.getColumnCount()) {
            int left = this.model.getColumnValue(startColumn);
            int top = this.model.getRowValue(startRow);
            int right = this.model.getColumnValue(endColumn) + this.model.columnMarks[endColumn];
            int bottom = this.model.getRowValue(endRow) + this.model.rowMarks[endRow];
            int x1 = left + offsetX;
            int x2 = right + offsetX;
            int y1 = top + offsetY;
            int y2 = bottom + offsetY;
            Color previousColor = graphics.getColor();
            graphics.setColor(highlightColor);
            graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
            graphics.setColor(previousColor);
         }
      }

      // In design mode the handles follow the current control, and in user mode the focus area
      // follows the function control. The loop records the screen rectangle of whichever one
      // applies.
      IBillFormControl currentControl = this.findCurrentControl(this.controlMgr);
      IBillFormControl focusedControl = this.findCurrentFunctionControl(this.controlMgr);
      int areaX = 0;
      int areaY = 0;
      int areaWidth = 0;
      int areaHeight = 0;
      int screenX = 0;
      int screenY = 0;
      int controlWidth = 0;
      int controlHeight = 0;
      Iterator controlIterator = this.model.iterator();

      while(controlIterator.hasNext()) {
         IBillFormControl control = (IBillFormControl)controlIterator.next();
         if (this.isControlVisible(control)) {
            int x = this.model.getColumnValue(control.getLeft());
            int y = this.model.getRowValue(control.getTop());
            controlWidth = this.model.getColumnMarkSum(control.getLeft(), control.getColumnSpan());
            controlHeight = this.model.getRowMarkSum(control.getTop(), control.getRowSpan());
            screenX = this.toScreenX(x);
            screenY = this.toScreenY(y);
            // Lite controls have no live child component. Their renderer is added to the renderer
            // pane for a moment, painted at the control's cell rectangle and removed again.
            if (control.isLiteComponent()) {
               JComponent renderer = control.getRendererComponent(screenX, screenY, controlWidth, controlHeight);
               if (this.rendererPane != null) {
                  this.rendererPane.add(renderer);
                  this.rendererPane.paintComponent(graphics, renderer, this.panelCanvas, screenX, screenY, controlWidth, controlHeight, true);
                  this.rendererPane.remove(renderer);
               }
            }
         }

         if (designMode) {
            if (currentControl == control) {
               areaX = screenX;
               areaY = screenY;
               areaWidth = controlWidth;
               areaHeight = controlHeight;
            }
         } else if (focusedControl == control) {
            areaX = screenX;
            areaY = screenY;
            areaWidth = controlWidth;
            areaHeight = controlHeight;
         }
      }

      BaseBillFormSelectionModel selectionModel = this.controlMgr.getSelectionModel();
      // Ghost handles are drawn only when the shared selection model belongs to this panel. The
      // current control is skipped here because it gets full handles further down.
      if (selectionModel != null && selectionModel.getPanel() == this.billFormPanel) {
         Iterator selectionIterator = selectionModel.iterator();

         while(selectionIterator.hasNext()) {
            IBillFormControl control = (IBillFormControl)selectionIterator.next();
            int x = this.model.getColumnValue(control.getLeft());
            int y = this.model.getRowValue(control.getTop());
            int w = this.model.getColumnMarkSum(control.getLeft(), control.getColumnSpan());
            int h = this.model.getRowMarkSum(control.getTop(), control.getRowSpan());
            int selX = this.toScreenX(x);
            int selY = this.toScreenY(y);
            if (currentControl != control && control.isSelected()) {
               ResizeHandles.instance.paintGhostHandles(graphics, selX, selY, w, h, true);
            }
         }
      }

      if (designMode) {
         Iterator overlapIterator = this.model.iterator();

         while(overlapIterator.hasNext()) {
            IBillFormControl control = (IBillFormControl)overlapIterator.next();
            int overlapIndex = control.getOverlapIndex();
            // An overlap index of -1 means the control shares its cell with no other control.
            // refresh numbers overlapping controls from 1.
            if (overlapIndex != -1) {
               Graphics2D g2d = (Graphics2D)graphics;
               int markerX = this.getControlX(control);
               int markerY = this.getControlY(control);
               int markerWidth = cellWidth;
               int markerHeight = cellHeight;
               boolean selected = control.isSelected();
               boolean extSelected = control.isExtSelected();
               int direction = this.compareTopTo(control);
               int[] xs;
               int[] ys;
               // Extended-selected controls get a notched marker 14 wide and 20 high that also
               // shows the overlap number. It points down when compareTopTo returns 1 and up
               // otherwise.
               if (extSelected) {
                  Color oldColor = g2d.getColor();
                  Polygon poly;
                  if (direction == 1) {
                     xs = new int[]{markerX + 3, markerX + 3, markerX + 6, markerX + 10, markerX + 14, markerX + 17, markerX + 17, markerX + 3};
                     ys = new int[]{markerY, markerY + 15, markerY + 15, markerY + 20, markerY + 15, markerY + 15, markerY, markerY};
                     poly = new Polygon(xs, ys, xs.length);
                  } else {
                     xs = new int[]{markerX + 3, markerX + 3, markerX + 17, markerX + 17, markerX + 14, markerX + 10, markerX + 6, markerX + 3};
                     ys = new int[]{markerY + 5, markerY + 20, markerY + 20, markerY + 5, markerY + 5, markerY, markerY + 5, markerY + 5};
                     poly = new Polygon(xs, ys, xs.length);
                  }

                  if (selected) {
                     g2d.setColor(selectedFillColor);
                  } else {
                     g2d.setColor(unselectedFillColor);
                  }

                  g2d.fillPolygon(poly);
                  g2d.setColor(borderColor);
                  g2d.drawPolygon(poly);
                  g2d.setColor(oldColor);
                  String label = Integer.toString(overlapIndex);
                  Font oldFont = g2d.getFont();
                  g2d.setFont(labelFont);
                  FontRenderContext renderContext = g2d.getFontRenderContext();
                  TextLayout textLayout = new TextLayout(label, g2d.getFont(), renderContext);
                  Rectangle2D labelSize = textLayout.getBounds();
                  int textTop = (int)labelSize.getY();
                  // The shift binds more loosely than the minus, so the label is centred on the
                  // cell width. For example, a label 6 wide in a 20-wide cell starts at markerX +
                  // 7. The vertical position moves 3 pixels per unit of direction.
                  g2d.drawString(label, markerX - ((int)labelSize.getWidth() - markerWidth >> 1), markerY + markerHeight + textTop - (direction * 3));
                  g2d.setFont(oldFont);
               } else if (overlapIndex == 1) {
                  Color oldColor = g2d.getColor();
                  Color newColor;
                  switch(overlapIndex) {
                  case 1:
                     newColor = overlapFillColor;
                     break;
                  default:
                     newColor = overlapAltColor;
                  }

                  g2d.setColor(newColor);
                  if (direction == 1) {
                     xs = new int[]{markerX + 3, markerX + 3, markerX + 10, markerX + 17, markerX + 17, markerX + 3};
                     ys = new int[]{markerY + 12, markerY + 17, markerY + 20, markerY + 17, markerY + 12, markerY + 12};
                  } else {
                     xs = new int[]{markerX + 3, markerX + 3, markerX + 17, markerX + 17, markerX + 10, markerX + 3};
                     ys = new int[]{markerY + 3, markerY + 8, markerY + 8, markerY + 3, markerY, markerY + 3};
                  }

                  Polygon poly = new Polygon(xs, ys, xs.length);
                  g2d.fillPolygon(poly);
                  g2d.setColor(borderColor);
                  g2d.drawPolygon(poly);
                  g2d.setColor(oldColor);
               }
            }
         }
      }

      if (designMode) {
         if (currentControl != null) {
            // Panel controls get handles 5 pixels outside their bounds on every side. For example,
            // a 100x40 panel at (20,30) gets handles around 110x50 at (15,25).
            if (currentControl.isPanel()) {
               areaX -= 5;
               areaY -= 5;
               areaWidth += 10;
               areaHeight += 10;
            }

            this.gridPainter.setArea(areaX, areaY, areaWidth, areaHeight);
            this.gridPainter.paintHandles(graphics, true);
         } else {
            this.gridPainter.setArea(0, 0, 0, 0);
         }
      } else if (focusedControl != null && focusedControl != currentControl && focusedControl.isVisible()) {
         this.gridPainter.setArea(areaX, areaY, areaWidth, areaHeight);
         this.gridPainter.paintArea(graphics);
      } else {
         this.gridPainter.setArea(0, 0, 0, 0);
      }

      if (designMode) {
         Graphics2D g2d = (Graphics2D)graphics;
         // The frame is drawn one pixel inside the canvas, with the selected style when this panel
         // is the active panel.
         if (this.panelListener.getActivePanel() == this.billFormPanel) {
            ResizeHandles.drawSelectedRect(g2d, 0, 0, width - 1, height - 1);
         } else {
            ResizeHandles.drawGrayRect(g2d, 0, 0, width - 1, height - 1);
         }
      }

      this.panelCanvas.paintChildren(graphics);
   }

   @Override
   public final int indexAt(Point point) {
      return this.gridPainter.handleAt(point);
   }

   @Override
   public final void prepareSplit() {
      this.paddingLayout = new TopBottomLayout();
      this.panelCanvas.setLayout(this.paddingLayout);
   }

   @Override
   public final void split(int pos, IBillFormPanel firstPanel, IBillFormPanel secondPanel) {
      if (this.splitPanel == null) {
         if (this.panelCanvas.getComponentCount() > 0) {
            this.panelCanvas.removeAll();
         }

         super.split(pos, firstPanel, secondPanel);
         this.panelCanvas.add(this.splitPanel.toComponent(), new Integer(1));
      }
   }

   @Override
   public final JComponent toComponent() {
      return this.panelCanvas;
   }

   @Override
   public final void setPanelName(String panelName) {
      super.setPanelName(panelName);
      this.panelCanvas.setName(panelName);
   }

   @Override
   public final void clearSplitPanel() {
      this.panelCanvas.remove(this.splitPanel.toComponent());
      super.clearSplitPanel();
   }

   @Override
   public final Dimension getPreferredSize() {
      return this.panelCanvas.getPreferredSize();
   }

   @Override
   public final void onFocusLost() {
      this.panelCanvas.revalidate();
   }

   @Override
   public final void refreshUI() {
      // Paints the canvas right away through its own graphics context instead of scheduling a
      // repaint.
      this.panelCanvas.update(this.panelCanvas.getGraphics());
   }

   @Override
   public final void onBlur() {
      this.panelCanvas.doLayout();
   }

   @Override
   public final void clear() {
      this.panelCanvas.validate();
   }

   @Override
   public final void reset2() {
      this.panelCanvas.repaint();
   }

   @Override
   public final void paintOverlay(Graphics graphics) {
      Dimension size = this.panelCanvas.getSize();
      if (this.backgroundImage != null) {
         graphics.drawImage(this.backgroundImage, 0, 0, size.width, size.height, null);
      } else if (this.gradientColor != null) {
         GradientPaint paint = null;
         int direction = this.gradientDirection.get();
         switch(direction) {
         case EnumDirectionStyle.CONST_VERTICAL:
            paint = new GradientPaint(0.0F, 0.0F, this.panelCanvas.getBackground().brighter(), 0.0F, this.panelCanvas.getHeight(), this.gradientColor.brighter(), false);
            break;
         case EnumDirectionStyle.CONST_HORIZONTAL:
            paint = new GradientPaint(0.0F, 0.0F, this.panelCanvas.getBackground(), this.panelCanvas.getWidth(), 0.0F, this.gradientColor, false);
         }

         if (paint != null) {
            ((Graphics2D)graphics).setPaint(paint);
            graphics.fillRect(0, 0, this.panelCanvas.getWidth(), this.panelCanvas.getHeight());
         }
      }

   }

   @Override
   protected final void installComponent(JComponent component) {
      this.panelCanvas.add(component);
   }

   @Override
   protected final void uninstallComponent(JComponent component) {
      this.panelCanvas.remove(component);
   }

   @Override
   public final void setBackgroundImage(Image backgroundImage, String fileObj) {
      this.backgroundImage = backgroundImage;
      super.setBackgroundImage(backgroundImage, fileObj);
   }

   @Override
   protected final void prepareControl(IBillFormControl control) {
      this.panelCanvas.add(control.toComponent());
   }

   @Override
   protected final void beforeRemove(IBillFormControl control) {
      this.panelCanvas.remove(control.toComponent());
   }

   @Override
   public final void fireSplitRightClick(Component component, int x, int y) {
      Point point = SwingUtilities.convertPoint(component, x, y, this.panelCanvas);
      this.panelListener.firePanelRightClick(this, this, -1, -1, point.x, point.y);
   }

   @Override
   public final Rectangle ensureVisible(IBillFormControl control) {
      Rectangle rectangle = null;
      if (this.splitPanel == null) {
         if (this == control.getOwnerPanel()) {
            Rectangle controlRect = null;
            if (control != null) {
               int canvasHeight = this.panelCanvas.getHeight();
               int x = this.model.getColumnValue(control.getLeft());
               int y = this.model.getRowValue(control.getTop()) + this.titleHeight;
               int w = this.model.getColumnMarkSum(control.getLeft(), control.getColumnSpan());
               int h = this.model.getRowMarkSum(control.getTop(), control.getRowSpan());
               int bottom = y + h;
               if (bottom > canvasHeight) {
                  y = bottom - h;
               }

               controlRect = new Rectangle(x, y, w, h);
               this.panelCanvas.scrollRectToVisible(controlRect);
            }

            rectangle = controlRect;
         }
      } else {
         if (this.firstPanel != null) {
            rectangle = this.firstPanel.ensureVisible(control);
         }

         if (rectangle == null && this.secondPanel != null) {
            rectangle = this.secondPanel.ensureVisible(control);
         }
      }

      if (rectangle != null) {
         rectangle = SwingUtilities.convertRectangle(this.panelCanvas, rectangle, this.panelCanvas.getParent());
         this.panelCanvas.scrollRectToVisible(rectangle);
      }

      return rectangle;
   }

   @Override
   public final void setBackgroundColor(Color backgroundColor) {
      this.panelCanvas.setBackground(backgroundColor);
   }

   @Override
   public final void setBackGradient(Color backGradient) {
      this.gradientColor = backGradient;
   }

   @Override
   public final void setGradientDirection(EnumDirectionStyle gradientDirection) {
      this.gradientDirection = gradientDirection;
   }

   @Override
   public final void applyUI() {
      if (this.paddingLayout != null) {
         // setPadding hands its left to super as right, so paddingRight holds the left padding.
         this.paddingLayout.topInset = this.paddingTop;
         this.paddingLayout.leftInset = this.paddingRight;
         this.paddingLayout.bottomInset = this.paddingBottom;
         this.paddingLayout.rightInset = this.paddingLeft;
         if (this.titleLabel != null) {
            this.panelCanvas.add(this.titleLabel, new Integer(0));
            this.paddingLayout.headerHeight = this.titleHeight;
            this.titleView = this.titleLabel;
            if (this.titleFont != null) {
               this.titleLabel.setFont(this.titleFont);
            }

            if (this.titleMargin != 0) {
               this.titleLabel.setLeftBorderWidth(this.titleMargin);
            }
         }
      } else if (this.controls != null) {
         this.controls.topInset = this.paddingTop;
         this.controls.leftInset = this.paddingRight;
         this.controls.bottomInset = this.paddingBottom;
         this.controls.rightInset = this.paddingLeft;
         if (this.titleLabel != null) {
            this.panelCanvas.add(this.titleLabel);
            this.titleView = this.titleLabel;
            if (this.titleFont != null) {
               this.titleLabel.setFont(this.titleFont);
            }

            if (this.titleMargin != 0) {
               this.titleLabel.setLeftBorderWidth(this.titleMargin);
            }
         }
      }

   }

   @Override
   public final void setPanelTitle(String title) {
      if (title != null && !title.isEmpty()) {
         super.setPanelTitle(title);
         if (this.titleLabel == null) {
            this.titleLabel = new HighlightLabel(title);
         }
      }

   }

   @Override
   public final void setPadding(int top, int left, int bottom, int right) {
      super.setPadding(top, left, bottom, right);
      if (this.paddingLayout != null) {
         this.paddingLayout.topInset = top;
         this.paddingLayout.leftInset = left;
         this.paddingLayout.bottomInset = bottom;
         this.paddingLayout.rightInset = right;
      } else if (this.controls != null) {
         this.controls.topInset = top;
         this.controls.leftInset = left;
         this.controls.bottomInset = bottom;
         this.controls.rightInset = right;
      }

   }

   @Override
   public final void setTitleFont(Font titleFont) {
      this.titleFont = titleFont;
   }

   @Override
   public final Font getTitleFont() {
      return this.titleFont;
   }

   @Override
   public final Font getControlFont() {
      return this.panelCanvas.getFont();
   }

   @Override
   public final int getContentWidth() {
      return this.panelCanvas.getWidth();
   }

   @Override
   public final int getContentHeight() {
      return this.panelCanvas.getHeight();
   }

   @Override
   public final IBillFormControl getEditingControl() {
      return this.editingControl;
   }

   @Override
   public final IHostComponent createHostComponent(IBillFormControl control, Rectangle rect, boolean activate, boolean defer, Object value) {
      if (this.billFormPanel != null) {
         IControlSite controlSite = this.billFormPanel.getControlSite();
         if (controlSite.isInSilenceMode()) {
            return null;
         }
      }

      IHostComponent hostComponent = null;
      if (control != this.editingControl) {
         if (this.inplaceHost != null) {
            if (this.editingControl != null) {
               this.editingControl.clearEditorComponent();
            }

            // With defer set, the editor is stopped without a value and its host is kept as
            // pendingHost. It stays on the canvas until activate2 removes it.
            if (defer) {
               this.inplaceComponent.stopEditing(activate, null);
               this.pendingHost = this.inplaceHost;
               this.editingControl = null;
               this.inplaceComponent = null;
               this.inplaceHost = null;
            } else {
               // The host is told to ignore focus before it stops editing with the given value. It
               // is then removed, either at once or later on the event thread through RepaintTask
               // when the new-designer flag is set and the call comes from another thread.
               this.inplaceHost.setShouldIgnoreFocus(true);
               this.inplaceComponent.stopEditing(activate, value);
               JComponent oldHost = this.inplaceHost.toHostComponent();
               this.inplaceHost = null;
               this.inplaceComponent = null;
               this.sinkComponent = null;
               hostComponent = null;
               if (DataConstant.isNewDesigner && !EventQueue.isDispatchThread()) {
                  SwingUtilities.invokeLater(new RepaintTask(this, oldHost));
               } else {
                  this.uninstallComponent(oldHost);
               }
            }
         }

         this.editingControl = control;
         if (control != null && control.isInplaceEnable() && control.isVisible()) {
            // The editor is asked for a component with the control's disabled state. It is added
            // to the canvas at rect and its content selected, and it takes focus at once only when
            // defer is false.
            IInplaceComponent editor = control.newEditorComponent(!control.isEnable());
            if (editor != null) {
               this.inplaceHost = editor.toComponent();
               hostComponent = editor.toFocusComponent();
               this.inplaceComponent = editor;
               this.inplaceHost.setShouldIgnoreFocus(false);
               JComponent hostView = this.inplaceHost.toHostComponent();
               this.inplaceComponent.selectAll();
               this.panelCanvas.add(hostView);
               hostView.setBounds(rect);
               hostView.validate();
               hostView.repaint();
               if (!defer) {
                  hostComponent.toFocusComponent().requestFocus();
               }
            }
         } else {
            this.editingControl = null;
         }

         this.panelCanvas.repaint();
      } else if (this.inplaceComponent != null) {
         hostComponent = this.inplaceComponent.toFocusComponent();
      }

      return hostComponent;
   }

   @Override
   public final void activate2() {
      if (this.pendingHost != null) {
         this.pendingHost.setShouldIgnoreFocus(true);
         JComponent component = this.pendingHost.toHostComponent();
         this.pendingHost = null;
         this.panelCanvas.remove(component);
         this.panelCanvas.revalidate();
         this.panelCanvas.repaint();
      }

   }

   @Override
   public final void onMouseDown(MouseEvent event) {
      if (this.inplaceHost == null) {
         this.sinkComponent = null;
      } else {
         JComponent component = this.inplaceHost.toHostComponent();
         Point point = event.getPoint();
         point = SwingUtilities.convertPoint(this.panelCanvas, point, component);
         this.sinkComponent = SwingUtilities.getDeepestComponentAt(component, point.x, point.y);
         SwingUtilities2.setSkipClickCount(this.sinkComponent, event.getClickCount() - 1);
      }

   }

   @Override
   public final boolean allowDrag(MouseEvent event) {
      boolean dispatched = false;
      if (this.sinkComponent == null) {
         dispatched = false;
      } else {
         MouseEvent converted = SwingUtilities.convertMouseEvent(this.panelCanvas, event, this.sinkComponent);
         this.sinkComponent.dispatchEvent(converted);
         dispatched = true;
      }

      return dispatched;
   }

   @Override
   public final void refresh() {
      this.originX = 0 + (this.panelCanvas.getInsets().left + this.controls.topInset);
      Insets insets;
      if (this.titleView != null) {
         insets = this.panelCanvas.getInsets();
         this.originY = 0 + (insets.top + this.controls.bottomInset + this.titleHeight);
      } else {
         insets = this.panelCanvas.getInsets();
         this.originY = 0 + (insets.top + this.controls.bottomInset);
      }

      if (this.controlSite.isUserMode()) {
         this.spacingX = this.panelCanvas.getWidth() - (this.panelCanvas.getInsets().left + this.controls.topInset);
      } else {
         this.spacingX = this.panelCanvas.getWidth() - (this.panelCanvas.getInsets().left + this.controls.topInset);
      }

      if (this.controlSite.isUserMode()) {
         this.spacingY = this.panelCanvas.getHeight() - (this.panelCanvas.getInsets().top + this.controls.bottomInset);
      } else {
         this.spacingY = this.panelCanvas.getHeight() - (this.panelCanvas.getInsets().top + this.controls.bottomInset);
      }

      BillFormLitePaneModel gridModel = this.model;
      int start = this.originY;
      int availableWidth = this.spacingX;
      int availableHeight = this.spacingY;
      // Sizes above 1 are fixed pixels, sizes in 0..1 are shares of the remaining space;
      // negative row sizes fall back to a fixed height of 30
      if (gridModel.rowHeights != null && gridModel.columnWidths != null) {
         int rowCount = gridModel.rowHeights.length;
         int columnCount = gridModel.columnWidths.length;
         // The mark and value arrays are initialised before any of their entries are written.
         gridModel.initArrays();
         int fixedHeight = 0;
         for (int row = 0; row < rowCount; row++) {
            double size = gridModel.rowHeights[row];
            if (size > 1.0) {
               int rowHeight = (int)size;
               gridModel.rowMarks[row] = rowHeight;
               fixedHeight += rowHeight;
            } else if (size < 0.0) {
               gridModel.rowMarks[row] = 30;
               fixedHeight += 30;
            }
         }

         int freeHeight = Math.max(0, availableHeight - fixedHeight);
         for (int row = 0; row < rowCount; row++) {
            double size = gridModel.rowHeights[row];
            // A size of exactly 1.0 counts as a share, so that row takes the whole free height.
            if (size >= 0.0 && size <= 1.0) {
               gridModel.rowMarks[row] = (int)(size * freeHeight);
            }
         }

         int rowPosition = start;
         for (int row = 0; row < rowCount; row++) {
            gridModel.rowValues[row] = rowPosition;
            rowPosition += gridModel.rowMarks[row];
         }

         // Columns have no negative-size rule: every width of 1.0 or less is a share. For example,
         // width 300 with {100, 0.25, 0.75} gives 100, 50 and 150, placed from originX.
         int fixedWidth = 0;
         for (int column = 0; column < columnCount; column++) {
            double size = gridModel.columnWidths[column];
            if (size > 1.0) {
               int columnWidth = (int)size;
               gridModel.columnMarks[column] = columnWidth;
               fixedWidth += columnWidth;
            }
         }

         int freeWidth = Math.max(0, availableWidth - fixedWidth);
         for (int column = 0; column < columnCount; column++) {
            double size = gridModel.columnWidths[column];
            if (size <= 1.0) {
               gridModel.columnMarks[column] = (int)(size * freeWidth);
            }
         }

         int columnPosition = this.originX;
         for (int column = 0; column < columnCount; column++) {
            gridModel.columnValues[column] = columnPosition;
            columnPosition += gridModel.columnMarks[column];
         }
      }

      // Overlap is found only between controls that come one after another in this list with the
      // same top and left. For example, A, B and C in one cell get indices 1, 2 and 3. While
      // autoHide is false, A stays visible and B and C are hidden.
      LinkedList controls = new LinkedList();
      this.collectVisibleControls(controls, false, false);
      boolean design = !this.controlSite.isUserMode();
      Iterator it = controls.iterator();
      if (this.titleView != null) {
         insets = this.panelCanvas.getInsets();
         this.titleView.setBounds(insets.left, insets.top, this.spacingX, this.titleHeight);
      }

      int overlapIndex = 1;
      int lastTop = -1;
      int lastLeft = -1;
      IBillFormControl previous = null;

      while(it.hasNext()) {
         IBillFormControl control = (IBillFormControl)it.next();
         int top = control.getTop();
         int left = control.getLeft();
         // Controls sharing the same cell are numbered; only the first stays visible on first layout
         if (top == lastTop && left == lastLeft) {
            if (overlapIndex == 1) {
               previous.setOverlapIndex(1);
               control.setOverlapIndex(2);
               if (!this.autoHide) {
                  control.setExtVisible(false);
               }

               overlapIndex = 2;
            } else {
               control.setOverlapIndex(overlapIndex + 1);
               if (!this.autoHide) {
                  control.setExtVisible(false);
               }

               overlapIndex++;
            }
         } else {
            // A control in a new cell resets the count and gets -1. While autoHide is false it is
            // also made visible.
            overlapIndex = 1;
            control.setOverlapIndex(-1);
            if (!this.autoHide) {
               control.setExtVisible(true);
            }
         }

         previous = control;
         lastLeft = left;
         lastTop = top;
         // Only controls with a real component are positioned; lite controls are painted by paint.
         // In design mode grids are inset 5 pixels on every side, so a 200x100 cell gives a 190x90
         // grid.
         if (!control.isLiteComponent()) {
            JComponent component = control.toComponent();
            if (component != null) {
               int x = this.model.getColumnValue(control.getLeft());
               int y = this.model.getRowValue(control.getTop());
               int w = this.model.getColumnMarkSum(control.getLeft(), control.getColumnSpan());
               int h = this.model.getRowMarkSum(control.getTop(), control.getRowSpan());
               int screenX = this.toScreenX(x);
               int screenY = this.toScreenY(y);
               if (design) {
                  if (control.isGrid()) {
                     screenX += 5;
                     screenY += 5;
                     w -= 10;
                     h -= 10;
                  }
               }

               component.setBounds(screenX, screenY, w, h);
            }
         }
      }

      // After the first layout, refresh no longer changes visibility, so later refreshes keep any
      // visibility the user chose.
      this.autoHide = true;
      // Moves an open editor back over its control's cell, because the grid may have moved.
      if (this.inplaceHost != null && this.editingControl != null) {
         IBillFormControl control = this.editingControl;
         int x = this.model.getColumnValue(control.getLeft());
         int y = this.model.getRowValue(control.getTop());
         int w = this.model.getColumnMarkSum(control.getLeft(), control.getColumnSpan());
         int h = this.model.getRowMarkSum(control.getTop(), control.getRowSpan());
         int screenX = this.toScreenX(x);
         int screenY = this.toScreenY(y);
         JComponent component = this.inplaceHost.toHostComponent();
         component.setBounds(screenX, screenY, w, h);
      }

   }

   @Override
   protected final void adjustSize(Dimension dimension) {
      if (this.titleView != null) {
         dimension.height += this.titleHeight;
      }

   }

   @Override
   public final IHostComponent getHostComponent() {
      return this.inplaceHost;
   }

   @Override
   public final void onMouseUp(MouseEvent event) {
      Point point = event.getPoint();
      Cursor cursor = defaultCursor;
      if (this.controlSite.isNewControlState()) {
         cursor = crosshairCursor;
      } else if (!this.controlSite.isUserMode()) {
         IBillFormControl control = this.findCurrentControl(this.controlMgr);
         boolean onHandle = false;
         if (control != null) {
            int handleIndex = this.gridPainter.handleAt(point);
            switch(handleIndex) {
            case 0:
               cursor = nwCursor;
               onHandle = true;
               break;
            case 1:
               cursor = westCursor;
               onHandle = true;
               break;
            case 2:
               cursor = swCursor;
               onHandle = true;
               break;
            case 3:
               cursor = southCursor;
               onHandle = true;
               break;
            case 4:
               cursor = seCursor;
               onHandle = true;
               break;
            case 5:
               cursor = eastCursor;
               onHandle = true;
               break;
            case 6:
               cursor = neCursor;
               onHandle = true;
               break;
            case 7:
               cursor = northCursor;
               onHandle = true;
               break;
            case 8:
               cursor = moveCursor;
               onHandle = true;
               break;
            default:
               break;
            }
         }

         if (!onHandle) {
            // The previous result is passed back in, and the type is read without a null check, so
            // findHeaderCell has to return an object.
            this.dragState = this.findHeaderCell(point.x, point.y, this.dragState);
            switch(this.dragState.type) {
            case 0:
               cursor = northCursor;
               break;
            case 1:
               cursor = westCursor;
            }
         }
      }

      if (cursor != null && cursor != this.currentCursor) {
         this.currentCursor = cursor;
         this.panelCanvas.setCursor(cursor);
      }

   }

   @Override
   public final void deactivateInplace(IBillFormControl control, boolean commit, boolean activate, Object value) {
      if (control != this.editingControl) {
         this.createHostComponent(null, null, commit, activate, value);
      }

   }

   @Override
   public final IInplaceComponent getInplaceComponent() {
      return this.inplaceComponent;
   }

   @Override
   public final boolean isFocusable() {
      return this.panelCanvas.isFocusable();
   }

   @Override
   public final boolean isVisible() {
      return this.panelCanvas.isVisible();
   }

   @Override
   public final void setVisible(boolean visible) {
      super.setVisible(visible);
      this.panelCanvas.setVisible(visible);
   }

   @Override
   public final void setEnabled(boolean enabled) {
      this.panelCanvas.setEnabled(enabled);
   }

   @Override
   public final void onFocusGained() {
      this.panelCanvas.requestFocus();
   }

   @Override
   public final void initialize() {
      this.panelCanvas.requestFocusInWindow();
   }

   @Override
   public final ActionMap getActionMap() {
      return this.panelCanvas.getActionMap();
   }

   @Override
   public final InputMap getInputMap() {
      return this.panelCanvas.getInputMap();
   }

   @Override
   public final void setPaintingEnabled(boolean enabled) {
      this.panelCanvas.setFocusable(true);
   }

   @Override
   public final Graphics getGraphicsContext() {
      return this.panelCanvas.getGraphics();
   }

   @Override
   public final Color getBackgroundColor() {
      return this.panelCanvas.getBackground();
   }

   @Override
   public final String getDefaultKey() {
      return this.panelCanvas.getName();
   }

   @Override
   public final void onPreferredSizeChanged(Dimension preferredSize) {
      this.panelCanvas.setPreferredSize(preferredSize);
   }

   @Override
   public final void setBorder(Border border) {
      this.panelCanvas.setBorder(border);
   }

   @Override
   protected final IPanelSplitPanel createSplitPanel(int pos, BillSplitDistance dist1, BillSplitDistance dist2, IBillFormPanel firstPanel, IBillFormPanel panelB, ISplitPanelListener listener) {
      return new PanelSplitPane(pos, null, null, firstPanel.toComponent(), panelB.toComponent(), listener);
   }

   static {
      borderColor = new Color(67, 179, 250);
      unselectedFillColor = new Color(212, 239, 252);
      selectedFillColor = new Color(135, 207, 241);
      labelFont = new Font("Tahoma", Font.PLAIN, 10);
      overlapFillColor = new Color(212, 239, 252);
      overlapAltColor = new Color(135, 207, 241);
      defaultLineColor = new Color(142, 179, 246);
      defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
      moveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
      nwCursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
      northCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
      neCursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
      westCursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
      swCursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
      southCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
      seCursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
      eastCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
      crosshairCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
   }
}
