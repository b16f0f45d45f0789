/*
 * Describes a wizard as a set of panes plus the hooks used when it ends. Panes are fetched by
 * index against getWizardPaneCount, shared data is handed in through setInitParameter, and
 * checkBeforeFinish and doFinish cover completion. The integer constants are the values
 * getWizardType reports.
 */
package com.vellelia.myerp.uicontroldesign.wizard;

import java.util.Hashtable;

/**
 * 实现了向导的一组向导画面的接口
 * 
 */
public interface IWizardPaneSet {
	/**
	 * 单据表单
	 */
	public final static int WIZARD_TYPE_FORM = 0;

	/**
	 * 工作流
	 */
	public final static int WIZARD_TYPE_WORK_FLOW = 1;

	/**
	 * 映射
	 */
	public final static int WIZARD_TYPE_DATA_MAP = 2;

	/**
	 * 数据源文件
	 */
	public final static int WIZARD_TYPE_DATA_SOURCE = 3;

	/**
	 * java源文件
	 */
	public final static int WIZARD_TYPE_JAVA_SOURCE = 4;

	/**
	 * BPM
	 */
	public final static int WIZARD_TYPE_BPM = 5;

	/**
	 * VEST
	 */
	public final static int WIZARD_TYPE_VEST = 6;

	/**
	 * VEST映射
	 */
	public final static int WIZARD_TYPE_VESTMAP = 7;

	/**
	 * Title of the wizard as a whole, separate from each pane's own getWizardPaneTitle.
	 */
	public String getTitle();

	public int getWizardPaneCount();

	/**
	 * Returns the pane at position i; getWizardPaneCount gives how many positions exist.
	 */
	public IWizardPane getWizardPaneAt(int i);

	/**
	 * 本向导界面中是否需要检查
	 * 
	 * @return
	 */
	public boolean checkBeforeFinish();

	/**
	 * 向导的Finish时调用的方法
	 * 
	 * @return
	 */
	abstract public Object doFinish();

	/**
	 * 取得所有向导画面共享的数据
	 */
	public void setInitParameter(Hashtable value);

	/**
	 * 返回向导的类型
	 * 
	 * @return
	 */
	public int getWizardType();

	/**
	 * 返回是新建组到 节点的，还是建立到单据节点上的
	 * 
	 * @return
	 */
	public int getGroupID();

	/**
	 * 如果向导中新建的是Group，它的caption值
	 * 
	 * @return
	 */
	public String getGroupTitle();
}
