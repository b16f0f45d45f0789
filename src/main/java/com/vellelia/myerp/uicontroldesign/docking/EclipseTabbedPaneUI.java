/*
 * Draws and lays out a single-row tab strip for a JTabbedPane, using its own array of tab panel
 * components in place of the rectangles of BasicTabbedPaneUI. The array `tabs` is in pane index
 * order, and `tabOrder` holds a permutation of those indices. insertTab, removeTab and selectTab
 * change these arrays and then call layoutTabs. layoutTabs picks which tab leads the order, sizes
 * and places the tabs, decides whether the overflow button appears, and then updateButtonBounds
 * places the scroll, close and overflow buttons at the right end. paint recomputes the curve
 * metrics when the font changes, then paints the content background, border, rounded tab strip,
 * buttons and the selected tab's outline, in that order. The static accessors at the end read or
 * set protected base-class state for code that holds a UI instance.
 */
package com.vellelia.myerp.uicontroldesign.docking;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.lang.reflect.Field;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import sun.swing.SwingUtilities2;

import unnamed.EclipseTabLayout;
import unnamed.EclipseTabPanel;
import unnamed.EclipseTabbedPane;
import unnamed.TabButtonMouseHandler;
import unnamed.TabSelectListener;

public class EclipseTabbedPaneUI
  extends BasicTabbedPaneUI
{
  /**
   * Reflective handle to the private `tabContainer` field of BasicTabbedPaneUI, looked up on the
   * first getTabContainer call and kept after a successful lookup.
   */
  private Field tabContainerField;
  /**
   * Created lazily in installListeners and set back to null on uninstall, so a reinstall builds a
   * fresh handler.
   */
  private TabButtonMouseHandler mouseHandler = null;
  private int reservedFlagValue = 0;
  private int reservedOffset = 0;
  
  /**
   * The cast throws ClassCastException if this UI is installed on a pane of another class.
   */
  public final EclipseTabbedPane getEclipseTabPane()
  {
    return (EclipseTabbedPane)this.tabPane;
  }
  
  /**
   * Reads the base class's private tab container by reflection. It returns null when the field
   * cannot be found, when access is refused, or when reading it fails. A failed lookup leaves the
   * handle null, so the next call tries again.
   */
  public final JPanel getTabContainer()
  {
    if (this.tabContainerField == null) {
      try
      {
        // setAccessible is required because the field is private in the superclass.
        this.tabContainerField = BasicTabbedPaneUI.class.getDeclaredField("tabContainer");
        this.tabContainerField.setAccessible(true);
      }
      catch (SecurityException e)
      {
        return null;
      }
      catch (NoSuchFieldException e)
      {
        return null;
      }
    }
    try
    {
      return (JPanel)this.tabContainerField.get(this);
    }
    catch (IllegalArgumentException e)
    {
      return null;
    }
    catch (IllegalAccessException e) {}
    return null;
  }
  
  @Override
  protected void installComponents()
  {
    super.installComponents();
  }
  
  @Override
  protected void uninstallComponents()
  {
    super.uninstallComponents();
  }
  
  @Override
  protected void installListeners()
  {
    // The base listeners are installed first, then this UI's handler is added for both click and
    // motion events on the pane.
    super.installListeners();
    if (this.mouseHandler == null) {
      this.mouseHandler = new TabButtonMouseHandler(this, (byte) 0);
    }
    this.tabPane.addMouseListener(this.mouseHandler);
    this.tabPane.addMouseMotionListener(this.mouseHandler);
  }
  
  @Override
  protected void uninstallListeners()
  {
    super.uninstallListeners();
    // The same handler instance must be removed from both listener lists before it is dropped, or
    // the pane would keep calling the old one.
    this.tabPane.removeMouseListener(this.mouseHandler);
    this.tabPane.removeMouseMotionListener(this.mouseHandler);
    this.mouseHandler = null;
  }
  
  @Override
  protected LayoutManager createLayoutManager()
  {
    return new EclipseTabLayout(this, (byte) 0);
  }
  
  /**
   * Takes the bounds from this UI's own tab component instead of the base class's rectangles. The
   * result is written into `dest`, which is also returned. `tabIndex` must be below the length of
   * `tabs`.
   */
  @Override
  protected Rectangle getTabBounds(int tabIndex, Rectangle dest)
  {
    Rectangle bounds = this.tabs[tabIndex].getBounds();
    dest.x = bounds.x;
    dest.y = bounds.y;
    dest.width = bounds.width;
    dest.height = bounds.height;
    return dest;
  }
  
  /**
   * Scans tabs up to the pane's tab count and returns the first one whose component bounds contain
   * the point, or -1 if none does. It relies on `tabs` being at least as long as the pane's tab
   * count.
   */
  @Override
  public int tabForCoordinate(JTabbedPane pane, int x, int y)
  {
    int tabCount = pane.getTabCount();
    for (int index = 0; index < tabCount; index++) {
      if (this.tabs[index].getBounds().contains(x, y)) {
        return index;
      }
    }
    return -1;
  }
  
  @Override
  public void setRolloverTab(int index)
  {
    super.setRolloverTab(index);
  }
  
  @Override
  public int getRolloverTab()
  {
    return super.getRolloverTab();
  }
  
  /**
   * Fixed 80 x 30 minimum, whatever the tabs or content.
   */
  @Override
  public Dimension getMinimumSize(JComponent component)
  {
    return new Dimension(80, 30);
  }
  
  /**
   * Set by setCustomLook. In layoutTabs it lets every tab get a close button slot, even when the
   * tab's own closeButtonVisible flag is off.
   */
  public boolean customLookApplied = false;
  /**
   * Tab components in pane index order. insertTab and removeTab replace the array with a new one
   * instead of changing it in place.
   */
  private EclipseTabPanel[] tabs = new EclipseTabPanel[0];
  /**
   * Lowest pane index among the tabs that are active after layoutTabs, or -1 when there are no
   * tabs. paintTabOutline compares the selected index against it.
   */
  public int lastVisibleIndex = -1;
  /**
   * Permutation of tab indices. layoutTabs walks it from position 0 and marks tabs active until
   * the width runs out. While the order is unlocked, layoutTabs rewrites it as a rotation that
   * starts at a chosen index.
   */
  private int[] tabOrder = new int[0];
  /**
   * Once resetTabOrder sets this flag, layoutTabs stops rotating tabOrder, insertTab appends new
   * indices at the end, and bringTabToFront moves the touched tab to position 0.
   */
  private boolean orderLocked = false;
  /**
   * Height of the tab row in pixels, set by updateTabMetrics. Curves, gradient, button centring
   * and content origin all derive from it.
   */
  public int tabAreaHeight;
  /**
   * Set by setCustomLook: 20 when close buttons are shown, 1 otherwise.
   */
  public int tabPadding = 20;
  /**
   * Vertical gap between the tab row and the content area. setCustomLook sets it to 3.
   */
  public int gapBelowTabs = 0;
  /**
   * x,y pairs for the right slope of the selected tab, relative to that tab's visible right edge.
   * They are rebuilt in updateTabMetrics whenever the row height changes.
   */
  public int[] rightCurvePoints;
  public int[] smallCurvePoints;
  public int[] roundCurvePoints;
  /**
   * Equals tabAreaHeight + 14 after updateTabMetrics. Together with tabOverlap it gives the extra
   * width the selected tab takes, curveWidth - 2 * overlap. For a height of 20 that is 34 - 22 =
   * 12 pixels.
   */
  public int tabCurveWidth = 0;
  public int tabOverlap = 0;
  /**
   * Vertical gradient from white at y 0 to the style colour at y = tabAreaHeight. Its end colour
   * is also used to fill the content padding frame.
   */
  public GradientPaint tabBackgroundPaint;
  public boolean closeButtonsVisible = true;
  public boolean showAllCloseButtons = true;
  /**
   * Zero-sized while the overflow button is hidden. paintTabCount draws nothing for a zero width
   * or height.
   */
  public Rectangle overflowButtonBounds = new Rectangle(0, 0, 0, 0);
  /**
   * Style 1 draws only the chevron and count. Styles 2 and 3 add a rounded white frame. Any other
   * value draws nothing.
   */
  public int overflowButtonStyle = 1;
  /**
   * Set by layoutTabs when the tabs do not fit at their lower-bound widths and there is more than
   * one tab. It reserves 27 pixels in getAvailableTabWidth.
   */
  private boolean overflowVisible = false;
  /**
   * Created on the first showOverflowMenu call and emptied and refilled on later calls.
   */
  private JPopupMenu overflowMenu;
  /**
   * While true, 18 pixels are reserved at the right end for the close button, both in
   * getAvailableTabWidth and in layoutTabs.
   */
  private boolean closeIconVisible = true;
  public Rectangle closeIconBounds = new Rectangle(0, 0, 0, 0);
  /**
   * Besides the button's look, this flag makes getContentBounds return a zero-size rectangle and
   * makes paintContentBackground fill the whole area below the row with the background colour.
   */
  public boolean closeIconPressed = false;
  public int closeIconStyle = 1;
  /**
   * While true, 18 pixels are reserved for the scroll button at the far right.
   */
  private boolean scrollIconVisible = true;
  public Rectangle scrollIconBounds = new Rectangle(0, 0, 0, 0);
  public boolean scrollPressed = false;
  public int scrollIconStyle = 1;
  /**
   * updateButtonBounds sets this to zero size each time, and repaints its former area if it had a
   * size.
   */
  private Rectangle extraIconBounds = new Rectangle(0, 0, 0, 0);
  /**
   * Border margins. When leftInset is above zero, border lines are drawn around the content and
   * the tab row is narrowed by one pixel on each side.
   */
  public int leftInset = 0;
  public int rightInset = 0;
  int scrollOffset = 0;
  private int bottomInset = 0;
  private int contentPadding = 0;
  /**
   * Top-left corner of the content area. layoutTabs computes it only when the pane has a positive
   * size.
   */
  private int contentX;
  private int contentY;
  /**
   * Font seen on the last paint. A difference from the pane's current font, including on the first
   * paint, triggers updateTabMetrics.
   */
  private Font lastFont;
  /**
   * -1 means the row height comes from the tabs or the font. 0 means a zero-height row. Any other
   * value n gives a height of n + 1.
   */
  private int fixedTabRowMode = -1;
  /**
   * Flat x,y lists read in pairs. A is a left slope rising from (0,6) to (6,0). C is the matching
   * right slope, whose negative x offsets are measured back from a right edge.
   */
  public static final int[] selectedTabOutlineA = { 0, 6, 1, 5, 1, 4, 4, 1, 5, 1, 6, 0 };
  public static final int[] selectedTabOutlineB = { 5, 2, 4, 2, 3, 3, 2, 4, 2, 5, 1, 6 };
  public static final int[] selectedTabOutlineC = { -6, 0, -5, 1, -4, 1, -1, 4, -1, 5, 0, 6 };
  /**
   * Counterparts of the A and C slopes, used by paintTabArea when custom painting is off.
   */
  private static int[] unselectedTabOutline = { 0, 6, 1, 5, 1, 4, 4, 1, 5, 1, 6, 0 };
  private static int[] unselectedTabShape = { -7, 0, -6, 1, -5, 1, -2, 4, -2, 5, -1, 6 };
  public static final Color borderColor = new Color(169, 165, 162);
  public static final Color backgroundColor = new Color(237, 236, 235);
  public static final Color selectedColor = new Color(182, 204, 232);
  public static final Color lightIconColor = new Color(255, 255, 255);
  public static final Color darkIconColor = new Color(0, 0, 0);
  /**
   * Chooses which slope arrays paintTabArea uses. It enables drawing a strip when the row height
   * is zero, and in updateTabMetrics it keeps the gap when fixedTabRowMode is 0.
   */
  private boolean useCustomPaint = false;
  
  static
  {
    // Shapes and colors that are built here but never stored
    new Color(132, 130, 132);
    new Color(143, 141, 138);
    new Color(171, 168, 165);
    int[] bottomOutlineLeft = { 0, -6, 1, -5, 1, -4, 4, -1, 5, -1, 6, 0 };
    int[] bottomOutlineRight = { -6, 0, -5, -1, -4, -1, -1, -4, -1, -5, 0, -6 };
    int[] smallCornerTopLeft = { 0, 2, 1, 1, 2, 0 };
    int[] smallCornerTopRight = { -2, 0, -1, 1, 0, 2 };
    int[] smallCornerBottomLeft = { 0, -2, 1, -1, 2, 0 };
    int[] smallCornerBottomRight = { -2, 0, -1, -1, 0, -2 };
    int[] flatOutline = { 0, 0 };
    int[] altBottomOutlineLeft = { 0, -6, 1, -6, 1, -5, 2, -4, 4, -2, 5, -1, 6, -1, 6, 0 };
    int[] altBottomOutlineRight = { -7, 0, -7, -1, -6, -1, -5, -2, -3, -4, -2, -5, -2, -6, -1, -6 };
    int[] altSmallCornerTopLeft = { 0, 2, 1, 1, 2, 0 };
    int[] altSmallCornerTopRight = { -3, 0, -2, 1, -1, 2 };
    int[] altSmallCornerBottomLeft = { 0, -3, 1, -2, 2, -1, 3, 0 };
    int[] altSmallCornerBottomRight = { -4, 0, -3, -1, -2, -2, -1, -3 };
    new Color(252, 160, 160);
  }
  
  /**
   * Switches to the custom look: one-pixel side and bottom insets, a 3-pixel gap, 2-pixel content
   * padding, and close buttons on every tab or on none. It then recomputes the metrics. If the
   * height does not change, updateTabMetrics returns without rebuilding the curves or the
   * gradient, and no layout runs from here.
   */
  public final void setCustomLook(boolean showCloseButtons, boolean ignored)
  {
    this.customLookApplied = true;
    this.closeButtonsVisible = (this.showAllCloseButtons = showCloseButtons);
    this.tabPadding = (showCloseButtons ? 20 : 1);
    this.useCustomPaint = true;
    this.rightInset = (this.leftInset = 1);
    this.scrollOffset = 0;
    this.bottomInset = this.leftInset;
    this.gapBelowTabs = 3;
    this.contentPadding = 2;
    UIManager.getColor("ComboBox.selectionForeground");
    updateTabMetrics(false);
  }
  
  /**
   * Picks the gradient's end colour from the pane's tabStyle: 0 gives the background colour, 1
   * gives white, 2 gives the selection colour. Any other value throws RuntimeException with a
   * message that includes the value.
   */
  private void updateGradient()
  {
    EclipseTabbedPane pane = (EclipseTabbedPane)this.tabPane;
    int style = pane.tabStyle;
    Color endColor;
    switch (style)
    {
      case 0: 
        endColor = backgroundColor;
        break;
      case 1: 
        endColor = Color.white;
        break;
      case 2: 
        endColor = selectedColor;
        break;
      default: 
        throw new RuntimeException("不存在的EclipseTabbedPane状态值:" + style);
    }
    this.tabBackgroundPaint = new GradientPaint(0.0F, 0.0F, Color.WHITE, 0.0F, this.tabAreaHeight, endColor);
  }
  
  /**
   * Call this after changing the pane's tabStyle, so the gradient is rebuilt and the whole pane
   * repainted.
   */
  public final void refreshGradient()
  {
    updateGradient();
    this.tabPane.repaint();
  }
  
  /**
   * Inserts a tab component at pane index `index`, which may range from 0 to the current count
   * inclusive. The tab gets a back reference to this UI, and the tabs after it shift right by one.
   */
  public final void insertTab(EclipseTabPanel tab, int index)
  {
    if ((index < 0) || (index > this.tabs.length)) {
      throw new IndexOutOfBoundsException();
    }
    tab.ui = this;
    EclipseTabPanel[] newTabs = new EclipseTabPanel[this.tabs.length + 1];
    System.arraycopy(this.tabs, 0, newTabs, 0, index);
    newTabs[index] = tab;
    System.arraycopy(this.tabs, index, newTabs, index + 1, this.tabs.length - index);
    this.tabs = newTabs;
    
    // Every existing order entry at or above `index` is raised by one. While unlocked, the new
    // index takes the position of the entry that held `index`, so it lands just before the tab it
    // displaced. If there is no such entry, or the order is locked, it is appended. Example:
    // [2,0,1] with an insert at 1 gives [3,0,1,2].
    int[] newOrder = new int[this.tabOrder.length + 1];
    int count = 0;
    int insertPos = this.tabOrder.length;
    for (int i = 0; i < this.tabOrder.length; i++)
    {
      if ((!this.orderLocked) && (this.tabOrder[i] == index)) {
        insertPos = count++;
      }
      newOrder[(count++)] = (this.tabOrder[i] >= index ? this.tabOrder[i] + 1 : this.tabOrder[i]);
    }
    newOrder[insertPos] = index;
    this.tabOrder = newOrder;
    // With the first tab, the row height switches from font-based to tab-based. Layout runs here
    // only when the height stayed the same, and the whole pane is repainted.
    if (this.tabs.length == 1)
    {
      if (!updateTabMetrics(false)) {
        ensureSelectedVisible();
      }
      this.tabPane.repaint();
      return;
    }
    ensureSelectedVisible();
    repaintTabArea();
  }
  
  /**
   * Does nothing for a tab that is not in this UI. Removing the last tab clears all state and
   * moves the buttons at once.
   */
  public final void removeTab(EclipseTabPanel tab)
  {
    int index = indexOfTab(tab);
    if (index == -1) {
      return;
    }
    if (this.tabs.length == 1)
    {
      this.tabs = new EclipseTabPanel[0];
      this.tabOrder = new int[0];
      this.lastVisibleIndex = -1;
      updateButtonBounds();
      this.tabPane.repaint();
      return;
    }
    EclipseTabPanel[] newTabs = new EclipseTabPanel[this.tabs.length - 1];
    System.arraycopy(this.tabs, 0, newTabs, 0, index);
    System.arraycopy(this.tabs, index + 1, newTabs, index, this.tabs.length - index - 1);
    this.tabs = newTabs;
    
    // Drops the removed index and lowers every entry above it by one. Example: [3,0,1,2] with
    // index 1 removed gives [2,0,1].
    int[] newOrder = new int[this.tabOrder.length - 1];
    int count = 0;
    for (int i = 0; i < this.tabOrder.length; i++) {
      if (this.tabOrder[i] != index) {
        newOrder[(count++)] = (this.tabOrder[i] > index ? this.tabOrder[i] - 1 : this.tabOrder[i]);
      }
    }
    this.tabOrder = newOrder;
    ensureSelectedVisible();
    repaintTabArea();
  }
  
  public final Color getTabForeground()
  {
    return this.tabPane.getForeground();
  }
  
  /**
   * Fills the tab row plus the gap, clipped to the given polygon. When `selected` is true it uses
   * the gradient, otherwise the flat background colour. When a left inset exists the fill is
   * narrowed by one pixel on each side.
   */
  public final void fillTabArea(Graphics2D g, int[] clipPoints, boolean selected)
  {
    Color color = selected ? selectedColor : backgroundColor;
    GradientPaint paint = selected ? this.tabBackgroundPaint : null;
    int width = this.tabPane.getSize().width;
    int height = this.tabAreaHeight + this.gapBelowTabs;
    int x = 0;
    if (this.leftInset > 0)
    {
      x++;
      width -= 2;
    }
    fillRegion(g, clipPoints, x, 0, width, height, color, null, paint);
  }
  
  /**
   * Fills a rectangle, optionally clipped to a polygon given as flat x,y pairs. A non-null image
   * takes the first branch, then a non-null paint, then the plain colour. The previous clip is
   * restored as its bounding rectangle, so any earlier non-rectangular clip is widened to its
   * bounds.
   */
  public static void fillRegion(Graphics2D g, int[] clipPoints, int x, int y, int width, int height, Color color, Image image, Paint paint)
  {
    Rectangle oldClip = g.getClipBounds();
    if (clipPoints != null) {
      g.setClip(toPolygon(clipPoints));
    }
    if (image != null)
    {
      g.setBackground(color);
      g.fillRect(x, y, width, height);
    }
    else if (paint != null)
    {
      g.setPaint(paint);
      g.fillRect(x, y, width, height);
    }
    else
    {
      g.setPaint(color);
      g.fillRect(x, y, width, height);
    }
    g.setClip(oldClip);
  }
  
  /**
   * Turns a flat x0,y0,x1,y1,... array into a Polygon. A trailing odd element is ignored. Example:
   * {0,6,1,5} gives the points (0,6) and (1,5).
   */
  private static Polygon toPolygon(int[] points)
  {
    int count = points.length / 2;
    int[] xs = new int[count];
    int[] ys = new int[count];
    for (int i = 0; i < count; i++)
    {
      xs[i] = points[(i << 1)];
      ys[i] = points[((i << 1) + 1)];
    }
    return new Polygon(xs, ys, count);
  }
  
  /**
   * Draws the overflow chevron and the hidden-tab count inside overflowButtonBounds. The text is
   * vertically offset by topMargin. Example: a button height of 18 and font size 9 give max(2, (18
   * - 9 - 4) / 2) = 2.
   */
  private void paintTabCount(Graphics2D g)
  {
    if ((this.overflowButtonBounds.width == 0) || (this.overflowButtonBounds.height == 0)) {
      return;
    }
    int fontSize = 9;
    Font font = new Font(null, Font.PLAIN, fontSize);
    int topMargin = Math.max(2, (this.overflowButtonBounds.height - fontSize - 4) / 2);
    int x = this.overflowButtonBounds.x + 2;
    int y = this.overflowButtonBounds.y + topMargin;
    
    // Counts the leading run of active tabs in tabOrder and stops at the first inactive one. Every
    // tab outside that run counts as hidden, and counts above 99 show as "99+".
    int visibleCount = 0;
    while ((visibleCount < this.tabOrder.length) && (this.tabs[this.tabOrder[visibleCount]].active)) {
      visibleCount++;
    }
    int hiddenCount = this.tabs.length - visibleCount;
    String text = hiddenCount > 99 ? "99+" : String.valueOf(hiddenCount);
    switch (this.overflowButtonStyle)
    {
      // Two ">" marks, each drawn from four one-pixel lines, followed by the count.
      case 1: 
        g.setPaint(darkIconColor);
        g.setFont(font);
        g.drawLine(x, y, x + 2, y + 2);
        g.drawLine(x + 2, y + 2, x, y + 4);
        g.drawLine(x + 1, y, x + 3, y + 2);
        g.drawLine(x + 3, y + 2, x + 1, y + 4);
        g.drawLine(x + 4, y, x + 6, y + 2);
        g.drawLine(x + 6, y + 2, x + 5, y + 4);
        g.drawLine(x + 5, y, x + 7, y + 2);
        g.drawLine(x + 7, y + 2, x + 4, y + 4);
        g.drawString(text, x + 7, y + 3 + fontSize);
        break;
      // Same glyph inside a rounded white frame, shifted one pixel right and down.
      case 3:
        g.setPaint(lightIconColor);
        g.fillRoundRect(this.overflowButtonBounds.x, this.overflowButtonBounds.y, this.overflowButtonBounds.width, this.overflowButtonBounds.height, 6, 6);
        g.setPaint(darkIconColor);
        g.drawRoundRect(this.overflowButtonBounds.x, this.overflowButtonBounds.y, this.overflowButtonBounds.width - 1, this.overflowButtonBounds.height - 1, 6, 6);
        g.setFont(font);
        g.drawLine(x + 1, y + 1, x + 3, y + 3);
        g.drawLine(x + 3, y + 3, x + 1, y + 5);
        g.drawLine(x + 2, y + 1, x + 4, y + 3);
        g.drawLine(x + 4, y + 3, x + 2, y + 5);
        g.drawLine(x + 5, y + 1, x + 7, y + 3);
        g.drawLine(x + 7, y + 3, x + 6, y + 5);
        g.drawLine(x + 6, y + 1, x + 8, y + 3);
        g.drawLine(x + 8, y + 3, x + 5, y + 5);
        g.drawString(text, x + 8, y + 4 + fontSize);
        break;
      case 2:
        g.setPaint(lightIconColor);
        g.fillRoundRect(this.overflowButtonBounds.x, this.overflowButtonBounds.y, this.overflowButtonBounds.width, this.overflowButtonBounds.height, 6, 6);
        g.setPaint(darkIconColor);
        g.drawRoundRect(this.overflowButtonBounds.x, this.overflowButtonBounds.y, this.overflowButtonBounds.width - 1, this.overflowButtonBounds.height - 1, 6, 6);
        g.setFont(font);
        g.drawLine(x, y, x + 2, y + 2);
        g.drawLine(x + 2, y + 2, x, y + 4);
        g.drawLine(x + 1, y, x + 3, y + 2);
        g.drawLine(x + 3, y + 2, x + 1, y + 4);
        g.drawLine(x + 4, y, x + 6, y + 2);
        g.drawLine(x + 6, y + 2, x + 5, y + 4);
        g.drawLine(x + 5, y, x + 7, y + 2);
        g.drawLine(x + 7, y + 2, x + 4, y + 4);
        g.drawString(text, x + 7, y + 3 + fontSize);
        break;
      default:
        break;
    }
  }
  
  /**
   * Draws the border polyline that runs along the bottom of the row, up the selected tab's left
   * slope, over its right slope, and back down to the pane's right edge. The tab's visible width
   * is capped at getAvailableTabWidth so the outline does not run under the buttons.
   */
  private void paintTabOutline(Graphics2D g)
  {
    Dimension size = this.tabPane.getSize();
    EclipseTabPanel selectedTab = getSelectedTab();
    if (selectedTab == null) {
      return;
    }
    Rectangle bounds = selectedTab.getBounds();
    int width = bounds.width;
    int height = bounds.height;
    int visibleWidth = Math.min(width, getAvailableTabWidth());
    
    int[] leftCurve = selectedTabOutlineA;
    int[] rightCurve = this.rightCurvePoints;
    // When there is no left inset and the selected tab is the leftmost active one, the left slope
    // is reduced to a single point at the top, and later the first y values are set to 0 as well.
    if ((this.leftInset == 0) && (this.tabPane.getSelectedIndex() == this.lastVisibleIndex)) {
      leftCurve = new int[] { 0, 0 };
    }
      
    // Four pairs are added to the slopes: two on the bottom line before the left slope, and two at
    // the far end. The last pair's x is replaced below by the pane's right edge.
    int[] points = new int[leftCurve.length + rightCurve.length + 8];
    
    int count = 0;
    points[(count++)] = 0;
    points[(count++)] = (height + 1);
    points[(count++)] = bounds.x;
    points[(count++)] = (height + 1);
    for (int i = 0; i < leftCurve.length / 2; i++)
    {
      points[(count++)] = (leftCurve[(i * 2)] + bounds.x);
      points[(count++)] = leftCurve[(i * 2 + 1)];
    }
    for (int i = 0; i < rightCurve.length / 2; i++)
    {
      // Right-slope x values start tabOverlap pixels inside the visible right edge.
      points[(count++)] = (visibleWidth - this.tabOverlap + rightCurve[(i * 2)] + bounds.x);
      points[(count++)] = rightCurve[(i * 2 + 1)];
    }
    points[(count++)] = (visibleWidth + this.tabCurveWidth - this.tabOverlap + bounds.x);
    points[(count++)] = (height + 1);
    
    points[(count++)] = (visibleWidth + this.tabCurveWidth - this.tabOverlap + bounds.x);
    points[count] = (height + 1);
    
    points[0] = Math.max(0, this.leftInset - 1);
    if ((this.leftInset == 0) && (this.tabPane.getSelectedIndex() == this.lastVisibleIndex))
    {
      points[1] = 0;
      points[5] = (points[3] = points[1]);
    }
    points[(points.length - 2)] = (size.width - this.rightInset + 1);
    // Every point placed on the line just below the tab (y = height + 1) is moved up one pixel, so
    // the base of the outline sits on the tab's bottom row.
    for (int i = 0; i < points.length / 2; i++) {
      if (points[(i * 2 + 1)] == height + 1) {
        points[(i * 2 + 1)] -= 1;
      }
    }
    g.setPaint(borderColor);
    Polygon outline = toPolygon(points);
    g.drawPolyline(outline.xpoints, outline.ypoints, outline.npoints);
  }
  
  /**
   * Area given to the selected content component. While the close button is pressed it has zero
   * size. Example for a 300 x 200 pane with the custom look and a row height of 20: width 300 - 1
   * - 1 - 4 = 294, height 200 - 1 - 2 - 3 - 20 = 174.
   */
  public final Rectangle getContentBounds()
  {
    if (this.closeIconPressed) {
      return new Rectangle(this.contentX, this.contentY, 0, 0);
    }
    Dimension size = this.tabPane.getSize();
    int width = size.width - this.leftInset - this.rightInset - 2 * this.contentPadding;
    int height = size.height - this.bottomInset - this.contentPadding - this.gapBelowTabs;
    height -= this.tabAreaHeight;
    return new Rectangle(this.contentX, this.contentY, width, height);
  }
  
  /**
   * Throws IndexOutOfBoundsException with an empty message for any index outside 0..count-1.
   */
  public final EclipseTabPanel getTab(int index)
  {
    if ((index >= 0) && (index < this.tabs.length)) {
      return this.tabs[index];
    }
    throw new IndexOutOfBoundsException("");
  }
  
  public final int getTabCount()
  {
    return this.tabs.length;
  }
  
  public final boolean isClosePressed()
  {
    return this.closeIconPressed;
  }
  
  public final boolean isScrollPressed()
  {
    return this.scrollPressed;
  }
  
  /**
   * Pane width minus the right inset, a 3-pixel margin and the reserved button widths, floored at
   * 0. The left inset is not subtracted, so callers subtract it. Example: width 300, right inset
   * 1, both icons and overflow give 300 - 1 - 3 - 18 - 18 - 27 = 233.
   */
  public final int getAvailableTabWidth()
  {
    int width = this.tabPane.getSize().width - this.rightInset - 3;
    if (this.closeIconVisible) {
      width -= 18;
    }
    if (this.scrollIconVisible) {
      width -= 18;
    }
    if (this.overflowVisible) {
      width -= 27;
    }
    return Math.max(0, width);
  }
  
  /**
   * Depends on `tabs` being aligned with the pane's indices. Returns null when nothing is
   * selected.
   */
  public final EclipseTabPanel getSelectedTab()
  {
    if (this.tabPane.getSelectedIndex() == -1) {
      return null;
    }
    return this.tabs[this.tabPane.getSelectedIndex()];
  }
  
  public final int getSelectedIndex()
  {
    return this.tabPane.getSelectedIndex();
  }
  
  /**
   * Matches by identity, not equals. A null argument throws NullPointerException, and an absent
   * tab gives -1.
   */
  public final int indexOfTab(EclipseTabPanel tab)
  {
    if (tab == null) {
      throw new NullPointerException();
    }
    for (int i = 0; i < this.tabs.length; i++) {
      if (this.tabs[i] == tab) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * On the first paint or after a font change, the metrics are recomputed. If the height did not
   * change, a layout and a full repaint are requested and this pass paints nothing more. If the
   * height did change, painting continues without a new layout. The font is restored after each
   * stage because later stages draw text.
   */
  @Override
  public void paint(Graphics graphics, JComponent component)
  {
    Font font = this.tabPane.getFont();
    if ((this.lastFont == null) || (!this.lastFont.equals(font)))
    {
      this.lastFont = font;
      if (!updateTabMetrics(false))
      {
        ensureSelectedVisible();
        this.tabPane.repaint();
        return;
      }
    }
    Graphics2D g = (Graphics2D)graphics;
    Font oldFont = g.getFont();
    paintContentBackground(g);
    paintTabBackground(g);
    g.setFont(oldFont);
    paintTabArea(g);
    g.setFont(oldFont);
  }
  
  /**
   * Draws the left, right and bottom border lines around the content area, from the bottom of the
   * tab row down, only when there is a left inset.
   */
  private void paintTabBackground(Graphics2D g)
  {
    if (this.leftInset > 0)
    {
      g.setPaint(borderColor);
      int left = this.leftInset - 1;
      int right = this.tabPane.getSize().width - this.rightInset;
      int top = 0 + this.tabAreaHeight;
      int bottom = this.tabPane.getSize().height - this.bottomInset;
      g.drawLine(left, top, left, bottom);
      g.drawLine(right, top, right, bottom);
      g.drawLine(left, bottom, right, bottom);
    }
  }
  
  /**
   * While the close button is pressed, everything below the row, gap and inset is filled with the
   * background colour, or nothing is drawn if the pane is not taller than that.
   */
  private void paintContentBackground(Graphics2D g)
  {
    if (this.closeIconPressed)
    {
      int top = 0;
      top += this.tabAreaHeight + this.gapBelowTabs + this.bottomInset;
      Dimension paneSize = this.tabPane.getSize();
      if (paneSize.height <= top) {
        return;
      }
      g.setPaint(backgroundColor);
      g.fillRect(0, top, paneSize.width, paneSize.height - top);
      return;
    }
    Dimension size = this.tabPane.getSize();
    
    int width = size.width - this.leftInset - this.rightInset - 2 * this.contentPadding;
    int height = size.height - this.bottomInset - this.tabAreaHeight - this.gapBelowTabs - this.contentPadding;
    
    // The frame polygon traces a U shape covering the left, bottom and right padding bands,
    // leaving the top open under the tab row. It takes the gradient's end colour when a tab is
    // selected and the background colour otherwise.
    if (this.contentPadding > 0)
    {
      int left = this.leftInset;
      int top = 0 + this.tabAreaHeight + this.gapBelowTabs;
      int right = size.width - this.rightInset;
      int bottom = size.height - this.bottomInset;
      
      // frame of the padding around the content area
      int[] frame = { left, top, left + this.contentPadding, top, left + this.contentPadding, bottom - this.contentPadding, right - this.contentPadding, bottom - this.contentPadding, right - this.contentPadding, top, right, top, right, bottom, left, bottom };
      g.setPaint(this.tabPane.getSelectedIndex() == -1 ? 
        backgroundColor : 
        this.tabBackgroundPaint.getColor2());
      
      g.fillPolygon(toPolygon(frame));
    }
    g.setPaint(backgroundColor);
    g.fillRect(this.contentX, this.contentY, width, height);
  }
  
  /**
   * Paints the rounded tab row, then the overflow, close and scroll buttons, then the border, and
   * last the selected tab's outline so it lies on top.
   */
  private void paintTabArea(Graphics2D g)
  {
    Dimension size = this.tabPane.getSize();
    Color lineColor = borderColor;
    // With a zero-height row, only a strip as tall as the gap is drawn, and only when custom
    // painting is on. A left inset raises the strip one pixel so it meets the side borders.
    if (this.tabAreaHeight == 0)
    {
      if (this.useCustomPaint)
      {
        int left = this.leftInset - 1;
        int right = size.width - this.rightInset;
        int bottom = 0 + this.gapBelowTabs;
        int top = 0;
        if (this.leftInset > 0) {
          top--;
        }
        int[] strip = { left, bottom, left, top, right, top, right, bottom };
        if ((this.tabPane.getSelectedIndex() != -1) && ((this.tabBackgroundPaint instanceof GradientPaint))) {
          fillTabArea(g, strip, true);
        } else {
          this.tabPane.getSelectedIndex();
          g.setBackground(this.tabPane.getSelectedIndex() == -1 ? backgroundColor : selectedColor);
          g.fillPolygon(toPolygon(strip));
        }
        if (this.leftInset > 0)
        {
          g.setPaint(lineColor);
          Polygon outline = toPolygon(strip);
          g.drawPolyline(outline.xpoints, outline.ypoints, outline.npoints);
        }
      }
      return;
    }
    // Example with a pane width of 300 and both insets at 1: left 0, width 299, so the right
    // slope's x values fall between 293 and 299.
    int left = Math.max(0, this.leftInset - 1);
    int width = size.width - this.leftInset - this.rightInset + 1;
    int bottom = this.tabAreaHeight - 1;
    
    int[] leftCurve;
    int[] rightCurve;
    if (this.useCustomPaint)
    {
      leftCurve = selectedTabOutlineA;
      rightCurve = selectedTabOutlineC;
    }
    else
    {
      leftCurve = unselectedTabOutline;
      rightCurve = unselectedTabShape;
    }
    // Shape order: bottom-left corner below the gap, the left slope, the right slope shifted to
    // the right edge, then the bottom-right corner. The two extra pairs account for the +4.
    int[] shape = new int[leftCurve.length + rightCurve.length + 4];
    
    int count = 0;
    shape[(count++)] = left;
    shape[(count++)] = (bottom + 0 + this.gapBelowTabs + 1);
    for (int i = 0; i < leftCurve.length / 2; i++)
    {
      shape[(count++)] = (left + leftCurve[(i * 2)]);
      shape[(count++)] = (0 + leftCurve[(i * 2 + 1)]);
    }
    for (int i = 0; i < rightCurve.length / 2; i++)
    {
      shape[(count++)] = (left + width + rightCurve[(i * 2)]);
      shape[(count++)] = (0 + rightCurve[(i * 2 + 1)]);
    }
    shape[(count++)] = (left + width);
    shape[count] = (bottom + 0 + this.gapBelowTabs + 1);
    
    fillTabArea(g, shape, false);
    
    // clear the corners outside the rounded tab area
    Area corners = new Area(new Rectangle(left, 0, width + 1, bottom + 1));
    corners.subtract(new Area(toPolygon(shape)));
    g.setPaint(backgroundColor);
    g.fill(corners);
    // With no selection there is no tab outline to separate row and content, so a plain line is
    // drawn at the bottom of the row.
    if (this.tabPane.getSelectedIndex() == -1)
    {
      int lineLeft = this.leftInset;
      int lineY = 0 + this.tabAreaHeight;
      int lineRight = size.width - this.rightInset;
      g.setPaint(lineColor);
      g.drawLine(lineLeft, lineY, lineRight, lineY);
    }
    paintTabCount(g);
    paintCloseButton(g);
    paintScrollButton(g);
    if (this.leftInset > 0)
    {
      g.setPaint(borderColor);
      Polygon outline = toPolygon(shape);
      g.drawPolyline(outline.xpoints, outline.ypoints, outline.npoints);
    }
    paintTabOutline(g);
  }
  
  /**
   * The glyph origin sits 4 pixels right and 3 pixels down inside the 18-pixel button. When not
   * pressed, a 9 x 3 bar is drawn. When pressed, two overlapping 5 x 4 boxes are drawn. Style 2
   * adds a rounded frame, style 3 adds the frame and moves the glyph one pixel right and down, and
   * other styles draw nothing.
   */
  private void paintCloseButton(Graphics2D g)
  {
    if ((this.closeIconBounds.width == 0) || (this.closeIconBounds.height == 0)) {
      return;
    }
    int x = this.closeIconBounds.x + 4;
    int y = this.closeIconBounds.y + 3;
    
    switch (this.closeIconStyle)
    {
    case 1: 
      if (!this.closeIconPressed)
      {
        g.setPaint(lightIconColor);
        g.fillRect(x, y, 9, 3);
        g.setPaint(darkIconColor);
        g.drawRect(x, y, 9, 3);
      }
      else
      {
        g.setPaint(lightIconColor);
        g.fillRect(x, y + 3, 5, 4);
        g.fillRect(x + 2, y + 0, 5, 4);
        g.setPaint(darkIconColor);
        g.drawRect(x, y + 3, 5, 4);
        g.drawRect(x + 2, y + 0, 5, 4);
        g.drawLine(x + 3, y + 1, x + 6, y + 1);
        g.drawLine(x + 1, y + 4, x + 4, y + 4);
      }
      break;
    case 2: 
      g.setPaint(lightIconColor);
      g.fillRoundRect(this.closeIconBounds.x, this.closeIconBounds.y, this.closeIconBounds.width, this.closeIconBounds.height, 6, 6);
      g.setPaint(darkIconColor);
      g.drawRoundRect(this.closeIconBounds.x, this.closeIconBounds.y, this.closeIconBounds.width - 1, this.closeIconBounds.height - 1, 6, 6);
      if (!this.closeIconPressed)
      {
        g.setPaint(lightIconColor);
        g.fillRect(x, y, 9, 3);
        g.setPaint(darkIconColor);
        g.drawRect(x, y, 9, 3);
      }
      else
      {
        g.setPaint(lightIconColor);
        g.fillRect(x, y + 3, 5, 4);
        g.fillRect(x + 2, y + 0, 5, 4);
        g.setPaint(darkIconColor);
        g.drawRect(x, y + 3, 5, 4);
        g.drawRect(x + 2, y + 0, 5, 4);
        g.drawLine(x + 3, y + 1, x + 6, y + 1);
        g.drawLine(x + 1, y + 4, x + 4, y + 4);
      }
      break;
    case 3: 
      g.setPaint(lightIconColor);
      g.fillRoundRect(this.closeIconBounds.x, this.closeIconBounds.y, this.closeIconBounds.width, this.closeIconBounds.height, 6, 6);
      g.setPaint(darkIconColor);
      g.drawRoundRect(this.closeIconBounds.x, this.closeIconBounds.y, this.closeIconBounds.width - 1, this.closeIconBounds.height - 1, 6, 6);
      if (!this.closeIconPressed)
      {
        g.setPaint(lightIconColor);
        g.fillRect(x + 1, y + 1, 9, 3);
        g.setPaint(darkIconColor);
        g.drawRect(x + 1, y + 1, 9, 3);
      }
      else
      {
        g.setPaint(lightIconColor);
        g.fillRect(x + 1, y + 4, 5, 4);
        g.fillRect(x + 3, y + 1, 5, 4);
        g.setPaint(darkIconColor);
        g.drawRect(x + 1, y + 4, 5, 4);
        g.drawRect(x + 3, y + 1, 5, 4);
        g.drawLine(x + 4, y + 2, x + 7, y + 2);
        g.drawLine(x + 2, y + 5, x + 5, y + 5);
      }
      break;
    default:
      break;
    }
  }
  
  /**
   * Same layout as the close button. When not pressed it draws a 9 x 9 box with a line two pixels
   * below its top edge. When pressed it draws the same two overlapping boxes as the close button.
   */
  private void paintScrollButton(Graphics2D g)
  {
    if ((this.scrollIconBounds.width == 0) || (this.scrollIconBounds.height == 0)) {
      return;
    }
    int x = this.scrollIconBounds.x + 4;
    int y = this.scrollIconBounds.y + 3;
    
    switch (this.scrollIconStyle)
    {
    case 1: 
      if (!this.scrollPressed)
      {
        g.setPaint(lightIconColor);
        g.fillRect(x, y, 9, 9);
        g.setPaint(darkIconColor);
        g.drawRect(x, y, 9, 9);
        g.drawLine(x + 1, y + 2, x + 8, y + 2);
      }
      else
      {
        g.setPaint(lightIconColor);
        g.fillRect(x, y + 3, 5, 4);
        g.fillRect(x + 2, y + 0, 5, 4);
        g.setPaint(darkIconColor);
        g.drawRect(x, y + 3, 5, 4);
        g.drawRect(x + 2, y + 0, 5, 4);
        g.drawLine(x + 3, y + 1, x + 6, y + 1);
        g.drawLine(x + 1, y + 4, x + 4, y + 4);
      }
      break;
    case 2: 
      g.setPaint(lightIconColor);
      g.fillRoundRect(this.scrollIconBounds.x, this.scrollIconBounds.y, this.scrollIconBounds.width, this.scrollIconBounds.height, 6, 6);
      g.setPaint(darkIconColor);
      g.drawRoundRect(this.scrollIconBounds.x, this.scrollIconBounds.y, this.scrollIconBounds.width - 1, this.scrollIconBounds.height - 1, 6, 6);
      if (!this.scrollPressed)
      {
        g.setPaint(lightIconColor);
        g.fillRect(x, y, 9, 9);
        g.setPaint(darkIconColor);
        g.drawRect(x, y, 9, 9);
        g.drawLine(x + 1, y + 2, x + 8, y + 2);
      }
      else
      {
        g.setPaint(lightIconColor);
        g.fillRect(x, y + 3, 5, 4);
        g.fillRect(x + 2, y + 0, 5, 4);
        g.setPaint(darkIconColor);
        g.drawRect(x, y + 3, 5, 4);
        g.drawRect(x + 2, y + 0, 5, 4);
        g.drawLine(x + 3, y + 1, x + 6, y + 1);
        g.drawLine(x + 1, y + 4, x + 4, y + 4);
      }
      break;
    case 3: 
      g.setPaint(lightIconColor);
      g.fillRoundRect(this.scrollIconBounds.x, this.scrollIconBounds.y, this.scrollIconBounds.width, this.scrollIconBounds.height, 6, 6);
      g.setPaint(darkIconColor);
      g.drawRoundRect(this.scrollIconBounds.x, this.scrollIconBounds.y, this.scrollIconBounds.width - 1, this.scrollIconBounds.height - 1, 6, 6);
      if (!this.scrollPressed)
      {
        g.setPaint(lightIconColor);
        g.fillRect(x + 1, y + 1, 9, 9);
        g.setPaint(darkIconColor);
        g.drawRect(x + 1, y + 1, 9, 9);
        g.drawLine(x + 2, y + 3, x + 9, y + 3);
      }
      else
      {
        g.setPaint(lightIconColor);
        g.fillRect(x + 1, y + 4, 5, 4);
        g.fillRect(x + 3, y + 1, 5, 4);
        g.setPaint(darkIconColor);
        g.drawRect(x + 1, y + 4, 5, 4);
        g.drawRect(x + 3, y + 1, 5, 4);
        g.drawLine(x + 4, y + 2, x + 7, y + 2);
        g.drawLine(x + 2, y + 5, x + 5, y + 5);
      }
      break;
    default:
      break;
    }
  }
  
  /**
   * Repaints only the row, the gap and one extra pixel, not the content.
   */
  private void repaintTabArea()
  {
    Dimension size = this.tabPane.getSize();
    this.tabPane.repaint(0, 0, size.width, 0 + this.tabAreaHeight + this.gapBelowTabs + 1);
  }
  
  /**
   * Places the buttons from right to left and repaints the horizontal span covering each button's
   * old and new position, starting at y 1 and as tall as the row. Each button is reset to zero
   * size first, so a hidden button ends up empty.
   */
  private void updateButtonBounds()
  {
    Dimension size = this.tabPane.getSize();
    
    int oldX = this.scrollIconBounds.x;
    int oldY = this.scrollIconBounds.y;
    int oldWidth = this.scrollIconBounds.width;
    int oldHeight = this.scrollIconBounds.height;
    this.scrollIconBounds.x = (this.scrollIconBounds.y = this.scrollIconBounds.width = this.scrollIconBounds.height = 0);
    if (this.scrollIconVisible)
    {
      // Example: pane width 300, right inset 1, row height 20 give a scroll button at x 300 - 1 -
      // 18 - 3 + 1 = 279, y (20 - 18) / 2 = 1.
      this.scrollIconBounds.x = (size.width - this.rightInset - 18 - 3);
      if (this.rightInset > 0) {
        this.scrollIconBounds.x += 1;
      }
      this.scrollIconBounds.y = (0 + (this.tabAreaHeight - 18) / 2);
      this.scrollIconBounds.width = 18;
      this.scrollIconBounds.height = 18;
    }
    if ((oldX != this.scrollIconBounds.x) || (oldWidth != this.scrollIconBounds.width) || (oldY != this.scrollIconBounds.y) || (oldHeight != this.scrollIconBounds.height))
    {
      int minX = Math.min(oldX, this.scrollIconBounds.x);
      int maxX = Math.max(oldX + oldWidth, this.scrollIconBounds.x + this.scrollIconBounds.width);
      this.tabPane.repaint(minX, 1, maxX - minX, this.tabAreaHeight);
    }
    oldX = this.closeIconBounds.x;
    oldY = this.closeIconBounds.y;
    oldWidth = this.closeIconBounds.width;
    oldHeight = this.closeIconBounds.height;
    this.closeIconBounds.x = (this.closeIconBounds.y = this.closeIconBounds.width = this.closeIconBounds.height = 0);
    if (this.closeIconVisible)
    {
      // Sits just left of the scroll button, whose width is already 0 when that button is hidden.
      // With the numbers above, x = 261.
      this.closeIconBounds.x = (size.width - this.rightInset - this.scrollIconBounds.width - 18 - 3);
      if (this.rightInset > 0) {
        this.closeIconBounds.x += 1;
      }
      this.closeIconBounds.y = (0 + (this.tabAreaHeight - 18) / 2);
      this.closeIconBounds.width = 18;
      this.closeIconBounds.height = 18;
    }
    if ((oldX != this.closeIconBounds.x) || (oldWidth != this.closeIconBounds.width) || (oldY != this.closeIconBounds.y) || (oldHeight != this.closeIconBounds.height))
    {
      int minX = Math.min(oldX, this.closeIconBounds.x);
      int maxX = Math.max(oldX + oldWidth, this.closeIconBounds.x + this.closeIconBounds.width);
      this.tabPane.repaint(minX, 1, maxX - minX, this.tabAreaHeight);
    }
    oldX = this.extraIconBounds.x;
    oldY = this.extraIconBounds.y;
    oldWidth = this.extraIconBounds.width;
    oldHeight = this.extraIconBounds.height;
    this.extraIconBounds.x = (this.extraIconBounds.y = this.extraIconBounds.width = this.extraIconBounds.height = 0);
    if ((oldX != this.extraIconBounds.x) || (oldWidth != this.extraIconBounds.width) || (oldY != this.extraIconBounds.y) || (oldHeight != this.extraIconBounds.height))
    {
      int minX = Math.min(oldX, this.extraIconBounds.x);
      int maxX = Math.max(oldX + oldWidth, this.extraIconBounds.x + this.extraIconBounds.width);
      this.tabPane.repaint(minX, 1, maxX - minX, this.tabAreaHeight);
    }
    oldX = this.overflowButtonBounds.x;
    oldY = this.overflowButtonBounds.y;
    oldWidth = this.overflowButtonBounds.width;
    oldHeight = this.overflowButtonBounds.height;
    this.overflowButtonBounds.x = (this.overflowButtonBounds.y = this.overflowButtonBounds.width = this.overflowButtonBounds.height = 0);
    if (this.overflowVisible)
    {
      this.overflowButtonBounds.width = 27;
      this.overflowButtonBounds.height = 18;
      // Finds the highest pane index in the leading run of active tabs. Tabs are placed left to
      // right in index order, so this is the rightmost visible tab. The overflow button goes 3
      // pixels past it, plus the selected tab's extra width when that tab is selected, capped at
      // the available width.
      int orderPos = 0;
      int lastIndex = -1;
      while ((orderPos < this.tabOrder.length) && (this.tabs[this.tabOrder[orderPos]].active)) {
        lastIndex = Math.max(lastIndex, this.tabOrder[(orderPos++)]);
      }
      if (lastIndex == -1) {
        lastIndex = this.lastVisibleIndex;
      }
      EclipseTabPanel lastTab = this.tabs[lastIndex];
      int buttonX = lastTab.tabX + lastTab.getWidth() + 3;
      if (lastIndex == this.tabPane.getSelectedIndex()) {
        buttonX += this.tabCurveWidth - 2 * this.tabOverlap;
      }
      this.overflowButtonBounds.x = Math.min(buttonX, getAvailableTabWidth());
      this.overflowButtonBounds.y = (0 + (this.tabAreaHeight - this.overflowButtonBounds.height) / 2);
    }
    if ((oldX != this.overflowButtonBounds.x) || (oldWidth != this.overflowButtonBounds.width) || (oldY != this.overflowButtonBounds.y) || (oldHeight != this.overflowButtonBounds.height))
    {
      int minX = Math.min(oldX, this.overflowButtonBounds.x);
      int maxX = Math.max(oldX + oldWidth, this.overflowButtonBounds.x + this.overflowButtonBounds.width);
      this.tabPane.repaint(minX, 1, maxX - minX, this.tabAreaHeight);
    }
  }
  
  /**
   * The scroll and close buttons cannot both be pressed: pressing one releases the other. An
   * unchanged value does nothing, and only the button's own rectangle is repainted.
   */
  public final void setScrollPressed(boolean pressed)
  {
    if (this.scrollPressed == pressed) {
      return;
    }
    if ((pressed) && (this.closeIconPressed)) {
      setClosePressed(false);
    }
    this.scrollPressed = pressed;
    this.tabPane.repaint(this.scrollIconBounds.x, this.scrollIconBounds.y, this.scrollIconBounds.width, this.scrollIconBounds.height);
  }
  
  public final void setClosePressed(boolean pressed)
  {
    if (this.closeIconPressed == pressed) {
      return;
    }
    if ((pressed) && (this.scrollPressed)) {
      setScrollPressed(false);
    }
    this.closeIconPressed = pressed;
    this.tabPane.repaint(this.closeIconBounds.x, this.closeIconBounds.y, this.closeIconBounds.width, this.closeIconBounds.height);
  }
  
  /**
   * Locks the tab order. From then on layoutTabs keeps tabOrder as it is, and later calls return
   * at once.
   */
  public final void resetTabOrder(boolean ignored)
  {
    if (this.orderLocked) {
      return;
    }
    this.orderLocked = true;
    if (!this.orderLocked)
    {
      int firstIndex = this.lastVisibleIndex;
      int count = 0;
      for (int i = this.lastVisibleIndex; i < this.tabs.length; i++) {
        this.tabOrder[(count++)] = i;
      }
      for (int i = 0; i < firstIndex; i++) {
        this.tabOrder[(count++)] = i;
      }
      if (ensureSelectedVisible()) {
        repaintTabArea();
      }
    }
  }
  
  /**
   * Indices out of range are ignored. Re-selecting the current tab only brings it to the front.
   */
  public final void selectTab(int index)
  {
    if ((index < 0) || (index >= this.tabs.length)) {
      return;
    }
    EclipseTabPanel tab = this.tabs[index];
    int selectedIndex = this.tabPane.getSelectedIndex();
    if (selectedIndex == index)
    {
      bringTabToFront(tab);
      return;
    }
    // The previous tab's closeButtonState goes to 0 and the new tab's to 1, and the new tab is
    // marked inactive until the next layout sets `active` again.
    if (selectedIndex != -1) {
      this.tabs[selectedIndex].closeButtonState = 0;
    }
    tab.closeButtonState = 1;
    tab.active = false;
    
    Component oldComponent = null;
    if (selectedIndex != -1) {
      oldComponent = this.tabPane.getComponentAt(selectedIndex);
    }
    Component newComponent = this.tabPane.getComponentAt(index);
    // The new content gets the current content bounds and is shown before the old one is hidden.
    // Nothing is toggled when both indices map to the same component.
    if (newComponent != oldComponent)
    {
      newComponent.setBounds(getContentBounds());
      newComponent.setVisible(true);
      if (oldComponent != null) {
        oldComponent.setVisible(false);
      }
    }
    // This runs before setSelectedIndex, so any layout it triggers still sees the old selection.
    bringTabToFront(tab);
    this.tabPane.setSelectedIndex(index);
    this.tabPane.repaint();
  }
  
  public final void selectTabAndNotify(int index, boolean ignored)
  {
    int oldIndex = this.tabPane.getSelectedIndex();
    selectTab(index);
    if (this.tabPane.getSelectedIndex() != oldIndex)
    {
      this.tabPane.getSelectedIndex();
    }
  }
  
  /**
   * The tab must belong to this UI. With a locked order, its index moves to position 0 and the
   * others keep their relative order. Example: [0,1,2,3] with tab 2 gives [2,0,1,3]. A layout runs
   * only when the tab is not currently showing.
   */
  public final void bringTabToFront(EclipseTabPanel tab)
  {
    int index = indexOfTab(tab);
    int orderPos = -1;
    for (int i = 0; i < this.tabOrder.length; i++) {
      if (this.tabOrder[i] == index)
      {
        orderPos = i;
        break;
      }
    }
    if (this.orderLocked)
    {
      int[] newOrder = new int[this.tabOrder.length];
      System.arraycopy(this.tabOrder, 0, newOrder, 1, orderPos);
      System.arraycopy(this.tabOrder, orderPos + 1, newOrder, orderPos + 1, this.tabOrder.length - orderPos - 1);
      newOrder[0] = index;
      this.tabOrder = newOrder;
    }
    if (tab.isShowing()) {
      return;
    }
    layoutTabs(index);
    repaintTabArea();
  }
  
  /**
   * Lists the inactive tabs in pane order, each item selecting its index through
   * TabSelectListener, and shows the menu just below the anchor rectangle. Nothing happens when
   * there are no tabs or no overflow.
   */
  public final void showOverflowMenu(Rectangle anchor)
  {
    if ((this.tabs.length == 0) || (!this.overflowVisible)) {
      return;
    }
    if (this.overflowMenu == null) {
      this.overflowMenu = new JPopupMenu();
    } else {
      this.overflowMenu.removeAll();
    }
    for (int i = 0; i < this.tabs.length; i++)
    {
      EclipseTabPanel tab = this.tabs[i];
      if (!tab.active)
      {
        JMenuItem item = new JMenuItem(tab.getTitleText());
        this.overflowMenu.add(item);
        item.addActionListener(new TabSelectListener(this, i));
      }
    }
    int x = anchor.x;
    int y = anchor.y + anchor.height;
    this.overflowMenu.show(this.tabPane, x, y);
  }
  
  /**
   * Lays out so the pane's selected tab is in view. Returns whether anything moved or changed
   * size.
   */
  private boolean ensureSelectedVisible()
  {
    return layoutTabs(this.tabPane.getSelectedIndex());
  }
  
  /**
   * Lays out the row so that tab `index` is visible. First, while the order is unlocked, it picks
   * the tab that leads the order. Then it sizes every tab, marks which tabs fit, and places them.
   * Returns true when any tab's size or position changed or the overflow button appeared or
   * disappeared.
   */
  public final boolean layoutTabs(int index)
  {
    if ((!this.orderLocked) && (index != -1))
    {
      // choose the first tab in order so that the given tab fits into the tab row
      int firstIndex = index;
      if ((this.tabOrder.length > 0) && (this.tabOrder[0] < index))
      {
        // Widths here come from computeWidth with true, the lower bound used throughout. The limit
        // keeps room for the selected tab's extra width. Example: 233 available, left inset 1,
        // curve 34 and overlap 11 give 232 - 12 = 220.
        int available = getAvailableTabWidth() - this.leftInset;
        int limit = available - (this.tabCurveWidth - 2 * this.tabOverlap);
        
        int total = 0;
        int[] widths = new int[this.tabs.length];
        for (int i = this.tabOrder[0]; i <= index; i++)
        {
          EclipseTabPanel tab = this.tabs[i];
          widths[i] = tab.computeWidth(i == this.tabPane.getSelectedIndex(), true);
          total += widths[i];
          if (total > limit) {
            break;
          }
        }
        // The tabs from the current first tab up to `index` do not fit, so the code walks back
        // from `index` and keeps the smallest start that still fits. Example with 80-pixel tabs, a
        // limit of 220 and index 3: 80 fits (start 3), 160 fits (start 2), 240 does not, so the
        // row starts at 2.
        if (total > limit)
        {
          int backTotal = 0;
          for (int i = index; i >= 0; i--)
          {
            if (widths[i] == 0)
            {
              EclipseTabPanel tab = this.tabs[i];
              widths[i] = tab.computeWidth(i == this.tabPane.getSelectedIndex(), true);
            }
            backTotal += widths[i];
            if (backTotal > limit) {
              break;
            }
            firstIndex = i;
          }
        }
        else
        {
          // Everything up to `index` fits, so the current first tab is kept. If the tabs after
          // `index` still leave room, the start is moved back over earlier tabs while they fit.
          firstIndex = this.tabOrder[0];
          for (int i = index + 1; i < this.tabs.length; i++)
          {
            EclipseTabPanel tab = this.tabs[i];
            widths[i] = tab.computeWidth(i == this.tabPane.getSelectedIndex(), true);
            total += widths[i];
            if (total >= limit) {
              break;
            }
          }
          if (total < limit) {
            for (int i = this.tabOrder[0] - 1; i >= 0; i--)
            {
              if (widths[i] == 0)
              {
                EclipseTabPanel tab = this.tabs[i];
                widths[i] = tab.computeWidth(i == this.tabPane.getSelectedIndex(), true);
              }
              total += widths[i];
              if (total > limit) {
                break;
              }
              firstIndex = i;
            }
          }
        }
      }
      // Rewrites tabOrder as the rotation firstIndex, firstIndex+1, ..., n-1, 0, ...,
      // firstIndex-1.
      if (firstIndex != this.tabOrder[0])
      {
        int count = 0;
        for (int i = firstIndex; i < this.tabs.length; i++) {
          this.tabOrder[(count++)] = i;
        }
        for (int i = 0; i < firstIndex; i++) {
          this.tabOrder[(count++)] = i;
        }
      }
    }
    boolean oldOverflowVisible = this.overflowVisible;
    boolean sizeChanged = false;
    
    Dimension size = this.tabPane.getSize();
    if ((size.width > 0) && (size.height > 0))
    {
      this.contentX = (this.leftInset + this.contentPadding);
      this.contentY = (0 + this.tabAreaHeight + this.gapBelowTabs);
      this.overflowVisible = false;
      if (this.tabs.length != 0)
      {
        // Same reservation as getAvailableTabWidth, without the overflow button, because overflow
        // has just been reset and is decided below.
        int available = size.width - this.leftInset - this.rightInset - 3;
        if (this.closeIconVisible) {
          available -= 18;
        }
        if (this.scrollIconVisible) {
          available -= 18;
        }
        int maxWidth = Math.max(0, available - (this.tabCurveWidth - 2 * this.tabOverlap));
        
        // Adds lower-bound widths in order and stops once they exceed the room. Tabs not reached
        // keep width 0, which later makes them inactive.
        int minTotal = 0;
        int[] minWidths = new int[this.tabs.length];
        for (int i = 0; i < this.tabOrder.length; i++)
        {
          int tabIndex = this.tabOrder[i];
          EclipseTabPanel tab = this.tabs[tabIndex];
          minWidths[tabIndex] = tab.computeWidth(tabIndex == this.tabPane.getSelectedIndex(), true);
          minTotal += minWidths[tabIndex];
          if (minTotal > maxWidth) {
            break;
          }
        }
        int[] widths;
        // Overflow case: the button takes 27 more pixels and tabs keep their lower-bound widths.
        // If the selected tab (or tab 0 when none is selected) alone is wider than the room, it is
        // shrunk to fit, down to 0.
        if (minTotal > maxWidth)
        {
          this.overflowVisible = (this.tabs.length > 1);
          if (this.overflowVisible) {
            maxWidth -= 27;
          }
          widths = minWidths;
          int selected = this.tabPane.getSelectedIndex() != -1 ? this.tabPane.getSelectedIndex() : 0;
          if (maxWidth < widths[selected]) {
            widths[selected] = Math.max(0, maxWidth);
          }
        }
        else
        {
          int preferredTotal = 0;
          int[] preferredWidths = new int[this.tabs.length];
          for (int i = 0; i < this.tabs.length; i++)
          {
            EclipseTabPanel tab = this.tabs[i];
            preferredWidths[i] = tab.computeWidth(i == this.tabPane.getSelectedIndex(), false);
            preferredTotal += preferredWidths[i];
          }
          // Every tab's lower bound is raised by the same amount `extra`, capped at its preferred
          // width, until the row is full. Example: room 200, lower bounds 50 and 50, preferred 150
          // and 150. extra starts at (200 - 100) / 2 = 50, usage reaches 200, so extra drops to 49
          // and both tabs get 99.
          if (preferredTotal > maxWidth)
          {
            // grow the minimum widths evenly until the row is full
            int extra = (maxWidth - minTotal) / this.tabs.length;
            while (true)
            {
              int clipped = 0;
              int used = 0;
              for (int i = 0; i < this.tabs.length; i++) {
                if (preferredWidths[i] > minWidths[i] + extra)
                {
                  used += minWidths[i] + extra;
                  clipped++;
                }
                else
                {
                  used += preferredWidths[i];
                }
              }
              if (used >= maxWidth)
              {
                extra--;
                break;
              }
              // The loop stops when no tab is capped any more, or when the room left cannot give
              // each capped tab another pixel.
              if ((clipped == 0) || (maxWidth - used < clipped)) {
                break;
              }
              extra++;
            }
            widths = new int[this.tabs.length];
            for (int i = 0; i < this.tabs.length; i++) {
              widths[i] = Math.min(preferredWidths[i], minWidths[i] + extra);
            }
          }
          else
          {
            widths = preferredWidths;
          }
        }
        for (int i = 0; i < this.tabs.length; i++)
        {
          EclipseTabPanel tab = this.tabs[i];
          int width = widths[i];
          // Only tabs whose height or width changed are updated. Their cached display text is
          // cleared, and the close slot is 18 x 18 when close buttons apply to the tab and it is
          // selected or all tabs show one, and zero otherwise.
          if ((tab.tabHeight != this.tabAreaHeight) || (tab.getWidth() != width))
          {
            sizeChanged = true;
            tab.displayText = null;
            tab.displayWidth = 0;
            tab.tabHeight = this.tabAreaHeight;
            tab.setTabWidth(width);
            tab.closeButtonBounds.height = tab.closeButtonBounds.width = 0;
            if (((this.customLookApplied) || (tab.closeButtonVisible)) && 
              ((i == this.tabPane.getSelectedIndex()) || (this.showAllCloseButtons)))
            {
              tab.closeButtonBounds.width = 18;
              tab.closeButtonBounds.height = 18;
            }
          }
        }
      }
    }
    boolean positionChanged = false;
    if (this.tabs.length != 0)
    {
      this.tabPane.getSize();
      int availableWidth = getAvailableTabWidth();
      int limit = availableWidth - this.leftInset;
      int total = 0;
      // Walks tabOrder adding widths. A tab is active if it is first in order, or if it has a
      // positive width and the running total stays within the limit. The selected tab's extra
      // width is added only after its own check.
      for (int i = 0; i < this.tabOrder.length; i++)
      {
        EclipseTabPanel tab = this.tabs[this.tabOrder[i]];
        total += tab.getWidth();
        // the first tab in order is always shown
        tab.active = (i == 0) || ((tab.getWidth() > 0) && (total <= limit));
        if (this.tabOrder[i] == this.tabPane.getSelectedIndex()) {
          total += this.tabCurveWidth - 2 * this.tabOverlap;
        }
      }
      // Active tabs are placed left to right by pane index from x 0, not in tabOrder order, and
      // inactive ones get tabX -1. The selected tab's close button is placed against its right
      // edge clipped to the available width, so it stays in view.
      int tabX = 0;
      this.lastVisibleIndex = (this.tabs.length - 1);
      for (int i = 0; i < this.tabs.length; i++)
      {
        EclipseTabPanel tab = this.tabs[i];
        if (!tab.active)
        {
          if (tab.tabX != -1) {
            positionChanged = true;
          }
          tab.tabX = -1;
        }
        else
        {
          this.lastVisibleIndex = Math.min(this.lastVisibleIndex, i);
          if ((tab.tabX != tabX) || (tab.tabY != 0)) {
            positionChanged = true;
          }
          tab.tabX = tabX;
          tab.tabY = 0;
          
          if (i == this.tabPane.getSelectedIndex())
          {
            int right = Math.min(tab.tabX + tab.getWidth(), availableWidth);
            tab.closeButtonBounds.x = (right - 4 - 18 - tab.tabX);
          }
          else
          {
            tab.closeButtonBounds.x = (tab.getWidth() - 4 - 18);
          }
          tab.closeButtonBounds.y = (0 + (this.tabAreaHeight - 18) / 2);
          tabX += tab.getWidth();
          if (i == this.tabPane.getSelectedIndex()) {
            tabX += this.tabCurveWidth - 2 * this.tabOverlap;
          }
        }
      }
    }
    boolean changed = sizeChanged | positionChanged;
    // Bounds and visibility are pushed to the components only when something changed. A tab with a
    // negative tabX is hidden.
    if (changed)
    {
      for (int i = 0; i < this.tabs.length; i++)
      {
        EclipseTabPanel tab = this.tabs[i];
        if ((tab.tabX >= 0) && (tab.tabY >= 0))
        {
          tab.setBounds(tab.tabX, tab.tabY, tab.getWidth(), tab.tabHeight);
          tab.setVisible(true);
        }
        else
        {
          tab.setVisible(false);
        }
      }
    }
    updateButtonBounds();
    return changed | this.overflowVisible != oldOverflowVisible;
  }
  
  /**
   * Sets the row height from the fixed mode, from the font height plus 4 when there are no tabs,
   * or from the tallest tab. Returns false, leaving the curves and the gradient as they were, when
   * the height did not change.
   */
  private boolean updateTabMetrics(boolean ignored)
  {
    if ((this.fixedTabRowMode == 0) && 
      (!this.useCustomPaint)) {
      this.gapBelowTabs = 0;
    }
    int oldHeight = this.tabAreaHeight;
    if (this.fixedTabRowMode != -1)
    {
      this.tabAreaHeight = (this.fixedTabRowMode == 0 ? 0 : this.fixedTabRowMode + 1);
    }
    else
    {
      int height = 0;
      if (this.tabs.length == 0)
      {
        height = SwingUtilities2.getFontMetrics(this.tabPane, this.tabPane.getFont()).getHeight() + 
          2 + 2;
      }
      else
      {
        for (int i = 0; i < this.tabs.length; i++) {
          height = Math.max(height, this.tabs[i].computeHeight());
        }
      }
      this.tabAreaHeight = height;
    }
    if (this.tabAreaHeight == oldHeight) {
      return false;
    }
    // The slope points after the first ten shift with the height, so the right slope always ends
    // at y = height. Example: a height of 20 gives offset 8, a last point of (31, 20), a curve
    // width of 34 and an overlap of 11.
    int offset = this.tabAreaHeight - 12;
    this.rightCurvePoints = new int[] { 0, 0, 0, 1, 2, 1, 3, 2, 5, 2, 6, 3, 7, 3, 9, 5, 10, 5, 11, 6, offset + 11, offset + 6, offset + 12, offset + 7, offset + 13, offset + 7, offset + 15, offset + 9, offset + 16, offset + 9, offset + 17, offset + 10, offset + 19, offset + 10, offset + 20, offset + 11, offset + 22, offset + 11, offset + 23, offset + 12 };
    
    this.tabCurveWidth = (offset + 26);
    this.tabOverlap = (this.tabCurveWidth / 3);
    this.smallCurvePoints = new int[] { 0, 2, 1, 2, 2, 2, 3, 3, 4, 3, 5, 3, 6, 4, 7, 4, 8, 5, 9, 6, 10, 6 };
    
    this.roundCurvePoints = new int[] { offset + 10, offset + 6, offset + 11, offset + 7, offset + 12, offset + 8, offset + 13, offset + 8, offset + 14, offset + 9, offset + 15, offset + 10, offset + 16, offset + 10, offset + 17, offset + 11, offset + 18, offset + 11, offset + 19, offset + 11, offset + 20, offset + 12, offset + 21, offset + 12, offset + 22, offset + 12 };
    updateGradient();
    return true;
  }

  /**
   * These static methods read or set protected state of BasicTabbedPaneUI on a given instance, so
   * code outside the class hierarchy can reach it. Each getter returns the live field, not a copy.
   */
  public static FontMetrics getFontMetricsOf(EclipseTabbedPaneUI ui)
  {
    return ui.getFontMetrics();
  }

  public static JTabbedPane getTabPane(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  public static JTabbedPane getTabPaneAlias(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  public static Insets getTabAreaInsetsOf(EclipseTabbedPaneUI ui, int tabPlacement)
  {
    return ui.getTabAreaInsets(tabPlacement);
  }

  public static JTabbedPane getTabPaneCopy(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  public static JTabbedPane getTabPaneRef(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  /**
   * Stores the value and returns it unchanged.
   */
  public static int setMaxTabHeight(EclipseTabbedPaneUI ui, int maxTabHeight)
  {
    ui.maxTabHeight = maxTabHeight;
    return maxTabHeight;
  }

  public static int calculateMaxTabHeightOf(EclipseTabbedPaneUI ui, int tabPlacement)
  {
    return ui.calculateMaxTabHeight(tabPlacement);
  }

  public static int getTabRunOverlayOf(EclipseTabbedPaneUI ui, int tabPlacement)
  {
    return ui.getTabRunOverlay(tabPlacement);
  }

  /**
   * Sets the run count to 0 and returns 0. The second argument is not read.
   */
  public static int resetRunCount(EclipseTabbedPaneUI ui, int ignored)
  {
    ui.runCount = 0;
    return 0;
  }

  /**
   * Sets the selected run to -1 and returns -1.
   */
  public static int clearSelectedRun(EclipseTabbedPaneUI ui, int ignored)
  {
    ui.selectedRun = -1;
    return -1;
  }

  public static int calculateTabWidthOf(EclipseTabbedPaneUI ui, int tabPlacement, int tabIndex, FontMetrics metrics)
  {
    return ui.calculateTabWidth(tabPlacement, tabIndex, metrics);
  }

  /**
   * Returns the base class's rectangle array itself. The other getTabRects variants return the
   * same reference.
   */
  public static Rectangle[] getTabRects(EclipseTabbedPaneUI ui)
  {
    return ui.rects;
  }

  public static Rectangle[] getTabRectsAlt(EclipseTabbedPaneUI ui)
  {
    return ui.rects;
  }

  public static Rectangle[] getTabRectsCopy(EclipseTabbedPaneUI ui)
  {
    return ui.rects;
  }

  public static int getMaxTabHeight(EclipseTabbedPaneUI ui)
  {
    return ui.maxTabHeight;
  }

  /**
   * Forces a single run and returns 1, whatever argument is passed.
   */
  public static int setSingleRun(EclipseTabbedPaneUI ui, int ignored)
  {
    ui.runCount = 1;
    return 1;
  }

  public static int getRunCount(EclipseTabbedPaneUI ui)
  {
    return ui.runCount;
  }

  /**
   * Stores the given run index and returns it.
   */
  public static int setSelectedRun(EclipseTabbedPaneUI ui, int selectedRun)
  {
    ui.selectedRun = selectedRun;
    return selectedRun;
  }

  public static int getRunForTabOf(EclipseTabbedPaneUI ui, int tabCount, int tabIndex)
  {
    return ui.getRunForTab(tabCount, tabIndex);
  }

  public static boolean shouldRotateTabRunsOf(EclipseTabbedPaneUI ui, int tabPlacement)
  {
    return ui.shouldRotateTabRuns(tabPlacement);
  }

  public static int getSelectedRun(EclipseTabbedPaneUI ui)
  {
    return ui.selectedRun;
  }

  public static int getRunCountAlt(EclipseTabbedPaneUI ui)
  {
    return ui.runCount;
  }

  /**
   * Returns the live run start array, not a copy.
   */
  public static int[] getTabRuns(EclipseTabbedPaneUI ui)
  {
    return ui.tabRuns;
  }

  public static int[] getTabRunsAlt(EclipseTabbedPaneUI ui)
  {
    return ui.tabRuns;
  }

  public static int getRunCountCopy(EclipseTabbedPaneUI ui)
  {
    return ui.runCount;
  }

  /**
   * Same reference as getTabRects.
   */
  public static Rectangle[] getTabRectsOther(EclipseTabbedPaneUI ui)
  {
    return ui.rects;
  }

  public static int getTabRunIndentOf(EclipseTabbedPaneUI ui, int tabPlacement, int run)
  {
    return ui.getTabRunIndent(tabPlacement, run);
  }

  public static boolean shouldPadTabRunOf(EclipseTabbedPaneUI ui, int tabPlacement, int run)
  {
    return ui.shouldPadTabRun(tabPlacement, run);
  }

  /**
   * Same field as getMaxTabHeight.
   */
  public static int getMaxTabHeightAlt(EclipseTabbedPaneUI ui)
  {
    return ui.maxTabHeight;
  }

  public static int getMaxTabHeightCopy(EclipseTabbedPaneUI ui)
  {
    return ui.maxTabHeight;
  }

  public static Rectangle[] getTabRectsThird(EclipseTabbedPaneUI ui)
  {
    return ui.rects;
  }

  public static int getTabRunIndentAlt(EclipseTabbedPaneUI ui, int tabPlacement, int run)
  {
    return ui.getTabRunIndent(tabPlacement, run);
  }

  public static boolean shouldPadTabRunAlt(EclipseTabbedPaneUI ui, int tabPlacement, int run)
  {
    return ui.shouldPadTabRun(tabPlacement, run);
  }

  /**
   * Returns the base class's cached maximum tab width. Nothing in this class writes it.
   */
  public static int getMaxTabWidth(EclipseTabbedPaneUI ui)
  {
    return ui.maxTabWidth;
  }

  public static int getMaxTabWidthAlt(EclipseTabbedPaneUI ui)
  {
    return ui.maxTabWidth;
  }

  public static Rectangle[] getTabRectsFourth(EclipseTabbedPaneUI ui)
  {
    return ui.rects;
  }

  public static Rectangle[] getTabRectsFifth(EclipseTabbedPaneUI ui)
  {
    return ui.rects;
  }

  public static Rectangle[] getTabRectsSixth(EclipseTabbedPaneUI ui)
  {
    return ui.rects;
  }

  /**
   * Like every tab-pane getter that follows, returns the same pane this UI is installed on.
   */
  public static JTabbedPane getHostTabPane(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  public static JTabbedPane getOwnerTabPane(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  public static JTabbedPane getParentTabPane(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  public static JTabbedPane getSourceTabPane(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  public static JTabbedPane getTargetTabPane(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  /**
   * Same pane reference as getTabPane.
   */
  public static JTabbedPane getWrappedTabPane(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  public static JTabbedPane getActiveTabPane(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  public static JTabbedPane getCurrentTabPane(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  public static JTabbedPane getBoundTabPane(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  public static JTabbedPane getAttachedTabPane(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  /**
   * Same pane reference as getTabPane.
   */
  public static JTabbedPane getLinkedTabPane(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  public static JTabbedPane getViewTabPane(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  public static JTabbedPane getContainedTabPane(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  public static JTabbedPane getBackingTabPane(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  public static JTabbedPane getUnderlyingTabPane(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  public static JTabbedPane getDelegateTabPane(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

  /**
   * Same pane reference as getTabPane.
   */
  public static JTabbedPane getRelatedTabPane(EclipseTabbedPaneUI ui)
  {
    return ui.tabPane;
  }

}
