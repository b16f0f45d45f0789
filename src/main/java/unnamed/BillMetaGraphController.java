/*
 * Turns edits on a graph of bill tables and migration links into command objects and runs each
 * through cmdManager, so undo and redo go through one history. Status changes are passed on to the
 * callback given at construction. refreshTables copies the table set from the metadata into the
 * graph and caches the captions of query tables. fireCanLink decides which links may be drawn.
 * Right-click records the click position and the clicked element on the controller before showing
 * a popup whose listeners are built with this controller. reload offers to save or discard pending
 * changes before rebuilding the graph.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.mgt.MgtDesignMainPane;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billform.graph.IGraphListener;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.billmeta.WrapperMetaLinkedTable;
import com.vellelia.myerp.billmeta.WrapperMetaTable;

import java.awt.Frame;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public final class BillMetaGraphController extends BillFormContext implements IBaseCmdCallback, IGraphListener {
	private MgtDesignMainPane designPane = null;
	public WrapperMetaData metaData = null;

	private IBaseCmdCallback callback = null;
	public CommandHistory cmdManager = null;
	private Vector tableCaptions = null;
	/**
	 * Starts at -1, which no table count can equal, so the first refreshTables always builds the
	 * caption cache.
	 */
	private int tableCount = -1;
	public boolean dirty = false;

	/**
	 * Set by fireElementRightClick just before its popup opens. They stay on the controller
	 * afterwards, and package access lets other classes in the package read them.
	 */
	int clickX = -1, clickY = -1;
	DrawableItem clickedElement = null;

	/**
	 * Read by fireNewNode and passed to createNode: 0 opens the bill selection dialog to add main
	 * tables, and any other value opens the migration-table dialog.
	 */
	public int newNodeType = -1;

	public BillMetaGraphController(MgtDesignMainPane designPane, IBaseCmdCallback callback, ImageIcon icon) {
		super(icon);
		this.designPane = designPane;
		registerListener(this);

		super.graphPanel.getGraph().setEdgeFactory(new MigrationRelation2());
		this.cmdManager = new CommandHistory();
		this.callback = callback;
	}

	@Override
	public final int getDesignType() {
		return 1;
	}

	/**
	 * The controller is passed in as the callback for the command. Undo and redo do nothing when
	 * the history has no step in that direction.
	 */
	public final void undo() {
		if (cmdManager.canUndo()) {
			cmdManager.undo(this);
		}
	}

	public final void redo() {
		if (cmdManager.canRedo()) {
			cmdManager.redo(this);
		}
	}

	@Override
	public final void updateCmdStatus() {
		callback.updateCmdStatus();
	}

	/**
	 * The parameter is the one synchronised into the graph, but the caption cache below reads the
	 * metaData field. The cache is rebuilt only on the first call or when the table count changes:
	 * with 4 tables cached and 4 present the loop is skipped, and adding a fifth rebuilds it. A
	 * rename that keeps the count leaves the old captions in place.
	 */
	public final void refreshTables(WrapperMetaData metaData, boolean bRefresh) {
		super.graphPanel.clearSelection();

		MetaTableSync helper = new MetaTableSync();
		GraphManager graphManager = super.graphPanel.getGraph();
		metaData.synchroMetaTables();
		helper.syncMetaTables(metaData, graphManager, bRefresh);

		// 第一次填充时，先收集起逻辑表名称，后面不再重复扫描全部表格了
		if (tableCount != this.metaData.getMetaData().MetaTables.Count() || tableCaptions == null) {
			BillMetaTable table = null;
			tableCount = this.metaData.getMetaData().MetaTables.Count();
			tableCaptions = new Vector();
			for (int i = 0; i < this.metaData.getMetaData().MetaTables.Count(); i++) {
				table = this.metaData.getMetaData().MetaTables.Item(i);
				// Only tables accepted by CondTableBuilder.isQueryTable contribute captions to the
				// list passed to setTableList.
				if (CondTableBuilder.isQueryTable(table)) {
					tableCaptions.add(table.Caption);
				}
			}
		}

		this.setTableList(tableCaptions);
	}

	@Override
	public final void fireNewNode(int x, int y) {
		createNode(this.newNodeType, x, y);
		designPane.resetSelection();
	}

	void createNode(int newNodeType, int left, int top) {
		Frame octx = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
		// 创建主表
		if (newNodeType == 0) {
			metaData.synchroMetaTables();
			BillSelectDialog3 dialog = new BillSelectDialog3(octx, metaData.getMetaData(), designPane.callback);
			// The dialog may come without a type list, so one is created before ebttBill is added.
			if (dialog.allowedTableTypes == null) {
				dialog.allowedTableTypes = new ArrayList();
			}
			dialog.allowedTableTypes.add(EBillTableType.ebttBill);

			GraphManager graphManager = super.graphPanel.getGraph();
			DrawableItem item = null;
			// Nodes of kind 0 are table nodes. Their text is the table key, so tables already on
			// the graph are excluded from the dialog.
			for (Iterator itr = graphManager.nodeIterator(); itr.hasNext();) {
				item = (DrawableItem) itr.next();
				// 已在图上的节点不再列出
				if (item.getKind() == 0) {
					dialog.excludeKey(item.getText());
				}
			}
			dialog.buildUi();
			dialog.setVisible(true);

			// A null result means nothing was chosen, and no nodes are created.
			if (dialog.tables != null) {
				BillMetaTableCollection queryList = dialog.tables;
				int keyIdx = 1;

				// Each chosen table is placed on a grid of five columns, 150 apart, with rows 100
				// apart. Starting at (10,20), the tables go to left 10, 160, 310, 460 and 610.
				// After the fifth, keyIdx resets and left becomes 610 - 600 = 10, so the sixth
				// lands at (10,120).
				final int HOFFSET = 150, VOFFSET = 100, MAX_COLUMN_COUNT = 5;

				for (BillMetaTable tableMeta : (Iterable<BillMetaTable>) queryList) {
					// Null entries are skipped without taking up a grid position.
					if (tableMeta != null) {
						String key = tableMeta.Key;
						String caption = tableMeta.Caption;
						BillTableCreator node = new BillTableCreator(super.graphPanel, key, caption, left, top, newNodeType,
								null);
						cmdManager.execute(node, this);
						if (keyIdx < MAX_COLUMN_COUNT) {
							keyIdx++;
							left += HOFFSET;
						} else {
							keyIdx = 1;
							left -= HOFFSET * (MAX_COLUMN_COUNT - 1);
							top += VOFFSET;
						}
					}
				}
			}
		}
		// 创建迁移表
		else {
			// The migration table is created only if the dialog was confirmed, and then as a
			// single command at the clicked point.
			LinkedTableDialog dialog = new LinkedTableDialog(octx, "新建迁移表", this.metaData, null);
			dialog.setVisible(true);
			if (dialog.confirmed) {
				TableMetaInfo table = dialog.selection;
				CreateTableCommand cmd = new CreateTableCommand(metaData, table, super.graphPanel, table.tableKey,
						table.tableCaption, left, top, newNodeType);
				cmdManager.execute(cmd, this);
			}
		}
	}

	@Override
	public final void fireElementDblClick(DrawableItem element) {
		// 双击连线
		if (element.getKind() == 1) {
			editLinkProperties(element);
		}
	}

	@Override
	public final void fireElementClick(DrawableItem element) {
	}

	@Override
	public final String fireNeedTooltip(DrawableItem item) {
		return null;
	}

	@Override
	public final void fireElementRightClick(DrawableItem element, int x, int y) {
		clickX = x;
		clickY = y;
		clickedElement = element;

		JPopupMenu pmenu = new JPopupMenu("popup");
		// A null element means the canvas background was clicked; it gets the add-bill and
		// new-migration-table entries.
		if (element == null) {
			JMenuItem pmi = new JMenuItem("添加单据");
			pmi.addActionListener(new ToolbarActionListener2(this));
			pmenu.add(pmi);

			pmi = new JMenuItem("新建迁移表");
			pmi.addActionListener(new ItemMoveListener(this));
			pmenu.add(pmi);
		} else if (element.getKind() == 1) {
			JMenuItem pmi = new JMenuItem("删除");
			pmi.addActionListener(new RefreshMenuListener(this));
			pmenu.add(pmi);

			pmi = new JMenuItem("迁移关系");
			pmi.addActionListener(new ReloadMenuListener(this));
			pmenu.add(pmi);
		} else {
			JMenuItem pmi = new JMenuItem("删除");
			pmi.addActionListener(new RefreshMenuAltListener(this));
			pmenu.add(pmi);

			// Any element that is not a link is treated as a SizedItem. Size 1 marks a migration
			// table, which gets two extra entries.
			SizedItem sizedItem = (SizedItem) element;
			if (sizedItem.getSize() == 1) { // 在迁移表上右击
				pmi = new JMenuItem("迁移表属性");
				pmi.addActionListener(new MigrateTablePropsListener(this));
				pmenu.add(pmi);

				pmi = new JMenuItem("迁移关系");
				pmi.addActionListener(new ReloadMenuAltListener(this));
				pmenu.add(pmi);
			}
		}
		pmenu.show(super.graphPanel.getCanvas(), x, y);
	}

	@Override
	public final void fireNewLink(DrawableItem from, DrawableItem to) {
		// The command is built from the node texts, which are table keys, not from the node
		// objects.
		BillMgtAddCommand cmd = new BillMgtAddCommand(metaData, super.graphPanel, from.getText(), to.getText());
		cmdManager.execute(cmd, this);
		designPane.resetSelection();
	}

	@Override
	public final void fireRedirectLink(DrawableItem from, DrawableItem to, boolean isTheSameNode) {
		// from is the existing edge. The command receives its old source, target and key plus the
		// text of the new endpoint.
		ConnectorEdge edge = (ConnectorEdge) from;
		RoundedBoxNode source = edge.getSource();
		RoundedBoxNode dest = edge.getTarget();
		CompositeCmd3 cmd = new CompositeCmd3(metaData, super.graphPanel, source.getText(), dest.getText(),
				edge.getText(), to.getText(), isTheSameNode);
		cmdManager.execute(cmd, this);
	}

	@Override
	public final void fireReshapeLink(DrawableItem from, Point to, boolean isTheSameNode) {
		final ConnectorEdge link = (ConnectorEdge) from;
		final RoundedBoxNode source = link.getSource();
		final RoundedBoxNode target = link.getTarget();
		// Only keys and the new point go into the command, the same as for a redirect.
		PositionCommand cmd = new PositionCommand(super.graphPanel, source.getText(), target.getText(),
				link.getText(), to, isTheSameNode);
		cmdManager.execute(cmd, this);
	}

	/**
	 * Works for a link or a node. For a node, from_key and key stay empty and to_key is the node's
	 * text. The linked table is looked up by to_key, and the method returns without a dialog if no
	 * table or no linked table is found.
	 */
	public final void editLinkProperties(DrawableItem from) {
		String from_key = "";
		String to_key = "";
		String key = "";
		if (from.getKind() == 1) {
			final ConnectorEdge link = (ConnectorEdge) from;
			from_key = link.getSource().getText();
			to_key = link.getTarget().getText();
			key = link.getText();
		} else {
			to_key = from.getText();
		}

		Frame octx = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, super.graphPanel);
		WrapperMetaLinkedTable item = null;
		WrapperMetaTable wrapperMetaTable = this.metaData.getWrapperMetaTable(to_key);
		if (wrapperMetaTable != null) {
			item = wrapperMetaTable.getLinkedTableEx(BillDesignSetting.getResourceResolver());
		}
		if (item == null)
			return;
		// mgtKey, taken from the link text by LoginNames.beforeComma, selects the bill-management
		// entry that the dialog edits.
		String mgtKey = LoginNames.beforeComma(key);
		BillMetaBillMgtCollection collection = item.getMetaBillMgtCollection();
		BillMetaBillMgt billMgt = collection.Item(mgtKey);

		BillMetaDialog2 dialog = new BillMetaDialog2(octx, "迁移属性", true, this.metaData, item.getNewMetaLinkedTable(),
				billMgt);
		dialog.setVisible(true);
		// A command is recorded only when the dialog panel reports a change. Closing without edits
		// leaves the history unchanged.
		if (dialog.panel.dirty) {
			BillMetaLinkedTable op = dialog.panel.table;
			BillMetaSwapCommand cmd = new BillMetaSwapCommand(super.graphPanel, from_key, to_key, key, this.metaData,
					op, item);
			cmdManager.execute(cmd, this);
		}
	}

	@Override
	public final void fireMoveNode(DrawableItem item, int fromLeft, int fromTop, int toLeft, int toTop) {
		// Both the old and the new position go into the command, next to the node key.
		MoveNodeAction cmd = new MoveNodeAction(super.graphPanel, item.getText(), fromLeft, fromTop, toLeft, toTop);
		cmdManager.execute(cmd, this);
	}

	/**
	 * 移除元素
	 * 
	 * @param item
	 */
	public final void removeElement(DrawableItem item) {
		if (item != null) {
			IBaseCmd cmd = null;
			// A table node is removed by its key. Anything else is taken to be a link, and its
			// target's table wrapper is looked up for the delete command.
			if (item.getKind() == 0) {
				cmd = new RemoveBillMetaCommand(metaData, super.graphPanel, item.getText());
			} else {
				ConnectorEdge link = (ConnectorEdge) item;
				WrapperMetaTable toTable = this.metaData.getWrapperMetaTable(link.getTarget().getText());
				cmd = new DeleteBillMetaCommand(super.graphPanel, toTable, link.getSource().getText(),
						link.getTarget().getText(), link.getText());
			}
			cmdManager.execute(cmd, this);
		}
	}

	@Override
	public final boolean fireCanLink(DrawableItem from, DrawableItem to) {
		if (to == null || to.getKind() == 1)
			return false;
		SizedItem source = (SizedItem) from;
		SizedItem item = (SizedItem) to;

		// 主表不能连结
		if (source == item || item.getSize() != 1) {
			return false;
		}
		if (source.getSize() != 0) {
			// 仅从明细表出去
			final DrawableItem drawable = from;

			BillMetaTable metaTable = this.metaData.getMetaTable(drawable.getText());
			if (metaTable.TableType != EBillTableType.ebttDetail) {
				return false;
			}
		}
		return true;
	}

	public final boolean isModified() {
		// Modified means either the dirty flag is set or the command history has entries.
		if (!dirty) {
			if (!cmdManager.hasHistory()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final void reload(boolean bRefresh) {
		super.graphPanel.clearSelection();
		// Cancel or closing the dialog flips toggleButton back and stops before any refresh. Yes
		// saves and No cancels through the design pane, and both then rebuild the graph.
		if (isModified()) {
			int option = JOptionPane.showConfirmDialog(this, "重新加载表单时会清除之前的修改，是否保存？", "提示信息",
					JOptionPane.YES_NO_CANCEL_OPTION);
			if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
				// 取消时恢复切换按钮的状态
				toggleButton.setSelected(!toggleButton.isSelected());
				return;
			}
			if (option == JOptionPane.YES_OPTION) {
				designPane.save();
			} else if (option == JOptionPane.NO_OPTION) {
				designPane.cancel();
			}
		}
		refreshTables(metaData, bRefresh);
		super.graphPanel.refresh();
		super.graphPanel.getCanvas().repaint();
	}
}
