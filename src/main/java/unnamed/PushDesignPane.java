/*
 * Swing design pane for a bill relationship graph, with a toolbar above a BillRelationGraphPanel.
 * The toolbar's toggle buttons and action buttons, and the keyboard shortcuts set up in setKeyMap,
 * dispatch to action objects that receive this pane. State is shared through the graph panel's
 * commandStack, which drives the undo and redo button states and isModified. It is also shared
 * through GraphManager's static record of deleted entries, which cancel, save and getConfigMap
 * read and which reload and save clear. save exports the layout into the bill metadata and passes
 * the deleted edges to EdgeSettingDialog.saveEdges. cancel releases the bill IDs of deleted
 * entries and rebuilds the graph.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;
import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
 * The pane passes itself to the graph panel twice, as the command callback and as a second
 * argument, so the panel can report back through updateCmdStatus.
 */
public final class PushDesignPane extends JPanel implements IBaseCmdCallback, IDesignPane
{
	/**
	 * 单据关系图形面板
	 */
	BillRelationGraphPanel searchPane = null;

	/**
	 * 工具栏
	 */
	private BaseDesignToolBar toolBar = null;

	/**
	 * 删除按钮
	 */
	private JButton deleteButton = null;

	/**
	 * 指针按钮
	 */
	JToggleButton pointerButton = null;

	/**
	 * 单据按钮
	 */
	JToggleButton billButton = null;

	/**
	 * 连接按钮
	 */
	JToggleButton linkButton = null;

	/**
	 * 撤消按钮
	 */
	private JButton undoButton = null;

	/**
	 * 重做按钮
	 */
	private JButton redoButton = null;

	/**
	 * 配置变化事件监听器
	 */
	private IConfigChangedListener configListener = null;

	/**
	 * 构造方法
	 */
	public PushDesignPane()
	{
		// 更新水印成可设计的
		ImageIcon icon = DesignerImageBroker.loadImage("form", true);
		// The watermark icon is set through a static call before the rest of the pane is built.
		TitleWatermark.setWatermarkIcon(icon);
		// There is one column that grows. The first row takes the toolbar's preferred height and
		// the second row gives all remaining height to the graph.
		setLayout(new FormLayout("fill:0px:grow", "fill:pref:none,fill:0px:grow"));
		ImageIcon bgImg = DesignerImageBroker.loadImage("search", true);

		// 初始化单据关系图形面板
		this.searchPane = new BillRelationGraphPanel(this, this, bgImg);
		// 初始化工具栏
		this.toolBar = new BaseDesignToolBar("general", false);
		this.toolBar.setFloatable(false);
		ImageIcon icon_ptr = DesignerImageBroker.loadImage("arrow", true);
		this.pointerButton = new JToggleButton("指针", icon_ptr);
		this.pointerButton.setDisabledIcon(DesignerImageBroker.loadImage("arrow", false));
		this.pointerButton.setOpaque(false);
		ImageIcon icon_bill = DesignerImageBroker.loadImage("bill", true);
		this.billButton = new JToggleButton("单据", icon_bill);
		this.billButton.setDisabledIcon(DesignerImageBroker.loadImage("bill", false));
		this.billButton.setOpaque(false);
		ImageIcon icon_lnk = DesignerImageBroker.loadImage("push_link", true);
		this.linkButton = new JToggleButton("连接", icon_lnk);
		this.linkButton.setDisabledIcon(DesignerImageBroker.loadImage("push_link", false));
		this.toolBar.add(this.pointerButton);
		this.pointerButton.addActionListener(new ViewModeZeroAction(this));
		this.linkButton.setOpaque(false);
		this.toolBar.add(this.billButton);
		this.billButton.addActionListener(new ViewModeOneAction(this));
		this.toolBar.add(this.linkButton);
		this.linkButton.addActionListener(new ViewModeTwoAction(this));
		// The button group makes the pointer, bill and link toggle buttons mutually exclusive, so
		// selecting one deselects the others.
		ButtonGroup moveGroup = new ButtonGroup();
		moveGroup.add(this.pointerButton);
		moveGroup.add(this.billButton);
		moveGroup.add(this.linkButton);
		ImageIcon icon_undo = DesignerImageBroker.loadImage("undo", true);
		this.undoButton = new JButton("撤消", icon_undo);
		this.undoButton.setDisabledIcon(DesignerImageBroker.loadImage("undo", false));
		this.undoButton.addActionListener(new PreviewAction(this));
		this.undoButton.setOpaque(false);
		// Undo and redo start disabled; updateCmdStatus later enables each one from the command
		// stack's canUndo and canRedo.
		this.undoButton.setEnabled(false);
		this.toolBar.add(this.undoButton);
		ImageIcon icon_redo = DesignerImageBroker.loadImage("redo", true);
		this.redoButton = new JButton("重做", icon_redo);
		this.redoButton.setDisabledIcon(DesignerImageBroker.loadImage("redo", false));
		this.redoButton.addActionListener(new RefreshAction4(this));
		this.redoButton.setEnabled(false);
		this.redoButton.setOpaque(false);
		this.toolBar.add(this.redoButton);
		ImageIcon icon_re = DesignerImageBroker.loadImage("rearrange", true);
		JButton rt = new JButton("重排", icon_re);
		rt.setDisabledIcon(DesignerImageBroker.loadImage("rearrange", false));
		rt.addActionListener(new DesignSaveAction(this));
		rt.setOpaque(false);
		ImageIcon icon_del = DesignerImageBroker.loadImage("delete", true);
		this.deleteButton = new JButton("删除", icon_del);
		this.deleteButton.setDisabledIcon(DesignerImageBroker.loadImage("delete", false));
		// The delete button and the Delete key both use a DesignAction built with this pane and
		// byte 0.
		this.deleteButton.addActionListener(new DesignAction(this, (byte) 0));
		this.deleteButton.setOpaque(false);
		this.toolBar.add(this.deleteButton);
		this.toolBar.add(rt);
		// The toolbar goes in cell (1,1) and the graph panel in cell (1,2), matching the two
		// layout rows.
		add(this.toolBar, new CellConstraints(1, 1, 1, 1));
		add(this.searchPane, new CellConstraints(1, 2, 1, 1));
		// The graph is loaded after both components are added, and the key bindings are installed
		// last.
		reload();
		setKeyMap();
	}

	/**
	 * 初始化键盘Action映射
	 */
	private void setKeyMap()
	{
		ActionMap am = getActionMap();
		// WHEN_IN_FOCUSED_WINDOW makes these shortcuts fire whenever any component in the same
		// window has focus, not only this pane.
		InputMap aim = getInputMap(WHEN_IN_FOCUSED_WINDOW);
		// 撤消键 ctrl+z
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK, false);
		aim.put(keyStroke, "undo");
		am.put("undo", new RunOwnerAction(this, (byte) 0));
		// 重做键 ctrl+y
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK, false);
		aim.put(keyStroke, "redo");
		am.put("redo", new CommandAction(this, (byte) 0));
		// 取消键 Escape
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		aim.put(keyStroke, "cancel");
		am.put("cancel", new ResetViewAction(this, (byte) 0));
		// 删除键 Delete
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false);
		aim.put(keyStroke, "delete");
		am.put("delete", new DesignAction(this, (byte) 0));
	}

	/**
	 * 重新加载数据
	 */
	private void reload()
	{
		// Pending deletions kept by GraphManager are dropped before the panel rebuilds from its
		// own graph data.
		GraphManager.clearDeleted();
		this.searchPane.rebuild(this.searchPane.getGraphData());
	}

	@Override
	public void updateCmdStatus()
	{
		UndoRedoManager manager = this.searchPane.commandStack;
		this.undoButton.setEnabled(manager.canUndo());
		this.redoButton.setEnabled(manager.canRedo());
		// The optional configuration listener is told about every command status change, not only
		// about saves.
		if (this.configListener != null)
		{
			this.configListener.configChanged();
		}
	}

	@Override
	public void cancel()
	{
		// The bill IDs of the deleted entries are released before reload runs, because reload
		// clears GraphManager's deleted record that getConfigMap reads.
		for (Iterator it = getConfigMap().entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			BillKey2ID.releaseBillIDByKey(key);
		}
		reload();
		// Clearing the history makes isModified return false and disables undo and redo in the
		// updateCmdStatus call that follows.
		this.searchPane.commandStack.clear();
		updateCmdStatus();
		this.searchPane.repaint();
	}

	@Override
	public void copy()
	{

	}

	@Override
	public void cut()
	{

	}

	@Override
	public void doCmd(int commandID)
	{

	}

	@Override
	public int getActiveToolID()
	{
		return 0;
	}

	/**
	 * The index is ignored; the same toolbar is returned for any index.
	 */
	@Override
	public Component getToolPane(int index)
	{
		return this.toolBar;
	}

	@Override
	public void paste()
	{

	}

	@Override
	public void redo()
	{

	}

	@Override
	public void resetStatus()
	{

	}

	/**
	 * 选择指针
	 */
	public void selectPointer()
	{
		// Switching the panel to view mode 0 is paired with selecting the pointer button, which
		// the button group uses to deselect the bill and link buttons.
		this.searchPane.setViewMode(0);
		this.pointerButton.setSelected(true);
	}

	/**
	 * 获取配置项数据
	 */
	public static HashMap getConfigMap()
	{
		// Returns a new map with the same keys as the deleted record, each value replaced by that
		// ConnectorEdge's userData; a value that is not a ConnectorEdge causes a
		// ClassCastException.
		HashMap temp = GraphManager.getDeletedByKey();
		HashMap desc = new HashMap();
		for (Iterator<Map.Entry> it = temp.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = it.next();
			ConnectorEdge edge = (ConnectorEdge) entry.getValue();
			desc.put(entry.getKey(), edge.userData);
		}
		return desc;
	}

	@Override
	public boolean save()
	{
		// Saving stops with false when the configuration check fails, before anything is exported.
		boolean isValid = DesignerConfigUtil.checkAllConfigsUnmodified();
		if (!isValid)
		{
			return false;
		}
		boolean isChanged = false;
		// The two RefParameter objects act as out parameters that exportLayout fills with the
		// layout text and the middle-layer layout text.
		RefParameter metaStr = new RefParameter("");
		RefParameter midStr = new RefParameter("");
		this.searchPane.billFormModel.getGraphManager().exportLayout(metaStr, midStr);
		BillMetaData meta = BillUIHelp.getBillMetaData();
		// The comparison ignores case, so "ABC" against a stored "abc" counts as unchanged and
		// leaves isChanged false. A null stored value always counts as changed.
		if (!((String) metaStr.refValue).equalsIgnoreCase(meta.MapConfigPos))
		{
			meta.MapConfigPos = ((String) metaStr.refValue);
			isChanged = true;
		}
		if (!((String) midStr.refValue).equalsIgnoreCase(meta.MapConfigMidPos))
		{
			meta.MapConfigMidPos = ((String) midStr.refValue);
			isChanged = true;
		}
		GraphManager gm = this.searchPane.billFormModel.getGraphManager();
		try
		{
			// Any Throwable from saving the edges is shown in a dialog and save returns false, so
			// the deleted record and the history stay in place for another attempt.
			EdgeSettingDialog.saveEdges(GraphManager.getDeletedKeys(), getConfigMap(), isChanged, gm);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "提示信息", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		// The deleted record and the history are cleared only after the edges were saved, and the
		// graph panel then refreshes the command status.
		GraphManager.clearDeleted();
		this.searchPane.commandStack.clear();
		this.searchPane.updateCmdStatus();
		return true;
	}

	@Override
	public void togglePropPane()
	{

	}

	@Override
	public void undo()
	{

	}

	@Override
	public Component toComponent()
	{
		return this;
	}

	@Override
	public void fireIsViewPropertyChanged(String viewName, String editorKey, boolean isView)
	{
	}

	@Override
	public boolean isModified()
	{
		// The pane counts as modified exactly when the command stack still has history, so a
		// successful save or cancel resets it.
		return this.searchPane.commandStack.hasHistory();
	}

	@Override
	public Component getSourcePanel()
	{
		return null;
	}

	@Override
	public void update()
	{
	}

	@Override
	public String getKey()
	{
		return "##PushDesignMainPane##";
	}

	@Override
	public void endEdit()
	{
	}

	@Override
	public String getTooltip()
	{
		return null;
	}

	@Override
	public JComponent getComponent()
	{
		return this;
	}

	@Override
	public void setConfigChangedListener(IConfigChangedListener listener)
	{
		// Only one listener is kept; setting another replaces the earlier one.
		this.configListener = listener;
	}
}
