package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.print.PrintMode;
import com.vellelia.myerp.billui.subopt.print.ManagePrintDialog;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.designercommon.ICmdButton;
import com.vellelia.myerp.print2.util.IPrintControl;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

import unnamed.PrintCmdButton;
import unnamed.PrintTask;

/**
 * 批量打印: prints one template of a bill for a list of filters in a single print job. The print
 * asks isContinuePrint for each next document; every call loads the next filter into billViewer
 * and advances the progress bar.
 */
public class MultiPrintDialog extends JDialog implements IPrintControl {

	private static final long serialVersionUID = 1L;

	private static final int CMD_PREVIEW = 1;
	private static final int CMD_PRINT = 2;
	private static final int CMD_CLOSE = 3;

	/** Viewer of the printed bill; each filter is loaded into it in turn. */
	public BillViewer billViewer;
	/** File of the print template. */
	public String printModelName;
	/** Whether the template is read from the server. */
	public boolean useRemotePrintModel;
	/** Number of documents loaded so far, and in total. */
	public int currentCount = 0;
	public int totalCount = 0;
	/** Filter of the document being printed. */
	public String currentItem;
	public JLabel statusLabel;

	private final JProgressBar progressBar = new JProgressBar();
	private final String[] filters;
	/** "default": a filter that is a number is a bill ID; anything else is a filter of table 0. */
	private final String strategy;
	private final BillDocument billDoc;
	private final BillMetaLinkedTable linkedTable;
	private final Env env;
	private boolean running = false;
	private PrintCmdButton previewButton;
	private PrintCmdButton printButton;

	public MultiPrintDialog(Frame owner, BillViewer ui, String title, String billKey, String modeItemKey, boolean isServerTemp, String strategy,
			String[] filters) throws Throwable {
		super(owner, title, true);
		this.env = App.getEnv(ui);
		this.linkedTable = BillUIHelp.getMetaTable(billKey);
		this.billDoc = new BillDocument(env, linkedTable);
		this.billViewer = new BillViewer(ui.getInstanceViewerMgr(), billDoc);
		this.useRemotePrintModel = isServerTemp;
		this.strategy = strategy;
		this.filters = filters;

		PrintMode printMode;
		if (isServerTemp) {
			printMode = ManagePrintDialog.getServerPrintTemplates(billViewer.getConfigName(), billKey, modeItemKey);
		} else {
			printMode = ManagePrintDialog.getClientPrintTemplates(billViewer.getConfigName(), billKey, modeItemKey);
		}
		this.printModelName = printMode.Item(modeItemKey).File;

		initUI();
	}

	private void initUI() {
		JList<String> itemList = new JList<String>(filters);
		statusLabel = new JLabel("共 " + filters.length + " 张单据");
		progressBar.setMinimum(0);
		progressBar.setMaximum(filters.length);
		progressBar.setStringPainted(true);

		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int cmd = ((ICmdButton) e.getSource()).getCmdID();
				if (cmd == CMD_CLOSE) {
					dispose();
				} else if (!running) {
					startPrint(cmd == CMD_PRINT);
				}
			}
		};
		previewButton = new PrintCmdButton(this, "预览", CMD_PREVIEW, listener);
		printButton = new PrintCmdButton(this, "打印", CMD_PRINT, listener);
		PrintCmdButton closeButton = new PrintCmdButton(this, "关闭", CMD_CLOSE, listener);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(previewButton);
		buttonPanel.add(printButton);
		buttonPanel.add(closeButton);

		JPanel statusPanel = new JPanel(new BorderLayout(0, 4));
		statusPanel.add(statusLabel, BorderLayout.NORTH);
		statusPanel.add(progressBar, BorderLayout.CENTER);
		statusPanel.add(buttonPanel, BorderLayout.SOUTH);

		JPanel contentPanel = new JPanel(new BorderLayout(0, 6));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		contentPanel.add(new JScrollPane(itemList), BorderLayout.CENTER);
		contentPanel.add(statusPanel, BorderLayout.SOUTH);
		setContentPane(contentPanel);
		setSize(420, 360);
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Resets the progress and runs the print in its own thread, directly or as a preview.
	 */
	private void startPrint(boolean immediatePrint) {
		currentCount = 0;
		totalCount = filters.length;
		currentItem = null;
		progressBar.setMaximum(totalCount);
		progressBar.setValue(0);
		setRunning(true);
		new Thread(new PrintTask(this, immediatePrint), "MultiPrint").start();
	}

	public void setRunning(boolean running) {
		this.running = running;
		previewButton.setEnabled(!running);
		printButton.setEnabled(!running);
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * Loads the next filter into billViewer; false once every filter has been printed.
	 */
	@Override
	public Boolean isContinuePrint() throws Throwable {
		if (currentCount >= totalCount) {
			return false;
		}
		currentItem = filters[currentCount];
		loadDocument(currentItem);
		currentCount++;
		progressBar.setValue(currentCount);
		statusLabel.setText("正在加载 " + currentCount + "/" + totalCount + ": " + currentItem);
		return true;
	}

	private void loadDocument(String filter) throws Throwable {
		String tableFilter = filter;
		if ("default".equalsIgnoreCase(strategy)) {
			try {
				tableFilter = "BillID=" + Integer.parseInt(filter.trim());
			} catch (NumberFormatException e) {
				tableFilter = filter;
			}
		}
		billDoc.setTableFilter(0, tableFilter);
		String sDoc = BillMidLib.MBillContext_MidSubOperation(billDoc.saveToStr(), "LoadObject", env);
		billDoc.loadFromStr(linkedTable.getParentMetaData(), sDoc);
		billViewer.setBillDoc(billDoc);
		billViewer.showBill(true, true);
	}
}
