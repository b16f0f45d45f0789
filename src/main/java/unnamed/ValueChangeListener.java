package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ValueChangeListener implements ActionListener
{
  private ToolGroupPanel owner;

  ValueChangeListener(ToolGroupPanel paramToolGroupPanel)
  {
    this.owner = paramToolGroupPanel;
  }

  @Override
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    ToolGroupPanel toolgrouppanel = this.owner;
    // The source must be a GradientButton. Its index becomes the panel's itemCount, and the panel
    // is then relaid out and repainted.
    GradientButton gradientbutton = (GradientButton)paramActionEvent.getSource();
    int i = gradientbutton.getIndex();

    toolgrouppanel.itemCount = i;
    toolgrouppanel.revalidate();
    toolgrouppanel.repaint();
    this.owner.revalidate();
    this.owner.repaint();
  }
}
