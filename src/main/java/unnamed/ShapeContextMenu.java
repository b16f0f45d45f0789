/*
 * Builds and handles a right-click popup menu for a diagram panel. The menu holds the panel's
 * shape list, selection list and clipboard list by reference, so its actions edit the caller's
 * lists in place. The constructor picks which items to show and enable from
 * GeometryUtil.currentRow, from whether the panel has a scroll pane, and from whether the
 * selection and clipboard are empty. Every item routes its click to actionPerformed. Copy rebuilds
 * each selected shape as a new object of the same kind in the clipboard, and paste rebuilds each
 * clipboard entry again into the shape list, so each paste adds fresh shape objects. The layer
 * items reorder the shape list around selectedIndex, and the other items open dialogs or leave
 * full-screen mode.
 */
package unnamed;

import java.awt.Component;
import java.awt.Polygon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Context menu for the shapes on a diagram panel.
 */
public final class ShapeContextMenu
    extends JPopupMenu implements ActionListener {
  /**
   * Dialog owner passed to most dialogs opened from this menu; the line-style dialog is instead
   * parented to the popup's own window ancestor.
   */
  private Window owner;
  private PlanDiagramPanel panel;
  /**
   * Toolbar whose component at index 5 is enabled once a copy puts something in the clipboard; it
   * is also handed to the percent color filter dialog.
   */
  private JToolBar toolBar;
  /**
   * Drawing list shared with the caller; its order is what the layer items rearrange, and paste
   * and delete change it directly.
   */
  private ArrayList shapes = new ArrayList();
  /**
   * Scratch lists used only by the layer moves: before and after hold the untouched shapes on
   * either side of the swapped pair, and swap holds the pair or, for send-to-back, the remaining
   * shapes; each is cleared after use so the next action starts empty.
   */
  private ArrayList beforeShapes = new ArrayList();
  /**
   * Current selection, shared with the caller; delete clears it and the multi-selection properties
   * path removes text labels from it, so those changes show outside this menu.
   */
  private ArrayList selectedShapes = new ArrayList();
  private ArrayList afterShapes = new ArrayList();
  private ArrayList swapShapes = new ArrayList();
  /**
   * Shared clipboard; copy clears and refills it, while paste only reads it, so its contents
   * outlive this popup and can be pasted repeatedly.
   */
  private ArrayList clipboard;
  private JMenuItem copyItem = new JMenuItem("复制");
  private JMenuItem pasteItem = new JMenuItem("粘贴");
  private JMenuItem deleteItem = new JMenuItem("删除");
  private JMenu layerMenu = new JMenu("图层");
  private JMenuItem moveUpItem = new JMenuItem("上移一层");
  private JMenuItem moveDownItem = new JMenuItem("下移一层");
  private JMenuItem bringToFrontItem = new JMenuItem("置顶");
  private JMenuItem sendToBackItem = new JMenuItem("置底");
  private JMenuItem propertiesItem = new JMenuItem("属性设置");
  private JMenuItem resetTextItem = new JMenuItem("重设文本内容");
  private JMenuItem currentInfoItem = new JMenuItem("当前图信息设置");
  private JMenuItem exitFullScreenItem = new JMenuItem("退出全屏");
  private JMenuItem colorFilterItem = new JMenuItem("百分比颜色过滤设置");
  private JMenuItem objectFilterItem = new JMenuItem("图形对象过滤设置");
  /**
   * Position in shapes of the shape the layer items act on; it is read by those actions but never
   * updated here.
   */
  private int selectedIndex;

  /**
   * 构造新实例
   */
  public ShapeContextMenu(Window owner, PlanDiagramPanel panel,
                          ArrayList shapes, JToolBar toolBar,
                          ArrayList clipboard, int selectedIndex,
                          ArrayList selectedShapes) {
    /*---初始化成员变量---*/
    this.owner = owner;
    // Only references are stored, so shapes, selectedShapes and clipboard are the caller's own
    // list objects.
    this.toolBar = toolBar;
    this.panel = panel;
    this.clipboard = clipboard;
    this.shapes = shapes;
    this.selectedShapes = selectedShapes;
    this.selectedIndex = selectedIndex;
    /*---在模板面添加功能菜单---*/
    if (GeometryUtil.currentRow == 1) {
      add(copyItem);
      add(pasteItem);
      add(deleteItem);
      addSeparator();
      add(layerMenu);
      layerMenu.add(moveUpItem);
      layerMenu.add(moveDownItem);
      layerMenu.add(bringToFrontItem);
      layerMenu.add(sendToBackItem);
      addSeparator();
      add(propertiesItem);
      add(resetTextItem);
    }
    // The current-info item appears in every mode, but its click opens a different dialog in row 1
    // and row 0.
    add(currentInfoItem);
    // Row 0 adds the two filter items and relabels the info item as a dynamic information
    // condition setting and the color item as a percentage color filter.
    if (GeometryUtil.currentRow == 0) {
      add(colorFilterItem);
      add(objectFilterItem);
      currentInfoItem.setText("动态信息条件设置");
      colorFilterItem.setText("百分比颜色过滤");
      objectFilterItem.setText("图形对象过滤设置");
    }
    // The exit-full-screen item appears only while the panel holds a scroll pane; leaving full
    // screen sets that field to null, so later menus omit the item.
    if (panel.scrollPane != null) {
      add(exitFullScreenItem);
    }
    /*---编辑菜单的下拉列表项时---*/
    if (GeometryUtil.currentRow == 1) {
      if (selectedShapes.size() == 0) {
        copyItem.setEnabled(false);
        deleteItem.setEnabled(false);
        layerMenu.setEnabled(false);
        propertiesItem.setEnabled(false);
        resetTextItem.setEnabled(false);
      }
      else {
        copyItem.setEnabled(true);
        deleteItem.setEnabled(true);
        layerMenu.setEnabled(true);
        propertiesItem.setEnabled(true);
        resetTextItem.setEnabled(true);
      }
      if (clipboard.size() == 0) {
        pasteItem.setEnabled(false);
      }
      else {
        pasteItem.setEnabled(true);
      }
    }
    /*---让菜单设置动作监听---*/
    copyItem.addActionListener(this);
    pasteItem.addActionListener(this);
    deleteItem.addActionListener(this);
    moveUpItem.addActionListener(this);
    moveDownItem.addActionListener(this);
    bringToFrontItem.addActionListener(this);
    sendToBackItem.addActionListener(this);
    propertiesItem.addActionListener(this);
    resetTextItem.addActionListener(this);
    currentInfoItem.addActionListener(this);
    exitFullScreenItem.addActionListener(this);
    colorFilterItem.addActionListener(this);
    objectFilterItem.addActionListener(this);
  }

  /**
   * Dispatches on which item was clicked by comparing the event source with each item field, so
   * exactly one branch runs per click.
   */
  @Override
  public final void actionPerformed(ActionEvent ev) {
    /*---复制、粘贴---*/
    if (ev.getSource() == copyItem) {
      clipboard.clear(); //先清空粘贴板，后添加数据，重复利用
      // Shapes are handled in selection order and matched on their type string; a shape matching
      // none of the six type branches is not copied.
      for (int i = 0; i < selectedShapes.size(); i++) {
        if (((BaseShape) selectedShapes.get(i)).gettype() == "四边形") {
          // The border color is passed in both the first and third constructor positions; the end
          // corner is then rebuilt from the source's size, e.g. start (10, 20) with width 50 and
          // height 30 gives end (60, 50).
          RectShape rect = new RectShape(((BaseShape) selectedShapes.get(i)).
              borderColor, ( (BaseShape) selectedShapes.get(i)).fillColor, ( (BaseShape)
              selectedShapes.get(i)).borderColor,
                                        ( (BaseShape) selectedShapes.get(i)).stroke,
                                        ( (BaseShape) selectedShapes.get(i)).startX,
                                        ( (BaseShape) selectedShapes.get(i)).startY);
          rect.endX = rect.startX + ( (BaseShape) selectedShapes.get(i)).getWidth();
          rect.endY = rect.startY + ( (BaseShape) selectedShapes.get(i)).getHeight();
          rect.font = ( (BaseShape) selectedShapes.get(i)).font;
          rect.lineColor = ( (BaseShape) selectedShapes.get(i)).lineColor;
          rect.minX = ( (BaseShape) selectedShapes.get(i)).minX;
          rect.minY = ( (BaseShape) selectedShapes.get(i)).minY;
          rect.setText( ( (BaseShape) selectedShapes.get(i)).text);
          rect.alias = ( (BaseShape) selectedShapes.get(i)).alias;
          // Hidden sources pass their mode into hideWithMode and keep their text color; visible
          // ones get unhide(false) instead.
          if ( ( (BaseShape) selectedShapes.get(i)).hidden) { //如果是隐藏图形进行隐藏效果的封装
            rect.hideWithMode(true,
                             ( (BaseShape) selectedShapes.get(i)).mode);
            rect.textColor = ( (BaseShape) selectedShapes.get(i)).textColor;
          }
          else { //如果是非隐藏图层进行显示
            rect.unhide(false);
          }
          // A locked copy gets a description made of its mode plus a percent sign, so a mode of 40
          // yields "40%"; the same rule repeats for circles, templates and polygons in both copy
          // and paste.
          if ( ( (BaseShape) selectedShapes.get(i)).locked) { //如果是加锁对象进行加锁
            rect.setLocked(true);
            rect.description = rect.mode + "%";
          }
          else {
            rect.setLocked(false);
          }
          clipboard.add(rect);
        }
        else if ( ( (BaseShape) selectedShapes.get(i)).gettype() == "圆形") {
          CircleShape circle = new CircleShape( ( (BaseShape) selectedShapes.get(i)).
                                            borderColor,
              ( (BaseShape) selectedShapes.get(i)).fillColor, ( (BaseShape) selectedShapes.get(i)).
              borderColor,
              ( (BaseShape) selectedShapes.get(i)).stroke,
              ( (BaseShape) selectedShapes.get(i)).startX,
              ( (BaseShape) selectedShapes.get(i)).startY);
          circle.endX = circle.startX + ( (BaseShape) selectedShapes.get(i)).getWidth();
          circle.endY = circle.startY + ( (BaseShape) selectedShapes.get(i)).getHeight();
          circle.font = ( (BaseShape) selectedShapes.get(i)).font;
          circle.lineColor = ( (BaseShape) selectedShapes.get(i)).lineColor;
          circle.minX = ( (BaseShape) selectedShapes.get(i)).minX;
          circle.minY = ( (BaseShape) selectedShapes.get(i)).minY;
          circle.setText( ( (BaseShape) selectedShapes.get(i)).text);
          circle.alias = ( (BaseShape) selectedShapes.get(i)).alias;
          if ( ( (BaseShape) selectedShapes.get(i)).hidden) { //如果是隐藏图形进行隐藏效果的封装
            circle.hideWithMode(true,
                             ( (BaseShape) selectedShapes.get(i)).mode);
            circle.textColor = ( (BaseShape) selectedShapes.get(i)).textColor;
          }
          else { //如果是非隐藏图层进行显示
            circle.unhide(false);
          }
          if ( ( (BaseShape) selectedShapes.get(i)).locked) { //如果是加锁对象进行加锁
            circle.setLocked(true);
            circle.description = circle.mode + "%";
          }
          else {
            circle.setLocked(false);
          }
          clipboard.add(circle);
        }
        else if ( ( (BaseShape) selectedShapes.get(i)).gettype() == "文本标签") {
          // Text labels carry position, size, font, line color, text and hidden state; unlike the
          // other kinds, no min corner, alias or lock state is set here, and visible labels get no
          // unhide call.
          TextLabelShape label = new TextLabelShape( ( (BaseShape) selectedShapes.get(i)).
              borderColor,
              ( (BaseShape) selectedShapes.get(i)).fillColor, ( (BaseShape) selectedShapes.get(i)).
              borderColor,
              ( (BaseShape) selectedShapes.get(i)).stroke,
              ( (BaseShape) selectedShapes.get(i)).startX,
              ( (BaseShape) selectedShapes.get(i)).startY);
          label.endX = label.startX + ( (BaseShape) selectedShapes.get(i)).getWidth();
          label.endY = label.startY + ( (BaseShape) selectedShapes.get(i)).getHeight();
          label.font = ( (BaseShape) selectedShapes.get(i)).font;
          label.lineColor = ( (BaseShape) selectedShapes.get(i)).lineColor;
          label.setText( ( (BaseShape) selectedShapes.get(i)).text);
          if ( ( (BaseShape) selectedShapes.get(i)).hidden) { //如果是隐藏图形进行隐藏效果的封装
            label.hideWithMode(true,
                              ( (BaseShape) selectedShapes.get(i)).mode);
            label.textColor = ( (BaseShape) selectedShapes.get(i)).textColor;
          }
          clipboard.add(label);
        }
        else if ( ( (BaseShape) selectedShapes.get(i)).gettype() == "模板多边形") {
          // Width and height come from the source's corner points, and the two offset vectors are
          // the first two elements of GeometryUtil.collectOffsets for the source, which is called
          // once for each.
          TemplatePolygonElement source = (TemplatePolygonElement)
                                        selectedShapes.get(i);
          // The clipboard holds a new element, so later edits of the source don't reach it.
          // Paste reads the last painted points, which the source's next paint replaces.
          TemplatePolygonElement template = new TemplatePolygonElement(source.borderColor,
              source.fillColor, source.lineColor, source.stroke, source.startX, source.startY,
              source.bottomRight.x - source.topLeft.x, source.bottomRight.y - source.topLeft.y,
              (Vector) GeometryUtil.collectOffsets(source).get(0),
              (Vector) GeometryUtil.collectOffsets(source).get(1),
              source.shapeKinds, source.labelAligns);
          template.screenXs = source.screenXs;
          template.screenYs = source.screenYs;
          template.topLeft = source.topLeft;
          template.bottomRight = source.bottomRight;
          template.startX = ( (TemplatePolygonElement) selectedShapes.get(i)).startX;
          template.startY = ( (TemplatePolygonElement) selectedShapes.get(i)).startY;
          // Templates keep the source's handleIndex as is, whereas copied polygons get a new one
          // from the list size.
          template.handleIndex = ( (TemplatePolygonElement) selectedShapes.get(i)).
              handleIndex;
          template.font = ( (BaseShape) selectedShapes.get(i)).font;
          template.lineColor = ( (BaseShape) selectedShapes.get(i)).lineColor;
          template.minX = ( (BaseShape) selectedShapes.get(i)).minX;
          template.minY = ( (BaseShape) selectedShapes.get(i)).minY;
          template.setText( ( (BaseShape) selectedShapes.get(i)).text);
          template.alias = ( (BaseShape) selectedShapes.get(i)).alias;
          if ( ( (BaseShape) selectedShapes.get(i)).hidden) { //如果是隐藏图形进行隐藏效果的封装
            template.hideWithMode(true,
                              ( (BaseShape) selectedShapes.get(i)).mode);
            template.textColor = ( (BaseShape) selectedShapes.get(i)).textColor;
          }
          else { //如果是非隐藏图层进行显示
            template.unhide(false);
          }
          if ( ( (BaseShape) selectedShapes.get(i)).locked) { //如果是加锁对象进行加锁
            template.setLocked(true);
            template.description = template.mode + "%";
          }
          else {
            template.setLocked(false);
          }
          clipboard.add(template);
        }
        else if ( ( (BaseShape) selectedShapes.get(i)).gettype() == "多边形") {
          // Vertices become offsets from the shape's start point: a screen vertex at (120, 80)
          // with start (100, 50) becomes (20, 30), and these offsets build the new Polygon.
          int[] xpoints = ( (PolygonShape) selectedShapes.get(i)).screenPolygon.
                          xpoints;
          int[] ypoints = ( (PolygonShape) selectedShapes.get(i)).screenPolygon.
                          ypoints;
          int[] xOffsets = new int[xpoints.length];
          int[] yOffsets = new int[ypoints.length];
          for (int vertex = 0; vertex < xpoints.length; vertex++) {
            xOffsets[vertex] = xpoints[vertex] - ( (PolygonShape) selectedShapes.get(i)).
                startX;
            yOffsets[vertex] = ypoints[vertex] - ( (PolygonShape) selectedShapes.get(i)).
                startY;
          }
          PolygonShape polygon = new PolygonShape( ( (BaseShape) selectedShapes.get(i)).
                                             borderColor,
              ( (BaseShape) selectedShapes.get(i)).fillColor, ( (BaseShape) selectedShapes.get(i)).
              borderColor,
              ( (BaseShape) selectedShapes.get(i)).stroke,
              ( (BaseShape) selectedShapes.get(i)).startX,
              ( (BaseShape) selectedShapes.get(i)).startY,
              ( (BaseShape) selectedShapes.get(i)).getWidth(),
              ( (BaseShape) selectedShapes.get(i)).getHeight(),
              new Polygon(xOffsets, yOffsets, xOffsets.length),
              false);
          // The copy starts unrotated and gets handleIndex -2 minus the current shape count, e.g.
          // -5 when the panel holds three shapes.
          polygon.rotation = 0;
          polygon.handleIndex = -2 - shapes.size();
          // The copy keeps the source's screenPolygon object itself, so paste derives its offsets
          // from whatever outline that object holds at paste time.
          polygon.screenPolygon = ( (PolygonShape) selectedShapes.get(i)).screenPolygon;
          polygon.endX = polygon.startX + ( (BaseShape) selectedShapes.get(i)).getWidth();
          polygon.endY = polygon.startY + ( (BaseShape) selectedShapes.get(i)).getHeight();
          polygon.font = ( (BaseShape) selectedShapes.get(i)).font;
          polygon.lineColor = ( (BaseShape) selectedShapes.get(i)).lineColor;
          polygon.minX = ( (BaseShape) selectedShapes.get(i)).minX;
          polygon.minY = ( (BaseShape) selectedShapes.get(i)).minY;
          polygon.setText( ( (BaseShape) selectedShapes.get(i)).text);
          polygon.alias = ( (BaseShape) selectedShapes.get(i)).alias;
          if ( ( (BaseShape) selectedShapes.get(i)).hidden) { //如果是隐藏图形进行隐藏效果的封装
            polygon.hideWithMode(true,
                            ( (BaseShape) selectedShapes.get(i)).mode);
            polygon.textColor = ( (BaseShape) selectedShapes.get(i)).textColor;
          }
          else { //如果是非隐藏图层进行显示
            polygon.unhide(false);
          }
          if ( ( (BaseShape) selectedShapes.get(i)).locked) { //如果是加锁对象进行加锁
            polygon.setLocked(true);
            polygon.description = polygon.mode + "%";
          }
          else {
            polygon.setLocked(false);
          }
          clipboard.add(polygon);
        }
        else if ( ( (BaseShape) selectedShapes.get(i)).gettype() == "直线") {
          // Lines keep only their two end points, border color and stroke.
          LineShape2 pe = new LineShape2( ( (BaseShape) selectedShapes.get(i)).startX,
                                         ( (BaseShape) selectedShapes.get(i)).startY,
                                         ( (BaseShape) selectedShapes.get(i)).endX,
                                         ( (BaseShape) selectedShapes.get(i)).endY);
          pe.borderColor = ( (BaseShape) selectedShapes.get(i)).borderColor;
          pe.stroke = ( (BaseShape) selectedShapes.get(i)).stroke;
          clipboard.add(pe);
        }
        // Checked after each shape, so the toolbar component at index 5 is enabled as soon as the
        // clipboard holds one entry; an empty selection leaves it unchanged.
        if (clipboard.size() != 0) {
          Component cp = toolBar.getComponent(5);
          cp.setEnabled(true);
        }
      }
    }
    else if (ev.getSource() == pasteItem) {
      // Each clipboard entry is rebuilt as a new shape at the coordinates it was copied from, so
      // pasting twice stacks two new objects at the same spot.
      for (int i = 0; i < clipboard.size(); i++) {
        if ( ( (BaseShape) clipboard.get(i)).gettype() == "四边形") {
          RectShape rect = new RectShape( ( (BaseShape) clipboard.get(i)).
                                        borderColor, ( (BaseShape) clipboard.get(i)).fillColor,
                                        ( (BaseShape) clipboard.get(i)).borderColor,
                                        ( (BaseShape) clipboard.get(i)).stroke,
                                        ( (BaseShape) clipboard.get(i)).startX,
                                        ( (BaseShape) clipboard.get(i)).startY);
          rect.endX = rect.startX + ( (BaseShape) clipboard.get(i)).getWidth();
          rect.endY = rect.startY + ( (BaseShape) clipboard.get(i)).getHeight();
          rect.font = ( (BaseShape) clipboard.get(i)).font;
          rect.lineColor = ( (BaseShape) clipboard.get(i)).lineColor;
          rect.minX = ( (BaseShape) clipboard.get(i)).minX;
          rect.minY = ( (BaseShape) clipboard.get(i)).minY;
          rect.setText( ( (BaseShape) clipboard.get(i)).text);
          rect.alias = ( (BaseShape) clipboard.get(i)).alias;
          if ( ( (BaseShape) clipboard.get(i)).hidden) { //如果是隐藏图形进行隐藏效果的封装
            rect.hideWithMode(true,
                             ( (BaseShape) clipboard.get(i)).mode);
            rect.textColor = ( (BaseShape) clipboard.get(i)).textColor;
          }
          else { //如果是非隐藏图层进行显示
            rect.unhide(false);
          }
          if ( ( (BaseShape) clipboard.get(i)).locked) { //如果是加锁对象进行加锁
            rect.setLocked(true);
            rect.description = rect.mode + "%";
          }
          else {
            rect.setLocked(false);
          }
          // The panel is marked modified once for each pasted shape, just before the shape joins
          // the list.
          panel.setModified(true);
          shapes.add(rect);
        }
        else if ( ( (BaseShape) clipboard.get(i)).gettype() == "圆形") {

          CircleShape circle = new CircleShape( ( (BaseShape) clipboard.get(i)).
                                            borderColor,
              ( (BaseShape) clipboard.get(i)).fillColor, ( (BaseShape) clipboard.get(i)).
              borderColor,
              ( (BaseShape) clipboard.get(i)).stroke,
              ( (BaseShape) clipboard.get(i)).startX,
              ( (BaseShape) clipboard.get(i)).startY);
          circle.endX = circle.startX + ( (BaseShape) clipboard.get(i)).getWidth();
          circle.endY = circle.startY + ( (BaseShape) clipboard.get(i)).getHeight();
          circle.font = ( (BaseShape) clipboard.get(i)).font;
          circle.lineColor = ( (BaseShape) clipboard.get(i)).lineColor;
          circle.minX = ( (BaseShape) clipboard.get(i)).minX;
          circle.minY = ( (BaseShape) clipboard.get(i)).minY;
          circle.setText( ( (BaseShape) clipboard.get(i)).text);
          circle.alias = ( (BaseShape) clipboard.get(i)).alias;
          if ( ( (BaseShape) clipboard.get(i)).hidden) { //如果是隐藏图形进行隐藏效果的封装
            circle.hideWithMode(true,
                             ( (BaseShape) clipboard.get(i)).mode);
            circle.textColor = ( (BaseShape) clipboard.get(i)).textColor;
          }
          else { //如果是非隐藏图层进行显示
            circle.unhide(false);
          }
          if ( ( (BaseShape) clipboard.get(i)).locked) { //如果是加锁对象进行加锁
            circle.setLocked(true);
            circle.description = circle.mode + "%";
          }
          else {
            circle.setLocked(false);
          }
          panel.setModified(true);
          shapes.add(circle);

        }
        else if ( ( (BaseShape) clipboard.get(i)).gettype() == "文本标签") {
          TextLabelShape label = new TextLabelShape( ( (BaseShape) clipboard.get(i)).
              borderColor,
              ( (BaseShape) clipboard.get(i)).fillColor, ( (BaseShape) clipboard.get(i)).
              borderColor,
              ( (BaseShape) clipboard.get(i)).stroke,
              ( (BaseShape) clipboard.get(i)).startX,
              ( (BaseShape) clipboard.get(i)).startY);
          label.endX = label.startX + ( (BaseShape) clipboard.get(i)).getWidth();
          label.endY = label.startY + ( (BaseShape) clipboard.get(i)).getHeight();
          label.font = ( (BaseShape) clipboard.get(i)).font;
          label.lineColor = ( (BaseShape) clipboard.get(i)).lineColor;
          label.setText( ( (BaseShape) clipboard.get(i)).text);
          if ( ( (BaseShape) clipboard.get(i)).hidden) { //如果是隐藏图形进行隐藏效果的封装
            label.hideWithMode(true,
                              ( (BaseShape) clipboard.get(i)).mode);
            label.textColor = ( (BaseShape) clipboard.get(i)).textColor;
          }
          panel.setModified(true);
          shapes.add(label);
        }
        else if ( ( (BaseShape) clipboard.get(i)).gettype() == "模板多边形") {
          // Size and offsets are recomputed from the clipboard entry's corners and collectOffsets,
          // the same way copy built the entry from its source.
          TemplatePolygonElement template = new TemplatePolygonElement( ( (
              TemplatePolygonElement) clipboard.get(i)).borderColor,
              ( (TemplatePolygonElement) clipboard.get(i)).fillColor,
              ( (TemplatePolygonElement) clipboard.get(i)).lineColor,
              ( (TemplatePolygonElement) clipboard.get(i)).stroke,
              ( (TemplatePolygonElement) clipboard.get(i)).startX,
              ( (TemplatePolygonElement) clipboard.get(i)).startY,
              ( (TemplatePolygonElement) clipboard.get(i)).bottomRight.x -
              ( (TemplatePolygonElement) clipboard.get(i)).topLeft.x,
              ( (TemplatePolygonElement) clipboard.get(i)).bottomRight.y -
              ( (TemplatePolygonElement) clipboard.get(i)).topLeft.y,
              (Vector) GeometryUtil.collectOffsets( ( (TemplatePolygonElement)
              clipboard.get(i))).get(0),
              (Vector) GeometryUtil.collectOffsets( ( (TemplatePolygonElement)
              clipboard.get(i))).get(1),
              ( (TemplatePolygonElement) clipboard.get(i)).shapeKinds,
              ( (TemplatePolygonElement) clipboard.get(i)).labelAligns
              );
          template.handleIndex = ( (TemplatePolygonElement) clipboard.get(i)).
              handleIndex;
          template.font = ( (BaseShape) clipboard.get(i)).font;
          template.lineColor = ( (BaseShape) clipboard.get(i)).lineColor;
          template.minX = ( (BaseShape) clipboard.get(i)).minX;
          template.minY = ( (BaseShape) clipboard.get(i)).minY;
          template.setText( ( (BaseShape) clipboard.get(i)).text);
          template.alias = ( (BaseShape) clipboard.get(i)).alias;
          if ( ( (BaseShape) clipboard.get(i)).hidden) { //如果是隐藏图形进行隐藏效果的封装
            template.hideWithMode(true,
                              ( (BaseShape) clipboard.get(i)).mode);
            template.textColor = ( (BaseShape) clipboard.get(i)).textColor;
          }
          else { //如果是非隐藏图层进行显示
            template.unhide(false);
          }
          if ( ( (BaseShape) clipboard.get(i)).locked) { //如果是加锁对象进行加锁
            template.setLocked(true);
            template.description = template.mode + "%";
          }
          else {
            template.setLocked(false);
          }
          panel.setModified(true);
          shapes.add(template);
        }
        else if ( ( (BaseShape) clipboard.get(i)).gettype() == "多边形") {
          // Offsets come from the clipboard entry's screenPolygon, which copy set to the source's
          // own polygon object.
          int[] xpoints = ( (PolygonShape) clipboard.get(i)).screenPolygon.
                          xpoints;
          int[] ypoints = ( (PolygonShape) clipboard.get(i)).screenPolygon.
                          ypoints;
          int[] xOffsets = new int[xpoints.length];
          int[] yOffsets = new int[ypoints.length];
          for (int vertex = 0; vertex < xpoints.length; vertex++) {
            xOffsets[vertex] = xpoints[vertex] - ( (PolygonShape) clipboard.get(i)).
                startX;
            yOffsets[vertex] = ypoints[vertex] - ( (PolygonShape) clipboard.get(i)).
                startY;
          }
          PolygonShape polygon = new PolygonShape( ( (BaseShape) clipboard.get(i)).
                                             borderColor,
              ( (BaseShape) clipboard.get(i)).fillColor, ( (BaseShape) clipboard.get(i)).
              borderColor,
              ( (BaseShape) clipboard.get(i)).stroke,
              ( (BaseShape) clipboard.get(i)).startX,
              ( (BaseShape) clipboard.get(i)).startY,
              ( (BaseShape) clipboard.get(i)).getWidth(),
              ( (BaseShape) clipboard.get(i)).getHeight(),
              new Polygon(xOffsets, yOffsets, xOffsets.length),
              false);
          polygon.rotation = 0;
          // Uses the list size before this polygon is added, so successive pasted polygons get
          // decreasing values: with 4 shapes, a first polygon gets -6 and a polygon pasted right
          // after it gets -7.
          polygon.handleIndex = -2 - shapes.size();
          polygon.endX = polygon.startX + ( (BaseShape) clipboard.get(i)).getWidth();
          polygon.endY = polygon.startY + ( (BaseShape) clipboard.get(i)).getHeight();
          polygon.font = ( (BaseShape) clipboard.get(i)).font;
          polygon.lineColor = ( (BaseShape) clipboard.get(i)).lineColor;
          polygon.minX = ( (BaseShape) clipboard.get(i)).minX;
          polygon.minY = ( (BaseShape) clipboard.get(i)).minY;
          polygon.setText( ( (BaseShape) clipboard.get(i)).text);
          polygon.alias = ( (BaseShape) clipboard.get(i)).alias;
          if ( ( (BaseShape) clipboard.get(i)).hidden) { //如果是隐藏图形进行隐藏效果的封装
            polygon.hideWithMode(true,
                            ( (BaseShape) clipboard.get(i)).mode);
            polygon.textColor = ( (BaseShape) clipboard.get(i)).textColor;
          }
          else { //如果是非隐藏图层进行显示
            polygon.unhide(false);
          }
          if ( ( (BaseShape) clipboard.get(i)).locked) { //如果是加锁对象进行加锁
            polygon.setLocked(true);
            polygon.description = polygon.mode + "%";
          }
          else {
            polygon.setLocked(false);
          }
          panel.setModified(true);
          shapes.add(polygon);
        }
        else if ( ( (BaseShape) clipboard.get(i)).gettype() == "直线") {
          LineShape2 pe = new LineShape2( ( (BaseShape) clipboard.get(i)).startX,
                                         ( (BaseShape) clipboard.get(i)).startY,
                                         ( (BaseShape) clipboard.get(i)).endX,
                                         ( (BaseShape) clipboard.get(i)).endY);
          pe.borderColor = ( (BaseShape) clipboard.get(i)).borderColor;
          pe.stroke = ( (BaseShape) clipboard.get(i)).stroke;
          panel.setModified(true);
          shapes.add(pe);
        }
      }
      // One repaint after the whole clipboard is added; the clipboard is not cleared, so pasting
      // again repeats it.
      panel.repaint();
    }
    else if (ev.getSource() == deleteItem) {
      int intAck;
      // Only the yes answer, 0 (JOptionPane.YES_OPTION), deletes; answering no or closing the
      // dialog leaves the shapes and selection untouched.
      intAck = JOptionPane.showConfirmDialog(this, "确定删除选中图形？", "删除图形",
                                             JOptionPane.YES_NO_OPTION);
      if (intAck == 0) {
        for (int i = 0; i < selectedShapes.size(); i++) {
          // remove(Object) drops the first matching entry from the shape list; the selection is
          // cleared afterwards, which empties the caller's list too.
          shapes.remove( (BaseShape) selectedShapes.get(i));
        }
        selectedShapes.clear();
        panel.setModified(true);
        panel.repaint();
      }
    }
    else if (ev.getSource() == moveUpItem) {
      // Swaps the shape at selectedIndex with the one after it by rebuilding the list; for [A, B,
      // C, D] and index 1 the parts are [A], [C, B] and [D], giving [A, C, B, D]. The last index
      // has no next shape and is skipped.
      if (selectedIndex != shapes.size() - 1) {
        for (int i = 0; i < selectedIndex; i++) { //顺序排在第one之前的其他Shape
          beforeShapes.add(shapes.get(i));
        }
        for (int i = selectedIndex + 2; i < shapes.size(); i++) { //顺序排在second之后的其他Shape
          afterShapes.add(shapes.get(i));
        }
        swapShapes.add(shapes.get(selectedIndex + 1)); //放置在前的Shape
        swapShapes.add(shapes.get(selectedIndex)); //放置在后的Shape
        // Rebuilt with clear and addAll, so the caller keeps the same list object.
        shapes.clear(); //重新添加数据
        shapes.addAll(beforeShapes);
        shapes.addAll(swapShapes);
        shapes.addAll(afterShapes);
        beforeShapes.clear(); //重新重复利用
        afterShapes.clear();
        swapShapes.clear();
      }
      // Repaints even when the guard skipped the move.
      panel.repaint();
    }
    else if (ev.getSource() == moveDownItem) {
      // Mirror of move up: swaps selectedIndex with the shape before it, so [A, B, C, D] with
      // index 2 splits into [A], [C, B] and [D], giving [A, C, B, D]; index 0 has no previous
      // shape and is left alone.
      if (selectedIndex != 0) {
        for (int i = 0; i < selectedIndex - 1; i++) { //顺序排在first之前的其他Shape
          beforeShapes.add(shapes.get(i));
        }
        for (int i = selectedIndex + 1; i < shapes.size(); i++) { //顺序排在second之后的其他Shape
          afterShapes.add(shapes.get(i));
        }
        swapShapes.add(shapes.get(selectedIndex)); //放置在前的Shape
        swapShapes.add(shapes.get(selectedIndex - 1)); //放置在后的Shape
        shapes.clear(); //重新添加数据
        shapes.addAll(beforeShapes);
        shapes.addAll(swapShapes);
        shapes.addAll(afterShapes);
        beforeShapes.clear(); //重新重复利用
        afterShapes.clear();
        swapShapes.clear();
      }
      panel.repaint();
    }
    else if (ev.getSource() == bringToFrontItem) {
      // Removes the entry at selectedIndex via remove(Object), then appends the last entry of the
      // selection list; with [A, B, C], index 0 and A selected last, the result is [B, C, A].
      // Nothing changes when the index is already the last.
      if (selectedIndex != shapes.size() - 1) {
        shapes.remove(shapes.get(selectedIndex));
        shapes.add( (BaseShape) selectedShapes.get(selectedShapes.size() - 1));
      }
      panel.repaint();
    }
    else if (ev.getSource() == sendToBackItem) {
      // Takes the entry at selectedIndex out, parks the rest in swapShapes, and rebuilds with the
      // last selected entry first; with [A, B, C], index 2 and C selected last, the result is [C,
      // A, B].
      if (selectedIndex != 0) {
        shapes.remove(shapes.get(selectedIndex));
        swapShapes.addAll(shapes);
        shapes.clear();
        shapes.add( (BaseShape) selectedShapes.get(selectedShapes.size() - 1));
        shapes.addAll(swapShapes);
        swapShapes.clear();
      }
      panel.repaint();
    }
    else if (ev.getSource() == propertiesItem) {
      // A single selection opens the dialog for its type: text label, line, or the general shape
      // dialog; the label and general dialogs also receive the panel's first selected index.
      if (selectedShapes.size() == 1) { //弹出相应图形的属性对话框
        if ( ( (BaseShape) (selectedShapes.get(0))).gettype().equals("文本标签")) {
          TextLabelPropertyDialog textLabelPropertyDialog = new
              TextLabelPropertyDialog(owner, panel,
                                      ( (BaseShape) selectedShapes.get(0)),
                                      (Integer) panel.selectedIndexes.get(0));
          textLabelPropertyDialog.setVisible(true);
        }
        else if ( ( (BaseShape) (selectedShapes.get(0))).gettype().equals("直线")) {
          // This local owner shadows the field, so the line dialog is parented to the popup's
          // window ancestor rather than the stored owner.
          Window owner = SwingUtilities.getWindowAncestor(this);
          LineStyleDialog lineSettingDialog = new LineStyleDialog(owner,
              panel);
          lineSettingDialog.setVisible(true);
        }
        else {
          ShapePropertyDialog shapePropertyDialog = new ShapePropertyDialog(
              owner,
              panel,
              ( (BaseShape) (selectedShapes.get(0))),
              (Integer) panel.selectedIndexes.get(0));
          shapePropertyDialog.setVisible(true);
        }
      }
      else if (selectedShapes.size() > 1) { //在对话框中没有文本标签的属性设置
        // Text labels are deselected and dropped from the selection before the multi-shape dialog
        // opens; counter steps back after each removal because later entries shift down, so with
        // [label, label, rect] both labels are checked in turn at index 0.
        for (int counter = 0; counter < selectedShapes.size(); counter++) {
          if ( ( (BaseShape) (selectedShapes.get(counter))).gettype().equals(
              "文本标签")) {
            ( (BaseShape) (selectedShapes.get(counter))).setselect(false);
            selectedShapes.remove(counter);
            counter--;
          }
        }
        // Repaints before the dialog opens, so the deselected labels are drawn unselected.
        panel.repaint();
        MultiPropertyDialog multiPropertyDialog = new MultiPropertyDialog(owner,
            panel, selectedShapes);
        multiPropertyDialog.setVisible(true);
      }
    }
    else if (ev.getSource() == resetTextItem) {
      // Reset text acts only when exactly one shape is selected; otherwise the click does nothing.
      if (selectedShapes.size() == 1) {
        TextResetDialog textResetDialog = new TextResetDialog(owner, panel,
            selectedShapes);
        textResetDialog.setVisible(true);
      }
    }
    else if (ev.getSource() == currentInfoItem) {
      // Row 1 opens the background image dialog; row 0 opens the SQL condition dialog only when
      // the panel has a formula, with null tested first so equals is never called on null.
      if (GeometryUtil.currentRow == 1) {
        BackgroundImageDialog backgroundImageDialog = new
            BackgroundImageDialog(owner, panel);
        backgroundImageDialog.setVisible(true);
      }
      else if (GeometryUtil.currentRow == 0) {
        if (panel.formula == null || panel.formula.equals("")) {
          // Tells the user the layer has no dynamic information, and no dialog opens.
          JOptionPane.showMessageDialog(panel.getParent(), "图层无动态信息！");
        }
        else {
          SqlConditionDialog sqlConditionDialog = new SqlConditionDialog(owner, panel);
          sqlConditionDialog.setVisible(true);
        }

      }
    }
    else if (ev.getSource() == exitFullScreenItem) {
      // Hands the panel back to its owner, then puts it into the viewport for the mode: the
      // owner's scroll pane in row 0, or the scroll pane of the selected tab in row 1.
      panel.owner.restorePanel(panel);
      if (GeometryUtil.currentRow == 0) {
        panel.owner.getScrollPane().setViewportView(panel);
      }
      else if (GeometryUtil.currentRow == 1) {
        ( (JScrollPane) panel.owner.getTabbedPane().getSelectedComponent()).
            setViewportView(panel);
      }
      // Clearing scrollPane makes later menus omit this item; the full-screen dialog is disposed
      // only after the panel is back in its viewport.
      panel.scrollPane = null;
      panel.dialog.dispose();
    }
    else if (ev.getSource() == colorFilterItem) {
      // Added only in row 0; the dialog gets the toolbar as well as the owner and panel.
      PercentColorFilterDialog percentColorFilterDialog = new
          PercentColorFilterDialog(owner, toolBar, panel);
      percentColorFilterDialog.setVisible(true);
    }
    else if (ev.getSource() == objectFilterItem) {
      // Also added only in row 0; opens the graphic object filter dialog for this panel.
      GraphFilterDialog graphFilterDialog = new GraphFilterDialog(owner, panel);
      graphFilterDialog.setVisible(true);
    }
  }
}
