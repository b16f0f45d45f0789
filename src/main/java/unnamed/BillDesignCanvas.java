/*
 * Swing panel that draws a workflow model and hands every mouse event to one replaceable handler.
 * Painting and preferred size read the model's action nodes and only those status nodes whose
 * executed flag is set. setMouseMode swaps the handler and starts a rubber-band arrow.
 * showPopupMenu rebuilds the context menu from the current hover and selection. setModel must run
 * before the panel is painted, sized or clicked, because those paths dereference the model and the
 * menu items get their listeners there.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.core.App;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

public final class BillDesignCanvas extends JPanel
  implements MouseInputListener
{
  /**
   * Set only by setModel; getPreferredSize, paintComponent, setSelectedNode and the static helpers
   * all dereference it.
   */
  protected WorkFlowDesigner3 model;
  /**
   * Drawn with a selection frame; null means nothing is selected, which the popup menu treats as
   * empty space.
   */
  DesignItem selected;
  /**
   * Connector under the pointer, found by updateHover; while non-null it replaces the selection
   * and changes the popup menu.
   */
  RubberBand2 hovered;
  /**
   * One reused instance, reset on each getPreferredSize call; a caller that keeps the returned
   * object sees it change later.
   */
  private Dimension preferredSize = new Dimension();

  /**
   * Receives all seven mouse callbacks; starts as defaultMouseHandler.
   */
  protected MouseInputAdapter currentMouse;
  /**
   * showPopupMenu stores the click point here, and setMouseMode copies it as the arrow's start.
   */
  protected Point lastMouse = new Point();

  protected Point dragStart;
  protected Point dragEnd;
  /**
   * While true, paintComponent draws a black arrow from dragStart to dragEnd.
   */
  protected boolean dragging;
  /**
   * Emptied and refilled on every showPopupMenu call.
   */
  JPopupMenu popupMenu = new JPopupMenu();
  JMenuItem deleteItem = new JMenuItem("删除");
  JMenuItem addOperationItem = new JMenuItem("添加操作");
  JMenuItem propertiesItem = new JMenuItem("属性");

  JMenu addStatusMenu = new JMenu("添加状态");
  JMenuItem relateOperationItem = new JMenuItem("关联操作");
  JMenuItem approvePassItem = new JMenuItem("指定审批通过状态");
  JMenuItem approveRejectItem = new JMenuItem("指定审批不通过状态");

  /**
   * Added to the popup menu only while a connector is hovered.
   */
  JMenuItem removeItem = new JMenuItem("删除");
  JMenuItem retargetItem = new JMenuItem("修改目标指向");

  /**
   * Both dialogs are created in the constructor and receive the model in setModel.
   */
  AuditOpEditDialog statusDialog = null;
  ResultDialog relationDialog = null;

  protected MouseInputAdapter defaultMouseHandler = new DragMouseAdapter(this);
  Point pressPoint = new Point();
  Point releasePoint = new Point();

  boolean connecting = false;

  protected MouseInputAdapter dragMouseHandler = new DragMoveListener(this);

  /**
   * Installed for mode 1; mode 2 installs the connect handler and mode 3 the retarget handler.
   */
  protected MouseInputAdapter addMouseHandler = new AddTargetMouseListener(this);

  protected MouseInputAdapter connectMouseHandler = new ConnectTargetMouseListener(this);

  protected MouseInputAdapter retargetMouseHandler = new RetargetSourceMouseListener(this);

  public BillDesignCanvas(IPropertyCallBack propertyCallBack)
  {
    // The panel has no parent while it is being constructed, so the owner frame found here is
    // null.
    this.statusDialog = new AuditOpEditDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class, this), propertyCallBack, true);

    this.relationDialog = new ResultDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class, this), propertyCallBack, true);

    // Registered for both kinds of mouse events, so switching currentMouse changes every callback
    // at once.
    addMouseListener(this);
    addMouseMotionListener(this);
    this.currentMouse = this.defaultMouseHandler;
  }

  /**
   * Width and height are the largest x and y of the node locations, plus a 100-pixel margin.
   * Example: nodes at (40,300) and (250,120) give 350 by 400; with no nodes the result is 100 by
   * 100.
   */
  @Override
  public final Dimension getPreferredSize()
  {
    this.preferredSize.setSize(0, 0);

    for (ConnectionLine actionNode : (ArrayList<ConnectionLine>) this.model.actionNodes) {
      expandSize(actionNode);
    }

    for (OpenFormAction statusNode : (ArrayList<OpenFormAction>) this.model.statusNodes) {
      OpenFormAction executed = statusNode;
      if (executed.executed) {
        expandSize(executed.item);
      }
    }
    this.preferredSize.setSize(this.preferredSize.width + 100, this.preferredSize.height + 100);
    return this.preferredSize;
  }

  /**
   * Uses the node's location point, not its far edge; the margin added afterwards covers the
   * node's own size.
   */
  private void expandSize(DesignItem node) {
    this.preferredSize.width = Math.max(this.preferredSize.width, node.location.x);
    this.preferredSize.height = Math.max(this.preferredSize.height, node.location.y);
  }

  /**
   * Paint order fixes the stacking: background, action nodes, selection frame, executed status
   * nodes, drag arrow, then the hovered connector in red.
   */
  @Override
  public final void paintComponent(Graphics graphics)
  {
    graphics.setColor(Color.white);
    Dimension size = this.model.toolBar.getSize();
    // Called to refresh the preferredSize field; the return value is not needed.
    getPreferredSize();
    // Fills the larger of the toolbar's size and the content size, so the white area at least
    // matches the toolbar.
    graphics.fillRect(0, 0, Math.max(size.width, this.preferredSize.width), Math.max(size.height, this.preferredSize.height));
    graphics.setColor(Color.black);

    for (ConnectionLine myChiActionNode : (ArrayList<ConnectionLine>) this.model.actionNodes) {
      myChiActionNode.paint(graphics);
    }

    if (this.selected != null) {
      GraphicsHelper.drawSelectionFrame(this.selected, graphics);
    }

    // Drawn after the selection frame, so a status node covers the frame where they overlap.
    for (OpenFormAction statusNode : (ArrayList<OpenFormAction>) this.model.statusNodes) {
      OpenFormAction executed = statusNode;
      if (executed.executed) {
        executed.item.paint(graphics);
      }
    }

    if (this.dragging) {
      GraphicsHelper.drawArrowHead(this.dragStart, this.dragEnd, graphics, Color.black);
    }

    if (this.hovered != null) {
      RubberBand2 rubberband = this.hovered;
      if (App.canPaint())
      {
        if (rubberband.visible) {
          GraphicsHelper.drawArrowHead(rubberband.start, rubberband.end, graphics, Color.red);
        }
      }
    }

    // model.connectors is rebuilt on every paint, so between paints it holds what the last paint
    // collected.
    this.model.connectors.clear();

    for (ConnectionLine model : (ArrayList<ConnectionLine>) this.model.actionNodes)
      model.collectLabels(this.model.connectors);
  }

  /**
   * Each call adds one more listener to every menu item, so calling it twice makes each item run
   * its action twice.
   */
  public final void setModel(WorkFlowDesigner3 model)
  {
    this.model = model;
    this.statusDialog.owner = model;
    this.relationDialog.host = model;

    this.deleteItem.addActionListener(new ForwardingActionListener(this));
    this.addOperationItem.addActionListener(new ComponentActionListener(this));
    this.propertiesItem.addActionListener(new ConditionalActionListener(this));
    this.relateOperationItem.addActionListener(new Mode1ActionListener(this));
    this.approvePassItem.addActionListener(new Mode2ActionListener(this));
    this.approveRejectItem.addActionListener(new Mode3ActionListener(this));
    this.removeItem.addActionListener(new RepaintActionListener(this));
    this.retargetItem.addActionListener(new SaveActionListener(this));
  }

  @Override
  public final void mouseClicked(MouseEvent mouseEvent)
  {
    this.currentMouse.mouseClicked(mouseEvent);
  }

  @Override
  public final void mouseEntered(MouseEvent mouseEvent)
  {
    this.currentMouse.mouseEntered(mouseEvent);
  }

  @Override
  public final void mouseExited(MouseEvent mouseEvent)
  {
    this.currentMouse.mouseExited(mouseEvent);
  }

  @Override
  public final void mousePressed(MouseEvent mouseEvent)
  {
    this.currentMouse.mousePressed(mouseEvent);
  }

  @Override
  public final void mouseReleased(MouseEvent mouseEvent)
  {
    this.currentMouse.mouseReleased(mouseEvent);
  }

  @Override
  public final void mouseDragged(MouseEvent mouseEvent)
  {
    this.currentMouse.mouseDragged(mouseEvent);
  }

  @Override
  public final void mouseMoved(MouseEvent mouseEvent)
  {
    this.currentMouse.mouseMoved(mouseEvent);
  }

  protected final void setSelectedNode(DesignItem node)
  {
    this.selected = node;
    repaint();
    this.model.inspector.refreshProperties();
  }

  /**
   * Values other than 1, 2 and 3 keep the current handler but still start the drag state.
   */
  protected final void setMouseMode(int mode)
  {
    if (mode == 1) this.currentMouse = this.addMouseHandler;
    else if (mode == 2) this.currentMouse = this.connectMouseHandler;
    else if (mode == 3) this.currentMouse = this.retargetMouseHandler;
    // A copy, so later changes to lastMouse do not move the arrow's start.
    this.dragStart = new Point(this.lastMouse);
    this.dragging = true;
    // start and end share one point object
    this.dragEnd = this.dragStart;
  }

  // a connector under the point takes precedence over selecting an item
  static void updateHover(BillDesignCanvas canvas, Point point)
  {
    canvas.hovered = canvas.model.findLineAt(point);
    if (canvas.hovered == null) {
      canvas.setSelectedNode(canvas.model.findNodeAt(point));
      return;
    }
    // Cleared directly rather than through setSelectedNode, so the inspector is not refreshed on
    // this path.
    canvas.selected = null;
    canvas.repaint();
  }

  /**
   * Three cases: a hovered connector offers remove and retarget. No selection offers add-operation
   * and the add-status submenu. A selection offers delete and properties, then the approve items
   * for a ConnectionLine or relate-operation for anything else.
   */
  static void showPopupMenu(BillDesignCanvas canvas, Point point)
  {
    canvas.lastMouse.setLocation(point);
    // Without this, items from earlier menus would pile up.
    canvas.popupMenu.removeAll();
    if (canvas.hovered != null) {
      canvas.popupMenu.add(canvas.removeItem);
      canvas.popupMenu.add(canvas.retargetItem);
    } else if (canvas.selected == null) {
      canvas.popupMenu.add(canvas.addOperationItem);
      // The model refills the submenu each time the menu opens.
      canvas.model.fillHiddenStatusMenu(canvas.addStatusMenu);
      canvas.popupMenu.add(canvas.addStatusMenu);
    } else {
      canvas.popupMenu.add(canvas.deleteItem);
      canvas.popupMenu.add(canvas.propertiesItem);
      canvas.popupMenu.addSeparator();
      if (canvas.selected instanceof ConnectionLine) {
        canvas.popupMenu.add(canvas.approvePassItem);
        canvas.popupMenu.add(canvas.approveRejectItem);
      } else {
        canvas.popupMenu.add(canvas.relateOperationItem);
      }
    }
    canvas.popupMenu.show(canvas, point.x, point.y);
  }
}
