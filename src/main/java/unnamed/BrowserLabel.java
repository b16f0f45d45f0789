/*
 * Fixed-text label in a 20-point version of its inherited font, with an etched border and centred
 * text, shared through the static instance.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOLabel;

import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;

public final class BrowserLabel extends JYIGOLabel {
	  public static final BrowserLabel instance = new BrowserLabel();

	  public BrowserLabel() {
	    Font f = getFont();
	    setFont(new Font(f.getName(), f.getStyle(), 20));
	    setText("浏览器");
	    setBorder(BorderFactory.createEtchedBorder());
	    setHorizontalAlignment(SwingConstants.CENTER);
	  }

	  /**
	   * Each override below returns without effect while App.canPaint() is false, so no UI
	   * install, layout, validation or painting happens until it turns true.
	   */
	  public final void setUI(ComponentUI proUI) {
	    if (!App.canPaint())
	      return;
	    super.setUI(proUI);
	  }

	  public final void updateUI() {
	    if (!App.canPaint())
	      return;
	    super.updateUI();
	  }

	  public final void doLayout() {
	    if (!App.canPaint())
	      return;
	    super.doLayout();
	  }

	  public final void validate() {
	    if (!App.canPaint())
	      return;
	    super.validate();
	  }

	  public final void repaint() {
	    if (!App.canPaint())
	      return;
	    super.repaint();
	  }

	  public final void paint(Graphics g) {
	    if (!App.canPaint())
	      return;
	    super.paint(g);
	  }
	}
