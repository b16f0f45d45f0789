/*
 * A tab-strip button that selects its own index on the strip when clicked, and paints its own
 * fill, centred caption and outline. The fill and text colours depend on whether its index is the
 * strip's selected index. All colours come from the strip passed as v, except the border colour,
 * which comes from the palette panel.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOButton;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;

/**
 * 标签页按钮, 点击后选中对应的标签页.
 */
final class TabButton extends JYIGOButton implements ActionListener {
	private TabbedPanel tabStrip = null;
	private int index = -1;
	private TabbedPanel palette;

	public TabButton(TabbedPanel palette, TabbedPanel v, int i) {
		super();
		this.palette = palette;
		tabStrip = v;
		index = i;
		addActionListener(this);
	}

	// 单独画组建
	@Override
	public final void paint(Graphics g) {
		if (!App.canPaint())
			return;
		// The superclass draws only the border; the background and caption are painted by hand
		// below.
		super.paintBorder(g);
		int width = this.getWidth();
		int height = this.getHeight();
		Color savedColor = g.getColor();
		if (index == tabStrip.getSelectedIndex()) {
			g.setColor(tabStrip.getButtonSelectedBackColor());
		} else {
			g.setColor(tabStrip.getButtonBackColor());
		}

		g.fillRect(0, 0, width, height);
		String caption = getText();
		Graphics2D g2d = (Graphics2D) g;
		if (index == tabStrip.getSelectedIndex()) {
			g.setColor(tabStrip.getButtonSelectedForeColor());
		} else {
			g.setColor(tabStrip.getButtonForeColor());
		}

		FontRenderContext frc = g2d.getFontRenderContext();
		TextLayout tl = new TextLayout(caption, getFont(), frc);
		// Centres the caption: width 80 with an advance of 30 gives x = 25, and height 20 with an
		// ascent of 10 puts the baseline at y = 15.
		float x = (width - tl.getAdvance()) / 2.0F;
		float y = (height + tl.getAscent()) / 2.0F;

		tl.draw(g2d, x, y); // 写button名字
		g.setColor(this.palette.borderColor);
		int tabCount = tabStrip.getTabCount();
		// Only the last tab keeps its whole outline within bounds. Each other tab draws a
		// rectangle reaching x = width, so its right edge falls outside the component.
		if (index == tabCount - 1) {
			g.drawRect(0, 0, width - 1, height - 1);
		} else {
			g.drawRect(0, 0, width, height - 1);
		}
		// Restores the caller's colour on the shared Graphics.
		g.setColor(savedColor);
	}

	public final void actionPerformed(ActionEvent e) {
		tabStrip.setSelectedIndex(index);
	}
}
