/*
 * Handles clicks on the mode tab strip at the bottom of the panel. A left-button release inside
 * the strip is hit-tested against tabs laid out left to right in modeOrder. Moving to a different
 * mode first lets the current editor finish or refuse, then notifies sourceListener before mode is
 * updated and the panel is laid out again.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 处理模式标签的鼠标点击，切换模式.
 */
final class TabMouseHandler extends MouseAdapter
{
  private ModeTabPanel tabPanel;
  
  /**
   * 构造函数.
   */
  TabMouseHandler(ModeTabPanel panel)
  {
    super();
    this.tabPanel = panel;
  }

  /**
   * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
   */
  @Override
  public final void mousePressed(MouseEvent evt)
  {
    // A press with any button takes focus, and only a release of button 1 can switch modes.
    this.tabPanel.requestFocusInWindow();
  }

  /**
   * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
   */
  @Override
  public final void mouseReleased(MouseEvent evt)
  {
    if (evt.getButton() != MouseEvent.BUTTON1)
    {
      return;
    }
    int x = evt.getX();
    int y = evt.getY();
    int len = this.tabPanel.getSize().height;
    int newMode = -1;

    // Both bounds are strict, so with a height of 300 and a tabHeight of 20 only y values 281 to
    // 298 hit the strip.
    if ((y > len - this.tabPanel.tabHeight) && (y < len - 1))
    {
      int i = 0;
      int k = 0;
      for (int j = 0; j < this.tabPanel.modeOrder.length; j++)
      {
        // Each tab is its name width plus 4 pixels on each side. For a first tab with a name width
        // of 40, k is 48, x values 2 to 45 hit it, and the next tab starts at 48.
        k = i + 4 + this.tabPanel.modeNameWidths[this.tabPanel.modeOrder[j]] + 4;
        if ((x > i + 1) && (x < k - 2))
        {
          newMode = this.tabPanel.modeOrder[j];
          break;
        }
        i = k;
      }
    }
    if ((newMode != -1) && (newMode != this.tabPanel.mode))
    {
      // Without a listener no exit checks run and the mode changes directly.
      if (this.tabPanel.sourceListener != null)
      {
        boolean canChanged = true;
        try
        {
          // Leaving mode 1 always finishes the current edit first, whatever the target mode.
          if (this.tabPanel.mode == 1)
          {
              this.tabPanel.designPanel.finishEdit();
          }
          // Only the transitions 2 to 0, 2 to 1 and 1 to 0 can veto the switch; the other
          // transitions are always allowed.
          if ((this.tabPanel.mode == 2) && (newMode == 0))
          {
            BaseValueItem p = this.tabPanel.ensureDescPanel();
            canChanged = p.canSave(true);
          }
          else if ((this.tabPanel.mode == 2) && (newMode == 1))
          {
            BaseValueItem p = this.tabPanel.ensureDescPanel();
            canChanged = p.canSave(false);
          }
          else if ((this.tabPanel.mode == 1) && (newMode == 0))
          {
            DesignPaneWrapper panel = this.tabPanel.ensureDesignPanel();
            canChanged = panel.canClose();
          }
        }
        catch (Throwable e)
        {
          // An exception during these checks leaves canChanged true, so the switch still goes
          // ahead.
          e.printStackTrace();
        }
        if (!canChanged)
        {
          return;
        }
        // The listener runs before mode is assigned, so it still sees the old mode in the panel.
        this.tabPanel.sourceListener.selectChange(newMode, this.tabPanel.mode);
      }
      this.tabPanel.mode = newMode;
      this.tabPanel.doLayout();
      this.tabPanel.repaint();
    }
  }
}
