/*
 * Swing panel for designing one bill table. It loads the table's linked metadata into a form
 * designer, a data-source pane, a source-list pane, a condition pane and an optional script pane,
 * stacks them in a QueuePane, and switches between them with toolbar toggles. Saving validates the
 * form fields and pushes form edits into the metadata. It keeps the related view and condition
 * tables in step with the edited fields, writes every table and the table's data-source XML
 * through the resource resolver, and adds menu and sysdef entries when the main pane already holds
 * the bill. Deep-clone snapshots taken during a save let a failure put the linked, view and
 * condition tables back, and the jump menu opens related designers through main-pane commands.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billdesign.base.IDesignPane;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.split.BillSplitDistance;
import com.vellelia.myerp.billform.split.JBillSplitPane;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaTablePropItemCollection;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.vellelia.myerp.common.ui.QueuePane;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class BillFormDesignPane extends JPanel implements IDesignPane
{
	/**
	 * The form designer context; most editing, undo/redo and clipboard calls are delegated to it.
	 */
	private BillMetaContext formPane = null;
	private MetaTableListPanel sourcePane = null;
	BillDesignMainPane mainPane = null;
	private BillLinkedTablePanel dataSourcePane = null;
	/**
	 * Holds the stacked tool panes in push order: 0 form designer, 1 linked-table data source, 2
	 * source list, 3 condition designer, 4 script editor (only when caching is enabled).
	 */
	private QueuePane toolQueue = null;
	private DesignerPanel conditionPane = null;
	private FormulaEditorPanel scriptPane = null;
	private BaseDesignToolBar toolBar = null;
	private JBillSplitPane splitPane;
	/**
	 * Shows the validation errors collected by save(); it sits in the second half of the split
	 * pane, which is folded away when there are no errors.
	 */
	private ListTextPanel sidePane = null;
	/**
	 * Set by addMenuEntry from the menu file's "complete" attribute; saveTable reads it right
	 * after that call to decide whether a sysdef command is also needed.
	 */
	private boolean menuComplete;

	private static final Color bottomLineColor = new Color(141, 178, 227);

	private BillFormOptAdapter controller = null;
	/**
	 * Holds deep-clone snapshots only while a save runs: key 0 is the linked/condition query
	 * table, 1 the view table, 2 the condition table, 3 the condition view table. rollbackTables
	 * reads them back after a failure.
	 */
	private HashMap savedTables = null;
	/**
	 * True while the error side pane is open and must be folded; foldDividerOnce clears it and
	 * save() sets it again when it opens the pane.
	 */
	private boolean needsFold = true;
	// ~ UI control
	private JToggleButton designToggle = null;
	private JToggleButton propertyToggle = null;
	private JToggleButton dataSourceToggle = null;
	private JToggleButton workflowToggle = null;
	private JToggleButton scriptToggle = null;
	JButton jumpButton = null;
	ControlListPanel billFormTool = null;

	// ~ data
	BillMetaData metaData = null;
	private BillMetaTable currentTable = null;
	/**
	 * The linked table as first resolved in loadTable; during a save its field list is compared
	 * with linkedTable to find deleted fields and to restore field order.
	 */
	BillMetaLinkedTable originalTable = null;
	/**
	 * The linked table returned by the form designer after loading, i.e. the copy that is edited
	 * and saved.
	 */
	BillMetaLinkedTable linkedTable = null;
	private BillMetaLinkedTable viewTable = null;
	private BillMetaLinkedTable condTable = null;
	private BillMetaLinkedTable condViewTable = null;

	public BillFormDesignPane(BillDesignMainPane parentPane, BillMetaData metaData)
	{
		this.mainPane = parentPane;
		this.metaData = metaData;
		// This local panel shadows the formPane field: row 1 holds the toolbar and row 2 the tool
		// queue, while the field is the designer context.
		JPanel formPane = new JPanel();
		this.controller = new BillFormOptAdapter(this);
		this.formPane = new BillMetaContext(this.mainPane, this, this.controller);

		this.sourcePane = new MetaTableListPanel(this.mainPane, this);
		this.dataSourcePane = new BillLinkedTablePanel(this.mainPane, this);
		toolQueue = new QueuePane();
		// The push order fixes the indexes used by switchToolPane, getToolPane, undo and redo, so
		// adding or reordering panes shifts all of them.
		this.toolQueue.pushPane(this.formPane);
		this.toolQueue.pushPane(this.dataSourcePane);

		this.toolQueue.pushPane(this.sourcePane);
		this.conditionPane = new DesignerPanel(this, this.mainPane.getCallback(), this.formPane);
		this.toolQueue.pushPane(this.conditionPane);

		if (BillDesignSetting.enableCache)
		{
			this.scriptPane = new FormulaEditorPanel();
			this.toolQueue.pushPane(this.scriptPane);
		}
		formPane.setLayout(new FormLayout("fill:0px:grow", "fill:pref:none,fill:0px:grow")); //$NON-NLS-1$ //$NON-NLS-2$
		formPane.add(toolQueue, new CellConstraints(1, 2, 1, 1)); //$NON-NLS-1$ //$NON-NLS-2$

		this.toolBar = new BaseDesignToolBar("main", true, null, 1); //$NON-NLS-1$

		this.toolBar.setFloatable(false);
		this.toolBar.setDrawBottomLine(bottomLineColor);

		IDesignCallback callback = this.mainPane.getCallback();
		this.designToggle = new JToggleButton(" 界面设计 ", callback.loadImage("design", true)); //$NON-NLS-1$ //$NON-NLS-2$

		this.designToggle.addActionListener(new ModeListener0(this));
		this.toolBar.add(this.designToggle);
		this.propertyToggle = new JToggleButton(" 扩展属性 ", callback.loadImage("bill_property", true)); //$NON-NLS-1$ //$NON-NLS-2$

		this.propertyToggle.addActionListener(new ModeListener1(this));
		this.toolBar.add(this.propertyToggle);

		this.dataSourceToggle = new JToggleButton(" 数据源 ", callback.loadImage("datasource", true));//$NON-NLS-1$ //$NON-NLS-2$
		this.dataSourceToggle.addActionListener(new ModeListener2(this));
		this.toolBar.add(this.dataSourceToggle);
		this.workflowToggle = new JToggleButton(" 审批流 ", callback.loadImage("workflow", true));//$NON-NLS-1$ //$NON-NLS-2$
		this.workflowToggle.addActionListener(new ModeListener3(this));
		this.toolBar.add(this.workflowToggle);

		if (BillDesignSetting.enableCache)
		{
			this.scriptToggle = new JToggleButton(" 脚本", callback.loadImage("javascript24", true)); //$NON-NLS-1$ //$NON-NLS-2$
			this.scriptToggle.setOpaque(false);
			this.scriptToggle.addActionListener(new ModeListener4(this));
			this.toolBar.add(this.scriptToggle);
		}

		this.jumpButton = new JButton(" 跳转到", callback.loadImage("switch", true)); //$NON-NLS-1$ //$NON-NLS-2$
		this.jumpButton.setFocusable(false);
		this.jumpButton.setHorizontalTextPosition(SwingConstants.LEFT);
		this.jumpButton.setOpaque(false);
		this.toolBar.add(this.jumpButton);
		this.jumpButton.addActionListener(new JumpButtonListener(this));
		this.toolBar.addSeparator();
		this.billFormTool = new ControlListPanel(this.formPane.getBillForm());
		this.toolBar.add(this.billFormTool);

		this.designToggle.setOpaque(false);
		this.propertyToggle.setOpaque(false);
		this.dataSourceToggle.setOpaque(false);
		this.workflowToggle.setOpaque(false);

		// Called only after every toggle and billFormTool exist, because switchToolPane touches
		// all of them; it selects the form designer pane and its toggle.
		this.switchToolPane(0);
		formPane.add(this.toolBar, new CellConstraints(1, 1, 1, 1)); //$NON-NLS-1$ //$NON-NLS-2$

		this.setLayout(new FormLayout("fill:0px:grow", "fill:0px:grow")); //$NON-NLS-1$ //$NON-NLS-2$
		this.sidePane = new ListTextPanel();
		// The side pane starts with zero span and is folded by foldDividerOnce at the end of
		// construction, so only the designer shows until validation errors appear.
		BillSplitDistance prevDist = new BillSplitDistance(false, 0, 1.0D);
		BillSplitDistance topDist = new BillSplitDistance(true, 150, 1.0D);
		this.splitPane = new JBillSplitPane(0, prevDist, topDist, formPane, this.sidePane);
		this.splitPane.setResizable(true);
		this.add(this.splitPane, new CellConstraints(1, 1, 1, 1)); //$NON-NLS-1$ //$NON-NLS-2$

		this.foldDividerOnce();
	}

	/**
	 * Collapses the error side pane and zeroes the divider, but only once per opening: needsFold
	 * guards against folding again until save() reopens it.
	 */
	private void foldDividerOnce()
	{
		if (this.needsFold)
		{
			this.splitPane.setDividerSpan(0);
			this.splitPane.foldSecond();
			this.needsFold = false;
		}
	}

	/**
	 * Adds a jump-menu item for the table stored under tableKey. Bill, view, report and
	 * multi-style tables get a fixed caption by type, and any other type shows the table's own
	 * caption. The key goes into the item's name, so the shared listener can tell which table to
	 * open.
	 */
	final void addTableMenuItem(JPopupMenu popupMenu, String tableKey)
	{
		BillMetaTable table = this.metaData.MetaTables.Item(tableKey);
		String caption = null;

		final EBillTableType BT = table.TableType;
		if (BT == EBillTableType.ebttBill)
			caption = "单据"; //$NON-NLS-1$
		else if (BT == EBillTableType.ebttView)
			caption = "序时簿"; //$NON-NLS-1$
		else if (BT == EBillTableType.ebttReport)
			caption = "报表"; //$NON-NLS-1$
		else if (BT == EBillTableType.ebttMultiBill)
			caption = "多样式表单"; //$NON-NLS-1$
		else
			caption = table.Caption;

		JMenuItem item = new JMenuItem(caption);
		item.addActionListener(new MenuItemCommandListener(this));
		item.setName(tableKey);
		popupMenu.add(item);
	}

	/**
	 * Shows the tool pane at index and keeps the toggles in step, so only the toggle for that
	 * index stays selected. Nothing happens when the index is already active, so the refresh calls
	 * and the main-pane notification run only on a real change. The control list is hidden first
	 * and shown again only for the designer pane (0). The designer refreshes its property pane and
	 * the source list refreshes its selected row when they become active.
	 */
	final void switchToolPane(int index)
	{
		int activeTool = this.toolQueue.getSelectedIndex();
		if (activeTool != index)
		{
			this.toolQueue.setSelectedIndex(index);
			this.billFormTool.setVisible(false);
			if (index == 0)
			{
				this.billFormTool.setVisible(true);
				this.designToggle.setSelected(true);

				this.formPane.refreshPropertyPane();
			}
			else
				this.designToggle.setSelected(false);

			if (index == 1)
				this.propertyToggle.setSelected(true);
			else
				this.propertyToggle.setSelected(false);

			if (index == 2)
			{
				this.dataSourceToggle.setSelected(true);
				this.sourcePane.refreshSelectedRow();
			}
			else
				this.dataSourceToggle.setSelected(false);

			if (index == 3)
				this.workflowToggle.setSelected(true);
			else
				this.workflowToggle.setSelected(false);

			// The script toggle exists only when caching is enabled, so it is checked for null
			// instead of handled like the other toggles.
			if (this.scriptToggle != null)
				this.scriptToggle.setSelected(index == 4);

			this.mainPane.fireToolChanged(this, index);
		}
	}

	/**
	 * Loads a table into every pane. It resolves the linked table, overlays any saved
	 * "<key>_DS.xml" data-source properties onto a fresh data-source model, and gives that model
	 * to the source list and the form designer. It then finds the related view and condition
	 * tables and lets the designer produce the editable linked table. loadLinkedTables must run
	 * before the data-source pane gets the view table, because that is where viewTable is set.
	 */
	public final void loadTable(BillMetaTable table)
	{
		BillMetaLinkedTable linkedTable = table.getLinkedTableEx(BillDesignSetting.getResourceResolver());
		BillMetaTableList dataSourceModel = new BillMetaTableList(linkedTable);
		this.originalTable = linkedTable;
		IMetaResourceResolver resolver = BillDesignSetting.getResourceResolver();
		String name = table.getKey();
		String ds = name + "_DS";
		DataTableCollection tables = new DataTableCollection();
		// The data-source file is optional: when readProperties reports failure the model keeps
		// only what came from the linked table. For key "Order" the file read is "Order_DS.xml".
		if (XMLPropertyBag.readProperties(resolver, ds + ".xml", null, "DataSource", tables, 0, 5))
		{
			BillMetaTableSync.syncFromMetaList(dataSourceModel, tables);
		}
		this.sourcePane.setLinkedTable(dataSourceModel);

		this.formPane.setDataSourceModel(dataSourceModel);

		this.currentTable = table;
		// The workflow toggle only applies to plain bill tables and is hidden for every other
		// type.
		this.workflowToggle.setVisible(table.TableType == EBillTableType.ebttBill);

		this.conditionPane.setTable(table);
		this.loadLinkedTables(table.Key);
		this.linkedTable = this.formPane.loadTable(linkedTable);

		this.dataSourcePane.setTable(this.linkedTable);
		this.dataSourcePane.setViewTable(this.viewTable);
		this.dataSourcePane.loadTable();

		// load the table's script into the script editor
		if (this.scriptPane != null)
		{
			this.scriptPane.linkedTable = linkedTable;
			if (this.scriptPane.linkedTable != null)
			{
				byte[] jsData = this.scriptPane.linkedTable.getJSData();
				// The script bytes are decoded with the platform default charset, the same charset
				// saveTable uses to encode them.
				if (jsData != null)
					this.scriptPane.editor.setText(new String(jsData));
				// Clearing editable marks the freshly loaded script as unchanged, so isModified
				// does not report it.
				this.scriptPane.editable = false;
			}
		}

		this.billFormTool.rebuildControlList();

		// Updates the main pane's modified marker for this pane now that the table and panes are
		// loaded.
		this.notifyModified();
	}

	/**
	 * Finds the view and condition tables that belong to key among the main pane's cached tables,
	 * matching keys without regard to case. For key "Order" these are "OrderView", "Cond_Order"
	 * and "Cond_OrderView". All three are reset to null first, so tables from a previously loaded
	 * table never remain, and a missing match stays null.
	 */
	private void loadLinkedTables(String key)
	{
		this.viewTable = null;
		this.condTable = null;
		this.condViewTable = null;
		ArrayList<BillMetaTable> cache = this.mainPane.getBillTableCache(key);

		for (BillMetaTable table : cache)
		{
			if (table != null)
				if (table.Key.equalsIgnoreCase(key + "View"))
					this.viewTable = table.getLinkedTableEx(BillDesignSetting.getResourceResolver());
				else if (table.Key.equalsIgnoreCase("Cond_" + key))
					this.condTable = table.getLinkedTableEx(BillDesignSetting.getResourceResolver());
				else if (table.Key.equalsIgnoreCase("Cond_" + key + "View"))
					this.condViewTable = table.getLinkedTableEx(BillDesignSetting.getResourceResolver());
		}
	}

	public final BillMetaFieldCollection getMetaFields()
	{
		return this.formPane.getMetaFields();
	}

	public final void refreshSourcePane()
	{
		this.sourcePane.refreshSelectedRow();
	}

	public final BillMetaData getMetaData()
	{
		return this.metaData;
	}

	public final BillMetaTable getCurrentTable()
	{
		return this.currentTable;
	}

	public final BillMetaLinkedTable getLinkedTable()
	{
		return this.linkedTable;
	}

	public final BillMetaLinkedTable getViewTable()
	{
		return this.viewTable;
	}

	public final BillMetaLinkedTable getCondTable()
	{
		return this.condTable;
	}

	public final BillMetaLinkedTable getCondViewTable()
	{
		return this.condViewTable;
	}

	/**
	 * Builds a field list in fc2's content but fc1's order. The ID and detail-ID fields of fc2
	 * come first, then the fc2 fields that also appear in fc1 in fc1's order, then the remaining
	 * non-ID fc2 fields. fc2 is changed: each matched field is removed from it. Example: fc1
	 * [BillID, A, B] and fc2 [B, BillID, C, A] give BillID, A, B, then C.
	 */
	private static BillMetaFieldCollection mergeFields(BillMetaFieldCollection fc1, BillMetaFieldCollection fc2)
	{
		BillMetaFieldCollection fc3 = new BillMetaFieldCollection();
		for (int i = 0; i < fc2.Count(); i++)
		{
			BillMetaField f = fc2.Item(i);
			if (f.FieldType == EBillFieldType.ebftBillID || f.FieldType == EBillFieldType.ebftBillDtlID)
				fc3.Add(f);
		}
		for (int i = 0; i < fc1.Count(); i++)
		{
			BillMetaField f1 = fc1.Item(i);
			if (f1.FieldType != EBillFieldType.ebftBillID && f1.FieldType != EBillFieldType.ebftBillDtlID)
			{
				// Fields are matched by key only; a field that exists only in fc1 (deleted in the
				// designer) is skipped.
				BillMetaField f2 = fc2.Item(f1.Key);
				if (f2 != null)
				{
					fc3.Add(f2);
					fc2.Remove(f2.Key);
				}
			}
		}
		for (int i = 0; i < fc2.Count(); i++)
		{
			BillMetaField f2 = fc2.Item(i);
			if (f2.FieldType != EBillFieldType.ebftBillID && f2.FieldType != EBillFieldType.ebftBillDtlID)
			{
				fc3.Add(f2);
			}
		}
		fc3.add(fc2);
		return fc3;
	}

	/**
	 * 保持所有表格，并更新元数据.
	 */
	private void saveTable(BillMetaLinkedTable linkedTable)
	{
		try
		{
			IMetaResourceResolver resolver = BillDesignSetting.getResourceResolver();
			// Pending cell edits in the designer and the source property panel are committed
			// first, so the form and models read below hold the latest values.
			this.formPane.stopEditing();
			this.sourcePane.propertyPanel.commitEdit();

			BillFormMetaSync billFormMetaSync = new BillFormMetaSync(this.formPane, this.metaData);
			BillForm form = this.formPane.getBillForm();

			this.savedTables = new HashMap();

			// The query table is built from a deep clone of the table as originally loaded, so the
			// build does not change originalTable; it then gets copies of the edited table's
			// fields.
			CondTableBuilder condBuilder = new CondTableBuilder((BillMetaLinkedTable) this.originalTable.deepClone());
			BillMetaLinkedTable tempCondTable = condBuilder.buildQueryTable();
			copyFields(linkedTable, tempCondTable);

			this.savedTables.put(0, tempCondTable);

			// For bill tables the condition designer applies its workflow settings first; when
			// that reports failure the method returns before anything is written.
			if (linkedTable.TableType == EBillTableType.ebttBill && !this.conditionPane.applyWorkFlow(linkedTable))
				return;

			this.dataSourcePane.commitToTable();
			String tableKey = linkedTable.Key;
			String old = linkedTable.Caption;
			String name = "";
			// The designer's caption is copied back to the table entry shown in the main list.
			if (this.currentTable != null)
				this.currentTable.Caption = old;

			BillMetaLinkedTable metaTable = linkedTable;
			BillMetaTableList dataSourceModel = this.formPane.getDataSourceModel();
			billFormMetaSync.saveFormToMeta(form, metaTable, dataSourceModel);

			// Related view and condition tables are updated after the form is written into the
			// metadata, so they see the final field flags; this also fills the rollback snapshots
			// for keys 1 to 3.
			this.syncLinkedTables();

			if (this.originalTable != null)
				linkedTable.MetaFields = mergeFields(this.originalTable.MetaFields, linkedTable.MetaFields);

			boolean replaced = this.mainPane.containsBill(tableKey);
			if (this.scriptPane != null)
			{
				// The script text is stored as bytes in the platform default charset, matching how
				// loadTable decodes it.
				linkedTable.setJSData(this.scriptPane.editor.getText().getBytes());
				this.scriptPane.editable = false;
			}
			linkedTable.save(resolver, replaced);

			EBillTableType type = linkedTable.TableType;
			// When the main pane already holds the bill, every related table is saved too, its
			// Key2ID is copied from its linked table, and it is added to the metadata if missing.
			// A menu entry and, for menus not marked complete, a sysdef command are then added.
			if (replaced)
			{
				ArrayList<BillMetaTable> tables = this.mainPane.getBillTables(tableKey);
				for (BillMetaTable mt : tables)
				{
					if (!mt.getKey().equalsIgnoreCase(tableKey))
						mt.getLinkedTableEx(BillDesignSetting.getResourceResolver()).save(resolver, replaced);
					mt.Key2ID = mt.getLinkedTable().Key2ID;
					if (!this.metaData.MetaTables.exists(mt.Key))
						this.metaData.addMetaTable(mt);
				}
				if (type == EBillTableType.ebttBill)
				{
					String commandName;
					String command;
					// When the detail table item updates the database, the menu opens the view.
					// For key "Order" that gives command name "subsys_SCM_OrderView" and command
					// "OrderView"; otherwise "subsys_SCM_Order" and "Order".
					if (linkedTable.getTablePropItem(1).ForUpdateDB)
					{
						commandName = "subsys_SCM_" + tableKey + "View";
						command = tableKey + "View";
					}
					else
					{
						commandName = "subsys_SCM_" + tableKey;
						command = tableKey;
					}
					name = addMenuEntry("新增单据", commandName, linkedTable.Caption, command);
					// addMenuEntry has just set menuComplete from the menu file, and the name it
					// returned is the subsystem code that addSysdefCommand uses to locate the
					// sysdef file.
					if (!this.menuComplete)
						addSysdefCommand(commandName, command, name);
				}
				else
				{
					String commandName = "subsys_SCM_" + tableKey;
					String command = tableKey;
					if (type == EBillTableType.ebttReport)
					{
						name = addMenuEntry("新增报表", commandName, linkedTable.Caption, command);
						if (!this.menuComplete)
							addSysdefCommand(commandName, command, name);
					}
					else if (type == EBillTableType.ebttMultiBill && !linkedTable.Key.toLowerCase().startsWith("cond_"))
					{
						name = addMenuEntry("新增多样式表单", commandName, linkedTable.Caption, command);
						if (!this.menuComplete)
							addSysdefCommand(commandName, command, name);
					}
					else if (type == EBillTableType.ebttDictionary)
					{
						name = addMenuEntry("新增字典", commandName, linkedTable.Caption, command);
						if (!this.menuComplete)
							addSysdefCommand(commandName, command, name);
					}
				}
			}
			else
			{
				// Otherwise each cached related table is saved and the existing menu entry, found
				// by its command-style name for bill, report and dictionary tables, is given the
				// table's current caption.
				ArrayList<BillMetaTable> tables = this.mainPane.getBillTableCache(tableKey);
				for (BillMetaTable mt : tables)
				{
					if (mt != null)
						mt.getLinkedTableEx(BillDesignSetting.getResourceResolver()).save(resolver);
				}
				switch (type.get())
				{
				case EBillTableType.ebttConstBill:
					name = "subsys_SCM_" + tableKey + "View";
					break;
				case EBillTableType.ebttConstReport:
					name = "subsys_SCM_" + tableKey;
					break;
				case EBillTableType.ebttConstDictionary:
					name = "subsys_NewDic_" + tableKey;
					break;
				}
				renameMenuEntry(name, linkedTable.Caption);
			}
			this.metaData.save(resolver);
			BillMetaTableList dm = this.formPane.getDataSourceModel();
			DataTableCollection tables = new DataTableCollection();
			BillMetaTableSync.exportToMetaList(dm, tables);
			// Written with the same arguments as the read in loadTable, so the next load finds
			// these data-source settings.
			XMLPropertyBag.writeProperties(resolver, tableKey + "_DS" + ".xml", null, "DataSource", tables, 0, 5);
			// Drops the main pane's entry for this table once everything has been written.
			this.mainPane.removeBillTable(tableKey);
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, ex.getMessage(), "保存错误", JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
			this.rollbackTables();
		}
		this.savedTables = null;
	}

	/**
	 * Replaces dst's fields with deep clones of src's fields. The query and view flags are set
	 * again on each clone after cloning, and the popup size is copied too.
	 */
	private static void copyFields(BillMetaLinkedTable src, BillMetaLinkedTable dst)
	{
		dst.MetaFields.Clear();
		for (int i = 0; i < src.MetaFields.Count(); i++)
		{
			BillMetaField srcField = src.MetaFields.Item(i);
			BillMetaField dstField = (BillMetaField) srcField.deepClone();
			dstField.IsQueryField = srcField.IsQueryField;
			dstField.IsViewField = srcField.IsViewField;
			dst.MetaFields.Add(dstField);
		}
		dst.popSize = src.popSize;
	}

	/** 恢复到修改之前的表格. */
	private void rollbackTables()
	{
		BillMetaLinkedTable t = (BillMetaLinkedTable) this.savedTables.get(0);
		if (t != null)
		{
			this.linkedTable = t;
			String old = this.linkedTable.Caption;
			this.currentTable.Caption = old;
		}
		// Integer keys 1 to 3 match the puts in syncLinkedTables; key 0 was put as an autoboxed
		// int, so the plain get(0) finds it.
		t = (BillMetaLinkedTable) this.savedTables.get(Integer.valueOf(1));
		if (t != null)
			this.viewTable = t;
		t = (BillMetaLinkedTable) this.savedTables.get(Integer.valueOf(2));
		if (t != null)
			this.condTable = t;

		t = (BillMetaLinkedTable) this.savedTables.get(Integer.valueOf(3));
		if (t != null)
			this.condViewTable = t;

		this.dataSourcePane.setTable(this.linkedTable);
		this.dataSourcePane.setViewTable(this.viewTable);
		BillForm form = this.formPane.getBillForm();
		for (int i = 0; i < this.linkedTable.MetaFields.Count(); i++)
		{
			BillMetaField field = this.linkedTable.MetaFields.Item(i);
			if (form.isFieldNameExist(field.Key))
				form.removeFieldName(field.Key);
		}
	}

	/** 保持联动表格. */
	private void syncLinkedTables()
	{
		String tableKey = this.linkedTable.Key;
		EBillTableType type = this.linkedTable.TableType;

		IMetaResourceResolver resolver = BillDesignSetting.getResourceResolver();
		boolean generate = false;

		// For multi-style tables whose condition table is in the metadata but not yet cached by
		// the main pane, condition fields are built for each query field. The table is then
		// registered with the main pane, or removed from the metadata when no field is a query
		// field.
		if (type == EBillTableType.ebttMultiBill)
		{
			String condTableName = "Cond_" + tableKey;
			boolean condTableExist = false;
			ArrayList<BillMetaTable> billTables = this.mainPane.getBillTableCache(tableKey);

			for (BillMetaTable t : billTables)
			{
				if ((t != null) && condTableName.equalsIgnoreCase(t.Key))
				{
					condTableExist = true;
					break;
				}
			}
			if (!condTableExist && this.metaData.MetaTables.exists(condTableName))
			{
				for (int i = 0; i < this.linkedTable.MetaFields.Count(); i++)
				{
					BillMetaField field = this.linkedTable.MetaFields.Item(i);
					if (field.IsQueryField)
					{
						CondTableBuilder.buildConditionFields(this.metaData, this.linkedTable, metaData.MetaTables.Item(condTableName)
								.getLinkedTableEx(resolver), null, field);
						generate = true;
					}
				}
				if (generate)
					this.mainPane.addBillTable(tableKey, this.metaData.MetaTables.Item(condTableName), this.mainPane.containsBill(tableKey));
				else
					this.metaData.removeMetaTable(condTableName);
			}
		}
		BillMetaLinkedTable condTable = this.condTable;
		BillMetaLinkedTable condViewTable = this.condViewTable;
		if (condTable != null)
		{
			this.savedTables.put(Integer.valueOf(2), condTable.deepClone());

			// The condition table copies the number of table items and a deep clone of the
			// property items, so its table layout follows the edited table.
			condTable.setPropItemsCount(this.linkedTable.GetTableCount());
			condTable.PropItems = (BillMetaTablePropItemCollection) this.linkedTable.PropItems.deepClone();
			for (int i = 0; i < this.linkedTable.MetaFields.Count(); i++)
			{
				BillMetaField f = linkedTable.MetaFields.Item(i);
				// Each query field owns three derived condition fields: for field "Amount" they
				// are "Amount@One", "Amount@Two" and "DicAdvance_Amount_Item@One".
				String key1 = f.Key + "@One";
				String key2 = f.Key + "@Two";
				String key3 = "DicAdvance_" + f.Key + "_Item@One";
				// New query fields are detected by the missing "@One" key. Clearing the flag
				// removes the three derived keys, but only for fields bound to a control.
				if ((f.IsQueryField) && (!condTable.MetaFields.exists(key1)))
				{
					CondTableBuilder.buildConditionFields(this.metaData, this.linkedTable, condTable, null, f);
				}
				else if (!f.IsQueryField && f.ControlObj != null)
				{
					if (condTable.MetaFields.exists(key1))
					{
						condTable.MetaFields.Remove(key1);
						condTable.MetaFields.Remove(key2);
						condTable.MetaFields.Remove(key3);
					}
				}
			}
			// Fields present when the table was loaded but gone now lose their derived condition
			// fields.
			for (int i = 0; i < this.originalTable.MetaFields.Count(); i++)
			{
				BillMetaField f = originalTable.MetaFields.Item(i);
				String key1 = f.Key + "@One";
				String key2 = f.Key + "@Two";
				String key3 = "DicAdvance_" + f.Key + "_Item@One";
				if (!this.linkedTable.MetaFields.exists(f.Key) && condTable.MetaFields.exists(key1))
				{
					condTable.MetaFields.Remove(key1);
					condTable.MetaFields.Remove(key2);
					condTable.MetaFields.Remove(key3);
				}
			}
		}
		if (condViewTable != null)
		{
			this.savedTables.put(Integer.valueOf(3), condViewTable.deepClone());

			for (int i = 0; i < this.linkedTable.MetaFields.Count(); i++)
			{
				BillMetaField f = this.linkedTable.MetaFields.Item(i);
				String key1 = f.Key + "@One";
				String key2 = f.Key + "@Two";
				String key3 = "DicAdvance_" + f.Key + "_Item@One";
				if ((f.IsQueryField) && (!condViewTable.MetaFields.exists(key1)))
				{
					// Same rules as for the condition table, except the condition view table is
					// passed in the fourth argument slot.
					CondTableBuilder.buildConditionFields(this.metaData, this.linkedTable, null, condViewTable, f);
				}
				else if (!f.IsQueryField && f.ControlObj != null)
				{
					if (condViewTable.MetaFields.exists(key1))
					{
						condViewTable.MetaFields.Remove(key1);
						condViewTable.MetaFields.Remove(key2);
						condViewTable.MetaFields.Remove(key3);
					}
				}
			}
			for (int i = 0; i < this.originalTable.MetaFields.Count(); i++)
			{
				BillMetaField f = originalTable.MetaFields.Item(i);
				String key1 = f.Key + "@One";
				String key2 = f.Key + "@Two";
				String key3 = "DicAdvance_" + f.Key + "_Item@One";
				if (!this.linkedTable.MetaFields.exists(f.Key))
				{
					// A deleted field is also dropped from the view table, unless its database
					// location is 0.
					if (this.viewTable != null && f.getDBLocation() != 0 && this.viewTable.MetaFields.exists(f.Key))
						CondTableBuilder.removeField(this.viewTable, f.Key);
					if (condViewTable.MetaFields.exists(key1))
					{
						condViewTable.MetaFields.Remove(key1);
						condViewTable.MetaFields.Remove(key2);
						condViewTable.MetaFields.Remove(key3);
					}
				}
			}
		}
		if (this.viewTable != null)
		{
			BillMetaLinkedTable viewTable = (BillMetaLinkedTable) this.viewTable.deepClone();

			if (viewTable.GetTableCount() > 1)
			{
				viewTable.getTablePropItem(2).isRecreate = this.viewTable.getTablePropItem(2).isRecreate;
			}
			// The snapshot is a fresh clone taken before any grid field is added or removed below.
			this.savedTables.put(Integer.valueOf(1), this.viewTable.deepClone());
			for (int i = 0; i < this.linkedTable.MetaFields.Count(); i++)
			{
				BillMetaField field = linkedTable.MetaFields.Item(i);
				// View-flag changes add or remove grid columns and are forwarded to the
				// data-source pane through fireIsViewPropertyChanged.
				if ((field.IsViewField) && (!this.viewTable.MetaFields.exists(field.Key)))
				{
					CondTableBuilder.addGridField(this.viewTable, field);
					this.fireIsViewPropertyChanged(field.Key, field.Caption, true);
				}
				else if (!field.IsViewField && field.ControlObj != null)
				{
					if (this.viewTable.MetaFields.exists(field.Key))
					{
						CondTableBuilder.removeField(this.viewTable, field.Key);
						this.fireIsViewPropertyChanged(field.Key, field.Caption, false);
					}
				}
			}

			for (int i = 0; i < this.originalTable.MetaFields.Count(); i++)
			{
				BillMetaField field = originalTable.MetaFields.Item(i);
				if (!this.linkedTable.MetaFields.exists(field.Key) && this.viewTable.MetaFields.exists(field.Key))
					CondTableBuilder.removeField(this.viewTable, field.Key);
			}

			// When the view has a detail table that is rebuilt, it needs a detail ID column only
			// while it is joined to the edited table. The column is cloned from the bill ID field,
			// renamed "BillDtlID" and placed at location 2; when the view is not joined, an
			// existing detail ID column is removed.
			if (viewTable.GetTableCount() > 1 && this.viewTable.getTablePropItem(2).isRecreate)
			{
				BillMetaField dtlField = this.viewTable.getBillDtlIDField(2);
				boolean isJoined = CondTableBuilder.isJoinedToTable(this.linkedTable, this.viewTable);

				if (isJoined && dtlField == null)
				{
					BillMetaField idField = this.viewTable.getBillIDField();
					BillMetaField dtlIdField = (BillMetaField) idField.deepClone();
					dtlIdField.Key = "BillDtlID";
					dtlIdField.DBColumnName = "BillDtlID";
					dtlIdField.FieldType = EBillFieldType.ebftBillDtlID;
					dtlIdField.setDBLocation(2);
					CondTableBuilder.addGridField(this.viewTable, dtlIdField);
				}
				else if (!isJoined)
				{
					if (dtlField != null)
					{
						CondTableBuilder.removeField(this.viewTable, dtlField.Key);
					}
				}

			}
		}
	}

	/**
	 * 从sysdef.xml中添加一条命令.
	 */
	private static void addSysdefCommand(String commandName, String commandString, String name)
	{
		IMetaResourceResolver resolver;
		String sysdefFile;
		Document d;

		sysdefFile = "/" + name + "/Headline/sysdef.xml";
		try
		{
			resolver = BillDesignSetting.getResourceResolver();
			d = UtilXml.XmlByte2Document(ByteUtil.getBytes(resolver.getInputStream(sysdefFile, 2)));
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
			return;
		}

		Element root = d.getDocumentElement();
		NodeList nodes = root.getElementsByTagName("commands"); //$NON-NLS-1$
		if (nodes.getLength() > 0)
		{
			Element command = d.createElement("command"); //$NON-NLS-1$
			command.setAttribute("name", commandName); //$NON-NLS-1$
			command.setAttribute("progid", "BillUILib.CBillStock"); //$NON-NLS-1$//$NON-NLS-2$
			command.setAttribute("commandstring", commandString); //$NON-NLS-1$
			nodes.item(0).appendChild(command);
		}
		try
		{
			resolver.write(sysdefFile, UtilXml.Document2XmlBtye(d), 2);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Adds a menu item with the given caption and command under the top-level menu whose text is
	 * subsysName in the menu file, creating that menu under the first menu element when it is
	 * missing. When the file is marked complete, the item also carries the command string.
	 * Otherwise the nearest ancestor with a "subsyscode" attribute is found. The method returns
	 * that code, "" for a complete menu, or null when anything throws.
	 */
	private String addMenuEntry(String subsysName, String commandName, String captionName, String commandString)
	{
		String allMenusFile = "AllMenus.xml";
		try
		{
			IMetaResourceResolver resolver = BillDesignSetting.getResourceResolver();
			Document d = UtilXml.XmlByte2Document(ByteUtil.getBytes(resolver.getInputStream(allMenusFile, 1)));

			Element root = d.getDocumentElement();
			this.menuComplete = XMLPropertyBag.readAttribute(root, "complete", Boolean.valueOf(false));

			XPathFactory xpathFactory = XPathFactory.newInstance();
			XPath path = xpathFactory.newXPath();
			String exp = "//menu[@text='" + subsysName + "']";

			NodeList nodes = (NodeList) path.evaluate(exp, d, XPathConstants.NODESET);

			if (nodes.getLength() == 0)
			{
				Element docRoot = d.getDocumentElement();
				NodeList nItems = docRoot.getElementsByTagName("menu");
				Element eMenu = d.createElement("menu");
				eMenu.setAttribute("text", subsysName);
				Element parent = (Element) nItems.item(0);
				parent.appendChild(eMenu);
				// The query runs again so the new element is found by the same path as an existing
				// one.
				nodes = (NodeList) path.evaluate(exp, d, XPathConstants.NODESET);
			}

			Node s = null;
			if (nodes.getLength() > 0)
			{
				Element command = d.createElement("menu"); //$NON-NLS-1$
				command.setAttribute("text", captionName); //$NON-NLS-1$

				command.setAttribute("command", commandName); //$NON-NLS-1$

				if (this.menuComplete)
					XMLPropertyBag.writeAttribute(command, "commandstring", commandString, "");

				Element subsysMenu = (Element) nodes.item(0);
				subsysMenu.appendChild(command);

				if (!this.menuComplete)
				{
					Node n = subsysMenu;
					s = n.getAttributes().getNamedItem("subsyscode");

					// Walks up from the subsystem menu through its parents until one carries
					// "subsyscode".
					while (s == null)
					{
						n = n.getParentNode();
						s = n.getAttributes().getNamedItem("subsyscode");
					}
				}
			}

			resolver.write(allMenusFile, UtilXml.Document2XmlBtye(d), 1);
			if (this.menuComplete)
				return "";
			return s.getNodeValue();
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Gives every menu element whose text equals oldName the text newName and writes the file
	 * back; errors are printed and swallowed.
	 */
	private static void renameMenuEntry(String oldName, String newName)
	{
		String allMenusFile = "AllMenus.xml";
		try
		{
			IMetaResourceResolver resolver = BillDesignSetting.getResourceResolver();
			Document d = UtilXml.XmlByte2Document(ByteUtil.getBytes(resolver.getInputStream(allMenusFile, 1)));

			XPathFactory xpathFactory = XPathFactory.newInstance();
			XPath path = xpathFactory.newXPath();
			// the menu text is bound as a variable so it cannot alter the expression
			path.setXPathVariableResolver(variable -> oldName);
			String exp = "//menu[@text=$oldName]";

			NodeList nodes = (NodeList) path.evaluate(exp, d, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Element root = (Element) nodes.item(i);
				root.setAttribute("text", newName);
			}
			resolver.write(allMenusFile, UtilXml.Document2XmlBtye(d), 1);
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public final Component getToolPane(int index)
	{
		Component comp = null;
		switch (index)
		{
		case 0:
			comp = this.formPane.getToolBarPane();
			break;
		case 1:
			comp = this.dataSourcePane.getCommandBar();
			break;
		case 2:
			comp = this.sourcePane.controller;
			break;
		case 3:
			comp = this.conditionPane.getFormPanel();
			break;
		}
		return comp;
	}

	@Override
	public final int getActiveToolID()
	{
		return this.toolQueue.getSelectedIndex();
	}

	@Override
	public final void save()
	{
		this.formPane.stopEditing();

		BillFieldValidator validator = new BillFieldValidator(this.formPane.getBillForm());

		validator.errors = new LinkedList();

		BillForm form = validator.billForm;
		ElementContainer box = form.getElementContainer();

		for (Iterator it = box.controlIterator(); it.hasNext();)
		{
			IBillFormControl formCtrl = (IBillFormControl) it.next();
			if (!formCtrl.isBuddyControl())
			{
				BillMetaField field = (BillMetaField) formCtrl.getRelationMetaField();
				if (field != null)
					validator.checkField(field, false);
			}
		}
		for (Iterator it = box.gridIterator(); it.hasNext();)
		{
			IBillFormControl ctrl = (IBillFormControl) it.next();
			validator.checkGridFields(ctrl);
		}

		if (!validator.errors.isEmpty())
		{
			this.sidePane.setItems(validator.errors);
			if (!this.needsFold)
			{
				this.splitPane.setDividerSpan(5);
				this.splitPane.resetFold();
				this.needsFold = true;
			}
			return;
		}

		// In remote mode report columns are checked against the database; problems are shown to
		// the user but the save still goes ahead.
		if ((mainPane).isRemoteMode())
		{
			String errors = checkReportFields(this.linkedTable);

			if (!StringUtil.isBlankOrNull(errors))
				App.showErrorBox(new BKError(errors));
		}
		this.saveTable(this.linkedTable);
		this.foldDividerOnce();
	}

	/**
	 * For report tables, builds one "select ... from ..." per source table and runs it against the
	 * database to check that the column names exist. It returns null for other table types, ""
	 * when every query succeeds, and the failing cause's message otherwise. The first failing
	 * query stops the loop.
	 */
	private String checkReportFields(BillMetaLinkedTable linkedTable)
	{
		String errors = "";
		if (linkedTable.TableType != EBillTableType.ebttReport)
			return null;

		LinkedHashMap columnsByLocation = new LinkedHashMap();
		ArrayList queries = new ArrayList();

		/*
		 * 得到LocationID => comu&column
		 */
		for (BillMetaField f : (Iterable<BillMetaField>) getMetaFields())
		{
			// Fields are grouped by database location as a string key. For example, A and B at
			// location 1 and C at 2 give {"1" → "A,B", "2" → "C"}.
			String key = f.getDBLocation() + "";

			String l = (String) columnsByLocation.get(key);
			String v;

			if (l == null)
			{
				v = f.DBColumnName;
			}
			else
			{
				v = l + "," + f.DBColumnName;
			}
			columnsByLocation.put(key, v);
		}

		/*
		 * 得到每个TableName => comu&column
		 */
		MetaTableListPanel sourcePane = this.sourcePane;
		BillMetaTableList source = sourcePane.linkedTable;
		int count = source.getPropItemCount();

		for (int i = 0; i < count; i++)
		{
			BillMetaTablePropItem item = source.getPropItem(i);

			String fields = (String) columnsByLocation.get(item.Key);
			// A source item is queried only when some field uses its key as location and its table
			// name is not a formula.
			if ((!StringUtil.isBlankOrNull(fields)) && (!BillNormal.IsFormula(item.TableName)))
				/*
				 * 得到完整的sql字符串
				 */
				queries.add("select " + fields + " from " + item.TableName);
		}
		try
		{
			/*
			 * 验证单据字段是否正确
			 */
			for (String sql : (ArrayList<String>) queries)
			{
				BillMidLib.MBillContext_DBQuery(sql, null, null, false, App.getGlobalEnv());
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			errors += e.getCause().getMessage() + "\r\n";
		}
		return errors;
	}

	@Override
	public final void cancel()
	{
		this.formPane.stopEditing();
		if (this.mainPane.containsBill(this.linkedTable.Key))
		{
			this.mainPane.refreshBillTable(this.linkedTable.Key);
		}
		else
		{
			IMetaResourceResolver resolver = BillDesignSetting.getResourceResolver();
			ArrayList<BillMetaTable> cache = this.mainPane.getBillTableCache(this.linkedTable.Key);
			for (BillMetaTable table : cache)
			{
				if (table != null)
					table.reLinkedTableEx(resolver);
			}
			this.currentTable.reLinkedTableEx(resolver);

			this.loadTable(this.currentTable);
		}
	}

	@Override
	public final void doCmd(int id)
	{
	}

	@Override
	public final void resetStatus()
	{
		this.formPane.resetToolStatus();
	}

	@Override
	public final void togglePropPane()
	{
		this.formPane.toggleFold();
	}

	@Override
	public final void copy()
	{
		this.formPane.copyControls();
	}

	@Override
	public final void paste()
	{
		this.formPane.pasteControls();
	}

	@Override
	public final void cut()
	{
		this.formPane.applyControlBatch();
	}

	public final void setFormIndex(int index)
	{
		this.formPane.removeDbColumn(index);
	}

	@Override
	public final void undo()
	{
		int activeTool = this.toolQueue.getSelectedIndex();
		switch (activeTool)
		{
		case 0:
			this.formPane.undo();
			break;
		}
	}

	@Override
	public final void redo()
	{
		int activeTool = this.toolQueue.getSelectedIndex();
		switch (activeTool)
		{
		case 0:
			this.formPane.redo();
			break;
		}
	}

	@Override
	public final Component toComponent()
	{
		return this;
	}

	@Override
	public final void fireIsViewPropertyChanged(String tag, String caption, boolean newValue)
	{
		if (newValue)
			this.dataSourcePane.addField(tag, caption);
		else
			this.dataSourcePane.removeField(tag);
	}

	@Override
	public final boolean isModified()
	{
		if (this.linkedTable == null)
			return false;
		if ((this.mainPane.containsBill(this.linkedTable.Key)) || (this.formPane.hasPendingChanges()) || (this.dataSourcePane.hasPendingChanges())
				|| (this.sourcePane.modified) || (this.conditionPane.isModified()))
			return true;
		if ((this.scriptPane != null) && (this.scriptPane.editable))
			return true;
		return false;
	}

	@Override
	public final Component getSourcePanel()
	{
		return this.sourcePane;
	}

	@Override
	public final void update()
	{
	}

	@Override
	public final String getKey()
	{
		return this.linkedTable.Key;
	}

	public final void notifyModified()
	{
		this.mainPane.setPaneSelected(this, isModified());
	}

	@Override
	public final void endEdit()
	{
		this.formPane.stopEditing();
		this.sourcePane.propertyPanel.commitEdit();
	}

	@Override
	public final String getTooltip()
	{
		String result = this.linkedTable.Key + " " + this.linkedTable.Caption;
		if ((this.linkedTable.Notes != null) && (!this.linkedTable.Notes.isEmpty()))
		{
			result = result + "\n" + this.linkedTable.Notes;
		}
		return result;
	}

	/** 显示"跳转到"按钮的菜单. */
	void showJumpMenu()
	{
		JPopupMenu popupMenu = new JPopupMenu("popup");
		if (this.linkedTable.TableType == EBillTableType.ebttBill)
		{
			JMenuItem item = new JMenuItem(App.t("序事簿"));
			item.addActionListener(new OpenViewListener(this));
			popupMenu.add(item);
			JMenuItem queryItem = new JMenuItem(App.t("序时簿查询界面"));
			queryItem.addActionListener(new OpenViewQueryListener(this));
			popupMenu.add(queryItem);
			// When the first detail item does not update the database, the last entry opens the
			// bill query screen instead of a second view query entry.
			if (this.originalTable.PropItems.Count() > 0 && !this.originalTable.PropItems.Item(1).ForUpdateDB)
			{
				queryItem = new JMenuItem(App.t("单据查询界面"));
				queryItem.addActionListener(new OpenBillQueryListener(this));
			}
			popupMenu.add(queryItem);
		}
		else if (this.linkedTable.TableType == EBillTableType.ebttView)
		{
			JMenuItem item = new JMenuItem(App.t("单据"));
			item.addActionListener(new OpenBillTableListener(this));
			popupMenu.add(item);
			JMenuItem queryItem = new JMenuItem(App.t("序时簿查询界面"));
			queryItem.addActionListener(new OpenQueryListener(this));
			popupMenu.add(queryItem);
		}
		else if (this.linkedTable.TableType == EBillTableType.ebttMultiBill && !this.linkedTable.Key.toLowerCase().startsWith("cond_")
				|| this.linkedTable.TableType == EBillTableType.ebttReport)
		{
			JMenuItem item = new JMenuItem(App.t("查询界面"));
			item.addActionListener(new OpenConditionListener(this));
			popupMenu.add(item);
		}
		else if (this.linkedTable.TableType == EBillTableType.ebttMultiBill && this.linkedTable.Key.toLowerCase().startsWith("cond_"))
		{
			// Strips the "cond_" prefix to find the source tables. For "Cond_OrderView" it offers
			// "OrderView" and then, by removing "View", "Order", each only if it exists in the
			// metadata.
			String tableKey = StringUtil.mid(this.linkedTable.Key, "cond_".length());
			if (this.metaData.MetaTables.exists(tableKey))
				this.addTableMenuItem(popupMenu, tableKey);
			if (tableKey.endsWith("View"))
			{
				String billKey = StringUtil.left(tableKey, tableKey.length() - "View".length());
				if (this.metaData.MetaTables.exists(billKey))
					this.addTableMenuItem(popupMenu, billKey);
			}
		}
		if (this.linkedTable.TableType == EBillTableType.ebttBill && this.mainPane.isWorkflowEnabled())
		{
			JMenuItem item = new JMenuItem(App.t("工作流"));
			item.addActionListener(new OpenWorkflowListener(this));
			popupMenu.add(item);
		}
		if (popupMenu.getSubElements().length > 0)
		{
			int height = this.jumpButton.getHeight();
			Point location = this.jumpButton.getLocation();
			SwingUtilities.convertPoint(this.jumpButton, location, this);
			popupMenu.show(this, location.x, height);
		}
	}

	void openViewTable()
	{
		if (this.linkedTable.TableType == EBillTableType.ebttBill)
		{
			String key = this.linkedTable.Key + "View";
			BillMetaTable table = this.metaData.MetaTables.Item(key);
			if (table != null)
				this.mainPane.fireCommand("OpenLinkMetaTable", table);
		}
	}

	/**
	 * Opens the condition table that belongs to this table: "Cond_<key>" for views, multi-style
	 * tables and reports, and "Cond_<key>View" for bills. For a report or multi-style table
	 * without one, it builds a new one from the matching module template and hands it to the main
	 * pane as a new bill instead of opening anything.
	 */
	void openConditionTable()
	{
		if (this.linkedTable.TableType == EBillTableType.ebttView)
		{
			String key = "Cond_" + this.linkedTable.Key;
			BillMetaTable table = this.metaData.MetaTables.Item(key);
			if (table != null)
				this.mainPane.fireCommand("OpenLinkMetaTable", table);
			return;
		}
		if (this.linkedTable.TableType == EBillTableType.ebttBill)
		{
			String key = "Cond_" + this.linkedTable.Key + "View";
			BillMetaTable table = this.metaData.MetaTables.Item(key);
			if (table != null)
				this.mainPane.fireCommand("OpenLinkMetaTable", table);
			return;
		}
		if (this.linkedTable.TableType == EBillTableType.ebttMultiBill || this.linkedTable.TableType == EBillTableType.ebttReport)
		{
			String key = "Cond_" + this.linkedTable.Key;
			BillMetaTable table = this.metaData.MetaTables.Item(key);
			if (table == null)
			{
				// no condition table yet: create one from the module template
				String templateKey = null;
				switch (this.linkedTable.TableType.get())
				{
				case EBillTableType.ebttConstReport:
					templateKey = "Cond_ReportModule";
					break;
				case EBillTableType.ebttConstMultiBill:
					templateKey = "Cond_MultiBillModule";
					break;
				}
				if (!StringUtil.isBlankOrNull(templateKey))
				{
					ArrayList list = new ArrayList();
					if (templateKey != null && templateKey.length() > 0)
					{
						list.add(CondTableBuilder.createCondTableFromLinked(this.linkedTable, templateKey));
						this.mainPane.notifyNewBill(list);
					}
				}
				return;
			}
			this.mainPane.fireCommand("OpenLinkMetaTable", table);
		}
	}

	void openTable(String tableKey)
	{
		if (this.metaData.MetaTables.exists(tableKey))
		{
			BillMetaTable table = this.metaData.MetaTables.Item(tableKey);
			this.mainPane.fireCommand("OpenLinkMetaTable", table);
		}
	}

	/**
	 * For a view table, opens the bill table it is built on, when the view has one.
	 */
	void openBillTable()
	{
		BillMetaLinkedTable metaTable;
		if (this.linkedTable.TableType == EBillTableType.ebttView && (metaTable = this.linkedTable.getMetaTable()) != null)
		{
			String key = metaTable.Key;
			BillMetaTable table = this.metaData.MetaTables.Item(key);
			this.mainPane.fireCommand("OpenLinkMetaTable", table);
		}
	}

	void openWorkflow()
	{
		this.mainPane.fireCommand("OpenLinkWorkflow", this.linkedTable.Key);
	}
}
