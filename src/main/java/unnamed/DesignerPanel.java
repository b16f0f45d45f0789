/*
 * Swing panel that hosts a workflow designer. A scrolled BillDesignCanvas fills the growing left
 * column and a scrolled property table fills a fixed 300-pixel right column; the
 * AuditDesignToolBar is built here but handed out through getFormPanel. The constructor wires the
 * three views and the design pane to one WorkFlowDesigner3 controller. That controller loads a
 * workflow from a table, builds one back, and keeps the modified flag.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 实现单据状态设置面板
 */
public final class DesignerPanel extends JPanel
{
	// 实现流程定义设计的逻辑控制器
	private WorkFlowDesigner3 controller;

	// 单据状态设置树图
	private BillDesignCanvas treePanel = null;

	// 单据对象属性面板
	private BillStatusPropertyTable propertyPanel = new BillStatusPropertyTable();

	// 与单据状态定义相关的操作工具栏
	private AuditDesignToolBar formPanel = null;

	// 构造函数
	public DesignerPanel(BillFormDesignPane designPane, IDesignCallback framePane, IPropertyCallBack callBack)
	{
		this.treePanel = new BillDesignCanvas(callBack);
		this.formPanel = new AuditDesignToolBar(framePane, callBack);

		// Each view is given this same controller, and the controller gets a reference back to
		// each view.
		this.controller = new WorkFlowDesigner3();

		this.controller.toolBar = this;
		this.controller.canvas = this.treePanel;
		this.controller.inspector = this.propertyPanel;
		this.controller.historyButtons = this.formPanel;
		// 单据状态设置树与单据状态设置面板在初始化时建立与流程定义设置控制器的关联
		this.treePanel.setModel(this.controller);
		this.propertyPanel.billForm = this.controller;

		this.formPanel.setBillDesignContext(this.controller);
		// 这里的设计视图更改后的监听借口设置与BillFormDesignPane绑定
		this.controller.modifiedListener = designPane;

		this.setLayout(new FormLayout("fill:0px:grow,fill:300px:none", "fill:0px:grow"));
		this.add(new JScrollPane(this.treePanel), new CellConstraints(1, 1, 1, 1));
		this.add(new JScrollPane(this.propertyPanel), new CellConstraints(2, 1, 1, 1));
	}

	/**
	 * 根据指定的MetaTable来构建模板数据
	 */
	public final void setTable(BillMetaTable table)
	{
		this.controller.loadWorkFlow(table);
	}

	/**
	 * 通知流程定义设计控制器实现流程定义模板更新
	 */
	public final boolean applyWorkFlow(BillMetaLinkedTable table)
	{
		// An unmodified design succeeds without touching the table. Otherwise the table's
		// MetaWorkFlow is replaced only when buildWorkFlow returns non-null, and the method
		// returns false when it does not.
		boolean result = false;
		if (!this.isModified())
		{
			result = true;
		}
		else
		{
			BillMetaWorkFlow wf = this.controller.buildWorkFlow();
			if ((result = wf != null))
			{
				table.MetaWorkFlow = wf;
			}
		}

		return result;
	}

	/**
	 * Returns the toolbar, which the layout below does not add to this panel.
	 */
	public final Component getFormPanel()
	{
		return this.formPanel;
	}

	/**
	 * 单据状态模板是否被更改过
	 */
	public final boolean isModified()
	{
		return this.controller.modified;
	}
}
