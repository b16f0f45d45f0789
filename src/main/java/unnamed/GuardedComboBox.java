/*
 * A combo box whose layout, validation, UI-update and painting overrides run the JComboBox
 * behaviour only while App.canPaint() returns true, and otherwise do nothing. The constructor does
 * not use its DicComboUI argument and builds a default combo box through super().
 */
package unnamed;

import com.vellelia.myerp.billform.diccombo.DicComboUI;
import com.vellelia.myerp.core.App;

import java.awt.Graphics;

import javax.swing.JComboBox;

public final class GuardedComboBox extends JComboBox
{
  public final void revalidate()
  {
    if (App.canPaint()) super.revalidate();
  }

  public final void invalidate()
  {
    if (App.canPaint()) super.invalidate();
  }

  public final void validate()
  {
    if (App.canPaint()) super.validate();
  }

  public final void doLayout()
  {
    if (App.canPaint()) super.doLayout();
  }

  public final void updateUI()
  {
    if (App.canPaint()) super.updateUI();
  }

  public final void paintComponent(Graphics Graphics)
  {
    if (App.canPaint()) super.paintComponent(Graphics);
  }

  public final void repaint(long long0, int int1, int int2, int int3, int int4)
  {
    if (App.canPaint()) super.repaint(long0, int1, int2, int3, int4);
  }

  public final void paint(Graphics g)
  {
    if (!App.canPaint()) return;
    super.paint(g);
  }

  public GuardedComboBox(DicComboUI uI)
  {
    super();
  }
}
