/*
 * Builds the command panel for ready work items: a task-name search field with a search button,
 * plus Refresh, Discard and Execute buttons. Each button's listener is constructed with this pane.
 * The list service those calls reach is supplied later through setListService. doSearch chooses
 * between a filtered table reload and a name search, passing state 1 in both cases, the same value
 * getWorkItemState returns.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

import com.vellelia.myerp.billform.common.SearchTextField;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.uiclient.resource.WorkflowImageResourceBuddle;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import unnamed.DiscardListener;
import unnamed.ExecuteListener;
import unnamed.RefreshListener;
import unnamed.ReloadListener;

/**
 * 已下达令命令面板
 */
public class ReadyTaskCommandPane extends WorkItemCommandPane {
	
	/**
	 * Must be set through setListService before doSearch runs, since doSearch dereferences it
	 * without a null check.
	 */
	public IWorkItemListService listService = null;
	private SearchTextField searchField = null;
	private JButton searchButton = null;
	
	public ReadyTaskCommandPane(BillMetaData buildMetaData, EventProcessor eventProcessor) {
		this.searchField = new SearchTextField();
		this.searchField.placeholder = "请输入任务名称";
		ImageIcon icon = WorkflowImageResourceBuddle.loadImage(1);
		this.searchButton = new JButton(icon);
		this.searchButton.setToolTipText(App.translate("搜索(S)"));
		this.searchButton.setMnemonic('S');
		this.searchButton.addActionListener(new ReloadListener(this));
		
		setLayout(new FormLayout("fill:4px:none,fill:250px:none,fill:4px:none,fill:25px:none,fill:4px:grow", "fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none"));
		
		add(this.searchField, new CellConstraints(2, 2, 1, 1));
		add(this.searchButton, new CellConstraints(4, 2, 1, 1));
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FormLayout("fill:5px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:0px:grow", "fill:4px:none,fill:pref:none"));
		
		
		JButton refreshButton = new JButton(App.translate("刷新"), WorkflowImageResourceBuddle.loadImage(3));
		refreshButton.setToolTipText(App.translate("刷新"));
		refreshButton.addActionListener(new RefreshListener(this));
		
		
		JButton discardButton = new JButton(App.translate("放弃"), WorkflowImageResourceBuddle.loadImage(0));
		discardButton.setToolTipText(App.translate("放弃"));
		discardButton.addActionListener(new DiscardListener(this));
		
		JButton executeButton = new JButton(App.translate("执行"), WorkflowImageResourceBuddle.loadImage(2));
		executeButton.setToolTipText(App.translate("执行"));
		executeButton.addActionListener(new ExecuteListener(this));
		
		buttonPane.add(refreshButton, new CellConstraints(2, 2, 1, 1));
		buttonPane.add(discardButton, new CellConstraints(4, 2, 1, 1));
		buttonPane.add(executeButton, new CellConstraints(6, 2, 1, 1));
		
		add(buttonPane, new CellConstraints(2, 4, 3, 1));
	}
	
	/**
	 * The text is trimmed first, so empty or all-whitespace input reloads the table with
	 * getFilter's condition. Any other input goes to searchWorkItem in its trimmed form.
	 */
	public final void doSearch() {
		String condition = this.searchField.getText().trim();
		if (condition.isEmpty()) {
			this.listService.refreshTable(1, this.getFilter());
		}
		else {
			this.listService.searchWorkItem(1, condition);
		}
	}
	
	@Override
	public String getFilter() {
		// Fixed condition containing no user input; the surrounding spaces are part of the string
		// passed on.
		String filter = "  WorkItemExState=0 ";
		return filter;
	}
	
	@Override
	public Component toComponent() {
		return this;
	}
	
	@Override
	public int getWorkItemState() {
		return 1;
	}
	
	@Override
	public void setListService(IWorkItemListService listService) {
		this.listService = listService;
	}

}
