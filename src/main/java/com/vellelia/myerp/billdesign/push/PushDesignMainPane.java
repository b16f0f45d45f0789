/*
 * Hosts the push-design editor: a graph panel fills the whole pane, and a separate toolbar is
 * handed out through getToolPane. The constructor builds three mutually exclusive mode toggles,
 * the undo, redo, delete and rearrange buttons, and window-wide key bindings, and wires each one
 * to a listener or action object that receives this pane. State lives in two places. The panel's
 * command history drives the undo and redo buttons and isModified. The static GraphManager
 * registry of deleted edges is read by save through getItemList and getPropertyMap, and cleared
 * afterwards. refreshDesign must run before save, because save writes into the metaData that
 * refreshDesign loads.
 */
package com.vellelia.myerp.billdesign.push;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billdesign.base.IDesignPane;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

import unnamed.BillGraphListener;
import unnamed.ConnectorEdge;
import unnamed.CommandHistory;
import unnamed.GraphManager;
import unnamed.PushDesignAction;
import unnamed.PushDesignAction2;
import unnamed.PushDesignAction3;
import unnamed.PushDesignAddListener;
import unnamed.PushDesignFirstListener;
import unnamed.PushDesignRefreshListener;
import unnamed.PushDesignRemoveListener;
import unnamed.PushDesignResetAction;
import unnamed.PushDesignSecondListener;
import unnamed.PushPropertyDialog;
import unnamed.PushRunListener;
import unnamed.BillIconItem;

public class PushDesignMainPane extends JPanel implements IDesignPane,
		IBaseCmdCallback
{

	private BillGraphListener designPanel = null;
	private IDesignCallback callback = null;
	private BaseDesignToolBar toolBar = null;
	private BillMetaData metaData = null;
	/**
	 * Static, so each newly constructed pane replaces the resolver that getResolver returns to
	 * every caller, including code that holds no pane reference.
	 */
	private static IMetaResourceResolver resolver = null;

	private JButton deleteButton = null;
	private JToggleButton pointerButton = null;
	private JToggleButton billButton = null;
	private JToggleButton linkButton = null;
	private JButton undoButton = null;
	private JButton redoButton = null;

	public PushDesignMainPane(IDesignCallback designCallback,
			IMetaResourceResolver res)
	{
		resolver = res;
		this.callback = designCallback;

		// Throughout this constructor, the image loaded with true is used as a button's normal
		// icon and the one loaded with false as its disabled icon; here only the enabled form
		// image is set on BillIconItem.
		BillIconItem.setIcon(callback.loadImage("form", true));

		this.setLayout(new GridLayout(1, 1));
		// This FormLayout replaces the GridLayout set on the line above; its single growing cell,
		// taken by CellConstraints(1, 1, 1, 1) below, gives the graph panel all the space.
		this.setLayout(new FormLayout("fill:0px:grow", "fill:0px:grow"));
		ImageIcon searchImg = callback.loadImage("search", true);
		designPanel = new BillGraphListener(this, this, searchImg);
		this.add(designPanel, new CellConstraints(1, 1, 1, 1));

		// add tool buttons

		this.toolBar = new BaseDesignToolBar("general", true);
		{

			// 指针
			ImageIcon icon = callback.loadImage("arrow", true);
			pointerButton = new JToggleButton("指针", icon);
			icon = callback.loadImage("arrow", false);
			pointerButton.setDisabledIcon(icon);
			pointerButton.setOpaque(false);

			// 新增单据
			icon = callback.loadImage("bill", true);
			billButton = new JToggleButton("单据", icon);
			icon = callback.loadImage("bill", false);
			billButton.setDisabledIcon(icon);
			billButton.setOpaque(false);

			// 新增连接线
			icon = callback.loadImage("push_link", true);
			linkButton = new JToggleButton("连接", icon);
			icon = callback.loadImage("push_link", false);
			linkButton.setDisabledIcon(icon);

			this.toolBar.add(pointerButton);
			pointerButton.addActionListener(new PushDesignRemoveListener(this));

			linkButton.setOpaque(false);
			this.toolBar.add(billButton);
			billButton.addActionListener(new PushRunListener(this));

			this.toolBar.add(linkButton);
			linkButton.addActionListener(new PushDesignAddListener(this));

			// Grouping makes the pointer, bill and link toggles mutually exclusive, so selecting
			// one mode deselects the other two.
			ButtonGroup group = new ButtonGroup();
			group.add(pointerButton);
			group.add(billButton);
			group.add(linkButton);

			icon = callback.loadImage("undo", true);
			undoButton = new JButton("撤消", icon);
			icon = callback.loadImage("undo", false);
			undoButton.setDisabledIcon(icon);
			undoButton.addActionListener(new PushDesignFirstListener(this));
			undoButton.setOpaque(false);
			// Undo and redo start disabled; updateCmdStatus enables them from the command history.
			undoButton.setEnabled(false);
			this.toolBar.add(undoButton);

			icon = callback.loadImage("redo", true);
			redoButton = new JButton("重做", icon);
			icon = callback.loadImage("redo", false);
			redoButton.setDisabledIcon(icon);
			redoButton.addActionListener(new PushDesignSecondListener(this));
			redoButton.setEnabled(false);
			redoButton.setOpaque(false);
			this.toolBar.add(redoButton);

			icon = callback.loadImage("rearrange", true);
			JButton rearrangeButton = new JButton("重排", icon);
			icon = callback.loadImage("rearrange", false);
			rearrangeButton.setDisabledIcon(icon);
			rearrangeButton
					.addActionListener(new PushDesignRefreshListener(this));
			rearrangeButton.setOpaque(false);

			icon = callback.loadImage("delete", true);
			this.deleteButton = new JButton("删除", icon);
			icon = callback.loadImage("delete", false);
			deleteButton.setDisabledIcon(icon);
			// The Delete key binding at the end of the constructor builds another
			// PushDesignAction2 with the same arguments, so the button and the key go through the
			// same action type.
			deleteButton.addActionListener(new PushDesignAction2(this, (byte) 0));
			deleteButton.setOpaque(false);
			this.toolBar.add(this.deleteButton);
			this.toolBar.add(rearrangeButton);
		}

		this.toolBar.setFloatable(false);
		// Besides loading the graph, this sets the metaData field that save later compares against
		// and writes into.
		this.refreshDesign();

		ActionMap actionMap = this.getActionMap();
		// WHEN_IN_FOCUSED_WINDOW makes these keys fire whenever the window holding this pane is
		// focused, not only when the pane itself has focus.
		InputMap inputMap = this.getInputMap(WHEN_IN_FOCUSED_WINDOW);

		// 绑定撤销
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK,
				false), "undo");
		actionMap.put("undo", new PushDesignAction3(this, (byte) 0));

		// 绑定重做
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK,
				false), "redo");
		actionMap.put("redo", new PushDesignAction(this, (byte) 0));

		// 绑定取消
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
				0, false), "cancel");
		actionMap.put("cancel", new PushDesignResetAction(this, (byte) 0));

		// 绑定删除
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
				0, false), "delete");
		actionMap.put("delete", new PushDesignAction2(this, (byte) 0));
	}

	public static IMetaResourceResolver getResolver()
	{
		return resolver;
	}

	private void refreshDesign()
	{

		// The deleted-edge registry is emptied first, so edges removed in an abandoned session
		// cannot reach a later save through getItemList and getPropertyMap.
		GraphManager.clearDeleted();
		metaData = BillDesignSetting.getMetaData();
		// The panel is asked for its own needsReload flag, and that flag is passed straight back
		// as the reload argument.
		designPanel.loadMeta(metaData, designPanel.needsReload());
		
	}

	@Override
	public void updateCmdStatus()
	{
		BillGraphListener panel = this.designPanel;
		// The button states mirror the panel's history: undo is enabled exactly when canUndo is
		// true, and redo exactly when canRedo is true.
		CommandHistory history = panel.commandHistory;
		undoButton.setEnabled(history.canUndo());
		redoButton.setEnabled(history.canRedo());
	}

	@Override
	public void cancel()
	{
		// Cancelling reloads the metadata and clears the deleted registry, then empties the
		// history that isModified reads. Only after that are the buttons updated and the graph
		// repainted.
		refreshDesign();
		BillGraphListener panel = this.designPanel;
		panel.commandHistory.clear();
		updateCmdStatus();
		designPanel.repaint();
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

	@Override
	public String getKey()
	{
		// A fixed key, identical for every instance of this pane.
		return "##PushDesignMainPane##";
	}

	@Override
	public Component getToolPane(int index)
	{
		// The index is ignored, so every index returns the same toolbar.
		return toolBar;
	}

	@Override
	public String getTooltip()
	{
		return null;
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


	public final void selectPointerMode()
	{
		// Sets tool mode 0 on the panel and selects the pointer toggle to match; the group then
		// clears the other toggles. In Swing, setSelected fires no action event, so
		// PushDesignRemoveListener is not run here.
		this.designPanel.setToolMode(0);
		pointerButton.setSelected(true);
	}

	public static HashMap getPropertyMap()
	{

		// Maps each deleted edge's key to that edge's userData; the result is empty when nothing
		// has been deleted since the last clear.
		HashMap map = new HashMap();
		Map<String, ConnectorEdge> deletedMap = GraphManager.getDeletedByKey();
		for (Map.Entry<String, ConnectorEdge> entry : deletedMap.entrySet())
		{
				ConnectorEdge edge = entry.getValue();
				map.put(entry.getKey(), edge.userData);
		}
		return map;
	}
	
	public static ArrayList getItemList()
	{

		// Reads the same deleted-edge registry as getPropertyMap, so both must be called before
		// GraphManager.clearDeleted.
		return GraphManager.getDeletedKeys();
	}

	@Override
	public void save()
	{
		boolean changed = false;
		RefParameter<String> mapPos = new RefParameter("");
		RefParameter<String> midPos = new RefParameter("");
		// Both RefParameters start as empty strings and are filled by exportLayout with the
		// graph's current layout strings.
		this.designPanel.graph.getModel().exportLayout(mapPos, midPos);
		// The comparison ignores case, so a layout that differs only in letter case is not written
		// and does not set changed. A null stored value never matches, so it is always replaced.
		if (!mapPos.refValue.equalsIgnoreCase(metaData.MapConfigPos))
		{
			metaData.MapConfigPos = mapPos.refValue;
			changed = true;
		}
		if (!midPos.refValue.equalsIgnoreCase(metaData.MapConfigMidPos))
		{
			metaData.MapConfigMidPos = midPos.refValue;
			changed = true;
		}
		// This must run before clearDeleted, because getItemList and getPropertyMap read the
		// deleted registry; clearing it first would pass empty data.
		PushPropertyDialog.applyEdges(metaData, this.getItemList(), this.getPropertyMap(), changed, this.designPanel.graph.getModel());
		GraphManager.clearDeleted();
		BillGraphListener panel = this.designPanel;
		// Emptying the history after the write makes isModified start over from the saved state,
		// and the panel then refreshes the command status.
		panel.commandHistory.clear();
		this.designPanel.updateCmdStatus();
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
	public void update()
	{
	}

	@Override
	public Component toComponent()
	{
		return this;
	}

	@Override
	public void fireIsViewPropertyChanged(String propertyName,
			String layoutCode, boolean newValue)
	{
	}

	@Override
	public void endEdit()
	{
	}

	@Override
	public boolean isModified()
	{
		BillGraphListener panel = this.designPanel;
		// Modification is judged only from the command history; changes that never entered the
		// history are not counted.
		return panel.commandHistory.hasHistory();
	}

	@Override
	public Component getSourcePanel()
	{
		return null;
	}

	public final IDesignCallback getCallback()
	{
		return callback;
	}

	/**
	 * These static accessors expose the private panel and toggle buttons to any code that holds a
	 * pane reference.
	 */
	public static BillGraphListener getDesignPanel(PushDesignMainPane pane)
	{
		return pane.designPanel;
	}
	
	public static JToggleButton getPointerButton(PushDesignMainPane pane)
	{
		return pane.pointerButton;
	}
	
	public static JToggleButton getBillButton(PushDesignMainPane pane)
	{
		return pane.billButton;
	}
	
	public static JToggleButton getLinkButton(PushDesignMainPane pane)
	{
		return pane.linkButton;
	}

}
