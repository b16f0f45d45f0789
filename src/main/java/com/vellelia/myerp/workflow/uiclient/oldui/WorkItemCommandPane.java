/*
 * Abstract Swing panel for work-item commands. Subclasses supply a component view, the work-item
 * state and a list service. getFilter defaults to an empty string, and the button-enable setters
 * do nothing unless a subclass overrides them.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * 工作项命令面板。 注意，根据工作项状态的不同，此面板应该显示不同的内容
 */
public abstract class WorkItemCommandPane extends JPanel
{
    /**
     * 将当前的Pane转为Component表示
     */
    public abstract Component toComponent();

    /**
     * 获取当前工作项的状态
     */
    public abstract int getWorkItemState();

    public abstract void setListService(IWorkItemListService listService);

    public String getFilter()
    {
        return "";
    }

    public void setReceiveButtonEnable(boolean isEnable)
    {
    }

    public void setReceiveExecButtonEnable(boolean isEnable)
    {
    }

    public void setExecuteButtonEnable(boolean isEnable)
    {
    }

    public void setDiscardButtonEnable(boolean isEnable)
    {
    }
}
