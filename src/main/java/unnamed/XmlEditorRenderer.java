package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOLabel;

import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.plaf.ComponentUI;

/**
 * Stand-in shown in place of an xml editor unit: an etched label naming the editor. One shared
 * instance renders every unit.
 */
public final class XmlEditorRenderer extends JYIGOLabel {

	public final static XmlEditorRenderer INSTANCE = new XmlEditorRenderer();

	private XmlEditorRenderer() {
		super();
		setBorder(BorderFactory.createEtchedBorder());
		setText("xml 编辑器");
	}

	/**
	 * This override and the ones below do nothing while App.canPaint() is false.
	 */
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

	public final void paint(Graphics g) {
		if (!App.canPaint()) {
			return;
		}
		super.paint(g);
	}
}
