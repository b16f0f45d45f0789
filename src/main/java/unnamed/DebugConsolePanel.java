package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.debug.DebugThread;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.exp.debug.ExpEvaluaterDebug;

import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Expression display of the debugger: the selected text is evaluated (or run as SQL) in the
 * context of the debugged thread and the result is appended to the text.
 */
public final class DebugConsolePanel extends JPanel {

	private static DebugConsolePanel instance = null;

	JTextArea textArea = new JTextArea();
	JTextArea editor = this.textArea;
	JScrollPane scrollPane;
	ActionToolBar toolBar;
	private AbstractDesignChildPane runAction;

	private DebugConsolePanel() {
		this.scrollPane = new JScrollPane(this.textArea);
		this.textArea.addCaretListener(new CaretUpdateListener(this));

		this.toolBar = new ActionToolBar(null);
		this.toolBar.addButton(new ToolbarImageButton("Run", "run_exc", "执行选中的表达式", new EvalSelectionListener(this)));
		this.toolBar.addButton(new ToolbarImageButton("Sql", "sql", "执行选中的SQL", new SqlQueryListener(this)));
		this.toolBar.addButton(new ToolbarImageButton("Clear", "clear_co", "清除", new ClearTextListener2(this)));
		this.add(this.toolBar);
		this.add(this.scrollPane);
		this.setLayout(new TopBarLayout(this));
		this.updateRunState();
	}

	public static DebugConsolePanel getInstance() {
		return instance;
	}

	/** The panel, created on first call. */
	public static DebugConsolePanel obtainInstance() {
		if (instance == null) {
			instance = new DebugConsolePanel();
		}
		return instance;
	}

	public final AbstractDesignChildPane getRunAction() {
		if (this.runAction == null) {
			this.runAction = new ScrollPaneTab(this, "表达式显示", "exp_display.gif");
		}
		return this.runAction;
	}

	public final String getSelectedText() {
		return this.textArea.getSelectedText();
	}

	public final void appendText(String text) {
		String current = this.textArea.getText();
		if (current.length() > 0 && !current.endsWith("\n")) {
			this.textArea.append("\n");
		}
		this.textArea.append(text);
		this.textArea.setCaretPosition(this.textArea.getDocument().getLength());
	}

	public final void clearText() {
		this.textArea.setText("");
	}

	/** Run and Sql are enabled only while text is selected. */
	public final void updateRunState() {
		String selected = this.textArea.getSelectedText();
		boolean enabled = selected != null && selected.trim().length() > 0;
		this.toolBar.setButtonEnabled("Run", enabled);
		this.toolBar.setButtonEnabled("Sql", enabled);
	}

	private static DebugThread currentThread() {
		Iterator iterator = DebugThreadManager.instance.threadIterator();
		while (iterator.hasNext()) {
			DebugThread thread = (DebugThread) iterator.next();
			if (thread.getCurrentEvaluater() != null) {
				return thread;
			}
		}
		return null;
	}

	/** The evaluator of the first debugged thread that has one, or null. */
	public static ExpEvaluaterDebug getCurrentEvaluator() {
		DebugThread thread = currentThread();
		return thread == null ? null : thread.getCurrentEvaluater();
	}

	/** The viewer of the first debugged thread that has an evaluator, or null. */
	public static BillViewer getCurrentBillViewer() {
		DebugThread thread = currentThread();
		return thread == null ? null : (BillViewer) thread.billViewer;
	}

	/** Refreshes the variables after an evaluation, which may have changed them. */
	public static void resetDebugger() {
		VariablePanel.getOrCreateInstance().refresh();
	}
}
