/*
 * A single Swing console panel that collects messages in a shared static buffer and moves them
 * into its text area on a timer. append only adds text under a lock on the static instance and, on
 * first use, starts one scheduler thread running a ConsoleFlushTask every 200 ms. flush drains the
 * buffer under the same lock, then writes outside it, replacing the text once it would exceed
 * 1,048,576 characters, and scrolls to the last line while autoScroll is on.
 */
package unnamed;

import com.vellelia.myerp.debug.DebugThreadManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class ConsolePanel extends JPanel {

	static ConsolePanel instance = new ConsolePanel();
	JTextArea textArea = new JTextArea();
	JScrollPane scrollPane;
	ActionToolBar toolBar;
	private JPopupMenu popupMenu;
	boolean autoScroll;
	private AbstractDesignChildPane consoleView;
	private static long lastFlushTime = 0;
	static StringBuffer buffer = new StringBuffer(8192);
	private static ScheduledExecutorService scheduler;

	public static ConsolePanel getInstance() {
		return instance;
	}

	/**
	 * 获得控制台面板, 不存在时创建.
	 */
	public static ConsolePanel getOrCreateInstance() {
		if (instance == null) {
			instance = new ConsolePanel();
		}
		return instance;
	}

	/**
	 * The toolbar listeners and the debug thread listener are all bound to this panel; autoScroll
	 * starts on.
	 */
	private ConsolePanel() {
		textArea.setLineWrap(true);
		scrollPane = new JScrollPane(textArea);
		popupMenu = new JPopupMenu();
		textArea.add(popupMenu);

		toolBar = new ActionToolBar(null);
		toolBar.addAction(new ToolBarActionItem("Clear", "清除", "clear_co", false,
				new ConsoleClearListener(this)));
		toolBar.addAction(new ToolBarActionItem("scroll lock", "滚动条锁定",
				"lock_co", true, new ScrollLockActionListener(this)));
		this.add(scrollPane);
		this.add(toolBar);
		this.setLayout(new PanelLayout(this));

		DebugThreadManager.instance
				.addDebugThreadListener(new TraceDebugListener(this));
		autoScroll = true;

	}

	public final AbstractDesignChildPane getConsoleView() {
		if (consoleView == null) {
			consoleView = new ControlPropertyNode(this, "控制台信息",
					"console_view.png");

		}
		return consoleView;
	}

	public final void append(String $message) {

		long nowTime=System.nanoTime();
		// The lock is the static instance, not this, so append and flush share one monitor that
		// guards the static buffer.
		synchronized (instance) {
			buffer.append("\n");
			buffer.append($message);
			// The scheduler is created once; its task is tied to the panel that made the first
			// append, and the initial delay of 0 runs it at once.
			if (scheduler == null) {
				ConsoleFlushTask task = new ConsoleFlushTask(this);
				scheduler = Executors
						.newSingleThreadScheduledExecutor();
				scheduler.scheduleAtFixedRate(task, 0, 200,
						TimeUnit.MILLISECONDS);
			}
		}
		lastFlushTime=nowTime;

	}

	/**
	 * 将缓冲区内容写入文本区; 超过 1MB 时替换原有内容.
	 */
	static void flush(ConsolePanel panel) {
		try {
			String text;
			synchronized (instance) {
				text = buffer.toString();
				if (text.length() == 0) {
					return;
				}
				buffer.delete(0, buffer.length());
			}
			// The limit counts characters: with 1,000,000 already shown and 60,000 new, the total
			// exceeds 1,048,576, so only the new 60,000 remain.
			if (panel.textArea.getText().length() + text.length() > 1048576) {
				panel.textArea.setText(text);
			} else {
				panel.textArea.append(text);
			}
			if (panel.autoScroll) {
				int lastLine = panel.textArea.getLineCount() - 1;
				// Moving the caret to the start of the last line makes the scroll pane follow it
				// to the bottom.
				panel.textArea.setCaretPosition(panel.textArea.getLineStartOffset(lastLine));
			}
		} catch (Throwable e) {
			// Catching Throwable keeps the periodic task alive, since a ScheduledExecutorService
			// stops repeating a task once it throws.
			e.printStackTrace();
		}
	}
}
