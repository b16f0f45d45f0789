/*
 * Sets the owning ToolGroupPanel's itemCount to the clicked GradientButton's index, then
 * revalidates and repaints the panel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ValueChangeListener implements ActionListener
{
  private ToolGroupPanel owner;

  ValueChangeListener(ToolGroupPanel owner)
  {
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    // panel and owner are the same object, so the revalidate and repaint below happen twice.
    ToolGroupPanel panel = this.owner;
    GradientButton button = (GradientButton)e.getSource();
    int index = button.getIndex();

    panel.itemCount = index;
    panel.revalidate();
    panel.repaint();
    this.owner.revalidate();
    this.owner.repaint();
  }
}
