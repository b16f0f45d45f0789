/*
 * Lays out a single content component at a fixed size of contentWidth by contentHeight. It is
 * centred horizontally and centred vertically, but never more than 80 pixels from the top.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * 居中 Panel.
 */
@SuppressWarnings("serial")
public class CenteredPanel extends JPanel {
	
	/** The content width. */
	public int contentWidth = 550;
	
	/** The content height. */
	public int contentHeight = 297;

	int offsetX = -1;
	
	int offsetY = -1;
	
	int extraWidth = -1;
	
	int extraHeight = -1;
	
	/** The content component. */
	public Component content = null;

	/**
	 * 水平居中, 垂直方向居中但距顶部最多 80.
	 */
	@Override
	public void doLayout() {
		// Without a content component nothing is positioned.
		if (content != null) {
			int w = this.getWidth();
			int h = this.getHeight();
			// For example, a 750-wide panel with contentWidth 550 gives cx = 200 >> 1 = 100.
			int cx = (w - this.contentWidth) >> 1;					/* 水平居中 */
			int cy = (h - this.contentHeight) >> 1;					/* 垂直居中 */
			// On tall panels the content stays near the top: a height of 800 gives (800 - 297) >>
			// 1 = 251, which is capped to 80.
			if (cy > 80) {
				cy = 80;
			}
			// When the panel is smaller than the content, the offset is clamped to 0 so the
			// top-left corner stays visible.
			if (cy < 0) {
				cy = 0;
			}
			if (cx < 0) {
				cx = 0;
			}
			// The size stays fixed whatever the panel size, so content may overflow a small panel.
			content.setBounds(cx, cy, this.contentWidth, this.contentHeight);
		}
	}
}
