/*
 * Placeholder label for a bill container: a fixed caption in a 20-point font, centred, with an
 * etched border. Its UI, layout, validation, repaint and paint overrides each do nothing while
 * App.canPaint() is false.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOLabel;

import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;

public class RendererBillContainer extends JYIGOLabel {
	public final static RendererBillContainer INSTANCE = new RendererBillContainer();

	public RendererBillContainer() {
		super();
		Font curFont = getFont();
		// Keeps the current font's family and style and changes only the size; with no font it
		// uses plain Dialog.
		Font newFont = curFont == null ? new Font(Font.DIALOG, Font.PLAIN, 20)
				: new Font(curFont.getName(), curFont.getStyle(), 20);

		setFont(newFont);
		setText("单据容器");
		setBorder(BorderFactory.createEtchedBorder());
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public void setUI(ComponentUI ui) {
		if (!App.canPaint()) {
			return;
		}
		// Skipped while painting is disabled, so no UI delegate is installed then.
		super.setUI(ui);
	}

	public void updateUI() {
		if (!App.canPaint()) {
			return;
		}
		super.updateUI();
	}

	public void doLayout() {
		if (!App.canPaint()) {
			return;
		}
		super.doLayout();
	}

	public void validate() {
		if (!App.canPaint()) {
			return;
		}
		super.validate();
	}

	public void repaint() {
		if (!App.canPaint()) {
			return;
		}
		super.repaint();
	}

	public void paint(Graphics g) {
		if (!App.canPaint()) {
			return;
		}
		super.paint(g);
	}
}
