/*
 * Places the debug console's toolBar at the top with full width and puts its scrollPane below it
 * with the remaining height. The preferred size is a fixed 100x100 and the minimum a fixed 10x10,
 * regardless of the children.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * 上方工具栏高 34，其余为滚动区域.
 */
final class TopBarLayout implements LayoutManager
{
  private DebugConsolePanel expPanel;
  
  TopBarLayout(DebugConsolePanel panel)
  {
    this.expPanel = panel;
  }

  /**
   * @see java.awt.LayoutManager#addLayoutComponent(java.lang.String, java.awt.Component)
   */
  @Override
  public final void addLayoutComponent(String name, Component comp)
  {

  }

  /**
   * @see java.awt.LayoutManager#removeLayoutComponent(java.awt.Component)
   */
  @Override
  public final void removeLayoutComponent(Component comp)
  {

  }

  /**
   * @see java.awt.LayoutManager#preferredLayoutSize(java.awt.Container)
   */
  @Override
  public final Dimension preferredLayoutSize(Container parent)
  {
    return new Dimension(100, 100);
  }

  /**
   * @see java.awt.LayoutManager#minimumLayoutSize(java.awt.Container)
   */
  @Override
  public final Dimension minimumLayoutSize(Container parent)
  {
    return new Dimension(10, 10);
  }

  /**
   * @see java.awt.LayoutManager#layoutContainer(java.awt.Container)
   */
  @Override
  public final void layoutContainer(Container parent)
  {
    Dimension size = parent.getSize();
    this.expPanel.toolBar.setBounds(0, 0, size.width, 34);
    // For example, a 400x300 container gives the scroll pane the bounds (0, 34, 400, 266).
    this.expPanel.scrollPane.setBounds(0, 34, size.width, size.height
        - 34);
  }
}
