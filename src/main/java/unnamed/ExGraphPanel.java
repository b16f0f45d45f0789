/*
 * Provides an interactive diagram panel drawn through two ElementSite layers: a main layer, and a
 * sub layer shown over it after a left click on a sub-option button element. mousePressed decides
 * whether to enter or leave this sub view; after that, every mouse event is forwarded to the grid
 * handler of whichever layer is active. A CellTextEditor field is added as a child component to
 * edit a node caption or a link description, and doLayout keeps it over the selected element.
 * Cursor changes are cached so setCursor runs only when the cursor really changes. Printing tiles
 * the panel over pages and paints the layers with grid and border hidden.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;
import com.vellelia.myerp.billform.common.JMultiLineToolTip;
import com.vellelia.myerp.billform.exgraph.IGraphListener;
import com.vellelia.myerp.billform.exgraph.IInternalPaneCallback;
import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputListener;

/**
 * 交互图形面板
 *
 */
public final class ExGraphPanel extends JPanel implements Printable, MouseInputListener {
    /**
     * The main layer is always painted first and covers the whole panel; the sub layer is painted
     * over it only while inSubView is true.
     */
    private ElementSite mainLayer = null;
    private ElementSite subLayer = null;
    /**
     * Every forwarding, hit test and selection helper uses this layer. Only mousePressed switches
     * it to subLayer, and exitSubView sets it back to mainLayer.
     */
    ElementSite activeLayer = null;
    /**
     * Drives painting, printing and getPreferredSize, which all treat the sub layer as present
     * only while this is true.
     */
    private boolean inSubView = false;
    /**
     * Holds the main layer's grid visibility during print so it can be restored after the page is
     * painted.
     */
    private boolean restoreFlag = false;
    /**
     * The cursor last passed to setCursor, compared by identity so repeated mouse moves over the
     * same area skip setCursor.
     */
    private Cursor currentCursor = null;
//*****************************************************************************************************
    //系统预定义图标
    private static final Cursor crosshairCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    /**
     * Shared cursors are created once per class; the two grasp cursors below are built lazily from
     * image resources instead.
     */
    private static final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    private static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    private static final Cursor moveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    private static final Cursor nwResizeCursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
    private static final Cursor nResizeCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
    private static final Cursor neResizeCursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
    private static final Cursor wResizeCursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
    private static final Cursor swResizeCursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
    private static final Cursor sResizeCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
    private static final Cursor seResizeCursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
    private static final Cursor eResizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    //自定义光标
    private static Cursor graspOnCursor = null;
    /**
     * Stays null while loading fails, so each later call to the loader tries again.
     */
    private static Cursor graspOffCursor = null;
    private static final Cursor linkNoDropCursor = DragSource.DefaultLinkNoDrop;
//*****************************************************************************************************
    private CellTextEditor inplaceEditor = null;
    /**
     * The component currently added as a child for in-place editing; it is null when none has been
     * added or after removeInplaceComponent.
     */
    private Component inplaceComponent = null;
    /**
     * Set by beginInplaceEdit and cleared by clearInplaceActive; doLayout repositions the editor
     * only while this is true.
     */
    private boolean inplaceActive = false;
    /**
     * Page grid sizes are recomputed by computePageCount on every print call; print uses
     * pageColumns to split a page index into row and column.
     */
    private int pageRows = 0;
    private int pageColumns = 0;
    private int pageRowIndex = 0;
    private int pageColIndex = 0;

//*****************************************************************************************************
    /*
     * 构造函数
     * @param callback: 内核回调接口引用
     */
    public ExGraphPanel(IInternalPaneCallback callback) {
        // Both layers share the same callback, and the main layer starts as the active one. Mouse
        // listeners are not registered here but in addGraphListener.
        super();
        //创建主绘图层站
        mainLayer = new ElementSite(this, callback);
        //创建子绘图层栈
        subLayer = new ElementSite(this, callback);
        //主图层作为当前绘图层
        activeLayer = mainLayer;
        //白色背景
        setBackground(Color.white);
        //设置焦点可获取
        setFocusable(true);
        //创建文本编辑器
        inplaceEditor = new CellTextEditor(this);
        // The editor field stays hidden until beginInplaceEdit shows it and adds it to the panel.
        inplaceEditor.editorField.setVisible(false);
        //设置字体
        setFont(UIManager.getFont("TextField.font"));
        //添加键盘适配器
        addKeyListener(new SpaceKeyHandler(this));
        // Select-All Action
        ActionMap actions = getActionMap();
        //添加Ctrl+A键盘监听
        InputMap inputMap = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Bound in the WHEN_IN_FOCUSED_WINDOW input map, so Ctrl+A reaches ActionBridge whenever
        // the window has focus, even if the panel itself does not.
        KeyStroke selectAllKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK, false);
        inputMap.put(selectAllKeyStroke, "fullselect");
        //添加Ctrl+A响应动作
        actions.put("fullselect", new ActionBridge(this));
    }

    /**
     * 重绘表格,响应重绘事件
     * @param g 重绘图形对象，由系统传递
     */
    @Override
    public final void paintComponent(Graphics g) {
        // The main layer is resized to the panel on every paint, which getPreferredSize later
        // reads as the main layer's width and height.
        mainLayer.setBounds(0, 0, getWidth(), getHeight());
        if (inSubView) {
            //视图层模式
            mainLayer.paint(g, null);
            // In sub view the sub model's elements collection is emptied first, and then the sub
            // layer is painted over the finished main drawing with a light grey colour argument;
            // drawing main first keeps the overlay on top.
            GraphModel model = subLayer.elementModel;
            model.elements.clear();

            subLayer.paint(g, new Color(240, 240, 240));
        } else {
            //正常绘图模式
            mainLayer.paint(g, null);
        }
    }

//**********************************************************************************
    /**
     * 创建提示信息组件对象
     * @return 提示组件
     */
    @Override
    public final JToolTip createToolTip() {
        JMultiLineToolTip tip = new JMultiLineToolTip();
        tip.setComponent(this);
        return tip;
    }

//**********************************************************************************
    /**
     * 彻底刷新图元
     */
    public final void refreshNodes() {
        // Selects every node of primary type 0 in order of PositionComparator, except secondary
        // types 15 and 16, and makes the first selected one the current selection. For example,
        // with sorted nodes A (secondary 15), B and C, A is skipped, B is toggled and set as the
        // selection, and C is toggled. The old selection is cleared only when at least one type-0
        // node exists.
        GraphModel model = activeLayer.elementModel;
        FormContextHolder holder = new FormContextHolder(model);
        GraphModel m = holder.model;
        LinkedList<DiagramElement> list = new LinkedList<DiagramElement>();
        for (DiagramElement ele : (LinkedList<DiagramElement>) m.nodes) {
            if (ele.getPrimaryType() == 0) {
                list.add(ele);
            }
        }
        if (!list.isEmpty()) {
            Collections.sort(list, new PositionComparator(holder));
        }
        if (!list.isEmpty()) {
            model.selected.clear();
            boolean p = true;
            for (DiagramElement ele : list) {
                if ((ele.getSecondrayType() != 15) && (ele.getSecondrayType() != 16)) {
                    model.toggleSelect(ele);
                    if (p) {
                        model.setSelection(ele);
                    }
                    // Because this is inside the type check, a skipped type 15 or 16 node at the
                    // head of the list does not consume the first-selection slot.
                    p = false;
                }
            }
        }
        repaint();
    }

//**********************************************************************************
    private static Cursor loadGraspOnCursor() {
        // The hotspot is at (1,1). Load or creation errors are printed and null is returned, so
        // the next call retries the load.
        if (graspOnCursor == null) {
            try {
                graspOnCursor = Toolkit.getDefaultToolkit().createCustomCursor(ResourceUtil.getImage("GraspOn.png"), new Point(1, 1), "");
            } catch (HeadlessException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return graspOnCursor;
    }

    private static Cursor loadGraspOffCursor() {
        if (graspOffCursor == null) {
            try {
                graspOffCursor = Toolkit.getDefaultToolkit().createCustomCursor(ResourceUtil.getImage("GraspOff.png"), new Point(1, 1), "");
            } catch (HeadlessException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return graspOffCursor;
    }

//**********************************************************************************
    /**
     * 根据鼠标目标区域更新当前光标
     *
     * @param point 当前鼠标窗口坐标
     * @param targetArea 光标目标区域
     */
    public final void updateCursor(Point point, int targetArea) {
        // Areas 1, 2 and 3 choose crosshair, default and grasp-off directly. Any other value falls
        // through to the current selection, and with no selection the cursor stays default.
        Cursor resultCursor = defaultCursor;
        if (targetArea == 1) {
            resultCursor = crosshairCursor;
        } else if (targetArea == 2) {
            resultCursor = defaultCursor;
        } else if (targetArea == 3) {
            resultCursor = loadGraspOffCursor();
        } else {
            GraphModel model = activeLayer.elementModel;
            DiagramElement element = model.selection;
            if (element != null) {
                final int ptype = element.getPrimaryType();
                if (ptype == 1) {
                    //连线
                    AbstractLinkElement link = (AbstractLinkElement) element;
                    // For a selected link, a hit result of -1 or 3 keeps the default cursor; any
                    // other area gives the move cursor.
                    final int sa = link.hitTestArea(point.x, point.y, null);
                    if (sa != -1 && sa != 3) {
                        resultCursor = moveCursor;
                    }
                } else if (ptype == 0) {
                    //图元
                    int at = activeLayer.hitTest(point);
                    FlowNode node = (FlowNode) element;
                    if (!node.isResizable()) {
                        at = -1;
                    }
                    //反馈光标
                    switch (at) {
                        case 0:
                            resultCursor = nwResizeCursor;
                            break;
                        case 1:
                            resultCursor = wResizeCursor;
                            break;
                        case 2:
                            resultCursor = swResizeCursor;
                            break;
                        case 3:
                            resultCursor = sResizeCursor;
                            break;
                        case 4:
                            resultCursor = seResizeCursor;
                            break;
                        case 5:
                            resultCursor = eResizeCursor;
                            break;
                        case 6:
                            resultCursor = neResizeCursor;
                            break;
                        case 7:
                            resultCursor = nResizeCursor;
                            break;
                        case 8:
                            resultCursor = moveCursor;
                            break;
                        case 9:
                            resultCursor = handCursor;
                            break;
                    }
                }
            }
        }
        if (resultCursor != currentCursor) {
            setCursor(resultCursor);
            currentCursor = resultCursor;
        }
    }

    public final void setDefaultCursor() {
        if (currentCursor != defaultCursor) {
            setCursor(defaultCursor);
            currentCursor = defaultCursor;
        }
    }

    public final void setHandCursor() {
        if (currentCursor != handCursor) {
            setCursor(handCursor);
            currentCursor = handCursor;
        }
    }

    public final void setLinkNoDropCursor() {
        if (currentCursor != linkNoDropCursor) {
            setCursor(linkNoDropCursor);
            currentCursor = linkNoDropCursor;
        }
    }

    public final void setGraspOffCursor() {
        // After the first successful load the loader returns the same cached instance, so the
        // identity check here and the repeated calls agree.
        if (currentCursor != loadGraspOffCursor()) {
            setCursor(loadGraspOffCursor());
            currentCursor = loadGraspOffCursor();
        }

    }

    public final void setGraspOnCursor() {
        if (currentCursor != loadGraspOnCursor()) {
            setCursor(loadGraspOnCursor());
            currentCursor = loadGraspOnCursor();
        }
    }

//**********************************************************************************
    /**
     * 内部文本编辑组件是否处于激活状态
     *
     * @return 是否处于激活状态
     */
    public final boolean isInplaceActive() {
        return inplaceActive;
    }

    /**
     * Commits a running in-place edit; without one nothing happens.
     */
    public final void commitEdit() {
        if (inplaceEditor != null) {
            // stopCellEditing is called even when no edit is running; what it does then depends on
            // CellTextEditor.
            inplaceEditor.stopCellEditing();
        }
    }

    /**
     * 清除内部文本编辑状态
     */
    public final void clearInplaceActive(boolean fromDel) {
        // Only the flag changes; the editor field stays a child of the panel until
        // removeInplaceComponent removes it.
        inplaceActive = false;
    }

    /**
     * 移除内部编辑组件
     */
    public final void removeInplaceComponent() {
        if (inplaceComponent != null) {
            remove(inplaceComponent);
            inplaceComponent = null;
        }
    }

    /**
     * 调整窗体布局
     */
    @Override
    public final void doLayout() {
        // After normal layout, a running edit is re-placed over the model's current selection,
        // offset by the active layer's origin. The rectangle comes from the selection rather than
        // from the element being edited.
        super.doLayout();
        GraphModel model = activeLayer.elementModel;
        DiagramElement element = model.selection;
        if (inplaceActive && (element != null)) {
            Component component = inplaceComponent;
            Rectangle bounds = new Rectangle();
            element.prepareInplaceEditorRect(bounds, activeLayer.getX(), activeLayer.getY());
            component.setBounds(bounds);
        }
    }

//**********************************************************************************
    public final boolean beginInplaceEdit(DiagramElement element) {
        // A new edit starts only when no editor exists or the current edit stops successfully;
        // otherwise false is returned and the running edit continues.
        if ((inplaceEditor == null) || inplaceEditor.stopCellEditing()) {
            String content = null;
            // Nodes (primary type 0) edit their caption and links (type 1) edit their description.
            final int ptype = element.getPrimaryType();
            if (ptype == 0) {
                content = element.getCaption();
            } else if (ptype == 1) {
                content = ((LinkElement) element).getDescription();
            }
            if (inplaceEditor != null) {
                inplaceEditor.editingUnit = element;
                inplaceEditor.editorField.setVisible(true);
                inplaceEditor.editorField.setText(content.toString());
                inplaceEditor.editorField.selectAll();
                inplaceComponent = inplaceEditor.editorField;
                if (inplaceComponent == null) {
                    removeInplaceComponent();
                    return false;
                }
                // The editor is placed over the element's editor rectangle, offset by the active
                // layer origin, then added and focused. inplaceActive is set before revalidate, so
                // the doLayout that revalidate triggers keeps the field positioned.
                Rectangle bounds = new Rectangle();
                element.prepareInplaceEditorRect(bounds, activeLayer.getX(), activeLayer.getY());
                inplaceComponent.setBounds(bounds);
                add(inplaceComponent);
                inplaceComponent.validate();
                inplaceComponent.repaint();
                inplaceComponent.setFocusable(true);
                inplaceComponent.requestFocus();
                inplaceActive = true;
                revalidate();
                repaint();
                return true;
            }
        }
        return false;
    }

//**********************************************************************************
    public final int getXPos() {
        // Position queries and setPos go through the callback of whichever layer is active.
        IInternalPaneCallback callback = activeLayer.callback;
        return callback.getXPos();
    }

    public final int getYPos() {
        IInternalPaneCallback callback = activeLayer.callback;
        return callback.getYPos();
    }

    public final void setPos(int x, int y) {
        IInternalPaneCallback callback = activeLayer.callback;
        callback.fireSetPos(x, y);
    }

    public final void fireSelectionChanged(DiagramElement nil) {
        activeLayer.fireCurrentSelectionChanged(nil);
    }

//**********************************************************************************
    public final GraphModel getActiveModel() {
        return activeLayer.elementModel;
    }

    public final GraphModel getMainModel() {
        return mainLayer.elementModel;
    }

    public final GraphModel getSubModel() {
        return subLayer.elementModel;
    }

//**********************************************************************************
    /**
     * 获取面板首选组件尺寸
     * @return 面板首选尺寸对象
     */
    @Override
    public final Dimension getPreferredSize() {
        // When the sub view reaches or passes the main layer's right edge, the width runs from the
        // main layer's x to the sub layer's right edge; otherwise it is the main content width
        // plus a 25 margin. For example, with main at x 0 and width 800 and sub at x 700 and width
        // 300, the width is 1000; without the overlap and with a content width of 600, it is 625.
        // Height follows the same rule.
        int prefWidth = 0;
        int prefHeight = 0;
        if (inSubView && ((subLayer.getX() + subLayer.width) >= (mainLayer.getX() + mainLayer.width))) {
            prefWidth = (subLayer.getX() + subLayer.width) - mainLayer.getX();
        } else {
            prefWidth = mainLayer.elementModel.contentWidth + 25;
        }
        if (inSubView && ((subLayer.getY() + subLayer.height) >= (mainLayer.getY() + mainLayer.height))) {
            prefHeight = (subLayer.getY() + subLayer.height) - mainLayer.getY();
        } else {
            prefHeight = mainLayer.elementModel.contentHeight + 25;
        }
        Dimension dimension = new Dimension(prefWidth, prefHeight);
        return dimension;
    }

    /**
     * 添加事件监听器
     * @param listener 监听器
     */
    public final void addGraphListener(IGraphListener listener) {
        //初始化绘图层栈
        mainLayer.init(listener);
        // Both layers get the same listener. Each call adds the panel as a mouse listener again,
        // so this is meant to run once per panel.
        subLayer.init(listener);
        //添加鼠标适配器对象
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * 设置比例
     * @param scale 比例
     */
    public final void setScale(int scale) {
        // The grid size, and below the grid origins, are applied to both layers so switching
        // layers keeps the same settings.
        mainLayer.setGridSize(scale);
        subLayer.setGridSize(scale);
    }

    public final int getLinkType() {
        GraphMouseHandler2 grid = activeLayer.grid;
        // Reports the pending index of the active layer's mouse handler.
        return grid.pendingIndex;
    }

    public final IElementClientSite getClientSite() {
        return activeLayer;
    }

    /**
     * 选定图元
     * @param elem 目标图元
     */
    public final void selectElement(DiagramElement elem) {
        // Anchors and the sub-option button are refreshed only when the selection actually
        // changes.
        ElementSite a = activeLayer;
        ElementSite c = a;
        DiagramElement e = a.elementModel.selection;
        if (e != elem) {
            c.elementModel.setSelection(elem);
            c.updateAnchors();
            c.updateSubOptButton();
        }
    }

    public final SelectionHandles getRectTracker() {
        return activeLayer.getRectTracker();
    }

    /**
     * 命中检测,选定图元选区句柄
     * @param point 当前坐标
     * @return
     */
    public final int getHitArea(Point point) {
        return activeLayer.hitTest(point);
    }

    public final void setTrackingEnabled(boolean flag) {
        // Grid visibility is changed and read on the active layer only.
        activeLayer.setGridVisible(flag);
    }

    public final boolean isSelectable() {
        return activeLayer.gridVisible;
    }

    public final void setViewMode(int mode) {
        mainLayer.setGridOriginX(mode);
        subLayer.setGridOriginX(mode);
    }

    public final void setPaintMode(int mode) {
        mainLayer.setGridOriginY(mode);
        subLayer.setGridOriginY(mode);
    }

    /**
     * 移动图元
     * @param node 目标图元
     * @param x 总体X坐标
     * @param y 消总体Y坐标
     * @param x1 客户端X相对坐标
     * @param y1 客户端Y相对坐标
     */
    public final void moveElement(FlowNode node, int x, int y, int x1, int y1) {
        ElementSite s = activeLayer;
        ElementSite site = s;
        FlowNode targetNode = node;
        GraphModel model = site.elementModel;
        // The model stores the new bounds. Anchors and the sub-option button follow only when the
        // moved node is the current selection.
        model.setBounds(targetNode, x, y, x1, y1);
        DiagramElement selection = site.elementModel.selection;
        if (targetNode == selection) {
            site.updateAnchors();
            site.updateSubOptButton();
        }
    }

    /**
     * 获取当前的图元站
     *
     * @return 图元站
     */
    public final ElementSite getActiveLayer() {
        return activeLayer;
    }

    ////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////
    /**
     * 鼠标"点击"事件处理
     * @param evt 鼠标事件
     */
    @Override
    public final void mouseClicked(MouseEvent evt) {
        // Each mouse callback goes to the active layer's handler, so events reach the sub layer
        // while the sub view is open.
        GraphMouseHandler2 handler = activeLayer.grid;
        handler.mouseClicked(evt);
    }

    /**
     * 鼠标"进入"事件处理
     * @param evt 鼠标事件
     */
    @Override
    public final void mouseEntered(MouseEvent evt) {
        GraphMouseHandler2 handler = activeLayer.grid;
        handler.mouseEntered(evt);
    }

    /**
     * 鼠标“退出”事件处理
     * @param evt 鼠标事件
     */
    @Override
    public final void mouseExited(MouseEvent evt) {
        GraphMouseHandler2 handler = activeLayer.grid;
        handler.mouseExited(evt);
    }

    public final void exitSubView() {
        // While in sub view with a selected main node, the node's sub-node list is replaced by the
        // nodes now in the sub model, and the sub model is then emptied. The view flags are reset
        // even when the sub view was not open.
        if (inSubView) {
            GraphModel mm = mainLayer.elementModel;
            FlowNode mn = (FlowNode) mm.selection;
            if (mn != null) {
                mn.clearSubNodeList();
                GraphModel sm = subLayer.elementModel;
                ArrayList<FlowNode> nodes = sm.getNodes();
                for (FlowNode n : nodes) {
                    mn.addSubNode(n);
                }
                subLayer.elementModel.clearAll();
            }
        }
        //恢复到主视图
        inSubView = false;
        //主图层作为当前绘图层
        activeLayer = mainLayer;
    }

    /**
     * 鼠标"按下"事件处理
     * @param evt 鼠标事件
     */
    @Override
    public final void mousePressed(MouseEvent evt) {
        // Marks a press that has just opened or toggled the sub view, so the exit check below does
        // not close it again.
        boolean subActived = false;
        if (mainLayer == activeLayer) {
            GraphMouseHandler2 handler = mainLayer.grid;
            // Sub-view switching is tested only on the main layer, in handler mode 0, and for a
            // left button press.
            if (handler.mode == 0) {
                GraphModel mm = mainLayer.elementModel;
                Point point = evt.getPoint();
                if (SwingUtilities.isLeftMouseButton(evt)) {
                    DiagramElement element = mm.findAt(point.x, point.y);
                    if (element != null && element instanceof SubOptionButtonElement) {
                        SubOptionButtonElement soe = (SubOptionButtonElement) element;
                        // The sub layer is a 300x300 box placed at the button's right edge and
                        // top. For example, a button with right edge 420 and y 100 gives bounds
                        // (420, 100, 300, 300).
                        subLayer.setBounds(soe.getRight(), soe.getY(), 300, 300);
                        //*******************************************
                        inSubView = !inSubView;
                        subActived = true;
                        // Entering the sub view loads the selected main node's sub nodes into a
                        // cleared sub model and shares the main model's tag and properties before
                        // the sub layer becomes active.
                        if (inSubView) {
                            FlowNode mn = (FlowNode) mm.selection;
                            subLayer.elementModel.clearAll();
                            ArrayList<FlowNode> subnodes = mn.getSubNodeList();
                            for (FlowNode n : subnodes) {
                                subLayer.elementModel.addNode(n);
                            }
                            subLayer.elementModel.tag = mainLayer.elementModel.tag;
                            subLayer.elementModel.properties = mainLayer.elementModel.properties;
                            activeLayer = subLayer;
                        }
                    } else {
                        // A left press anywhere other than a sub-option button leaves the sub
                        // view.
                        exitSubView();
                    }
                }
            }
        }
        //退出子窗体
        if (mainLayer != activeLayer && mainLayer.contains2(evt.getPoint()) && !subLayer.contains2(evt.getPoint()) && !subActived) {
            exitSubView();
        }
        //滚动
        revalidate();
        {
            // The press is forwarded only after any layer switch, so the newly active layer
            // handles it.
            GraphMouseHandler2 handler = activeLayer.grid;
            handler.mousePressed(evt);
        }
    }

    /**
     * 鼠标“弹起”事件处理
     * @param evt 鼠标事件
     */
    @Override
    public final void mouseReleased(MouseEvent evt) {
        GraphMouseHandler2 handler = activeLayer.grid;
        handler.mouseReleased(evt);
    }

    /**
     * 鼠标“拖动”事件处理
     * @param evt 鼠标事件
     */
    @Override
    public final void mouseDragged(MouseEvent evt) {
        GraphMouseHandler2 handler = activeLayer.grid;
        handler.mouseDragged(evt);
    }

    /**
     * 鼠标“移动”事件处理
     * @param evt 鼠标事件
     */
    @Override
    public final void mouseMoved(MouseEvent evt) {
        GraphMouseHandler2 handler = activeLayer.grid;
        handler.mouseMoved(evt);
    }

// @see java.awt.print.Printable

//**********************************************************************************
    /**
     * 打印页面布局
     *
     * @param format 输出格式对象
     * @return 总页数
     */
    public final int computePageCount(PageFormat format) {
        // Rows and columns are rounded up so partial pages are still printed. For example, a
        // 1000x1500 panel on a 500x700 imageable area gives 3 rows and 2 columns, which is 6
        // pages.
        pageRows =
                (int) Math.ceil(getHeight() / format.getImageableHeight());
        pageColumns =
                (int) Math.ceil(getWidth() / format.getImageableWidth());
        final int n = pageRows * pageColumns;
        return n;
    }

    /**
     * 打印
     *
     * @param g           要使用的上下文
     * @param pageFormat 被呈现的格式的大小
     * @param page        要呈现的页面的基，从 0 开始
     * @return PAGE_EXISTS 或 NO_SUCH_PAGE
     */
    @Override
    public final int print(Graphics g, PageFormat pageFormat, int page) {
        Graphics2D g2 = (Graphics2D) g;

        // The page grid is recomputed for every page; indices at or beyond the page count end the
        // print job.
        if (page >= computePageCount(pageFormat)) {
            return NO_SUCH_PAGE;
        }
        // The origin moves to the imageable area and output is clipped to it, then the drawing is
        // shifted by the page's column and row. For example, with 2 columns, page 3 is row 1 and
        // column 1, so the shift is one imageable width left and one imageable height up.
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

        g2.clip(
                new Rectangle2D.Double(
                        0.0,
                        0.0,
                        pageFormat.getImageableWidth(),
                        pageFormat.getImageableHeight()));
        pageRowIndex = page / pageColumns;
        pageColIndex = page % pageColumns;
        g2.translate(
                -pageColIndex
                * pageFormat.getImageableWidth(),
                -pageRowIndex
                * pageFormat.getImageableHeight());
        mainLayer.setBounds(0, 0, getWidth(), getHeight());
        // Grid and border are hidden only while this page is painted. The grid returns to its
        // saved state, while the border is always turned back on.
        restoreFlag = mainLayer.gridVisible;
        mainLayer.setGridVisible(false);
        mainLayer.setBorderVisible(false);
        // Uses the same painting sequence as paintComponent, including emptying the sub model's
        // elements in sub view.
        if (inSubView) {
            //视图层模式
            mainLayer.paint(g2, null);
            GraphModel model = subLayer.elementModel;
            model.elements.clear();

            subLayer.paint(g2, new Color(240, 240, 240));
        } else {
            //正常绘图模式
            mainLayer.paint(g2, null);
        }
        mainLayer.setGridVisible(restoreFlag);
        mainLayer.setBorderVisible(true);
        return PAGE_EXISTS;
    }
////////////////////////////////////////////////////////////////////
}
