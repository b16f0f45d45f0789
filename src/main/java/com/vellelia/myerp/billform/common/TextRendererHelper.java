/*
 * Draws text inside a rectangle with Java2D in three ways: a single aligned line, a single line
 * cut short with "..." when it is wider than the box, and wrapped multi-line text split into
 * paragraphs at newlines. Each drawing method casts the Graphics to Graphics2D, builds TextLayout
 * objects from that context's FontRenderContext and places the baseline from the layout's ascent.
 * The wrapping methods feed LineBreakMeasurer through toAttributedIterator, which attaches the
 * font to the whole string.
 */
package com.vellelia.myerp.billform.common;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.BreakIterator;
import java.util.StringTokenizer;

public class TextRendererHelper {

	public static void drawText(Graphics g, Font font, String text, int x, int y, int w, int h, int hAlign, int vAlign) {

		if (text == null || text.isEmpty()) {
			return;
		}

		Graphics2D g2 = (Graphics2D) g;

		FontRenderContext frc = g2.getFontRenderContext();

		TextLayout layout = new TextLayout(text, font, frc);

		float drawPosX = x;
		float drawPosY = y;

		float adjustx = 0;
		float adjusty = 0;

		// The baseline sits at y + (h + ascent) / 2, so the ascent band is centred in h. For h=20
		// and ascent 12 the baseline lands at y+16 and the glyphs span roughly y+4 to y+16;
		// descent is not counted.
		adjusty += (h + layout.getAscent()) / 2f;

		// hAlign 1 keeps x, 2 aligns right and any other value centres. For w=100 and advance 40,
		// right gives an offset of 60 and centre gives 30; text wider than w gets a negative
		// offset and starts left of x.
		switch (hAlign) {
		case 1: // 左对齐
			break;
		case 2: // 右对齐
			adjustx = w - layout.getAdvance();
			break;
		default: // 居中
			adjustx = (w - layout.getAdvance()) / 2f;
			break;
		}

		drawPosX += adjustx;
		drawPosY += adjusty;

		layout.draw(g2, drawPosX, drawPosY);
	}

	public static void drawTextWithEllipsis(Graphics g, Font font, String text, int x, int y, int w, int h, int hAlign,
			int vAlign) {

		// A zero width returns before any measuring, so nothing is drawn.
		if (text == null || text.isEmpty() || w == 0)
			return;

		Graphics2D g2 = (Graphics2D) g;

		final AttributedCharacterIterator paragraph = toAttributedIterator(text, font);

		FontRenderContext frc = g2.getFontRenderContext();

		// Create a new LineBreakMeasurer from the paragraph.
		int paragraphStart = paragraph.getBeginIndex();
		int paragraphEnd = paragraph.getEndIndex();
		// The character break iterator lets a line end between any two characters rather than at
		// word boundaries, so the fitted prefix packs as many characters as the width allows.
		LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, BreakIterator.getCharacterInstance(), frc);
		lineMeasurer.setPosition(paragraphStart);

		TextLayout layout = lineMeasurer.nextLayout(w);

		int pos = lineMeasurer.getPosition();

		// The position falls short of the end only when the first fitted line did not consume the
		// whole string, meaning the text overflows w.
		if (pos < paragraphEnd) {
			// layout of "..." character

			int ellipsisWidth = (int) (w - new TextLayout("...", font, frc).getAdvance());
			// Rewinds and measures again with the width reduced by the advance of "...", so the
			// kept prefix plus the dots fit inside w.
			lineMeasurer.setPosition(paragraphStart);
			lineMeasurer.nextLayout(ellipsisWidth);

			// get layout until, minus ellipsis width
			pos = lineMeasurer.getPosition();
			// The iterator from AttributedString starts at index 0, so the measurer's positions
			// are valid indices into text for substring.
			layout = new TextLayout(text.substring(paragraphStart, pos) + "...", font, frc);

		}

		layout.draw(g2, x, y + (h + layout.getAscent()) / 2f);
	}

	/**
	 * The FONT attribute covers the whole string, so LineBreakMeasurer measures every character
	 * with that font.
	 */
	public static AttributedCharacterIterator toAttributedIterator(String text, Font font) {
		AttributedString as = new AttributedString(text);
		as.addAttribute(TextAttribute.FONT, font);

		return as.getIterator();
	}

	public static void drawMultiLineTextEx(Graphics g, Font font, String text, int x, int y, int w, int h, int hAlign,
			int vAlign) {

		if (text == null || text.isEmpty())
			return;

		Graphics2D g2 = (Graphics2D) g;

		final float wrappingWidth = w;

		float drawPosX = x;
		float drawPosY = y;

		// 非顶端对齐时先计算文本高度
		if (vAlign != 1) {
			// When the text is not top-aligned, a first pass adds up the ascent, descent and
			// leading of every wrapped line to get the real block height.
			float sy = 0;

			// 计算真实高
			StringTokenizer st = new StringTokenizer(text, "\n", false);

			// StringTokenizer skips empty tokens, so blank lines between newlines add no height
			// here and draw nothing later.
			while (st.hasMoreTokens()) {
				final String paragraphText = st.nextToken();

				// Create the paragraph and extract its iterator.
				final AttributedCharacterIterator paragraph = toAttributedIterator(paragraphText, font);

				FontRenderContext frc = g2.getFontRenderContext();

				// Create a new LineBreakMeasurer from the paragraph.
				int paragraphStart = paragraph.getBeginIndex();
				int paragraphEnd = paragraph.getEndIndex();
				// This constructor breaks at word boundaries, unlike the character breaks used for
				// the ellipsis.
				LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);
				lineMeasurer.setPosition(paragraphStart);

				while (lineMeasurer.getPosition() < paragraphEnd) {

					TextLayout layout = lineMeasurer.nextLayout(wrappingWidth);
					sy += layout.getDescent() + layout.getLeading() + layout.getAscent();
				}
			}

			// vAlign 2 aligns to the bottom and 3 centres. For h=100 and a block height of 40, 2
			// starts at y+60 and 3 starts at y+30; other values stay at y.
			if (vAlign == 2) {
				drawPosY = y + (h - (int) sy);
			} else if (vAlign == 3) {
				drawPosY = y + ((h - (int) sy) >> 1);
			}
		}

		// The drawing pass repeats the same tokenizing and wrapping, so its lines match the
		// heights measured above.
		StringTokenizer st = new StringTokenizer(text, "\n", false);

		while (st.hasMoreTokens()) {
			final String paragraphText = st.nextToken();

			// Create the paragraph and extract its iterator.
			final AttributedCharacterIterator paragraph = toAttributedIterator(paragraphText, font);

			FontRenderContext frc = g2.getFontRenderContext();

			// Create a new LineBreakMeasurer from the paragraph.
			int paragraphStart = paragraph.getBeginIndex();
			int paragraphEnd = paragraph.getEndIndex();
			LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);
			lineMeasurer.setPosition(paragraphStart);

			while (lineMeasurer.getPosition() < paragraphEnd) {

				// Get next layout and do its draw.
				TextLayout layout = lineMeasurer.nextLayout(wrappingWidth);
				// Moves down by the ascent first because TextLayout.draw takes the baseline, not
				// the top of the line.
				drawPosY += layout.getAscent();

				float adjust_x = 0;

				// Here 1 is left, 3 is centre and any other value is right, which differs from
				// drawText, where 2 is right and the default is centre.
				switch (hAlign) {
				case 1: // 左对齐
					break;
				case 3: // 居中
					adjust_x = (wrappingWidth - layout.getAdvance()) / 2f;
					break;
				default: // 右对齐
					adjust_x = wrappingWidth - layout.getAdvance();
					break;
				}
				drawPosX += adjust_x;

				layout.draw(g2, drawPosX, drawPosY);

				// Undoes the offset so the next line's alignment is computed from the original x
				// again.
				drawPosX -= adjust_x;
				// Moves past this line's descent and leading to the top of the next line.
				drawPosY += layout.getDescent() + layout.getLeading();
			}
		}
	}
}
