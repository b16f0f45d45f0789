/*
 * Line-wrapping text area whose layout, UI, validation, repaint and paint calls return at once
 * while App.canPaint() is false. When overlayEnabled is set, it draws a corner marker over its
 * bounds after the normal paint, with overlayStyle passed to CornerMarkerPainter.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOTextArea;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.plaf.ComponentUI;

final class GuardedTextArea extends JYIGOTextArea {
	boolean overlayEnabled = false;
	int overlayStyle = 0;
	
	public GuardedTextArea() {
		// Starts with empty text, 1 row and 6 columns.
		super("", 1, 6);
		setLineWrap(true);
	}
	
	public void doLayout() {
		boolean painted = App.canPaint();
		if(painted == false) {
			return;
		}
		super.doLayout();
	}

	/**
	 * setUI is guarded as well, so a UI change made while painting is off is dropped, not
	 * deferred.
	 */
	public final void setUI(ComponentUI newUI) {
		boolean painted = App.canPaint();
		if(painted == false) {
			return;
		}
		super.setUI(newUI);
	}
	
	public void updateUI() {
		boolean painted = App.canPaint();
		if(painted == false) {
			return;
		}
		super.updateUI();
	}

	public void validate() {
		boolean painted = App.canPaint();
		if(painted == false) {
			return;
		}
		super.validate();		
	}

	
	public final void repaint() {
		boolean painted = App.canPaint();
		if(painted == false) {
			return;
		}
		super.repaint();
	}
	
	public final void paint(Graphics g) {
		boolean painted = App.canPaint();
		if(painted == false) {
			return;
		}
		super.paint(g);		
		// The marker is drawn after super.paint, so it sits on top of the text.
		if(this.overlayEnabled) {
			Rectangle rect = this.getBounds();

			CornerMarkerPainter.instance.paintCorner(g, rect, this.overlayStyle);
		}
	}
}
