/*
 * Draws a workflow model on a white canvas and routes every mouse event to whichever
 * MouseInputAdapter is currently active. The canvas listens to itself and forwards each callback,
 * so replacing activeMouseHandler, as startDrag does, changes how input is handled without
 * touching the registered listeners. bindModel must run before the canvas is sized or painted,
 * because those read the model's collections; it is also where the popup items get their
 * listeners. Selection is held either as a node in selectedItem or as a link in linkingItem, and
 * selectAt sets one and clears the other.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

public final class DesignCanvas2 extends JPanel implements MouseInputListener {
   protected WorkFlowDesigner2 model;
   CanvasNode selectedItem;
   RubberBand linkingItem;
   /**
    * One Dimension object is reused: getPreferredSize resets and returns it on every call, so
    * callers all receive the same instance.
    */
   private Dimension canvasSize = new Dimension();
   /**
    * Receives every mouse callback; it starts as defaultMouseHandler, and startDrag swaps it for
    * one of the three drag handlers.
    */
   protected MouseInputAdapter activeMouseHandler;
   protected Point lastMousePoint = new Point();
   protected Point dragStart;
   protected Point dragEnd;
   protected boolean dragging;
   JPopupMenu popupMenu = new JPopupMenu();
   JMenuItem deleteItem = new JMenuItem("删除");
   JMenuItem addOperationItem = new JMenuItem("添加操作");
   JMenuItem propertiesItem = new JMenuItem("属性");
   JMenu addStateMenu = new JMenu("添加状态");
   JMenuItem relateOperationItem = new JMenuItem("关联操作");
   JMenuItem approvedStateItem = new JMenuItem("指定审批通过状态");
   JMenuItem rejectedStateItem = new JMenuItem("指定审批不通过状态");
   JMenuItem deleteLinkItem = new JMenuItem("删除");
   JMenuItem changeTargetItem = new JMenuItem("修改目标指向");
   AuditOpDialog stateDialog = null;
   StatusRecordSettingDialog operationDialog = null;
   protected MouseInputAdapter defaultMouseHandler = new DesignerMouseAdapter(this);
   Point pressPoint = new Point();
   Point releasePoint = new Point();
   boolean hasSelection = false;
   protected MouseInputAdapter moveHandler = new BlockMoveMouseAdapter(this);
   protected MouseInputAdapter resizeHandler = new ShapeConnectMouseAdapter(this);
   protected MouseInputAdapter linkHandler = new ArrowRelinkMouseAdapter(this);
   protected MouseInputAdapter pointHandler = new ArrowDrawMouseAdapter(this);

   public DesignCanvas2() {
      // Both dialogs are owned by the Frame that contains PerspectiveManager.instance.
      this.stateDialog = new AuditOpDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class, PerspectiveManager.instance), true);
      this.operationDialog = new StatusRecordSettingDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class, PerspectiveManager.instance), true);
      this.addMouseListener(this);
      this.addMouseMotionListener(this);
      this.activeMouseHandler = this.defaultMouseHandler;
   }

   @Override
   public final Dimension getPreferredSize() {
      // The size is reset first so it reflects only the current nodes, since the same object is
      // kept between calls.
      this.canvasSize.setSize(0, 0);
      Iterator<?> iterator = this.model.operationItems.iterator();

      while(iterator.hasNext()) {
         ConnectorNode node = (ConnectorNode)iterator.next();
         this.extendBounds(node);
      }

      iterator = this.model.nodes.iterator();

      while(iterator.hasNext()) {
         MenuItemAction entry = (MenuItemAction)iterator.next();
         // Only entries flagged selected count, matching the entries that paintComponent draws.
         if(entry.selected) {
            this.extendBounds(entry.item);
         }
      }

      // Only each node's top-left location is measured, so the extra 100 pixels in each direction
      // is the room beyond the furthest origin; nodes at (340, 220) and (120, 500) give 440 x 600.
      this.canvasSize.setSize(this.canvasSize.width + 100, this.canvasSize.height + 100);
      return this.canvasSize;
   }

   private void extendBounds(CanvasNode node) {
      this.canvasSize.width = Math.max(this.canvasSize.width, node.location.x);
      this.canvasSize.height = Math.max(this.canvasSize.height, node.location.y);
   }

   @Override
   public final void paintComponent(Graphics graphics) {
      graphics.setColor(Color.white);
      Dimension size = this.model.toolBarPanel.getSize();
      // This call is made for its effect of refreshing canvasSize, which the fill below reads.
      this.getPreferredSize();
      // In each direction, the white fill covers the larger of the toolbar panel's size and the
      // content size.
      graphics.fillRect(0, 0, Math.max(size.width, this.canvasSize.width), Math.max(size.height, this.canvasSize.height));
      graphics.setColor(Color.black);
      Iterator<?> iterator = this.model.operationItems.iterator();

      ConnectorNode node;
      while(iterator.hasNext()) {
         node = (ConnectorNode)iterator.next();
         node.paint(graphics);
      }

      if(this.selectedItem != null) {
         GraphicsUtil.drawSelection(this.selectedItem, graphics);
      }

      iterator = this.model.nodes.iterator();

      while(iterator.hasNext()) {
         MenuItemAction entry = (MenuItemAction)iterator.next();
         if(entry.selected) {
            entry.item.paint(graphics);
         }
      }

      if(this.dragging) {
         GraphicsUtil.drawArrow(this.dragStart, this.dragEnd, graphics, Color.black);
      }

      if(this.linkingItem != null) {
         RubberBand band = this.linkingItem;
         // The selected link's band is drawn in red only while App.canPaint() holds and the band
         // is visible.
         if(App.canPaint() && band.visible) {
            GraphicsUtil.drawArrow(band.startPoint, band.endPoint, graphics, Color.red);
         }
      }

      // connectorLines is emptied and refilled from every connector node on each paint, so it
      // matches the model as of the latest paint.
      this.model.connectorLines.clear();
      iterator = this.model.operationItems.iterator();

      while(iterator.hasNext()) {
         node = (ConnectorNode)iterator.next();
         node.collectEdges(this.model.connectorLines);
      }

   }

   public final void bindModel(WorkFlowDesigner2 model) {
      this.model = model;
      this.stateDialog.auditPanel = model;
      this.operationDialog.controller = model;
      // Each call adds another listener to every menu item, so repeated calls make each action run
      // once per call.
      this.deleteItem.addActionListener(new RemoveUIOptionListener(this));
      this.addOperationItem.addActionListener(new FilterActionListener(this));
      this.propertiesItem.addActionListener(new ConditionalActionListener2(this));
      this.relateOperationItem.addActionListener(new ModeOneListener(this));
      this.approvedStateItem.addActionListener(new ModeTwoListener(this));
      this.rejectedStateItem.addActionListener(new ModeThreeListener(this));
      this.deleteLinkItem.addActionListener(new RefreshActionListener7(this));
      this.changeTargetItem.addActionListener(new LinkingItemDeleteListener(this));
   }

   @Override
   public final void mouseClicked(MouseEvent event) {
      this.activeMouseHandler.mouseClicked(event);
   }

   @Override
   public final void mouseEntered(MouseEvent event) {
      this.activeMouseHandler.mouseEntered(event);
   }

   @Override
   public final void mouseExited(MouseEvent event) {
      this.activeMouseHandler.mouseExited(event);
   }

   @Override
   public final void mousePressed(MouseEvent event) {
      this.activeMouseHandler.mousePressed(event);
   }

   @Override
   public final void mouseReleased(MouseEvent event) {
      this.activeMouseHandler.mouseReleased(event);
   }

   @Override
   public final void mouseDragged(MouseEvent event) {
      this.activeMouseHandler.mouseDragged(event);
   }

   @Override
   public final void mouseMoved(MouseEvent event) {
      this.activeMouseHandler.mouseMoved(event);
   }

   /**
    * node may be null when nothing is under the point, which clears the selection;
    * refreshProperties runs either way.
    */
   protected final void selectNode(CanvasNode node) {
      this.selectedItem = node;
      this.repaint();
      this.model.toolBarHelper.refreshProperties();
   }

   protected final void startDrag(int mode) {
      // Modes 1, 2 and 3 pick resizeHandler, linkHandler and pointHandler; any other value keeps
      // the current handler but still starts the drag.
      if(mode == 1) {
         this.activeMouseHandler = this.resizeHandler;
      } else if(mode == 2) {
         this.activeMouseHandler = this.linkHandler;
      } else if(mode == 3) {
         this.activeMouseHandler = this.pointHandler;
      }

      // A copy is taken so later changes to lastMousePoint do not move the drag start; dragStart
      // and dragEnd share this one object.
      Point start = new Point(this.lastMousePoint);
      this.dragStart = start;
      this.dragEnd = start;
      this.dragging = true;
   }

   final void selectItemAt(Point point) {
      selectAt(this, point);
   }

   // a link under the point takes precedence over a node
   static void selectAt(DesignCanvas2 canvas, Point point) {
      canvas.linkingItem = canvas.model.findLineAt(point);
      if(canvas.linkingItem == null) {
         canvas.selectNode(canvas.model.findNodeAt(point));
         return;
      }

      // A link was hit, so the node selection is cleared to keep a single kind selected; the
      // refreshProperties call in selectNode is not made on this path.
      canvas.selectedItem = null;
      canvas.repaint();
   }

   static void showPopupMenu(DesignCanvas2 canvas, Point point) {
      canvas.lastMousePoint.setLocation(point);
      // The menu is rebuilt on every call. A selected link gets its two link items, no selection
      // gets the add items, and a selected node gets delete, properties and type-specific items.
      canvas.popupMenu.removeAll();
      if(canvas.linkingItem != null) {
         canvas.popupMenu.add(canvas.deleteLinkItem);
         canvas.popupMenu.add(canvas.changeTargetItem);
      } else if(canvas.selectedItem == null) {
         canvas.popupMenu.add(canvas.addOperationItem);
         canvas.model.fillMenu(canvas.addStateMenu);
         canvas.popupMenu.add(canvas.addStateMenu);
      } else {
         canvas.popupMenu.add(canvas.deleteItem);
         canvas.popupMenu.add(canvas.propertiesItem);
         canvas.popupMenu.addSeparator();
         // Connector nodes offer the approved and rejected state items; any other node offers the
         // relate-operation item.
         if(canvas.selectedItem instanceof ConnectorNode) {
            canvas.popupMenu.add(canvas.approvedStateItem);
            canvas.popupMenu.add(canvas.rejectedStateItem);
         } else {
            canvas.popupMenu.add(canvas.relateOperationItem);
         }
      }

      canvas.popupMenu.show(canvas, point.x, point.y);
   }
}
