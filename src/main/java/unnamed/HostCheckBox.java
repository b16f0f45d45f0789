/*
 * A check box drawn by BillCheckBoxUI with no border and no background fill. It paints a dashed
 * rectangle along its edges while it has focus, and paints nothing at all while App.canPaint() is
 * false. It meets the host-component interface by returning itself as host and focus component,
 * storing the grid and ignore-focus flags, and exposing processKeyBinding. It drops its top parent
 * on release, and the error, caption, enable and select-all calls have no effect.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.tool.BillCheckBoxUI;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOCheckBox;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public final class HostCheckBox
  extends JYIGOCheckBox
  implements IHostComponent
{
  private JComponent topParent = null;
  /**
   * Equal one-unit dashes and gaps give the focus rectangle a dotted look.
   */
  private static float[] dashArray = {
    1.0F, 
    1.0F, 
    1.0F, 
    1.0F, 
    1.0F, 
    1.0F };
  /**
   * One unit wide, with butt caps, miter joins and dash phase zero; shared by all instances.
   */
  private static BasicStroke focusStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F, dashArray, 0.0F);
  private boolean forGrid = false;
  private boolean ignoreFocus = false;
  
  /**
   * Private; instances come from create.
   */
  private HostCheckBox(JComponent topParent)
  {
    setUI(new BillCheckBoxUI());
    setBorder(null);
    setOpaque(false);
    this.topParent = topParent;
  }
  
  @Override
  public final void paint(Graphics g)
  {
    if (!App.canPaint()) {
      return;
    }
    super.paint(g);
    if (hasFocus())
    {
      // dashed focus rectangle around the whole box
      Graphics2D g2 = (Graphics2D)g;
      Stroke old = g2.getStroke();
      g2.setStroke(focusStroke);
      Dimension size = getSize();
      // Subtracting one from width and height keeps the right and bottom edges inside the
      // component.
      g2.drawRect(0, 0, size.width - 1, size.height - 1);
      // Restoring the previous stroke keeps later painting with the same Graphics from being
      // dashed.
      g2.setStroke(old);
    }
  }
  
  public static HostCheckBox create(JComponent topParent, FocusListener focusListener, boolean forGrid)
  {
    return new HostCheckBox(topParent);
  }
  
  @Override
  public final JComponent getTopParent()
  {
    return this.topParent;
  }
  
  @Override
  public final boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
  {
    // Makes Swing's protected processKeyBinding callable through the host interface.
    return super.processKeyBinding(ks, e, condition, pressed);
  }
  
  @Override
  public final void selectAllContext() {}
  
  public final void setForGrid(boolean forGrid)
  {
    this.forGrid = forGrid;
  }
  
  @Override
  public final boolean isForGrid()
  {
    return this.forGrid;
  }
  
  @Override
  public final void setShouldIgnoreFocus(boolean ignore)
  {
    this.ignoreFocus = ignore;
  }
  
  @Override
  public final boolean shouldIgnoreFocus()
  {
    return this.ignoreFocus;
  }
  
  @Override
  public final void setError(String errorMessage) {}
  
  @Override
  public final void release()
  {
    // After release, getTopParent returns null.
    this.topParent = null;
  }
  
  @Override
  public final JComponent toHostComponent()
  {
    return this;
  }
  
  @Override
  public final JComponent toFocusComponent()
  {
    return this;
  }
  
  @Override
  public final boolean isContainer()
  {
    return false;
  }
  
  @Override
  public final void setEditorCaption(String caption) {}
  
  @Override
  public final void setEditorEnable(boolean enable) {}
}
