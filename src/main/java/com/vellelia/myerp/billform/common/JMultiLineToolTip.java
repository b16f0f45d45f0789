package com.vellelia.myerp.billform.common;

import com.vellelia.myerp.core.App;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.util.StringTokenizer;

import javax.swing.JToolTip;

public class JMultiLineToolTip extends JToolTip {
	private int extraHeight = 0;

	/**
	 * Wrap width used only for sizing; painting wraps at the component's actual width.
	 */
	private int wrapWidth = 500;

	public void paint(Graphics g) {
		// Nothing at all is painted while App disallows painting.
		if (!App.canPaint())
			return;
		int left = 2;
		int top = 2;
		int height = getHeight();
		int width = getWidth();

		Color old = g.getColor();
		g.setColor(getBackground());
		g.fillRect(0, 0, width, height);
		g.setColor(old);

		super.paintBorder(g);

		String tipText = getTipText();
		Color old_color = g.getColor();
		g.setColor(Color.black);
		Font current = getFont();

		if ((tipText != null) && (!tipText.isEmpty())) {
			Graphics2D g2d = (Graphics2D) g;

			float y = top;

			// The tokenizer skips empty tokens, so blank lines are dropped: "a\n\nb" yields two
			// paragraphs.
			StringTokenizer tokens = new StringTokenizer(tipText, "\n", false);
			float wrappingWidth = width;
			while (tokens.hasMoreTokens()) {
				String text = tokens.nextToken();

				AttributedCharacterIterator it = TextRendererHelper.toAttributedIterator(text, current);

				FontRenderContext frc = g2d.getFontRenderContext();

				int paragraphStart = it.getBeginIndex();
				int paragraphEnd = it.getEndIndex();

				LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(it, frc);
				lineMeasurer.setPosition(paragraphStart);

				while (lineMeasurer.getPosition() < paragraphEnd) {
					TextLayout layout = lineMeasurer.nextLayout(wrappingWidth);

					// y moves down by the ascent to reach the baseline before drawing, then by the
					// descent plus leading afterwards, which stacks wrapped lines.
					y += layout.getAscent();
					float x;
					if (layout.isLeftToRight()) {
						x = left;
					} else {
						// Right-to-left lines align to the right edge. Example: width 300 and
						// advance 120 give x = 180.
						x = wrappingWidth - layout.getAdvance();
					}

					layout.draw(g2d, x, y);
					y += layout.getDescent() + layout.getLeading();
				}

			}
		}

		g.setColor(old_color);
	}

	public Dimension getPreferredSize() {
		String tipText = getTipText();
		Font current = getFont();
		int wrappingWidth = this.wrapWidth;

		Dimension dim = new Dimension(0, 0);

		int maxx = 0;

		if ((tipText == null) || (tipText.isEmpty())) {
			return dim;
		}

		StringTokenizer tokens = new StringTokenizer(tipText, "\n", false);
		while (tokens.hasMoreTokens()) {
			String text = tokens.nextToken();
			AttributedCharacterIterator it = TextRendererHelper.toAttributedIterator(text, current);

			// Uses an identity transform with no antialiasing or fractional metrics, unlike paint,
			// which uses the graphics' own context.
			FontRenderContext frc = new FontRenderContext(null, false, false);
			int paragraphStart = it.getBeginIndex();
			int paragraphEnd = it.getEndIndex();

			LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(it, frc);
			lineMeasurer.setPosition(paragraphStart);

			// y restarts for each paragraph and is added to dim.height afterwards, so the heights
			// of all paragraphs accumulate.
			int y = 0;
			while (lineMeasurer.getPosition() < paragraphEnd) {
				TextLayout layout = lineMeasurer.nextLayout(wrappingWidth);
				Rectangle2D bounds = layout.getBounds();

				int newx = (int) bounds.getWidth();
				maxx = maxx < newx ? newx : maxx;
				y = (int) (y + (layout.getAscent() + layout.getDescent() + layout
						.getLeading()));
			}
			dim.height += y;
		}
		maxx = maxx < 0 ? 0 : maxx;
		// Adds 20 pixels of horizontal padding to the widest line; for example, 180 becomes 200.
		maxx += 20;

		dim.width = maxx;
		if ((tipText != null) && (!tipText.isEmpty())) {
			// Adds 5 pixels of vertical padding.
			dim.height += 5;
		}
		return dim;
	}

	public void setTipText(String tipText) {
		if (tipText != null) {
			tipText = tipText.replaceAll("/\\*br\\*/", "\n");
		}

		super.setTipText(tipText);
	}
}
