/*
 * Relays a design-source selection change by switching the mode tab panel to the new tab index;
 * the old index is not used.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.IDesignSourceSelectListener;

/**
 * 用来转发切换.
 */
final class SourceSelectForwarder implements IDesignSourceSelectListener
{
  private ModeTabPanel tabPanel;
  
  /**
   * 构造函数.
   */
  SourceSelectForwarder(ModeTabPanel panel)
  {
    this.tabPanel = panel;
  }

  /**
   * @see com.vellelia.myerp.uicontroldesign.IDesignSourceSelectListener#selectChange(int, int)
   */
  @Override
  public final void selectChange(int newTab, int oldTab)
  {
    this.tabPanel.setMode(newTab);
  }

}
