package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Swing panel holding a syntax-highlighting formula editor in a scroll pane with line numbers,
 * plus a modal hint popup opened with Alt+/.
 */
public class FormulaEditorPanel extends JPanel {

  /**
   * Editor sub-panel.
   */
  public RSyntaxTextArea editor;

  /**
   * Scroll pane where the editor resides and decorators.
   */
  private RTextScrollPane scrollPane;

  /**
   * Formula hint dialog.
   */
  FormulaHintDialog hintDialog;

  /**
   * Screen size.
   */
  Dimension screenSize;

  Thread refreshThread;

  boolean hintActive = false;

  /**
   * Line height in pixels.
   */
  int lineHeight = 10;

  /**
   * Referenced table.
   */
  BillMetaLinkedTable linkedTable;

  public boolean editable = false;

  public FormulaEditorPanel() {
    super();

    // initialize components
    editor = new RSyntaxTextArea();
    scrollPane = new RTextScrollPane(editor);

    // editor defaults
    editor.setFont(editor.getFont().deriveFont(16f));
    editor.setSyntaxEditingStyle("text/javascript");
    editor.setHighlightCurrentLine(true);
    editor.setMarkOccurrences(true);
    editor.getDocument().addDocumentListener(new DirtyFlagListener(this));
    editor.addKeyListener(new ScriptKeyListener(this));

    // set up line height
    lineHeight = editor.getFontMetrics(editor.getFont()).getHeight();

    // initialize rtextscrollpane
    scrollPane.setIconRowHeaderEnabled(true);
    scrollPane.setLineNumbersEnabled(true);    

    // layout setup
    this.setLayout(new BorderLayout());
    this.add(scrollPane, BorderLayout.CENTER);

    // initialize the popup dialog related stuff
    hintDialog = new FormulaHintDialog(SwingUtilities.getWindowAncestor(editor), Dialog.ModalityType.APPLICATION_MODAL);
    hintDialog.setEditor(editor);
    // Read once here; showHintDialog compares against it to decide whether the popup fits below
    // the caret.
    screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    // alt + / (slash): input hint
    final Action inputHintAction = new SendKeyAction(this, "input_hint");

    // get the InputMap and ActionMap
    InputMap inputMap = editor.getInputMap();
    ActionMap actionMap = editor.getActionMap();

    // bind components to the input map
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.ALT_MASK), "input_hint");
    actionMap.put("input_hint", inputHintAction);
  }  

  /**
   * Returns the character just before the caret, or '\0' when the caret is at the start of the
   * document or the text cannot be read.
   */
  char getLastCharBeforeCaret() {

    char lastJustWrittenChar;
    int caretPos = editor.getCaretPosition();
    String text = "";

    try {
      // get the text
      text = editor.getText(0, caretPos);
    } catch (BadLocationException ex) {
      Logger.getLogger(FormulaEditorPanel.class.getName()).log(Level.SEVERE, null, ex);
    }

    // check whether the text buffer is filled up 
    if (!text.isEmpty()) {
      lastJustWrittenChar = text.charAt(text.length() - 1);
    } else {
      lastJustWrittenChar = '\0';
    }

    return lastJustWrittenChar;
  }

  /**
   * Collects the run of ASCII letters, digits, '$' and '_' that ends at the caret. For "a.foo_1|"
   * this returns "foo_1"; it is empty when the character before the caret is not one of these.
   */
  String getWordBeforeCaret() {

    // get current caret pos
    int caretPos = editor.getCaretPosition();

    String text = "";
    try {
      // get the text
      text = editor.getText(0, caretPos);
    } catch (BadLocationException ex) {
      Logger.getLogger(FormulaEditorPanel.class.getName()).log(Level.SEVERE, null, ex);
    }

    // go back and get the previous words
    int cnt = caretPos - 1;

    // temporary holders
    char chart;
    StringBuilder sb = new StringBuilder();
    boolean isTextValid;

    // traverse the range
    while (cnt >= 0) {

      // get the character
      chart = text.charAt(cnt);

      // word characters: letters, digits, '$' and '_'
      isTextValid = (chart >= 'A'
              && chart <= 'Z') ? true : (chart >= 'a'
              && chart <= 'z') ? true : (chart >= '0'
              && chart <= '9') ? true : (chart == '$') ? true : (chart == '_') ? true : false;

      if (!isTextValid) {
        break;
      }

      sb.insert(0, chart);

      // decrement
      cnt--;
    }

    return sb.toString();
  }

  /**
   * Like getWordBeforeCaret, but first skips one trailing dot and uses the Java identifier rule,
   * so non-ASCII letters also count. For "obj.|" this returns "obj".
   */
  String getQualifierBeforeCaret() {
    // get current caret pos
    int caretPos = editor.getCaretPosition();

    int cnt = caretPos - 1;

    String text = "";
    try {

      // get the text
      text = editor.getText(0, caretPos);

      // check for the last character
      if (text.endsWith(".")) {
        text = text.substring(0, text.length() - 1);
        // cnt has to drop with the text so the scan starts inside the shortened string.
        cnt--;
      }


    } catch (BadLocationException ex) {
      Logger.getLogger(FormulaEditorPanel.class.getName()).log(Level.SEVERE, null, ex);
    }

    // temporary holders
    char chart;
    StringBuilder sb = new StringBuilder();

    // traverse the range
    while (cnt >= 0) {
      // get the character
      chart = text.charAt(cnt);

      if (!Character.isJavaIdentifierPart(chart)) {
        break;
      }

      // add the character into the buffer
      sb.insert(0, chart);

      // decrement
      cnt--;
    }

    return sb.toString();
  }

  /**
   * Places the hint dialog next to the caret in screen coordinates, then shows it. If the caret
   * cannot be mapped, the base point stays at (0,0).
   */
  static void showHintDialog(FormulaEditorPanel panel, String word, boolean listMembers, boolean listFunctions, boolean listVariables) {
    Point point = new Point(0, 0);
    try {
      // screen location of the caret
      Rectangle caretRect = panel.editor.modelToView(panel.editor.getCaretPosition());
      point = new Point(caretRect.getLocation());
      SwingUtilities.convertPointToScreen(point, panel.editor);
    } catch (BadLocationException ex) {
      Logger.getLogger(FormulaEditorPanel.class.getName()).log(Level.SEVERE, null, ex);
      ex.printStackTrace();
    }

    point.x += 5;

    // below the caret line if the dialog fits on screen, otherwise above it
    if (point.y + panel.lineHeight + panel.hintDialog.getHeight() <= panel.screenSize.getHeight()) {
      point.y += panel.lineHeight;
    } else {
      // Example: lineHeight 20, dialog height 200, screen height 1080, caret at y=900. Since
      // 900+20+200=1120 > 1080, the dialog top goes to 700.
      point.y -= panel.hintDialog.getHeight();
    }

    panel.hintDialog.setLocation(point);
    // Queued before setVisible. The dialog is application-modal, so setVisible blocks, and the
    // task runs in the dialog's own event loop. grabFocus runs only after the dialog closes.
    SwingUtilities.invokeLater(new HintUpdateTask(panel, word, listMembers, listFunctions, listVariables));
    panel.hintDialog.setVisible(true);
    panel.editor.grabFocus();
  }
}
