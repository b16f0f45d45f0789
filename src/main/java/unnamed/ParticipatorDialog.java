/*
 * Provides a modal Swing editor for a workflow participator property, with one tab of include and
 * exclude formula grids and one tab where dictionary entries are picked from a tree. setContext
 * must run after the constructor: it copies the property's participators into the working list,
 * rebuilds the dictionary rows and fills both grids. The dictionary tab reads that list to
 * pre-select tree entries and to list non-expression participators. The OK handler swaps the
 * list's expression entries for the grid contents, appends the whole list to the collection that
 * getValue returns, and flags the dialog as modified.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.common.SearchTextField;
import com.vellelia.myerp.billform.diccombo.DicTreeItem;
import com.vellelia.myerp.billform.diccombo.DicTreeModel;
import com.vellelia.myerp.billform.diccombo.DicTreeSelectionModel;
import com.vellelia.myerp.billform.diccombo.JDicTree;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billform.type.UnitText;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.workflow.common.WorkFlowDics;
import com.vellelia.myerp.workflow.model.enums.ParciparatorType;
import com.vellelia.myerp.workflow.model.enums.Scope;
import com.vellelia.myerp.workflow.property.object.ParticipatorCollection;
import com.vellelia.myerp.workflow.property.object.TParticipator;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public final class ParticipatorDialog extends PropertyEditorBase implements ActionListener {
	/**
	 * PrefixedLabel entries for the workflow dictionaries that loaded, in load order; they fill
	 * the dictionary combo and are matched by key, ignoring case, in setContext.
	 */
	private List dictItems = new ArrayList();
	BillFormGrid2 includeGrid;
	BillFormGrid2 excludeGrid;
	JDicTree dicTree;
	/**
	 * Lowered to false while setContext rebuilds the dictionary rows, then set back to true before
	 * the participator table is refreshed.
	 */
	boolean updating = true;
	JSplitPane splitPane;
	private JTabbedPane tabbedPane = new JTabbedPane();
	private JPanel dictPanel;
	JTable dictTable;
	DefaultTableModel dictTableModel;
	private JComboBox dictCombo;
	private SearchTextField searchField;
	private JScrollPane treeScrollPane;
	private JTable participatorTable;
	/**
	 * Working list of TParticipator objects edited by the dialog; it holds the results of
	 * getDeepClone, not the property's own entries.
	 */
	List participators = new ArrayList();
	/**
	 * Starts empty in the constructor and is only filled by the OK handler, so getValue returns an
	 * empty collection if the dialog was cancelled.
	 */
	private ParticipatorCollection participatorCollection;
	private JButton addIncludeButton;
	private JButton addExcludeButton;
	/**
	 * Becomes true only in the OK handler; cancelling leaves it false.
	 */
	private boolean modified = false;

	/**
	 * Collects the dictionaries a participator can come from. A key is kept only if it is
	 * non-empty, the bill metadata has a table for it, and the dictionary service returns an
	 * instance. A lookup that throws is printed and skipped, so a failing dictionary simply drops
	 * out of the combo.
	 */
	private void loadDictionaries() {
		BillMetaData meta = BillExpressionDialogs.getBillMetaData();
		String[] keys = new String[] { WorkFlowDics.OPERATOR, WorkFlowDics.ROLE, WorkFlowDics.PERSON, WorkFlowDics.ORGANIZATION };
		int length = keys.length;

		for(int i = 0; i < length; ++i) {
			String key = keys[i];
			if (!key.isEmpty()) {
				BillMetaTable table = meta.MetaTables.Item(key);
				if (table != null) {
					try {
						IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(null), key);
						if (dict != null) {
							this.dictItems.add(new PrefixedLabel(this, key, dict.getCaption()));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Builds the dictionary tab. On the left is a two-column table (row number, dictionary combo
	 * editor). On the right are the search field and the tree scroll pane. The participator list
	 * sits below them in a vertical split. The table starts with one empty row so a dictionary can
	 * be chosen.
	 */
	private void buildDictTab() {
		this.splitPane = new JSplitPane();
		this.dictPanel = new JPanel();
		this.dictTable = new JTable();
		this.dictTableModel = new EditableDataTableModel(this);
		this.dictCombo = new JComboBox();
		this.searchField = new SearchTextField();
		this.treeScrollPane = new JScrollPane();
		this.participatorTable = new JTable();
		this.participatorTable.setModel(new ReadOnlyTableModel(this, null, new Object[]{"字典", "内容", "类型"}));
		this.dictPanel.setLayout(new FormLayout("200px:none,fill:P:G", "fill:30px:none,fill:D:G"));
		this.dictTableModel.addColumn(" ");
		this.dictTableModel.addColumn("字典");
		this.dictTableModel.addRow(new Object[]{"1", null});
		this.dictTableModel.addTableModelListener(new RowNumberingListener(this));
		this.dictTable.setModel(this.dictTableModel);
		this.dictTable.setRowHeight(25);
		this.dictTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.dictTable.getSelectionModel().addListSelectionListener(new RefreshOnSelectionListener(this));
		this.dictTable.addMouseListener(new RefreshOnClickAdapter(this));
		// A leading null item lets the user clear a row's dictionary; onDictSelectionChanged then
		// empties the tree and hides the search field.
		this.dictCombo.addItem(null);
		Iterator iterator = this.dictItems.iterator();

		while(iterator.hasNext()) {
			PrefixedLabel item = (PrefixedLabel)iterator.next();
			this.dictCombo.addItem(item);
		}

		this.dictCombo.addItemListener(new DeferredItemListener(this));
		this.dictTable.getColumnModel().getColumn(0).setPreferredWidth(10);
		this.dictTable.getColumnModel().getColumn(0).setWidth(10);
		this.dictTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(this.dictCombo));
		// The table spans both layout rows of the 200px column, while the search field and the
		// tree stack in the growing column.
		this.dictPanel.add(new JScrollPane(this.dictTable), new CellConstraints(1, 1, 1, 2));
		this.searchField.placeholder = "请输入查询条件";
		this.searchField.getDocument().addDocumentListener(new RefreshOnDocumentListener(this));
		this.dictPanel.add(this.searchField, new CellConstraints(2, 1, 1, 1));
		this.treeScrollPane.setPreferredSize(new Dimension(100, 100));
		this.dictPanel.add(this.treeScrollPane, new CellConstraints(2, 2, 1, 1));
		// The dictionary panel sits above the participator list.
		this.splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		this.splitPane.setDividerLocation(0.65D);
		this.splitPane.setTopComponent(this.dictPanel);
		this.splitPane.setBottomComponent(new JScrollPane(this.participatorTable));
		this.splitPane.addComponentListener(new SplitResizeAdapter(this));
		this.tabbedPane.addTab("字典设置", this.splitPane);
	}

	/**
	 * Rebuilds the tree whenever the selected dictionary row changes. A row holding a
	 * PrefixedLabel gets a fresh tree for that key and shows the search field. A row with no
	 * dictionary clears the view and hides the field. Nothing happens when no row is selected.
	 */
	protected final void onDictSelectionChanged() {
		int selRow = this.dictTable.getSelectedRow();
		if (selRow != -1) {
			Object item = this.dictTableModel.getValueAt(this.dictTable.getSelectedRow(), 1);
			if (item != null) {
				this.dicTree = this.createDicTree(((PrefixedLabel)item).label);
				this.treeScrollPane.setViewportView(this.dicTree);
				this.searchField.setVisible(true);
			} else {
				this.treeScrollPane.setViewportView(null);
				this.searchField.setVisible(false);
			}

			this.treeScrollPane.updateUI();
		}

	}

	/**
	 * Returns null when the dictionary service has no instance for the key; otherwise it returns a
	 * multi-select, three-state tree.
	 */
	private JDicTree createDicTree(String dictKey) {
		JDicTree tree = null;
		IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(null), dictKey);
		if (dict != null) {
			DicTreeModel dicModel = new DicTreeModel();
			dicModel.setDictionary((Dictionary)dict);
			dicModel.setMask(EnumItemMatchMask.eimmDefualt);
			dicModel.setSingleSelection(false);
			tree = new JDicTree(dicModel, new TreeRefreshListener(this));
			((DicTreeSelectionModel)tree.getSelectionModel()).setThreeState(true);
			Iterator iterator = this.participators.iterator();

			// pre-select the included entries of this dictionary
			while(iterator.hasNext()) {
				// Only Include participators of this dictionary are pre-selected, each by its
				// single id; Exclude entries and expression entries are not marked.
				TParticipator participator = (TParticipator)iterator.next();
				if (participator.getKey().equalsIgnoreCase(dictKey) && participator.getType() == ParciparatorType.Include) {
					tree.setSelectedIDs(new Integer[]{participator.getId()});
				}
			}
		}

		return tree;
	}

	/**
	 * Clears and refills the lower table with one row per non-expression participator: its key,
	 * the caption the dictionary gives for its id, and its type. The inner do-while skips
	 * expression entries and returns once the iterator is exhausted.
	 */
	void refreshParticipatorTable() {
		Env env = App.getEnv(null);
		DefaultTableModel model = (DefaultTableModel)this.participatorTable.getModel();
		model.setRowCount(0);
		Iterator iterator = this.participators.iterator();

		while(true) {
			TParticipator participator;
			do {
				if (!iterator.hasNext()) {
					return;
				}

				participator = (TParticipator)iterator.next();
			} while(participator.getScope() == Scope.Expression);

			model.addRow(new Object[]{participator.getKey(), BKDictionarys.INSTANCE.getDictionaryInstance(env, participator.getKey()).getItemCaption(participator.getId().intValue(), null), participator.getType()});
		}
	}

	/**
	 * Needs a selected dictionary row with a non-null label, since it rebuilds the tree from that
	 * row's key. An empty or blank search shows the whole tree. Otherwise only the root's direct
	 * children whose caption contains the text (case-sensitive String.contains) are kept; deeper
	 * levels are not searched. For example, "Sales" keeps a child captioned "Sales Dept" but drops
	 * "sales".
	 */
	protected final void filterDicTree() {
		String searchKey = this.searchField.getText().trim();
		this.dicTree = this.createDicTree(((PrefixedLabel)this.dictTable.getValueAt(this.dictTable.getSelectedRow(), 1)).label);
		if (!searchKey.isEmpty()) {
			// keep only the top-level items whose caption contains the search text
			Object rootItem = this.dicTree.getModel().getRoot();
			DicTreeItem root = (DicTreeItem)rootItem;
			List list = new ArrayList();
			DicTreeItem[] children = root.children;
			int length = children.length;

			for(int i = 0; i < length; ++i) {
				DicTreeItem item = children[i];
				if (item.caption.contains(searchKey)) {
					list.add(item);
				}
			}

			// The filtered array replaces the root's children in place on the freshly built tree,
			// so the next call starts again from the full dictionary.
			DicTreeItem[] newChildren = new DicTreeItem[list.size()];
			list.toArray(newChildren);
			root.children = newChildren;
		}

		this.dicTree.revalidate();
		this.dicTree.updateUI();
		this.treeScrollPane.getViewport().setView(this.dicTree);
		this.treeScrollPane.updateUI();
	}

	/**
	 * Appends a row after the fixed header row and numbers it by its position. With only the
	 * header present, the new row is row 1 and shows 1. Columns 2 and 3 carry the captions of the
	 * two button cells.
	 */
	void addGridRow(boolean include, String exp) {
		BillFormGrid2 grid = include ? this.includeGrid : this.excludeGrid;
		BillFormTableModel2 model = grid.getModel();
		int row = model.insertRow(-1, true);
		model.setValueAt(model.getRowCount() - 1, row, 0);
		model.setValueAt(exp, row, 1);
		model.setValueAt("公式编辑", row, 2);
		model.setValueAt("删除", row, 3);
	}

	@Override
	public final void cancelButtonActionPerformed(ActionEvent e) {
		super.cancelButtonActionPerformed(e);
		this.setVisible(false);
	}

	/**
	 * Both grids are built the same way: a label column, a 480px formula text column and two 100px
	 * button columns. Row 0 is a fixed header. The two grids share one GridButtonAdapter and are
	 * told apart by gridIndex 0 for include and 1 for exclude.
	 */
	public ParticipatorDialog(Window owner, Dialog.ModalityType modalityType) {
		super(owner, modalityType);
		this.participatorCollection = new ParticipatorCollection();
		this.loadDictionaries();
		GridButtonAdapter buttonAdapter = new GridButtonAdapter(this);
		ControlGrid2 igrid = new NAControlGrid2(null, null, buttonAdapter, null);
		igrid.gridIndex = 0;
		BillFormTableModel2 imodel = igrid.getGrid().getModel();
		this.includeGrid = igrid.getGrid();
		// One BillFormColInfo is reused and its columnType changed before each insert, so column
		// order follows the sequence of insertColumn calls.
		BillFormColInfo col = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
		imodel.insertColumn(-1, col);
		col.columnType = EControlType.etTEXTBOX;
		imodel.insertColumn(-1, col);
		imodel.setColumnWidth(1, 480);
		col.columnType = EControlType.etBUTTON;
		imodel.insertColumn(-1, col);
		imodel.setColumnWidth(2, 100);
		imodel.insertColumn(-1, col);
		imodel.setColumnWidth(3, 100);
		imodel.insertRow(-1, true);
		// The header cell of the formula column is switched to a label so the header row is not an
		// editable text box.
		imodel.setCellInternalType(0, 1, EControlType.etLABEL);
		imodel.setValueAt("序号", 0, 0);
		imodel.setValueAt("公式", 0, 1);
		imodel.setValueAt("操作", 0, 3);
		imodel.setFixedRowCount(1);
		// Formula text is capped at 2000 characters.
		UnitText columnType = (UnitText)imodel.getColumnType(1);
		columnType.setMaxLength(2000);
		igrid = new NAControlGrid2(null, null, buttonAdapter, null);
		igrid.gridIndex = 1;
		BillFormTableModel2 emodel = igrid.getGrid().getModel();
		this.excludeGrid = igrid.getGrid();
		col.columnType = EControlType.etLABEL;
		emodel.insertColumn(-1, col);
		col.columnType = EControlType.etTEXTBOX;
		emodel.insertColumn(-1, col);
		emodel.setColumnWidth(1, 480);
		col.columnType = EControlType.etBUTTON;
		emodel.insertColumn(-1, col);
		emodel.setColumnWidth(2, 100);
		emodel.insertColumn(-1, col);
		emodel.setColumnWidth(3, 100);
		emodel.insertRow(-1, true);
		emodel.setCellInternalType(0, 1, EControlType.etLABEL);
		emodel.setValueAt("序号", 0, 0);
		emodel.setValueAt("公式", 0, 1);
		emodel.setValueAt("操作", 0, 3);
		emodel.setFixedRowCount(1);
		columnType = (UnitText)emodel.getColumnType(1);
		columnType.setMaxLength(2000);
		JPanel formulaPanel = new JPanel();
		formulaPanel.setLayout(new FormLayout("5px,fill:70px,fill:0px:grow,fill:70px,5px", "5px,20px,5px,fill:200px,5px,20px,5px,fill:200px:grow,5px"));
		this.addIncludeButton = new JButton("添加");
		this.addIncludeButton.addActionListener(this);
		this.addExcludeButton = new JButton("添加");
		this.addExcludeButton.addActionListener(this);
		CellConstraints cc = new CellConstraints(1, 1, 1, 1);
		formulaPanel.add(new JLabel("包含"), cc.xywh(2, 2, 1, 1));
		formulaPanel.add(this.addIncludeButton, cc.xywh(4, 2, 1, 1));
		formulaPanel.add(this.includeGrid.toHostComponent(), cc.xywh(2, 4, 3, 1));
		formulaPanel.add(new JLabel("例外"), cc.xywh(2, 6, 1, 1));
		formulaPanel.add(this.addExcludeButton, cc.xywh(4, 6, 1, 1));
		formulaPanel.add(new JScrollPane(this.excludeGrid.toHostComponent()), cc.xywh(2, 8, 3, 2));
		this.tabbedPane.addTab("公式设置", formulaPanel);
		// Built after the formula tab, so the formula tab is the first tab.
		this.buildDictTab();
		this.setLayout(new FormLayout("5px,fill:0px:grow,fill:70px,2px,fill:70px,5px", "5px,fill:0px:grow,5px,20px,5px"));
		cc = new CellConstraints(1, 1, 1, 1);
		this.add(this.tabbedPane, cc.xywh(2, 2, 4, 1));
		this.add(this.okButton, cc.xywh(3, 4, 1, 1));
		this.add(this.cancelButton, cc.xywh(5, 4, 1, 1));
		this.setSize(800, 600);
		putToCenterScreen(this);
		this.setTitle(App.translate("设置参与者"));
	}

	@Override
	public final void okButtonActionPerformed(ActionEvent e) {
		// Rebuilds every expression participator from the grids. Existing Scope.Expression entries
		// are removed first, so saving twice does not duplicate them. Rows from 1 onward are read,
		// which skips the header, and empty formulas such as the trailing blank rows are dropped.
		// Exclude-grid entries get type Exclude; include-grid entries keep the type TParticipator
		// starts with.
		TParticipator old;
		Iterator iterator;
		ArrayList olds = new ArrayList();
		iterator = this.participators.iterator();

		while(iterator.hasNext()) {
			old = (TParticipator)iterator.next();
			if (old.getScope() == Scope.Expression) {
				olds.add(old);
			}
		}

		iterator = olds.iterator();

		while(iterator.hasNext()) {
			old = (TParticipator)iterator.next();
			this.participators.remove(old);
		}

		BillFormTableModel2 imodel = this.includeGrid.getModel();

		int i;
		String exp;
		for(i = 1; i < imodel.getRowCount(); ++i) {
			exp = imodel.getValueAt(i, 1) + "";
			if (exp.length() != 0) {
				old = new TParticipator();
				old.setScope(Scope.Expression);
				old.setContent(exp);
				this.participators.add(old);
			}
		}

		BillFormTableModel2 emodel = this.excludeGrid.getModel();

		for(i = 1; i < emodel.getRowCount(); ++i) {
			exp = emodel.getValueAt(i, 1) + "";
			if (exp.length() != 0) {
				old = new TParticipator();
				old.setScope(Scope.Expression);
				old.setType(ParciparatorType.Exclude);
				old.setContent(exp);
				this.participators.add(old);
			}
		}

		// The whole working list, dictionary and expression entries alike, is appended to the
		// collection getValue returns.
		iterator = this.participators.iterator();

		while(iterator.hasNext()) {
			old = (TParticipator)iterator.next();
			this.participatorCollection.getList().add(old);
		}

		this.modified = true;
		super.okButtonActionPerformed(e);
		this.setVisible(false);
	}

	@Override
	public final void setContext(GraphModel model, DiagramElement cell, PropertyHolder holder, Property property) {
		super.setContext(model, cell, holder, property);
		ParticipatorCollection val = (ParticipatorCollection)property.value;
		Iterator iterator = val.getList().iterator();

		while(iterator.hasNext()) {
			TParticipator old = (TParticipator)iterator.next();
			this.participators.add(old.getDeepClone());
		}

		try {
			this.updating = false;
			this.dictTableModel.setRowCount(0);
			Iterator participatorIterator = this.participators.iterator();

			// one dictionary row per distinct key of the non-expression participators
			while(true) {
				while(true) {
					TParticipator old;
					do {
						if (!participatorIterator.hasNext()) {
							this.dictTableModel.addRow(new Object[]{this.dictTableModel.getRowCount() + 1, null});
							this.updating = true;
							this.refreshParticipatorTable();
							participatorIterator = this.participators.iterator();

							while(true) {
								while(true) {
									while(participatorIterator.hasNext()) {
										// An expression participator goes to the include grid only
										// when its type is Include; any other type lands in the
										// exclude grid.
										TParticipator old1 = (TParticipator)participatorIterator.next();
										if (old1.getScope() == Scope.Expression) {
											if (old1.getType() == ParciparatorType.Include) {
												this.addGridRow(true, old1.getContent());
											} else {
												this.addGridRow(false, old1.getContent());
											}
										}
									}

									// Each grid ends with one blank row ready for a new formula;
									// the OK handler ignores it while it stays empty.
									this.addGridRow(true, "");
									this.addGridRow(false, "");
									return;
								}
							}
						}

						old = (TParticipator)participatorIterator.next();
					} while(old.getScope() == Scope.Expression);

					boolean found = false;

					int rowx;
					for(rowx = 0; rowx < this.dictTableModel.getRowCount(); ++rowx) {
						Object item = this.dictTableModel.getValueAt(rowx, 1);
						PrefixedLabel label = (PrefixedLabel)item;
						if (label.label.equalsIgnoreCase(old.getKey())) {
							found = true;
							break;
						}
					}

					if (!found) {
						PrefixedLabel label = null;
						Iterator itemIterator = this.dictItems.iterator();

						while(itemIterator.hasNext()) {
							PrefixedLabel x = (PrefixedLabel)itemIterator.next();
							if (x.label.equalsIgnoreCase(old.getKey())) {
								label = x;
								break;
							}
						}

						// The row number is the count before the add plus one, so the first
						// dictionary row shows 1.
						rowx = this.dictTableModel.getRowCount() + 1;
						if (label != null) {
							this.dictTableModel.addRow(new Object[]{rowx, label});
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "属性有误", "错误", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public final Object getValue() {
		return this.participatorCollection;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		boolean include = e.getSource() == this.addIncludeButton;
		this.addGridRow(include, "");
		(include ? this.includeGrid : this.excludeGrid).repaint();
		(include ? this.includeGrid : this.excludeGrid).fireResize();
	}

	@Override
	public final boolean isModifiy() {
		return this.modified;
	}
}
