/*
 * Measures how much styled report text fits a box, for the JasperReports filler, and accumulates
 * heights and per-line totals into a MeasuredTextImpl. measure reads the box size and padding,
 * swaps them for rotation and picks a line-spacing factor. It then splits the remaining text on
 * newlines and passes each paragraph to layoutParagraph, which breaks it into lines that
 * layoutLine measures. All per-call state lives in fields reset by measure, so one instance must
 * not measure two texts at once. An optional ItemTotals listener receives one NameWeightPair per
 * line and per newline.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;

import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Map;
import java.util.StringTokenizer;

import net.sf.jasperreports.engine.JRCommonText;
import net.sf.jasperreports.engine.JRPropertiesHolder;
import net.sf.jasperreports.engine.export.TextRenderer;
import net.sf.jasperreports.engine.fill.JRMeasuredText;
import net.sf.jasperreports.engine.fill.JRTextMeasurer;
import net.sf.jasperreports.engine.util.JRStyledText;
import net.sf.jasperreports.engine.util.MaxFontSizeFinder;

public final class BillTextMeasurer implements JRTextMeasurer {
   /**
    * Render context shared by every instance, taken from TextRenderer so line breaks match the
    * exporter's.
    */
   private static final FontRenderContext lineBreakContext;
   private JRCommonText commonText;
   /**
    * Non-null only when the measured element also implements JRPropertiesHolder.
    */
   private JRPropertiesHolder propertiesHolder;
   private MaxFontSizeFinder fontSizeFinder = null;
   private int width = 0;
   private int height = 0;
   private int topPadding = 0;
   private int leftPadding = 0;
   private int bottomPadding = 0;
   private int rightPadding = 0;
   private float lineSpacing = 0.0F;
   /**
    * Wrapping width: box width minus left and right padding, clamped at 0.
    */
   private float availableWidth = 0.0F;
   private int availableHeight = 0;
   private boolean keepWords;
   private Map globalAttributes;
   /**
    * result accumulates over every line of one measure call; lastLine is a copy of it taken just
    * before the most recent line was added.
    */
   private MeasuredTextImpl result;
   private MeasuredTextImpl lastLine;
   /**
    * When null, no per-line items are reported.
    */
   private ItemTotals listener = null;

   static {
      lineBreakContext = TextRenderer.LINE_BREAK_FONT_RENDER_CONTEXT;
   }

   public BillTextMeasurer(JRCommonText text) {
      this.commonText = text;
      this.propertiesHolder = text instanceof JRPropertiesHolder ? (JRPropertiesHolder)text : null;
   }

   public final JRMeasuredText measure(JRStyledText styledText, int remainingTextStart, int availableStretchHeight, boolean canOverflow) {
      // Size and padding are re-read on every call, so element changes between calls take effect.
      this.width = this.commonText.getWidth();
      this.height = this.commonText.getHeight();
      this.topPadding = this.commonText.getLineBox().getTopPadding();
      this.leftPadding = this.commonText.getLineBox().getLeftPadding();
      this.bottomPadding = this.commonText.getLineBox().getBottomPadding();
      this.rightPadding = this.commonText.getLineBox().getRightPadding();

      int swap;
      // Rotations 1 and 2 swap width and height and rotate the paddings in opposite directions; 3
      // swaps top with bottom and left with right. For rotation 1, paddings top 1, left 2, bottom
      // 3, right 4 become top 2, left 3, bottom 4, right 1.
      switch(this.commonText.getRotation()) {
      case 1:
         this.width = this.commonText.getHeight();
         this.height = this.commonText.getWidth();
         swap = this.topPadding;
         this.topPadding = this.leftPadding;
         this.leftPadding = this.bottomPadding;
         this.bottomPadding = this.rightPadding;
         this.rightPadding = swap;
         break;
      case 2:
         this.width = this.commonText.getHeight();
         this.height = this.commonText.getWidth();
         swap = this.topPadding;
         this.topPadding = this.rightPadding;
         this.rightPadding = this.bottomPadding;
         this.bottomPadding = this.leftPadding;
         this.leftPadding = swap;
         break;
      case 3:
         swap = this.topPadding;
         this.topPadding = this.bottomPadding;
         this.bottomPadding = swap;
         int swapHorizontal = this.leftPadding;
         this.leftPadding = this.rightPadding;
         this.rightPadding = swapHorizontal;
      }

      // Codes 0, 1 and 2 give factors 1, 1.5 and 2, and any other code falls back to 1; layoutLine
      // multiplies each line's ascent by the factor.
      switch(this.commonText.getLineSpacing()) {
      case 0:
         this.lineSpacing = 1.0F;
         break;
      case 1:
         this.lineSpacing = 1.5F;
         break;
      case 2:
         this.lineSpacing = 2.0F;
         break;
      default:
         this.lineSpacing = 1.0F;
      }

      // A null markup also counts as markup here, since only the exact string "none" selects the
      // plain finder.
      this.fontSizeFinder = MaxFontSizeFinder.getInstance(!"none".equals(this.commonText.getMarkup()));
      this.availableWidth = (float)(this.width - this.leftPadding - this.rightPadding);
      this.availableWidth = this.availableWidth < 0.0F ? 0.0F : this.availableWidth;
      // Stretch allowance is added before vertical padding is removed: height 50, stretch 20,
      // paddings 2 and 3 give 65.
      this.availableHeight = this.height + availableStretchHeight - this.topPadding - this.bottomPadding;
      this.availableHeight = this.availableHeight < 0 ? 0 : this.availableHeight;
      this.keepWords = canOverflow;
      this.globalAttributes = styledText.getGlobalAttributes();
      this.result = new MeasuredTextImpl();
      this.lastLine = null;
      // The iterator spans the whole text, so paragraphStart stays an absolute offset into it.
      AttributedCharacterIterator allParagraphs = styledText.getAwtAttributedString().getIterator();
      int tokenPosition = remainingTextStart;
      int paragraphStart = remainingTextStart;
      String paragraphText = null;
      String remainingText = styledText.getText().substring(remainingTextStart);
      // Delimiters are returned as tokens so that each newline triggers layout, and consecutive
      // newlines yield paragraphs with null text.
      StringTokenizer tokenizer = new StringTokenizer(remainingText, "\n", true);
      boolean rendered = true;

      while (tokenizer.hasMoreTokens() && rendered) {
         String token = tokenizer.nextToken();
         if ("\n".equals(token)) {
            if (this.listener != null) {
               this.listener.addItem(new NameWeightPair("\n", 0.0F));
            }

            rendered = this.layoutParagraph(allParagraphs, paragraphStart, paragraphText);
            // With text "ab\n" from 0, the newline leaves paragraphStart at 2; the check after the
            // loop then lays out a blank line for the trailing newline.
            paragraphStart = tokenPosition + (tokenizer.hasMoreTokens() || tokenPosition == 0 ? 1 : 0);
            paragraphText = null;
            if (this.listener != null) {
               // Writes the running height and the listener total to standard output after each
               // newline.
               System.out.println(this.result.textHeight + "," + this.listener.total);
            }
         } else {
            paragraphStart = tokenPosition;
            paragraphText = token;
         }
         tokenPosition += token.length();
      }

      // Text after the last newline is laid out here, because inside the loop a paragraph is laid
      // out only when its newline arrives.
      if (rendered && paragraphStart < remainingTextStart + remainingText.length()) {
         this.layoutParagraph(allParagraphs, paragraphStart, paragraphText);
      }

      return this.result;
   }

   /**
    * Breaks one paragraph into lines until the measurer has consumed it, resetting
    * result.textOffset to the paragraph's absolute start, and returns true.
    */
   private boolean layoutParagraph(AttributedCharacterIterator allParagraphs, int paragraphStart, String paragraphText) {
      AttributedCharacterIterator paragraph;
      if (paragraphText == null) {
         // an empty paragraph is measured as a single space carrying the attributes at its position
         AttributedString blank = new AttributedString(" ", (new AttributedString(allParagraphs, paragraphStart, paragraphStart + 1)).getIterator().getAttributes());
         paragraph = blank.getIterator();
      } else {
         // The copied range is indexed from 0, so measurer positions are offsets within the
         // paragraph; layoutLine relies on this when it substrings paragraphText.
         AttributedString text = new AttributedString(allParagraphs, paragraphStart, paragraphStart + paragraphText.length());
         paragraph = text.getIterator();
      }

      LineBreakMeasurer breakMeasurer = new LineBreakMeasurer(paragraph, lineBreakContext);
      this.result.textOffset = paragraphStart;
      int endIndex = paragraph.getEndIndex();

      while(breakMeasurer.getPosition() < endIndex) {
         this.layoutLine(breakMeasurer, paragraph, paragraphText);
      }

      return true;
   }

   public final void setListener(ItemTotals itemTotals) {
      this.listener = itemTotals;
   }

   private boolean layoutLine(LineBreakMeasurer breakMeasurer, AttributedCharacterIterator paragraph, String text) {
      int position = breakMeasurer.getPosition();
      TextLayout layout = breakMeasurer.nextLayout(this.availableWidth);
      // Line height is leading plus spacing times ascent, with descent added later. Leading 2,
      // ascent 10 and spacing 1.5 give 17; descent 3 brings the line to 20.
      float layoutHeight = layout.getLeading() + this.lineSpacing * layout.getAscent();
      float textHeight = this.result.textHeight + layout.getLeading() + this.lineSpacing * layout.getAscent();
      layout.getDescent();

      this.lastLine = this.result.copy();
      // Stays true only while every line so far is left-to-right.
      this.result.leftToRight = this.result.leftToRight && layout.isLeftToRight();
      result.textHeight = textHeight;
      ++this.result.runCount;
      int lineEnd = position + layout.getCharacterCount();
      // Adds the largest font size found in this line, with the element's font size as the
      // default.
      this.result.lineCount += this.fontSizeFinder.findMaxFontSize((new AttributedString(paragraph, position, lineEnd)).getIterator(), this.commonText.getFontSize());
      // For the first line, the height down to its baseline (without descent) and its font-size
      // total are recorded.
      if (this.result.runCount == 1) {
         this.result.baseLeading = this.result.textHeight;
         this.result.leadingLines = this.result.lineCount;
      }
      // Descent is added only after the baseline figures are taken, so the next line starts below
      // this one.
      this.result.textHeight += layout.getDescent();
      float v = layoutHeight + layout.getDescent();
      DebugUtil.debug(this.result.textHeight);
      this.result.textOffset += breakMeasurer.getPosition() - position;
      // Each line is reported with its full height including descent and its text; a blank
      // paragraph is reported as "".
      if (this.listener != null) {
         if (text == null) {
            NameWeightPair nameWeightPair = new NameWeightPair("", v);
            this.listener.addItem(nameWeightPair);
         } else {
            String s = text.substring(position, lineEnd);
            NameWeightPair nameWeightPair = new NameWeightPair(s, v);
            this.listener.addItem(nameWeightPair);
         }
      }

      return true;
   }
}
