/*
 * A rich text editor made of a text pane under a toolbar with bold, italic, 三, undo and redo
 * buttons and font family and size combos. Button clicks and family changes arrive here and run
 * style actions on the text pane. A CompoundUndoManager records the document's edits and drives
 * undo and redo. Caret moves copy the character attributes at the caret back into the combos, so
 * the toolbar shows the font at the caret.
 */
package unnamed;

import com.vellelia.myerp.billform.tool.richtexteditor.FontSize;
import com.vellelia.myerp.billui.JBillFormToolBar;
import com.vellelia.myerp.ui.override.JYIGOButton;
import com.vellelia.myerp.ui.override.JYIGOComboBox;
import com.vellelia.myerp.ui.override.JYIGOPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public final class RichTextEditorPanel extends JYIGOPanel implements ActionListener, ItemListener, CaretListener {
    private JTextPane textPane = null;
    public StyledDocument document = null;
    private JBillFormToolBar toolBar = null;
    private JYIGOButton boldButton = null;
    private JYIGOButton italicButton = null;
    private JYIGOButton strikeButton = null;
    private JYIGOComboBox fontFamilyCombo = null;
    private JYIGOComboBox fontSizeCombo = null;
    private JYIGOButton redoButton = null;
    private JYIGOButton undoButton = null;
    private CompoundUndoManager undoManager = null;

    public RichTextEditorPanel() {
        this.textPane = new JTextPane();
        this.document = this.textPane.getStyledDocument();
        this.textPane.addCaretListener(this);
        this.toolBar = new JBillFormToolBar();
        this.toolBar.setFloatable(false);
        this.boldButton = this.createButton("B");
        this.italicButton = this.createButton("I");
        this.strikeButton = this.createButton("三");
        this.undoButton = this.createButton("<-");
        this.redoButton = this.createButton("->");
        // Must exist before updateUndoRedoButtons below, which reads it; it is registered on the
        // document so each edit reaches it.
        this.undoManager = new CompoundUndoManager(16);
        this.document.addUndoableEditListener(this.undoManager);
        this.updateUndoRedoButtons();
        // One filling column; row 1 holds the toolbar at a fixed 25px and row 2 gives the text
        // pane the rest.
        this.setLayout(new FormLayout("fill:0px:grow", "fill:25px:none,fill:0px:grow"));
        this.add(this.toolBar, new CellConstraints(1, 1, 1, 1));
        this.add(this.textPane, new CellConstraints(1, 2, 1, 1));
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        this.fontFamilyCombo = new JYIGOComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        this.fontFamilyCombo.setMaximumRowCount(10);
        this.fontFamilyCombo.addItemListener(this);
        // No item listener is added to this combo, so picking a size restyles nothing; only the
        // family combo reaches itemStateChanged.
        this.fontSizeCombo = new JYIGOComboBox(FontSize.values());
        this.fontSizeCombo.setMaximumRowCount(10);
        // createButton has already put the buttons on the toolbar, so the combos come after them.
        this.toolBar.add(this.fontFamilyCombo);
        this.toolBar.add(this.fontSizeCombo);
    }

    private JYIGOButton createButton(final String name) {
        JYIGOButton btn = new JYIGOButton(name);
        btn.addActionListener(this);
        this.toolBar.add(btn);
        return btn;
    }

    public final void selectRange(final int begin, final int end) {
        this.textPane.requestFocus();
        this.textPane.select(begin, end);
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        // Dispatches on the button that fired; every branch ends by refreshing the enabled state
        // of undo and redo.
        if (event.getSource() == this.boldButton) {
            BoldAction action ;
            (action = new BoldAction(this.textPane)).doAction(this);
        } else {
            ItalicAction action ;
            if (event.getSource() == this.redoButton) {
                this.undoManager.redo();
            } else if (event.getSource() == this.undoButton) {
                this.undoManager.undo();
            } else if (event.getSource() == this.italicButton) {
                (action = new ItalicAction(this.textPane)).doAction(this);
            } else if (event.getSource() == this.strikeButton) {
                // Pass-through is switched off only while the 三 button's ChineseNumberingAction
                // runs, and switched back on after it.
                this.undoManager.setPassThrough(false);
                ChineseNumberingAction action1 ;
                (action1 = new ChineseNumberingAction(this.textPane)).doAction(this);
                this.undoManager.setPassThrough(true);
            }
        }

        this.updateUndoRedoButtons();
    }

    private void updateUndoRedoButtons() {
        this.redoButton.setEnabled(this.undoManager.canRedo());
        this.undoButton.setEnabled(this.undoManager.canUndo());
    }

    @Override
    public final void caretUpdate(final CaretEvent event) {
        AttributeSet attributes = this.textPane.getCharacterAttributes();
        String fontFamily;
        // Only a non-empty family is copied into the combo. The item listener is detached
        // meanwhile, or the programmatic selection would call itemStateChanged and apply the font
        // to the text again.
        if ((fontFamily = (String)attributes.getAttribute(StyleConstants.FontFamily)) != null && fontFamily.length() > 0) {
            this.fontFamilyCombo.removeItemListener(this);
            this.fontFamilyCombo.setSelectedItem(fontFamily);
            this.fontFamilyCombo.addItemListener(this);
        }

        Integer fontSize;
        if ((fontSize = (Integer)attributes.getAttribute(StyleConstants.FontSize)) != null) {
            // The size combo has no listener, so setting it needs no detaching.
            this.fontSizeCombo.setSelectedItem(new FontSize(null, fontSize));
        }

    }

    @Override
    public final void itemStateChanged(final ItemEvent event) {
        // Applies the family named by the event's item to the text pane.
        if (event.getSource() == this.fontFamilyCombo) {
            SetFontFamilyAction action;
            (action = new SetFontFamilyAction(this.textPane, event.getItem().toString())).doAction(this);
        }

    }
}
