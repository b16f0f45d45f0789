/*
 * Builds the filter panel for the workflow instance history view: a recent-period combo box or an
 * explicit from/to date range, a Search button, and a task-name search field. Two radio buttons
 * choose the active time mode, and updateTimeControls enables only the controls for that mode.
 * getFilter turns the active mode into an array of zero, one or two dates.
 * HistoryInstanceWorkspacePane.refresh takes that array for its query. The pane keeps a reference
 * to the workspace pane that created it, and each listener here is constructed with the pane
 * itself.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

import com.vellelia.myerp.billform.common.SearchTextField;
import com.vellelia.myerp.billform.inplace.JDate;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.uiclient.resource.WorkflowImageResourceBuddle;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import unnamed.HistoryEntry;
import unnamed.HistoryFilterListener;
import unnamed.HistoryRefreshListener;
import unnamed.HistoryResetListener;
import unnamed.HistoryRefreshListener2;
import unnamed.NoOpActionListener4;

public class HistoryInstanceCommandPane extends javax.swing.JPanel {

	// 初始默认
	public Date startDate = null;

	/**
	 * Workspace pane that owns this panel; HistoryInstanceWorkspacePane passes itself in here.
	 */
	public HistoryInstanceWorkspacePane workspacePane = null;

	// 字段

	private JRadioButton recentTimeRadio = null;

	private JRadioButton periodRadio = null;

	private SearchTextField searchField = null;

	private JButton searchButton = null;

	/**
	 * Holds HistoryEntry items, each pairing a display label with a start date; the last item
	 * carries null.
	 */
	public JComboBox timeRangeCombo;

	private JDate fromDate = null;

	private JDate toDate = null;

	public HistoryInstanceCommandPane(EventProcessor processor, HistoryInstanceWorkspacePane pane) {

		this.workspacePane = pane;

		ImageIcon icon = WorkflowImageResourceBuddle.loadImage(1);
		this.searchButton = new JButton(icon);
		this.searchButton = new JButton(icon);
		this.searchButton.setToolTipText(App.translate("搜索(S)"));

		this.searchField = new SearchTextField();
		this.timeRangeCombo = new JComboBox();
		this.searchField.placeholder = "请输入任务名称";
		this.searchButton.setMnemonic('S');

		this.searchButton.addActionListener(new NoOpActionListener4(this));

		Calendar c;
		// Today with hour, minute and second zeroed; the millisecond field keeps its current
		// value.
		c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		startDate = c.getTime();
		this.timeRangeCombo.addItem(new HistoryEntry(this, "今天", startDate));
		// The same Calendar is shifted cumulatively, so the order matters. First, -2 days gives
		// day D-2 at 00:00:00 for the three-day entry. A further -4 gives D-6, so the week entry
		// spans today plus six earlier days.
		c.add(Calendar.DAY_OF_MONTH, -2);
		this.timeRangeCombo.addItem(new HistoryEntry(this, "最近三天", c.getTime()));
		c.add(Calendar.DAY_OF_MONTH, -4);
		this.timeRangeCombo.addItem(new HistoryEntry(this, "最近一周", c.getTime()));
		// A fresh Calendar is used so the month entry is exactly one month before now, keeping the
		// current time of day rather than midnight.
		c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		this.timeRangeCombo.addItem(new HistoryEntry(this, "最近一月", c.getTime()));
		// Entry with a null date, which getFilter turns into an empty array when it ends up in
		// startDate.
		this.timeRangeCombo.addItem(new HistoryEntry(this, "全部", null));
		this.timeRangeCombo.addItemListener(new HistoryFilterListener(this));

		setLayout(new FormLayout(
				"fill:4px:none,fill:250px:grow,fill:4px:none,fill:25px:none,fill:4px:grow",
				"fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none"));

		JPanel timeFilterPane = new JPanel();

		this.recentTimeRadio = new JRadioButton(App.translate("最近时间"));
		this.periodRadio = new JRadioButton(App.translate("时间段"));
		this.recentTimeRadio.setOpaque(false);
		this.periodRadio.setOpaque(false);
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(this.recentTimeRadio);
		radioGroup.add(this.periodRadio);
		// Recent mode starts selected, which is why both date pickers are disabled at the end of
		// the constructor.
		this.recentTimeRadio.setSelected(true);
		JLabel fromLabel = new JLabel(App.translate(""));
		this.fromDate = new JDate(this, null, false);
		// Both pickers start at the current date and time.
		Date tmpFrom = new Date(System.currentTimeMillis());
		this.fromDate.setDate(tmpFrom);
		JLabel to = new JLabel(App.translate("到"));
		this.toDate = new JDate(this, null, false);
		this.toDate.setDate(tmpFrom);
		timeFilterPane.setBorder(BorderFactory.createTitledBorder(App.translate("检索条件")));
		timeFilterPane
				.setLayout(new FormLayout(
						"fill:pref:none,fill:0px:grow",
						"fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:pref:grow"));

		timeFilterPane.add(this.recentTimeRadio, new CellConstraints(1, 1, 1, 1));
		timeFilterPane.add(this.timeRangeCombo, new CellConstraints(2, 1, 1, 1));

		timeFilterPane.add(this.periodRadio, new CellConstraints(1, 5, 1, 1));

		this.recentTimeRadio.addActionListener(new HistoryRefreshListener(this));
		this.periodRadio.addActionListener(new HistoryResetListener(this));

		JPanel fromToPanel = new JPanel();
		fromToPanel
				.setLayout(new FormLayout(
						"fill:pref:none,fill:4px:none,fill:pref:grow,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:grow",
						"fill:pref:none,fill:4px:none,fill:pref:none"));
		fromToPanel.add(fromLabel, new CellConstraints(1, 1, 1, 1));
		fromToPanel.add(this.fromDate, new CellConstraints(3, 1, 1, 1));
		fromToPanel.add(to, new CellConstraints(5, 1, 1, 1));
		fromToPanel.add(this.toDate, new CellConstraints(7, 1, 1, 1));
		timeFilterPane.add(fromToPanel, new CellConstraints(1, 7, 2, 1));

		JPanel searchPanel = new JPanel();
		searchPanel
				.setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none",
						"fill:pref:none"));

		JButton searchBtn = new JButton(App.translate("检索"),
				WorkflowImageResourceBuddle.loadImage(17));

		searchBtn.setToolTipText(App.translate("检索"));

		searchBtn.addActionListener(new HistoryRefreshListener2(this));

		searchPanel.add(searchBtn, new CellConstraints(4, 1, 1, 1));
		timeFilterPane.add(searchPanel, new CellConstraints(2, 8, 1, 1));

		add(timeFilterPane, new CellConstraints(2, 1, 3, 1));
		add(this.searchField, new CellConstraints(2, 3, 1, 1));
		add(this.searchButton, new CellConstraints(4, 3, 1, 1));

		// Leaves the controls in the same state updateTimeControls sets for recent mode.
		this.fromDate.setEnabled(false);
		this.toDate.setEnabled(false);
	}

	public Component toComponent() {
		return this;
	}

	/**
	 * Constant state code for this pane; ReadyTaskCommandPane returns 1 from its version.
	 */
	public int getWorkItemState() {
		return 2;
	}

	/**
	 * In recent mode this returns an empty array when startDate is null, or a one-element array
	 * holding it. Otherwise it returns the from and to dates in that order. A ParseException from
	 * either picker is printed, and null is returned.
	 */
	public Object[] getFilter() {
		if (this.recentTimeRadio.isSelected()) {

			if (this.startDate == null) {
				Object[] objs = new Object[0];
				return objs;
			} else {
				Object[] objs = new Object[1];
				objs[0] = this.startDate;
				return objs;
			}
		}
		try {
			Date from = this.fromDate.getDate();
			Date to = this.toDate.getDate();
			Object[] objs = new Object[2];
			objs[0] = from;
			objs[1] = to;
			return objs;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Enables exactly one input group: the combo in recent mode, or both date pickers in period
	 * mode. It is static and takes the pane to act on as its argument.
	 */
	public static void updateTimeControls(HistoryInstanceCommandPane commandPane) {
		boolean isRecent = commandPane.recentTimeRadio.isSelected();
		if (isRecent) {
			commandPane.timeRangeCombo.setEnabled(true);
			commandPane.fromDate.setEnabled(false);
			commandPane.toDate.setEnabled(false);
		} else {
			commandPane.timeRangeCombo.setEnabled(false);
			commandPane.fromDate.setEnabled(true);
			commandPane.toDate.setEnabled(true);
		}
	}

}
