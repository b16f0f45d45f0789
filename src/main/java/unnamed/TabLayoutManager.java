/*
 * Layout for the mode tab panel. Every component listed in modeOrder is hidden except the one for
 * the current mode. The current mode's component is placed at the top-left, filling the width and
 * the height minus tabHeight, which leaves the tab strip along the bottom. Components are not
 * tracked through the add and remove callbacks, and both size queries return null.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

/**
 * 模式面板的布局，只显示当前模式的组件.
 */
final class TabLayoutManager implements LayoutManager
{
  private ModeTabPanel tabPanel;

  /**
   * 构造函数.
   */
  TabLayoutManager(ModeTabPanel panel)
  {
    this.tabPanel = panel;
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
    return null;
  }

  /**
   * @see java.awt.LayoutManager#minimumLayoutSize(java.awt.Container)
   */
  @Override
  public final Dimension minimumLayoutSize(Container parent)
  {
    return null;
  }

  /**
   * @see java.awt.LayoutManager#layoutContainer(java.awt.Container)
   */
  @Override
  public final void layoutContainer(Container parent)
  {
    try
    {
      Dimension size = parent.getSize();
      // While the design helper reports running, no space is reserved for the tabs, so the
      // component gets the full height.
      int tabHeight = DesignerUtil.getDesignHelper().isRunning() ? 0 : this.tabPanel.tabHeight;
      Rectangle bounds = new Rectangle(0, 0, size.width, size.height - tabHeight);
      Component comp = null;
      for (int i = 0; i < this.tabPanel.modeOrder.length; i++)
      {
        comp = this.tabPanel.getModeComponent(this.tabPanel.modeOrder[i]);
        if (comp != null)
        {
          comp.setVisible(this.tabPanel.modeOrder[i] == this.tabPanel.mode);
        }
      }
      // Bounds and validate apply only to the current mode's component; the hidden ones keep their
      // old bounds.
      comp = this.tabPanel.getModeComponent(this.tabPanel.mode);
      if (comp != null)
      {
        comp.setBounds(bounds);
        comp.validate();
      }
    }
    catch (Throwable e)
    {
      // Any layout failure is printed and shown in an error box instead of propagating.
      e.printStackTrace();
      App.showErrorBox(e);
    }
  }
}
