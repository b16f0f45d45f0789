package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Grid host component that shows a Java source unit in a read-only, syntax-highlighted editor.
 */
public final class ScriptEditorPanel extends JPanel implements IHostComponent {
	private JComponent topParent;
	private RSyntaxTextArea textArea;
	private boolean ignoreFocus = false;

	public ScriptEditorPanel(JComponent topParent, IUnitFocusListener focusListener) {
		super(new BorderLayout());
		this.topParent = topParent;
		this.textArea = new RSyntaxTextArea();
		this.textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JAVA);
		this.textArea.setEditable(false);
		this.textArea.addMouseListener(new EmptyMouseAdapter(this));
		if (focusListener != null) {
			this.textArea.addFocusListener(focusListener);
		}
		this.add(new RTextScrollPane(this.textArea), BorderLayout.CENTER);
	}

	public final void setEditorText(String text) {
		this.textArea.setText(text);
		this.textArea.setCaretPosition(0);
	}

	@Override
	public final boolean isForGrid() {
		return true;
	}

	@Override
	public final void setShouldIgnoreFocus(boolean ignoreFocus) {
		this.ignoreFocus = ignoreFocus;
	}

	@Override
	public final boolean shouldIgnoreFocus() {
		return this.ignoreFocus;
	}

	@Override
	public final JComponent toHostComponent() {
		return this;
	}

	@Override
	public final JComponent toFocusComponent() {
		return this.textArea;
	}

	@Override
	public final JComponent getTopParent() {
		return this.topParent;
	}

	@Override
	public final boolean processKeyBindingHost(KeyStroke stroke, KeyEvent event, int condition, boolean pressed) {
		return super.processKeyBinding(stroke, event, condition, pressed);
	}

	@Override
	public final void selectAllContext() {
		this.textArea.selectAll();
	}

	@Override
	public final void setError(String msg) {
	}

	@Override
	public final void release() {
	}

	@Override
	public final boolean isContainer() {
		return false;
	}

	@Override
	public final void setEditorEnable(boolean enable) {
	}

	@Override
	public final void setEditorCaption(String text) {
	}
}
