/*
 * Hosts an XML completion text area inside a scroll pane and reports edits to a unit listener. On
 * focus gain the current text is stored in lastText. On focus loss fireChange compares it with the
 * current text and calls unitOnChanged only if they differ. setText also updates lastText, so a
 * change made only through setText is not reported.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IUnitListener;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.fife.ui.rtextarea.RTextScrollPane;

public final class TextEditorPanel extends com.vellelia.myerp.ui.override.JYIGOPanel
  implements IHostComponent, FocusListener, HyperlinkListener
{
  public XmlCompletionTextArea editor;
  private RTextScrollPane scrollPane;
  private JComponent topParent = null;
  /**
   * Set to false only for the span of a direct text replacement in setText, then set back to true.
   */
  boolean suppressEvents = true;
  private boolean ignoreFocus = false;
  private String lastText = null;
  public IUnitListener unitListener = null;

  public TextEditorPanel(JComponent topParent, FocusListener owner) {
    this.editor = new XmlCompletionTextArea();
    // Both the owner and this panel listen for focus; this panel uses it to record the text on
    // gain and to fire a change on loss.
    this.editor.addFocusListener(owner);
    this.editor.addFocusListener(this);
    this.editor.getDocument().addUndoableEditListener(new UndoableEditHandler(this));

    this.editor.getDocument().addDocumentListener(new DocumentChangeHandler(this));

    this.scrollPane = new RTextScrollPane(this.editor, true);
    setLayout(new BorderLayout());
    add(this.scrollPane, "Center");
    this.topParent = topParent;
  }

  public final boolean isForGrid()
  {
    return false;
  }

  public final void setShouldIgnoreFocus(boolean value)
  {
    this.ignoreFocus = value;
  }

  public final boolean shouldIgnoreFocus()
  {
    return this.ignoreFocus;
  }

  public final JComponent toHostComponent()
  {
    return this;
  }

  public final JComponent toFocusComponent()
  {
    return this.editor;
  }

  public final JComponent getTopParent()
  {
    return this.topParent;
  }

  public final boolean processKeyBindingHost(KeyStroke keyStroke, KeyEvent keyEvent, int pressed, boolean event)
  {
    return super.processKeyBinding(keyStroke, keyEvent, pressed, event);
  }

  public final void selectAllContext()
  {
    this.editor.selectAll();
  }

  public final void setEditorCaption(String value)
  {
  }

  public final void setError(String error)
  {
  }

  public final void release()
  {
    this.topParent = null;
  }

  public final boolean isContainer()
  {
    return false;
  }

  public final void setEditorEnable(boolean enabled)
  {
    this.editor.setEditable(enabled);
  }

  /**
   * value must not be null. A value equal to the current text is not applied again.
   */
  public final void setText(String value)
  {
    if (!value.equals(this.editor.getText()))
    {
      // In the new designer the replacement is handed to DesignerUtil.runInDispatchThread as a
      // task. Otherwise the text is replaced here at once and the caret moves to the start.
      if (com.vellelia.myerp.common.DataConstant.isNewDesigner)
        com.vellelia.myerp.uicontroldesign.DesignerUtil.runInDispatchThread(new ReplaceTextTask(this, value));
      else
      {
        this.suppressEvents = false;
        this.editor.replaceRange(value, 0, this.editor.getText().length());
        this.suppressEvents = true;
        this.editor.setCaretPosition(0);
      }

      // lastText is set even when the replacement is deferred, so the next focus loss compares
      // against the new value and does not report it.
      this.lastText = value;
    }
  }

  public final void hyperlinkUpdate(HyperlinkEvent event)
  {
    // Only activated links react. A link without a URL gets the look and feel's error feedback,
    // and any other link has its URL shown in a message box.
    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
    {
      java.net.URL u = event.getURL();
      if (u == null)
        javax.swing.UIManager.getLookAndFeel().provideErrorFeedback(null);
      else
        JOptionPane.showMessageDialog(this, "URL clicked:\n" + u.toString());
    }
  }

  public final void focusGained(FocusEvent event)
  {
    this.lastText = this.editor.getText();
  }

  public final void focusLost(FocusEvent event)
  {
    fireChange();
  }

  public final void fireChange()
  {
    String currText = this.editor.getText();
    try
    {
      // Null counts too: a null text against a stored text is a change, and null against null is
      // not. Anything the listener throws is printed and swallowed.
      if (((currText == null) && (this.lastText != null)) || ((currText != null) && (!currText.equals(this.lastText))))
        if (this.unitListener != null)
        {
          this.unitListener.unitOnChanged(currText, "", null);
        }
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
  }
}
