/*
 * Single shared label with an etched border. Its UI, layout, validation and paint overrides each
 * do nothing while App.canPaint() is false.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOLabel;

import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.plaf.ComponentUI;

public final class SourceEditorLabel extends JYIGOLabel {

	public final static SourceEditorLabel INSTANCE = new SourceEditorLabel();

	private boolean ready = false;

	private int clicks = 0;

	private SourceEditorLabel() {
		super();
		setBorder(BorderFactory.createEtchedBorder());
		setText("java source 编辑器");
	}

	public final void setUI(ComponentUI ui) {
		if (!App.canPaint()) {
			return;
		}
		super.setUI(ui);
	}

	public final void updateUI() {
		if (!App.canPaint()) {
			return;
		}
		super.updateUI();
	}

	public final void doLayout() {
		if (!App.canPaint()) {
			return;
		}
		super.doLayout();
	}

	public final void validate() {
		if (!App.canPaint()) {
			return;
		}
		super.validate();
	}

	public final void repaint() {
		if (!App.canPaint()) {
			return;
		}
		super.repaint();
	}

	public final void paint(Graphics g) {
		if (!App.canPaint()) {
			return;
		}
		super.paint(g);
	}

	public final void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// Calls the superclass layout directly, so the label is laid out even when the
		// App.canPaint() gate in this class's doLayout would skip it.
		super.doLayout();
	}

}
