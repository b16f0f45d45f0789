/*
 * Prefixes every line touched by the pane's selection with a numeral and the 、 mark. The
 * constructor records a document Position at the start of each line. doAction later inserts the
 * text at those positions, so the offsets still hold after earlier lines have grown.
 */
package unnamed;

import com.vellelia.myerp.billform.tool.richtexteditor.Action;

import java.util.ArrayList;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyledDocument;

public final class ChineseNumberingAction implements Action {
    private int startLine = -1;
    private int endLine = -1;
    private int lineCount = -1;
    private ArrayList positions = null;
    private ArrayList lengths = null;

    public ChineseNumberingAction(JTextPane pane) {
        Element docRoot = pane.getDocument().getDefaultRootElement();
        this.startLine = docRoot.getElementIndex(pane.getSelectionStart());
        this.endLine = docRoot.getElementIndex(pane.getSelectionEnd());
        this.lineCount = (this.endLine - this.startLine) + 1;
        this.positions = new ArrayList(this.lineCount);
        this.lengths = new ArrayList(this.lineCount);

        try {
            for (int i = this.startLine; i <= this.endLine; ++i) {
                // A Position moves with edits, unlike a plain offset, so each line's start stays
                // correct once text has been inserted above it.
                Position position = pane.getDocument().createPosition(docRoot.getElement(i).getStartOffset());
                this.positions.add(position);
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void doAction(RichTextEditorPanel panel) {
        StyledDocument document = panel.document;

        try {
            for (int i = 0; i < this.lineCount; ++i) {
                int number = i + 1;
                String numerical;
                // Numbers start at 1, and above 99 no numeral is produced, so those lines get only
                // the 、 mark.
                if (number > 99) {
                    numerical = "";
                } else if (number < 11) {
                    numerical = toChineseNumeral(number);
                } else if (number < 20) {
                    numerical = "十" + toChineseNumeral(number - 10);
                } else {
                    // The result is the tens digit, then the ten sign, then the units: 23 gives
                    // toChineseNumeral(2) + "十" + toChineseNumeral(3), and 20 ends with the empty
                    // string returned for 0.
                    numerical = toChineseNumeral(number / 10) + "十" + toChineseNumeral(number - number / 10 * 10);
                }

                String text = numerical + "、";
                Position position = (Position) this.positions.get(i);
                document.insertString(position.getOffset(), text, null);
                // Records the inserted length of each line, in the same order as positions.
                this.lengths.add(Integer.valueOf(text.length()));
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps 0 to the empty string, each of 1 to 10 to a single numeral, and any other value to
     * null.
     */
    private static String toChineseNumeral(int digit) {
        switch (digit) {
            case 0:
                return "";
            case 1:
                return "一";
            case 2:
                return "二";
            case 3:
                return "三";
            case 4:
                return "四";
            case 5:
                return "五";
            case 6:
                return "六";
            case 7:
                return "七";
            case 8:
                return "八";
            case 9:
                return "九";
            case 10:
                return "十";
            default:
                return null;
        }
    }
}
