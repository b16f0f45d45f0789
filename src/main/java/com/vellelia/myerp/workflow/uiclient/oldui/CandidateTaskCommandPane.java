/*
 * Builds the toolbar for the candidate task list: a search field with a search button, and
 * Refresh, Take and Execute buttons. Each button hands this pane to its own listener class.
 * Searching and refreshing go through the list service, which setListService must supply before
 * doSearch runs. State code 0 is used both as this pane's work-item state and in every list call
 * it makes.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

import com.vellelia.myerp.billform.common.SearchTextField;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.uiclient.resource.WorkflowImageResourceBuddle;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JPanel;

import unnamed.CandidateTaskListener;
import unnamed.ReceiveAction;
import unnamed.ReceiveExecAction;
import unnamed.RefreshAction3;

public class CandidateTaskCommandPane extends WorkItemCommandPane {
    /**
     * The list service stays null until setListService is called, and doSearch needs it.
     */
    public IWorkItemListService listService = null;

    private SearchTextField searchField = new SearchTextField();

    private JButton searchButton = null;

    public CandidateTaskCommandPane(BillMetaData meta, EventProcessor eventProcessor) {
        searchField.placeholder = "请输入任务名称";
        searchButton = new JButton(WorkflowImageResourceBuddle.loadImage(1));
        searchButton.setToolTipText(App.t("搜索(S)"));
        searchButton.setMnemonic('S');
        searchButton.addActionListener(new CandidateTaskListener(this));

        // The search field is 250px wide and the button 25px. Row 4 holds the action panel
        // spanning columns 2 to 4.
        this.setLayout(new FormLayout("fill:4px:none,fill:250px:none,fill:4px:none,fill:25px:none,fill:4px:grow", "fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none"));
        this.add(searchField, new CellConstraints(2, 2, 1, 1));
        this.add(searchButton, new CellConstraints(4, 2, 1, 1));

        JPanel actionPane = new JPanel();
        // Three preferred-size button columns are separated by 4px gaps, and a growing last column
        // keeps them packed to the left.
        actionPane.setLayout(new FormLayout("fill:5px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:0px:grow", "fill:4px:none,fill:pref:none"));
        // 创建刷新按钮
        JButton btnRefresh = new JButton(App.t("刷新"), WorkflowImageResourceBuddle.loadImage(3));
        btnRefresh.setToolTipText(App.t("刷新"));
        btnRefresh.addActionListener(new RefreshAction3(this));

        JButton btnTake = new JButton(App.t("领取"), WorkflowImageResourceBuddle.loadImage(15));
        btnTake.setToolTipText(App.t("领取"));
        btnTake.addActionListener(new ReceiveAction(this));

        // 领取执行按钮
        JButton btnExecute = new JButton(App.t("执行"), WorkflowImageResourceBuddle.loadImage(16));
        btnExecute.setToolTipText(App.t("执行"));
        btnExecute.addActionListener(new ReceiveExecAction(this));

        actionPane.add(btnRefresh, new CellConstraints(2, 2, 1, 1));
        actionPane.add(btnTake, new CellConstraints(4, 2, 1, 1));
        actionPane.add(btnExecute, new CellConstraints(6, 2, 1, 1));
        this.add(actionPane, new CellConstraints(2, 4, 3, 1));

    }

    @Override
    public Component toComponent() {
        return this;
    }

    @Override
    public int getWorkItemState() {
        // Candidate tasks are identified by state 0, the same value doSearch passes to the list
        // service.
        return 0;
    }

    @Override
    public void setListService(IWorkItemListService listService) {
        this.listService = listService;
    }

    public final void doSearch() {
        // A search term of only spaces trims to empty.
        String term = searchField.getText().trim();
        // An empty term reloads the table with an empty filter instead of searching, so clearing
        // the field restores the full list.
        if (term.isEmpty()) {
            listService.refreshTable(0, "");
        } else {
            listService.searchWorkItem(0, term);
        }
    }

}
