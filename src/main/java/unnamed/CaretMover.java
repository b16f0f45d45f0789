/*
 * Runnable that either moves the caret to the start of one line in the target tab's editor pane or
 * selects that whole line.
 */
package unnamed;

import javax.swing.text.Element;

final class CaretMover implements Runnable {
    private int offset;
    private boolean select;
    private SourceFileEditorTab target;

    CaretMover(SourceFileEditorTab target, int offset, boolean select) {
        this.target = target;
        this.offset = offset;
        this.select = select;
    }

    @Override
    public final void run() {
        Element root = this.target.editorPane.getDocument().getDefaultRootElement();
        Element line;
        // offset is used as a child index of the root element, so it acts as a zero-based line
        // number rather than a character offset. The line element's end offset lies just past its
        // last character, newline included.
        int startOffset = (line = root.getElement(this.offset)).getStartOffset();
        if (this.select) {
            this.target.editorPane.setSelectionStart(startOffset);
            this.target.editorPane.setSelectionEnd(line.getEndOffset());
        } else {
            this.target.editorPane.setCaretPosition(startOffset);
        }

    }
}
