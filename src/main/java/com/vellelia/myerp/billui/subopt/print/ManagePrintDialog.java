/*
 * Provides a modal Swing dialog and a set of static helpers for managing a bill's print templates,
 * which live in two stores: a server list read through the remote resolver, and a client list held
 * in a cached BillPrintModes instance that is saved back through BillUIHelp. The constructors
 * build a three-column grid, remove client entries whose names also exist on the server, and then
 * fill the grid with server rows followed by client rows. Each button press runs doActionByType,
 * which finds the checked row, works out the template name and which store it is in, and calls the
 * matching static helper. Most helpers then rebuild the grid. The static helpers are public, so
 * print and preview can also run without the dialog, either for a named template or for the
 * resolved default. In web-mid mode, message boxes become RuntimeExceptions and design work is
 * sent to the client as UICommand JSON.
 */
package com.vellelia.myerp.billui.subopt.print;

import com.vellelia.myerp.billform.BillFormUIElementFactory;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.IGridActionListener;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billmeta.print.BillPrintModes;
import com.vellelia.myerp.billmeta.print.PrintMode;
import com.vellelia.myerp.billmeta.print.PrintModeItem;
import com.vellelia.myerp.billmeta.print.PrintModes;
import com.vellelia.myerp.billmeta.print.XMLPropertyBagPrint;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.DataSourceFactory;
import com.vellelia.myerp.billui.DoPrintImp;
import com.vellelia.myerp.billui.ReportDataSource;
import com.vellelia.myerp.billui.mod.ModPrintHelper;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillPrintModelLocalResolver;
import com.vellelia.myerp.core.BillPrintModelRemoteResolver;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.printvo.JPrintDesignDialog;
import com.vellelia.myerp.printvo.PrintTable;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import net.sf.json.JSONObject;

public class ManagePrintDialog extends JCentererDialog{
	private static final long serialVersionUID = 1L;

	/**
	 * Selects which PrintMode entry is read inside every PrintModes collection. It is copied from
	 * the viewer's print mode key and passed to every template lookup.
	 */
	private String printModeKey = "";
	
	/**
	 * Characters that checkKeyInValid rejects in a template name: percent, asterisk, backslash,
	 * double quote, plus, question mark, greater-than, less-than and colon.
	 */
	private static String lawlessChar = "%*\\\"+?><:";

	/**
	 * Supplies the config name and print mode key for lookups, and is the target of print and
	 * preview.
	 */
	private BillViewer billViewer = null;

	/**
	 * Column indices must match the order in which createTemplateGrid inserts its columns: select,
	 * name, type.
	 */
	private static final int TEMP_TYPE_COL = 2;

	private static final int TEMP_NAME_COL = 1;

	private static final int SELECT_COL = 0;

	public static final int MANAGE_FOR_OPT = 777;//普通操作中,打印维护可进行修改、删除、重命名操作

	public static final int MANAGE_FOR_PREVIEW = 888;//打印预览时,只能进行打印预览操作

	public static final int MANAGE_FOR_PRINT = 999;//打印时,只能进行打印操作

	public static final String MODELNAME_ = "ModelName_";

	public static final String ISSERVER_ = "isServer_";
	
	public static final String MODELPROPERTY_ = "Modelproperty_";
	
	/**
	 * These four captions are the same texts as combo items 1 to 4 of the template-type column.
	 */
	public static final String property1 = "服务器";
	public static final String property2 = "客户端";
	public static final String property3 = "服务器(默认)";
	public static final String property4 = "客户端(默认)";
	

	/**
	 * The order matters: init must create tmpGrid and model before updatePrintTemplates drops
	 * client names that duplicate server names and loadPrintTemplates writes rows into the model.
	 */
	public ManagePrintDialog(Frame frame, String title, SubOperationContext oContext, int nType) {
		super(frame, App.t(title), true);
		billViewer = oContext.getBillViewer();		
		printModeKey = oContext.getBillViewer().GetPrintModeKey();
		this.init(nType);
		updatePrintTemplates(this.billViewer.getConfigName(),this.printModeKey);
		this.loadPrintTemplates();
		this.setPreferredSize(new Dimension(492, 432));
	}

	/**
	 * Same sequence as the Frame constructor, but the dialog is owned by another dialog.
	 */
	public ManagePrintDialog(JDialog dlg, String title, SubOperationContext oContext, int nType) {
		super(dlg, App.t(title), true);
		billViewer = oContext.getBillViewer();
		printModeKey = oContext.getBillViewer().GetPrintModeKey();
		this.init(nType);
		updatePrintTemplates(this.billViewer.getConfigName(),this.printModeKey);
		this.loadPrintTemplates();
		this.setPreferredSize(new Dimension(492, 432));
	}

	/**
	 * @category 初始化界面
	 * **/
	private void init(int nType) {
		// The grid's model is kept in a field because doActionByType, refreshGrid and
		// loadPrintTemplates all read and write it directly.
		BillFormUIElementFactory factory = BillFormFactory.getInstance();

		tmpGrid = factory.newControlGrid(null, null, null, null, false);
		model = tmpGrid.getGrid().getModel();

		JPanel mainPanel = new JPanel();
		// The grid takes column 2, which grows. Buttons take columns 4 and 5 on the 19px rows,
		// with 4px spacer rows between them.
		mainPanel.setLayout(new FormLayout(
				"fill:10px:none,fill:329px:grow,fill:10px:none,fill:50px:grow,fill:75px:grow,fill:10px:none",
				"fill:10px:none,fill:19px:none,fill:4px:none,fill:19px:none,fill:4px:none,fill:19px:none,fill:4px:none,fill:19px:none,fill:16px:none,fill:19px:none,fill:4px:none,fill:19px:none,fill:16px:none,fill:19px:none,fill:4px:none,fill:19px:none,fill:49px:none,fill:1px:none,fill:19px:none,fill:19px:none,fill:10px:none"));

		// The grid spans rows 2 to 17, which keeps it beside the tallest button column used by
		// MANAGE_FOR_OPT.
		mainPanel.add(createTemplateGrid(tmpGrid), new CellConstraints(2, 2, 1, 16));
		// The mode chooses the button set. The maintenance mode gets eight actions plus Close
		// below a separator, preview and print modes get one action plus Close, and any other
		// value adds no buttons at all.
		switch (nType) {
			case MANAGE_FOR_OPT:				
				mainPanel.add(this.createButton("修改", ActionType.MODIFY,'E'), new CellConstraints(4, 2, 2, 1));
				mainPanel.add(this.createButton("删除", ActionType.DELETE,'D'), new CellConstraints(4, 4, 2, 1));
				mainPanel.add(this.createButton("重命名", ActionType.RENAME,'R'), new CellConstraints(4, 6, 2, 1));
				mainPanel.add(this.createButton("默认模板", ActionType.DEFAULTTEMP,'M'), new CellConstraints(4, 8, 2, 1));
				mainPanel.add(this.createButton("新增客户端", ActionType.NEW_ON_CLIENT,'N'), new CellConstraints(4, 10, 2, 1));
				mainPanel.add(this.createButton("新增服务器", ActionType.NEW_ON_SERVER,'S'), new CellConstraints(4, 12, 2, 1));
				mainPanel.add(this.createButton("复制至本地", ActionType.DOWNLOAD,'L'), new CellConstraints(4, 14, 2, 1));
				mainPanel.add(this.createButton("上传至服务器", ActionType.UPLOAD,'U'), new CellConstraints(4, 16, 2, 1));
				mainPanel.add(new JSeparator(), new CellConstraints(2, 19, 4, 1));
				mainPanel.add(this.createButton("关闭", ActionType.CLOSE,'C'), new CellConstraints(5, 20, 1, 1));
				break;
			case MANAGE_FOR_PREVIEW:
				mainPanel.add(this.createButton("预览", ActionType.PRINT_PREVIEW,'P'), new CellConstraints(4, 2, 2, 1));
				mainPanel.add(this.createButton("关闭", ActionType.CLOSE,'C'), new CellConstraints(4, 4, 2, 1));	
				break;
			case MANAGE_FOR_PRINT:
				mainPanel.add(this.createButton("打印", ActionType.PRINT,'P'), new CellConstraints(4, 2, 2, 1));
				mainPanel.add(this.createButton("关闭", ActionType.CLOSE,'E'), new CellConstraints(4, 4, 2, 1));	
				break;
		}
		
		this.setContentPane(mainPanel);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.pack();
	}

	/**
	 * @category for test
	 */
	public static void main(String[] args) {
		ManagePrintDialog dialog = new ManagePrintDialog((Frame) null, "", null, MANAGE_FOR_OPT);
		dialog.setVisible(true);
	}

	/**
	 * @category 创建按钮
	 * */
	private JButton createButton(String sText, int type,char mnemonic) {
		// The caption shows the translated text followed by the mnemonic letter in parentheses.
		// For example, "关闭" with 'C' becomes the translated text plus "(C)".
		JButton btn = new JButton();
		btn.setText(App.t(sText)+ "(" + mnemonic + ")");
		btn.setToolTipText(App.t(sText));

		btn.setHorizontalAlignment(SwingUtilities.LEFT);
		btn.addActionListener(new BtnActionListener(type));

		// This second alignment call overrides the LEFT set above, so the text is centred.
		btn.setHorizontalAlignment(SwingUtilities.CENTER);
		
		btn.setMnemonic(mnemonic);
		
		return btn;
	}

	/**
	 * @category 根据按钮类型能够响应不同的事件
	 * */
	private void doActionByType(int nType, Env env) throws Throwable {

		// Row 0 is the fixed header, so the scan starts at 1. The first checked row wins, and -1
		// means nothing is checked.
		int nSelectRow = -1;
		for (int i = 1; i < model.getRowCount(); i++) {
			if (VariantConvertor.toBool(model.getValueAt(i, SELECT_COL))) {
				nSelectRow = i;
				break;
			}
		}

		// The type column holds 1 to 4, where odd values are server templates. For example, 3
		// (server default) gives 3 % 2 = 1, so it is a server template, and 4 (client default)
		// gives 0, so it is a client template.
		boolean isServerTemp = false;
		String sKey = null;
		if (nSelectRow > 0) {
			isServerTemp = VariantConvertor.toInt(model.getValueAt(nSelectRow, TEMP_TYPE_COL)) % 2 != 0;
			sKey = VariantConvertor.toString(model.getValueAt(nSelectRow, TEMP_NAME_COL));
		}

		// Only creation and Close may run without a checked row. checkSelectRow shows the warning
		// and stops every other action.
		if (nType != ActionType.NEW_ON_SERVER && nType != ActionType.NEW_ON_CLIENT && nType != ActionType.CLOSE && !checkSelectRow(nSelectRow)) {
			return;
		}

		// Actions that change either store call refreshGrid, so the grid shows the new state.
		// Modify, preview and print leave the rows unchanged.
		switch (nType) {
			case ActionType.NEW_ON_SERVER:
			case ActionType.NEW_ON_CLIENT:
				// A null model key makes createPrintTemplate prompt for the name and open the
				// designer.
				createPrintTemplate(this.billViewer, this, this.printModeKey, (nType == ActionType.NEW_ON_SERVER), null);
				refreshGrid();
				break;
			case ActionType.MODIFY:
				modifyPrintTemplate(this.billViewer, this, this.printModeKey, sKey, isServerTemp);
				break;
			case ActionType.DELETE:
				deletePrintTemplate(this.billViewer.getConfigName(), this.printModeKey, sKey, isServerTemp);
				refreshGrid();
				break;
			case ActionType.RENAME:
				renamePrintTemplate(this, this.billViewer.getConfigName(), this.printModeKey, sKey, isServerTemp, env);
				refreshGrid();
				break;
			case ActionType.DEFAULTTEMP:
				setDefaultPrintTemplate(this.billViewer.getConfigName(), this.printModeKey, sKey, isServerTemp, env);
				refreshGrid();
				break;
			case ActionType.DOWNLOAD:
				downloadPrintTemplate(this, this.billViewer.getConfigName(), this.printModeKey, sKey, isServerTemp);
				refreshGrid();
				break;
			case ActionType.UPLOAD:
				uploadPrintTemplate(env, this.billViewer.getConfigName(), this.printModeKey, sKey, isServerTemp);
				refreshGrid();
				break;
			case ActionType.PRINT_PREVIEW:
				previewPrintTemplate(this.billViewer, this.printModeKey, sKey, isServerTemp, false, this);
				break;
			case ActionType.PRINT:
				printPrintTemplate(this.billViewer, this.printModeKey, sKey, isServerTemp, false, true);
				break;
			case ActionType.CLOSE:
				this.closeDialog();
				break;
		}
	}

	/**
	 * Created in init. It hosts the template list shown in the dialog.
	 */
	private ControlGrid2 tmpGrid = null;

	/**
	 * The model behind tmpGrid. Row 0 is the caption row, and each later row is one template.
	 */
	private BillFormTableModel2 model = null;

	private void closeDialog() {
		this.dispose();
	}

	/**
	 * @category 初始化表格
	 * **/
	private JComponent createTemplateGrid(ControlGrid2 grid) {
		// The model starts with one row and no columns, and the three columns are then appended.
		// Row 0 is made fixed so it serves as the caption row.
		grid.getGrid().setSelectMode(1);

		BillFormTableModel2 gridmodel = grid.getGrid().getModel();
		gridmodel.setRowColumnCount(1, 0);

		gridmodel.setFixedRowCount(1);

		// The select column is an int checkbox. Its values are written by GridActionListener, not
		// by the user.
		gridmodel.insertColumn(-1, new BillFormColInfo("select", App.t("选择"), EControlType.etCHECKBOX, EBillFieldType.ebftInt, null));
		gridmodel.insertColumn(-1, new BillFormColInfo("name", App.t("模板名称"), EControlType.etLABEL, EBillFieldType.ebftVarchar, null));
		gridmodel.insertColumn(-1, new BillFormColInfo("name", App.t("模板属性"), EControlType.etCOMBOBOX, EBillFieldType.ebftInt, null));
		
		gridmodel.setColumnWidth(0, 42);
		gridmodel.setColumnWidth(1, 143);
		gridmodel.setColumnWidth(2, 143);

		// All three columns are disabled, so users cannot edit names or types in place. Selection
		// happens by choosing a row, which GridActionListener turns into the checkbox value.
		gridmodel.setColumnEnabled(0, false);
		gridmodel.setColumnEnabled(1, false);
		gridmodel.setColumnEnabled(2, false);

		// The header cell of the checkbox column is switched to a label so it shows a caption
		// instead of a checkbox.
		gridmodel.setCellInternalType(0, 0, EControlType.etLABEL);
		gridmodel.setCaptionAt(App.t("选择"), 0, 0);
		gridmodel.setCaptionAt(App.t("模板名称"), 0, 1);
		gridmodel.setCaptionAt(App.t("模板属性"), 0, 2);
		
		// 模板属性
		IUnitType unitType = gridmodel.getColumnType(2);
		// The combo keys 1 to 4 are the same codes that loadPrintTemplates writes into
		// TEMP_TYPE_COL, so each code is displayed as its caption.
		if (unitType instanceof UnitComboBox) {
			UnitComboBox comboBox = (UnitComboBox) unitType;
			comboBox.addItem("1", App.t("服务器"));
			comboBox.addItem("2", App.t("客户端"));
			comboBox.addItem("3", App.t("服务器(默认)"));
			comboBox.addItem("4", App.t("客户端(默认)"));
		}	

		// The listener keeps exactly one data row checked, following the grid's selected row.
		grid.getGrid().addGridActionListener(new GridActionListener(grid.getGrid()));

		return grid.getGrid().toHostComponent();
	}

	/**
	 * @category 刷新界面表格
	 * */
	private void refreshGrid() {
		// Truncates the model to the header row while keeping the three columns, then reloads both
		// stores. Without the truncation, rows would be appended twice.
		model.setRowColumnCount(1, 3);
		loadPrintTemplates();
		tmpGrid.getGrid().repaint();
	}

	/**
	 * Resolves the default template name and reports through isServer which store holds it. The
	 * client default key takes priority, and the server default is used only when the client's key
	 * is not a server template either.
	 */
	private static String getDefaultPrintTemplate(String sConfigName, RefParameter<Boolean> isServer, String sModeKey) {
		String sDefaultPrintTemplate = "";

		PrintMode mode = DesignerPrintUtil.getClientPrintTemplates(sConfigName, sModeKey);
		isServer.refValue = false;
		// Case 1: the client's default key names one of its own items. For example, client default
		// "A" with "A" in the client list returns "A" with isServer false.
		if (mode != null && mode.hasDefaultKey() && mode.exists(mode.getDefaultKey())) {
			sDefaultPrintTemplate = mode.getDefaultKey();
		} else {
			// Case 2: the client default key is kept even when it is not in the client list,
			// because setDefaultPrintTemplate stores server names here too.
			if (mode != null && mode.hasDefaultKey()) {
				sDefaultPrintTemplate = mode.getDefaultKey();
			}

			// For example, client default "S" that is missing locally but present on the server
			// keeps "S". If the server lacks "S" and its default is "B", the result is "B".
			mode = DesignerPrintUtil.getServerPrintTemplates(sConfigName, sModeKey);
			if (mode != null && !mode.exists(sDefaultPrintTemplate)) { //客户端默认模板在服务器端存在，则使用客户端模板；否则使用服务器端模板的默认模板
				sDefaultPrintTemplate = mode.getDefaultKey();
			}
			// isServer is set to true on this branch even when the server list is null.
			isServer.refValue = true;
		}
		
		//两边都没有的情况
		if (StringUtil.isBlankOrNull(sDefaultPrintTemplate)) {
			// When neither store yields a name, this falls back to the client mode's default key.
			// It returns "" only when the client mode itself is missing.
			mode = DesignerPrintUtil.getClientPrintTemplates(sConfigName, sModeKey);
			if (mode == null) {
				return "";
			}

			sDefaultPrintTemplate = mode.getDefaultKey();
			isServer.refValue = false;
		}

		return sDefaultPrintTemplate;
	}
	
	/**
	 * Convenience form that discards which store the default came from.
	 */
	public static String getDefaultPrintTemplate(String sConfigName, String sModeKey) {
		RefParameter<Boolean> isServer = new RefParameter<Boolean>();
		return getDefaultPrintTemplate(sConfigName,isServer,sModeKey);
	}
	
	/**
	 * Removes from the client list every name that the server list also has, and saves only if
	 * something was removed. Because of this, a name appears in at most one store when the grid is
	 * loaded.
	 */
	public static void updatePrintTemplates(String sConfigName,String printModeKey){		
		PrintMode serverPrintMode = DesignerPrintUtil.getServerPrintTemplates(sConfigName, printModeKey);
		PrintMode clientPrintMode = DesignerPrintUtil.getClientPrintTemplates(sConfigName, printModeKey);
		
		boolean beChange = false;
		// Nothing is done unless both stores have a mode for this key.
		if (serverPrintMode != null && clientPrintMode != null) {			
			for (PrintModeItem item : serverPrintMode.values()) {
				if(clientPrintMode.exists(item.Key)){
					clientPrintMode.Remove(item.Key);
					beChange = true;
				}
			}	
		}
		// The save writes the cached client instance, which is the object that clientPrintMode
		// belongs to.
		if(beChange){
			BillUIHelp.saveBillPrintModes(sConfigName, BillPrintModes.getInstance(sConfigName, false));
		}
	}

	/**
	 * @category 加载该单据下的打印模板,包含服务器端与客户端模板
	 * */
	private void loadPrintTemplates() {
		
		// The default is resolved once, so exactly one row, the one whose name matches
		// case-insensitively, gets code 3 or 4 and is painted blue.
		String sDefaultKey = getDefaultPrintTemplate(this.billViewer.getConfigName(), this.printModeKey);
		// Server rows are appended first with codes 1 or 3, then client rows with codes 2 or 4.
		// Code parity is what doActionByType uses to tell the stores apart.
		PrintMode printMode = DesignerPrintUtil.getServerPrintTemplates(this.billViewer.getConfigName(), this.printModeKey);
		
		int nRow = 0;
		if (printMode != null) {
			for (PrintModeItem item : printMode.values()) {
				// insertRow with -1 appends, and its return value is the row index that the values
				// go into.
				nRow = model.insertRow(-1, -1, true);
				model.setValueAt(item.Key, nRow, TEMP_NAME_COL);
				if(item.Key.equalsIgnoreCase(sDefaultKey)){//显示默认模板
					model.setValueAt(3, nRow, TEMP_TYPE_COL);	
					model.setRowForeColor(nRow, Color.BLUE);
				}else{
					model.setValueAt(1, nRow, TEMP_TYPE_COL);
				}
				
			}
		}
		
		// Client entries that shared a name with the server were removed in the constructor, so
		// the same name cannot show up in both blocks.
		printMode = DesignerPrintUtil.getClientPrintTemplates(this.billViewer.getConfigName(), this.printModeKey);		
		if (printMode != null) {
			for (PrintModeItem item : printMode.values()) {
				nRow = model.insertRow(-1, -1, true);
				model.setValueAt(item.Key, nRow, TEMP_NAME_COL);
				
				if(item.Key.equalsIgnoreCase(sDefaultKey)){//显示默认模板
					model.setValueAt(4, nRow, TEMP_TYPE_COL);	
					model.setRowForeColor(nRow, Color.BLUE);
				}else{
					model.setValueAt(2, nRow, TEMP_TYPE_COL);
				}				
			}
		}
	}

	/**
	 * Returns the names of one store joined with "€" separators, as built by
	 * getAllServerPrintTemplates or getAllClientPrintTemplates.
	 */
	public static String loadPrintTemplates(String sConfigName, String sPrintModeKey, boolean isServer) {
		String sPrintKeys = "";
		if (isServer) {
			sPrintKeys = getAllServerPrintTemplates(sConfigName, sPrintModeKey);
		} else {
			sPrintKeys = getAllClientPrintTemplates(sConfigName, sPrintModeKey);
		}

		return sPrintKeys;
	}

	/**
	 * Finds the server PrintMode that contains a given item. Unlike the DesignerPrintUtil lookup,
	 * it searches every PrintModes collection and not only the default one.
	 */
	public static PrintMode getServerPrintTemplates(String sConfigName, String sModeKey, String sModeItemKey) {
		// 先从server上读模板
		BillPrintModes serverBillPrintModes = new BillPrintModes();
		// XMLPropertyBagPrint keeps the resolver in static state, so it must be set right before
		// each read. Each call rebuilds the server modes from a new instance.
		XMLPropertyBagPrint.setPrintResourceResolver(BillPrintModelRemoteResolver.getInstance(sConfigName));
		XMLPropertyBagPrint.readPrintProperties("BillPrintMode.xml", serverBillPrintModes, 0);
		PrintModes serverModes = serverBillPrintModes.getDefaultModes();

		// 获取默认的模板集合
		PrintMode serverMode = serverModes.Item(sModeKey);
		// If the default collection lacks the mode or the item, the loop returns the first
		// collection that has both. If none has both, the mode from the last collection visited is
		// returned, and it may be null or lack the item.
		if (serverMode == null || !serverMode.exists(sModeItemKey)) { // 默认没有时，则取其他的
			// Only reached when the default collection lacks the mode or item.
			for (Iterator<PrintModes> it = serverBillPrintModes.PrintModesCollection.iterator(); it.hasNext();) {
				serverModes = it.next();
				serverMode = serverModes.Item(sModeKey);
				if (serverMode == null || !serverMode.exists(sModeItemKey)) {
					continue;
				}
				break;
			}
		}

		// The returned mode can still be null or miss the item, and callers then read
		// Item(sModeItemKey).File directly.
		return serverMode;
	}

	/**
	 * @category 获取客户端单据信息集合
	 * **/
	private static BillPrintModes getClientBillPrintModes(String sConfigName) {
		// The client instance comes from BillPrintModes.getInstance and is shared with other
		// callers. The local file is read only the first time, while isRead() is still false.
		BillPrintModes clientBillPrintModes = BillPrintModes.getInstance(sConfigName, false);
		// 再从客户端读取模板和保存的打印模板
		if (!clientBillPrintModes.isRead()) {
			XMLPropertyBagPrint.setPrintResourceResolver(BillPrintModelLocalResolver.getInstance(sConfigName));
			XMLPropertyBagPrint.readPrintProperties("BillPrintMode.xml", clientBillPrintModes, 0);
		}
		
		return clientBillPrintModes;
	}
	
	/**
	 * The client counterpart of getServerPrintTemplates. It works on the shared cached instance,
	 * so changes made here are visible to later saves.
	 */
	public static PrintMode getClientPrintTemplates(String sConfigName, String sModeKey, String sModeItemKey) {
		PrintMode serverMode = null;
		
		BillPrintModes clientBillPrintModes = BillPrintModes.getInstance(sConfigName, false);
		// 再从客户端读取模板和保存的打印模板
		if (!clientBillPrintModes.isRead()) {
			XMLPropertyBagPrint.setPrintResourceResolver(BillPrintModelLocalResolver.getInstance(sConfigName));
			XMLPropertyBagPrint.readPrintProperties("BillPrintMode.xml", clientBillPrintModes, 0);
		}
		
		// 客户端不存在模板,则生成一个默认的
		PrintModes serverModes = clientBillPrintModes.getDefaultModes();
		// If no default collection exists, an empty one keyed "Default" is added to the cached
		// instance. It is added in memory only, and nothing is saved here.
		if (serverModes == null) {
			serverModes = new PrintModes();
			serverModes.Key = "Default";
			clientBillPrintModes.PrintModesCollection.Add(serverModes);
		}
		
		serverMode = serverModes.Item(sModeKey);
		// Same search as the server version: the default collection first, then the first
		// collection that has both the mode and the item.
		if (serverMode == null || !serverMode.exists(sModeItemKey)) { // 默认没有时，则取其他的
			for (Iterator<PrintModes> it = clientBillPrintModes.PrintModesCollection.iterator(); it.hasNext();) {
				serverModes = it.next();
				serverMode = serverModes.Item(sModeKey);
				if (serverMode == null || !serverMode.exists(sModeItemKey)) {
					continue;
				}
				break;
			}
		}
		
		return serverMode;
	}
	
	/**
	 * Returns a validated new name, or "" when the name is blank, contains a character from
	 * lawlessChar, or already exists in either store. The reason is shown to the user before "" is
	 * returned.
	 */
	private static String getAndCheckPrintName(JDialog dlg, String sConfigName, String sPrintModeKey){		
		// In web-mid mode no prompt is shown, and the print mode key itself is used as the name.
		String sKey = App.isWebMid()?sPrintModeKey:JOptionPaneEx.showInputDialog(dlg, App.t("请输入模板名："));
		
		if (StringUtil.isBlankOrNull(sKey)) {
			return "";
		}
		
		// In web-mid mode showMessageDialog throws, so the message reaches the caller as an
		// exception and not as a dialog.
		if(checkKeyInValid(sKey)){
			showMessageDialog(dlg, App.t("模板名中包含非法字符，请重命名。"), App.t("提示"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
			return "";
		}
		
		//重复性检查
		if(checkPrintTemplateKeyRepeat(sConfigName,sPrintModeKey,sKey)){
			showMessageDialog(dlg, App.t("模板名已存在，请重命名。"), App.t("提示"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
			return "";
		}
				
		return sKey;
	}
	
	/**
	 * @category 新建打印模板
	 * **/
	public static boolean createPrintTemplate(BillViewer ui, ManagePrintDialog managePrintDialog, String sPrintModelKey, boolean isServerTemp, String sModelKey) throws Throwable {		
		// When sModelKey is blank, the name is prompted for and the designer opens. When sModelKey
		// is given, it is used as the name and the designer is skipped. The method returns false
		// only for a blank or duplicate name.
		String sKey = "";
		if (StringUtil.isBlankOrNull(sModelKey)) {
			sKey = getAndCheckPrintName(managePrintDialog, ui.getConfigName(),sPrintModelKey);			
		} else {
			sKey = sModelKey;
		}
		
		//重复性检查
		if(checkPrintTemplateKeyRepeat(ui.getConfigName(), sPrintModelKey, sKey)){
			showMessageDialog(managePrintDialog, App.t("模板名已存在，请重命名。"), App.t("提示"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		if (StringUtil.isBlankOrNull(sKey)) {
			return false;
		}

		// The template file name is the key plus ".xml". For example, "Invoice" is stored as
		// "Invoice.xml".
		String sFileName = sKey + ".xml";
		String filePath = DesignerPrintUtil.getFilePath(ui.getConfigName(), isServerTemp, sFileName);

		PrintTable printTable = new PrintTable();
		// A default template is written at filePath before the designer opens, so the designer
		// edits an existing file.
		ModPrintHelper.createDefaultTemplate(ui, filePath, true, "", printTable);
		// bSaved stays true when the designer is skipped, so a caller-supplied name is always
		// registered.
		boolean bSaved = true;
		if (StringUtil.isBlankOrNull(sModelKey)) {
			bSaved = openDesignFrame(ui, managePrintDialog, filePath);
		}
		
		Env env = App.getEnv(ui);
		// In web-mid mode, the server and client name lists are combined and sent as a client
		// command. The method returns before any local registration.
		if (App.isWebMid()) {
			BillPrintModes clientBillPrintModes = getClientBillPrintModes(ui.getConfigName());
			BillPrintModes serverBillPrintModes = DesignerPrintUtil.getServerBillPrintModes(ui.getConfigName());
			String[] printNames = ModPrintHelper.combinePrintNamesForWebMid(ui.getBillChild(), serverBillPrintModes, clientBillPrintModes);
			JSONObject cmd = UICommand.createPrintTemplate(ui, isServerTemp, sPrintModelKey, sModelKey, printNames);
			App.addCommands(ContextUtil.get(), cmd);
			return true;
		}
		
		// If the designer was closed without saving, true is still returned, but nothing is
		// registered or uploaded.
		if (bSaved) {
			String sConfigName = ui.getConfigName();
			// Server templates are uploaded through ModPrintHelper. Client templates are added to
			// the cached client list, which is then saved.
			if (isServerTemp) {
				ModPrintHelper.uploadPrintTemplate(env, sPrintModelKey, sKey, filePath, sConfigName);
			} else {
				// If the client has no mode for this key, a new one is created and attached to the
				// default collection, so the new item has somewhere to go.
				PrintMode printMode = DesignerPrintUtil.getClientPrintTemplates(sConfigName, sPrintModelKey);
				if (printMode == null) {
					printMode = new PrintMode();
					printMode.Key = sPrintModelKey;
					BillPrintModes.getInstance(sConfigName, false).getDefaultModes().Add(printMode);
				}

				PrintModeItem newItem = new PrintModeItem();
				newItem.Key = sKey;
				newItem.File = sFileName;
				printMode.Add(newItem);

				BillUIHelp.saveBillPrintModes(sConfigName, BillPrintModes.getInstance(sConfigName, false));
			}		
		}
		
		return true;
	}
	
	/**
	 * Names are checked against every template in both stores, across all modes, so a name must be
	 * unique per config and not only per print mode.
	 */
	public static boolean checkPrintTemplateKeyRepeat(String sConfigName,String sPrintModeKey,String sKey){
		/*
		 * 检查客户端已有的打印模板是否重名
		 * */
		BillPrintModes clientPrintModes = getClientBillPrintModes(sConfigName);
		// The client store is checked first. It comes from the cache and is read from disk only
		// once.
		if (clientPrintModes != null && clientPrintModes.existsTemplate(sKey)) {
			return true;
		}
		
		/*
		 * 检查服务器端已有的打印模板是否重名
		 * */
		BillPrintModes serverPrintModes = DesignerPrintUtil.getServerBillPrintModes(sConfigName);
		if (serverPrintModes != null && serverPrintModes.existsTemplate(sKey)) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Returns true when any character of sKey is in lawlessChar. For example, "a:b" returns true
	 * because of the colon, and "ab" returns false.
	 */
	public static boolean checkKeyInValid(String sKey){
		for(int i=0; i< sKey.length(); i++){
			// indexOf finds a single character in the set, so the scan stops at the first rejected
			// character.
			if(lawlessChar.indexOf(sKey.charAt(i))>=0){
				return true;
			}
		}		
		return false;
	}

	/**
	 * @category 打印模板设计器调取
	 * **/
	private static boolean openDesignFrame(BillViewer ui, ManagePrintDialog managePrintDialog, String filePath) {
		// Design cannot happen inside this process in web-mid mode, so false means nothing was
		// saved locally.
		if (App.isWebMid()) {
			return false;
		}

		// The result is read right after setVisible returns, and it decides whether the edited
		// file is registered or uploaded.
		JPrintDesignDialog designDialog = new JPrintDesignDialog(managePrintDialog, filePath, null, ui);
		designDialog.setVisible(true);
		return designDialog.isSaved();
	}

	/**
	 * @category 删除打印模板,执行删除前进行确认
	 * **/
	public static void deletePrintTemplate(String sConfigName, String sPrintModeKey, String sKey, boolean isServerTemp) {
		// 0 is JOptionPane.YES_OPTION, so No or closing the box aborts the delete.
		int nRet = JOptionPaneEx.showConfirmDialog(null, App.t("确定要删除当前模板?"), App.t("提示"), JOptionPane.YES_NO_OPTION);
		if (nRet != 0){
			return;
		}
		
		doDeletePrintTemplate(sConfigName,sPrintModeKey,sKey,isServerTemp);		
	}
	
	/**
	 * Deletes without asking for confirmation. Server templates are deleted through the remote
	 * resolver, and client templates lose both their list entry and their file.
	 */
	public static void doDeletePrintTemplate(String sConfigName, String sPrintModeKey, String sKey, boolean isServerTemp){
		if (isServerTemp) {
			// Server deletion is handled entirely by the remote resolver and does not touch the
			// cached client list.
			BillPrintModelRemoteResolver.getInstance(sConfigName).deletePrintTemplate(sPrintModeKey, sKey);
		} else {
			// The file name is read before Remove, because afterwards Item(sKey) no longer holds
			// it.
			PrintMode printMode = DesignerPrintUtil.getClientPrintTemplates(sConfigName, sPrintModeKey);

			String sFileName = printMode.Item(sKey).File;
			
			printMode.Remove(sKey);
			
			// The file is deleted only if it exists, so a missing file still lets the list entry
			// be removed and saved.
			String path = BillPrintModelLocalResolver.getInstance(sConfigName).getPrintModelLocalPath(sFileName);
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}			
			
			BillUIHelp.saveBillPrintModes(sConfigName, BillPrintModes.getInstance(sConfigName, false));			
		}
	}

	/**
	 * @category 对打印模板重命名
	 * **/
	public static void renamePrintTemplate(JDialog dlg, String sConfigName, String sPrintModeKey, String sKey, boolean isServerTemp, Env env) {
		// The new name goes through the same blank, character and duplicate checks as a new
		// template.
		String sNewKey = getAndCheckPrintName(dlg,sConfigName,sPrintModeKey);		
		if(StringUtil.isBlankOrNull(sNewKey)){
			return;
		}
		
		String sNewFileName = sNewKey + ".xml";
		// For server templates, a file that already exists on the server under the new name blocks
		// the rename, even though the name check passed.
		if (isServerTemp) {
			if (BillPrintModelRemoteResolver.getInstance(sConfigName).isExistPrintTemplate(sNewFileName)) {
				showMessageDialog(null, App.t("服务器打印模板命名重复。"), App.t("提示"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
			} else {
				BillPrintModelRemoteResolver.getInstance(sConfigName).renamePrintTemplate(sPrintModeKey, sKey, sNewKey);
			}
		} else {
			// Client rename: the entry is rebuilt under the new key and file name, and the file on
			// disk is renamed to match.
			PrintMode printMode = DesignerPrintUtil.getClientPrintTemplates(sConfigName, sPrintModeKey);

			String sFileName = printMode.Item(sKey).File;

			String sOldFilePath = BillPrintModelLocalResolver.getInstance(sConfigName).getPrintModelLocalPath(sFileName);
			File f = new File(sOldFilePath);
			// The default flag is captured before Remove, because the entry and its key are gone
			// afterwards.
			boolean isDefault = sKey.equalsIgnoreCase(printMode.getDefaultKey());
			// The old entry is removed before the file check. When the file is missing, the entry
			// is not re-added, so the save below drops it.
			printMode.Remove(sKey);

			// Only when the file exists is the entry re-added with the new key, the default moved
			// to it, and the file renamed on disk.
			if (f.exists()) {
				PrintModeItem newItem = new PrintModeItem();
				newItem.Key = sNewKey;
				newItem.File = sNewFileName;
				printMode.Add(newItem);

				if (isDefault) {
					printMode.setDefaultKey(sNewKey);					
				}

				// 修改客户端的模板和保存的打印模板
				f.renameTo(new File(BillPrintModelLocalResolver.getInstance(sConfigName).getPrintModelLocalPath(sNewFileName)));
			} else {
				showMessageDialog(null, App.t("本地打印模板已丢失，请重新添加。"), App.t("提示"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
			}
			// Saved on both paths, so a client entry whose file was lost is dropped from the list.
			BillUIHelp.saveBillPrintModes(sConfigName, BillPrintModes.getInstance(sConfigName, false));			
		}
	}

	/**
	 * @category 设置默认模板
	 * **/
	public static void setDefaultPrintTemplate(String sConfigName, String sPrintModeKey, String sKey, boolean isServerTemp, Env env) {
		// Only operator id 1 also changes the server-side default. For everyone else, choosing a
		// server template changes only the client default key.
		if (env.getOperatorID() == 1 && isServerTemp) {
			BKMSysBase.setDefaultPrintTemplate(sPrintModeKey, sKey,env);

		}
		// The client default key may name a server template. getDefaultPrintTemplate then resolves
		// it to the server store. For example, choosing server template "S" stores "S" here, and
		// "S" is then found on the server.
		PrintMode printMode = DesignerPrintUtil.getClientPrintTemplates(sConfigName, sPrintModeKey);
		if (printMode != null) {					
			printMode.setDefaultKey(sKey);			
			BillUIHelp.saveBillPrintModes(sConfigName, BillPrintModes.getInstance(sConfigName, false));
		}
	}

	/**
	 * @category 下载服务器端模板
	 * **/
	public static void downloadPrintTemplate(JDialog dlg, String sConfigName, String sPrintModeKey, String sKey, boolean isServerTemp) {
		// Only server rows can be copied. A client row only produces a warning.
		if (!isServerTemp) {			
			showMessageDialog(dlg, App.t("请选择服务器打印模板。"), App.t("提示"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);		
			return;
		}

		// The local copy gets its own name, which must not clash with any name in either store.
		String sNewKey = getAndCheckPrintName(dlg,sConfigName,sPrintModeKey);		
		if(StringUtil.isBlankOrNull(sNewKey)){
			return;
		}		
		
		PrintMode printMode = DesignerPrintUtil.getServerPrintTemplates(sConfigName, sPrintModeKey);			
		
		// The server file name is looked up in the default collection through DesignerPrintUtil.
		String sFileName = printMode.Item(sKey).File;
		
		String sNewFileName = sNewKey + ".xml";		
		// The server file's content is streamed into a new local file named after the new key.
		BillPrintModelLocalResolver.getInstance(sConfigName).createPrintTemplate(
				sNewFileName, 
				BillPrintModelRemoteResolver.getInstance(sConfigName).getInputStream(sFileName, -1));
		
		// 保存
		printMode = DesignerPrintUtil.getClientPrintTemplates(sConfigName, sPrintModeKey);
		// If the client has no mode for this key, a new one is attached to the default collection,
		// as in createPrintTemplate.
		if (printMode == null) {
			printMode = new PrintMode();
			printMode.Key = sPrintModeKey;
			BillPrintModes.getInstance(sConfigName, false).getDefaultModes().Add(printMode);
		}
		
		PrintModeItem newItem = new PrintModeItem();
		newItem.Key = sNewKey;
		newItem.File = sNewFileName;
		printMode.Add(newItem);
		
		BillUIHelp.saveBillPrintModes(sConfigName, BillPrintModes.getInstance(sConfigName, false));
	}

	/**
	 * @category 上传本地打印模板到服务器
	 * **/
	public static void uploadPrintTemplate(Env env, String sConfigName, String sPrintModeKey, String sKey, boolean isServerTemp) {
		// Only client rows can be uploaded. A server row only produces a warning.
		if (isServerTemp) {			
			showMessageDialog(null, App.t("请选择本地打印模板。"), App.t("提示"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);			
			return;
		}
		
		PrintMode printMode = DesignerPrintUtil.getClientPrintTemplates(sConfigName, sPrintModeKey);
		String fileName = printMode.Item(sKey).File;
		// The upload result decides whether the local copy is removed, which moves the template
		// from the client store to the server store.
		boolean uploaded = ModPrintHelper.uploadPrintTemplate(env, sPrintModeKey, sKey, BillPrintModelLocalResolver.getInstance(sConfigName).getPrintModelLocalPath(fileName), sConfigName);
		// 删除客户端模板
		if (uploaded) {
			// The file name is read again before Remove, because Item(sKey) is gone afterwards.
			String sFileName = printMode.Item(sKey).File;
			
			printMode.Remove(sKey);
			
			String path = BillPrintModelLocalResolver.getInstance(sConfigName).getPrintModelLocalPath(sFileName);
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}			
			
			BillUIHelp.saveBillPrintModes(sConfigName, BillPrintModes.getInstance(sConfigName, false));			
		}	

		// The result message is shown both after success and after failure.
		showMessageDialog(null, uploaded?App.t("上传成功。"):App.t("上传失败，请检查名称是否与服务器端其他模板重复。"), App.t("提示"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * @category 对所选模板进行打印预览操作
	 * **/
	public static void previewPrintTemplate(BillViewer ui, String sPrintModeKey, String sKey, boolean isServerTemp, boolean bNoCellPrint, JDialog jDaialog)
			throws Throwable {
		// The PrintMode is taken from the store indicated by the grid row's type code, and
		// Item(sKey) supplies the file name.
		PrintMode printMode = null;
		if (isServerTemp) {
			printMode = DesignerPrintUtil.getServerPrintTemplates(ui.getConfigName(), sPrintModeKey);
		} else {
			printMode = DesignerPrintUtil.getClientPrintTemplates(ui.getConfigName(), sPrintModeKey);
		}

		String fileName = printMode.Item(sKey).File;
		
		// The report data source is bound to the viewer, so the preview is filled from the bill
		// currently shown.
		ReportDataSource dataSource = DataSourceFactory.instanse.getReportDataSource();
		dataSource.setBillViewer(ui);
		
		DoPrintImp idoprintt = new DoPrintImp(ui);

		Env env = App.getEnv(ui);
		// The resolver must match the store, because the file name is resolved through it.
		if (isServerTemp) {
			idoprintt.printPreview(env, dataSource, null, fileName, ui.getBillUIForm().toHostComponent(), jDaialog, BillPrintModelRemoteResolver.getInstance(ui.getConfigName()));
		} else {
			idoprintt.printPreview(env, dataSource, null, fileName, ui.getBillUIForm().toHostComponent(), jDaialog, BillPrintModelLocalResolver.getInstance(ui.getConfigName()));
		}
	}

	/**
	 * @category 对所选模板进行打印操作
	 * **/
	public static void printPrintTemplate(BillViewer ui, String sPrintModeKey, String sKey, boolean isServerTemp, boolean bNoCellPrint, boolean bShowDlg)
			throws Throwable {
		// Uses the collection-searching lookups, so a template that lives outside the default
		// collection can still be printed.
		PrintMode printMode = null;
		if (isServerTemp) {
			printMode = ManagePrintDialog.getServerPrintTemplates(ui.getConfigName(), sPrintModeKey, sKey);
		} else {
			printMode = ManagePrintDialog.getClientPrintTemplates(ui.getConfigName(), sPrintModeKey, sKey);
		}
		String fileName = printMode.Item(sKey).File;
		doPrint(ui, fileName, isServerTemp, bShowDlg, bNoCellPrint);
	}
	
	/**
	 * Same as the overload above, but isLast is forwarded to doPrint and printImmi.
	 */
	public static void printPrintTemplate(BillViewer ui, String sPrintModeKey, String sKey, boolean isServerTemp, boolean bNoCellPrint, boolean bShowDlg,boolean isLast)
			throws Throwable {
		PrintMode printMode = null;
		if (isServerTemp) {
			printMode = ManagePrintDialog.getServerPrintTemplates(ui.getConfigName(), sPrintModeKey, sKey);
		} else {
			printMode = ManagePrintDialog.getClientPrintTemplates(ui.getConfigName(), sPrintModeKey, sKey);
		}
		String fileName = printMode.Item(sKey).File;
		doPrint(ui, fileName, isServerTemp, bShowDlg, bNoCellPrint, isLast);
	}

	/**
	 * @category 获取指定单据下的所有服务器模板
	 * **/
	private static String getAllServerPrintTemplates(String sConfigName, String sModeKey) {
		// The server list is read fresh through the remote resolver, as in
		// getServerPrintTemplates.
		String sPrintKeys = "";

		PrintModes serverModes = null;
		PrintMode serverMode = null;

		// 先从server上读模板
		BillPrintModes serverBillPrintModes = new BillPrintModes();
		XMLPropertyBagPrint.setPrintResourceResolver(BillPrintModelRemoteResolver.getInstance(sConfigName));
		XMLPropertyBagPrint.readPrintProperties("BillPrintMode.xml", serverBillPrintModes, 0);

		// 获取对应界面对应的模板集合
		for (Iterator<PrintModes> it = serverBillPrintModes.PrintModesCollection.iterator(); it.hasNext();) {
			// Only the first collection that has the mode key is used, and later collections are
			// ignored.
			serverModes = it.next();
			if (!serverModes.exists(sModeKey)) {
				continue;
			} 

			serverMode = serverModes.Item(sModeKey);
			// 取出所有模板的名字
			for (PrintModeItem item : serverMode.values()) {
				// Each name is followed by "€". For example, keys A and B give "A€B€", and no
				// match gives "".
				sPrintKeys += item.Key + "€";
			}
			break;
		}

		return sPrintKeys;
	}

	/**
	 * @category 获取指定单据下的所有客户端模板
	 * **/
	private static String getAllClientPrintTemplates(String sConfigName, String sModeKey) {
		// Same as the server version, but it reads from the cached client instance and loads it
		// from disk only once.
		PrintMode printMode = null;
		String sPrintKeys = "";
		PrintModes printModes = null;

		// 再从客户端读取模板和保存的打印模板
		BillPrintModes clientBillPrintModes = BillPrintModes.getInstance(sConfigName, false);
		if (!clientBillPrintModes.isRead()) {
			XMLPropertyBagPrint.setPrintResourceResolver(BillPrintModelLocalResolver.getInstance(sConfigName));
			XMLPropertyBagPrint.readPrintProperties("BillPrintMode.xml", clientBillPrintModes, 0);
		}

		// 获取对应界面对应的模板集合
		for (Iterator<PrintModes> it = clientBillPrintModes.PrintModesCollection.iterator(); it.hasNext();) {
			// Only the first collection that has the mode key contributes names.
			printModes = it.next();
			if (!printModes.exists(sModeKey)) {
				continue;
			} 

			printMode = printModes.Item(sModeKey);
			// 取出所有模板的名字
			for (PrintModeItem item : printMode.values()) {
				sPrintKeys += item.Key + "€";
			}
			break;
		}

		return sPrintKeys;
	}

	/**
	 * @category 执行打印
	 * **/
	private static void doPrint(BillViewer oViewer, String sFileName, boolean isServerTemp, boolean ShowDlg, boolean bNoCellPrint) throws Throwable {		
		// Builds a fresh DoPrintImp for each call and binds the report data source to the viewer.
		ReportDataSource dataSource = DataSourceFactory.instanse.getReportDataSource();
		dataSource.setBillViewer(oViewer);
		
		DoPrintImp idoprintt = new DoPrintImp(oViewer);
		// bNoCellPrint is passed to setFillEmptyPrint, and ShowDlg goes to both setShowDlg and
		// printImmi.
		idoprintt.setFillEmptyPrint(bNoCellPrint);
		idoprintt.setShowDlg(ShowDlg);

		Env _Env = App.getEnv(oViewer);
		// The resolver decides where the file name is looked up, so it must match the store the
		// template came from.
		if (isServerTemp) {
			idoprintt.printImmi(_Env, dataSource, null, sFileName, oViewer.getBillUIForm().toHostComponent(), BillPrintModelRemoteResolver.getInstance(oViewer.getConfigName()), ShowDlg);
		} else {
			idoprintt.printImmi(_Env, dataSource, null, sFileName, oViewer.getBillUIForm().toHostComponent(), BillPrintModelLocalResolver.getInstance(oViewer.getConfigName()), ShowDlg);
		}
	}
	
	
	/**
	 * Same as the five-argument doPrint, but also forwards isLast to printImmi.
	 */
	private static void doPrint(BillViewer oViewer, String sFileName, boolean isServerTemp, boolean ShowDlg, boolean bNoCellPrint,boolean isLast) throws Throwable {		
		ReportDataSource dataSource = DataSourceFactory.instanse.getReportDataSource();
		dataSource.setBillViewer(oViewer);
		
		DoPrintImp idoprintt = new DoPrintImp(oViewer);
		idoprintt.setFillEmptyPrint(bNoCellPrint);
		idoprintt.setShowDlg(ShowDlg);

		Env _Env = App.getEnv(oViewer);
		if (isServerTemp) {
			idoprintt.printImmi(_Env, dataSource, null, sFileName, oViewer.getBillUIForm().toHostComponent(), BillPrintModelRemoteResolver.getInstance(oViewer.getConfigName()), ShowDlg,isLast);
		} else {
			idoprintt.printImmi(_Env, dataSource, null, sFileName, oViewer.getBillUIForm().toHostComponent(), BillPrintModelLocalResolver.getInstance(oViewer.getConfigName()), ShowDlg,isLast);
		}
	}

	/**
	 * Tri-state lookup by file name: true for the server, false for the client, null when neither
	 * store has the file. File names are compared case-insensitively.
	 */
	private static Boolean isPrintTemplateOnServer(String sConfigName, String sModeKey, String sFileName) {
		PrintMode mode = DesignerPrintUtil.getServerPrintTemplates(sConfigName, sModeKey);

		// The server is checked first, so a file name in both stores counts as a server template.
		if (mode != null)
		for (PrintModeItem item : mode.values()) {
			if (item.File.equalsIgnoreCase(sFileName)) {
				return true;
			}
		}

		// The client list is searched only after no server item matched.
		mode = DesignerPrintUtil.getClientPrintTemplates(sConfigName, sModeKey);
		if (mode != null)
		for (PrintModeItem item : mode.values()) {
			if (item.File.equalsIgnoreCase(sFileName)) {
				return false;
			}
		}

		// null is the signal that the callers turn into a "template does not exist" exception.
		return null;
	}

	/**
	 * @category 默认模板打印预览
	 * **/
	public static void previewDefaultPrintTemplate(SubOperationContext oContext, String sConfigName, String sDefaultTemp) throws Throwable {
		// Shows a preview without the dialog: either for the resolved default template or for an
		// explicit file name.
		BillViewer oViewer = oContext.getBillViewer();

		String sModeKey = oViewer.GetPrintModeKey();
		// sDefaultTemp is a file name, not a key. The store is found by searching both lists for
		// that file name.
		String fileName = sDefaultTemp;
		RefParameter<Boolean> isServer = new RefParameter<Boolean>();

		// A blank argument means the default is used. The key is resolved first, then its
		// PrintMode supplies the file name.
		if (StringUtil.isBlankOrNull(fileName)) {
			String sDefault = getDefaultPrintTemplate(sConfigName, isServer, sModeKey);
			if (StringUtil.isBlankOrNull(sDefault)) {				
				showMessageDialog(null, App.t("请添加打印模板。"), App.t("提示"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);			
				return;
			}

			PrintMode printMode = null;
			if (isServer.refValue) {
				printMode = DesignerPrintUtil.getServerPrintTemplates(sConfigName, sModeKey);
			} else {
				printMode = DesignerPrintUtil.getClientPrintTemplates(sConfigName, sModeKey);
			}
			fileName = printMode.Item(sDefault).File;
		} else {
			// With an explicit file, an unknown name raises an exception instead of showing a
			// message.
			isServer.refValue = isPrintTemplateOnServer(sConfigName, sModeKey, fileName);
			if (isServer.refValue == null) {
				throw new RuntimeException("打印模板：" + fileName + "不存在。");
			}
		}

		ReportDataSource dataSource = DataSourceFactory.instanse.getReportDataSource();
		// The data source is bound to the operation context, not to the viewer, and no parent
		// dialog is passed to the preview.
		dataSource.setContext(oContext);
		
		DoPrintImp idoprintt = new DoPrintImp(oViewer);

		Env _Env = App.getEnv(oViewer);
		// isServer always holds a value here, either set by getDefaultPrintTemplate or checked for
		// null above.
		if (isServer.refValue) {
			idoprintt.printPreview(_Env, dataSource, null, fileName, oViewer.getBillUIForm().toHostComponent(), null, BillPrintModelRemoteResolver.getInstance(sConfigName));
		} else {
			idoprintt.printPreview(_Env, dataSource, null, fileName, oViewer.getBillUIForm().toHostComponent(), null, BillPrintModelLocalResolver.getInstance(sConfigName));
		}
	}

	/**
	 * @category 默认模板打印操作
	 * **/
	public static void printDefaultPrintTemplate(SubOperationContext oContext, String sDefaultTemp, boolean ShowDlg) throws Throwable {
		// The print counterpart of previewDefaultPrintTemplate, and it resolves the file in the
		// same way.
		BillViewer oViewer = oContext.getBillViewer();
		String sModeKey = oViewer.GetPrintModeKey();
		String fileName = sDefaultTemp;
		String sConfigName = oViewer.getConfigName();
		RefParameter<Boolean> isServer = new RefParameter<Boolean>();
		
		// A blank argument selects the default template. The same key-to-file resolution as in
		// preview is used.
		if (StringUtil.isBlankOrNull(fileName)) {
			String sDefault = getDefaultPrintTemplate(sConfigName, isServer, sModeKey);
			if (StringUtil.isBlankOrNull(sDefault)) {
				showMessageDialog(null, App.t("请添加打印模板。"), App.t("提示"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);	
				return;
			}

			PrintMode printMode = null;
			if (isServer.refValue) {
				printMode = DesignerPrintUtil.getServerPrintTemplates(sConfigName, sModeKey);
			} else {
				printMode = DesignerPrintUtil.getClientPrintTemplates(sConfigName, sModeKey);
			}
			fileName = printMode.Item(sDefault).File;
		} else {
			// An unknown explicit file name raises an exception instead of printing.
			isServer.refValue = isPrintTemplateOnServer(sConfigName, sModeKey, fileName);
			if (isServer.refValue == null) {
				throw new RuntimeException("打印模板：" + fileName + "不存在。");
			}
		}

		// Prints with empty-cell filling turned off, and ShowDlg decides whether the print dialog
		// appears.
		doPrint(oContext.getBillViewer(), fileName, isServer.refValue, ShowDlg, false);
	}

	/**
	 * @category 模板修改
	 * **/
	public static void modifyPrintTemplate(BillViewer ui, ManagePrintDialog managePrintDialog, String sPrintModelKey, String sModelKey, boolean isServerTemp) throws Throwable {
		// Opens the designer on a local file. A client template is edited in place. A server
		// template is first downloaded, and it is uploaded again only if the designer reports a
		// save.
		String sConfigName = ui.getConfigName();
	
		// Client templates are edited through the local file. The method stops with a warning if
		// that file is missing.
		if (!isServerTemp) {
			PrintMode printMode = DesignerPrintUtil.getClientPrintTemplates(sConfigName, sPrintModelKey);
			String sFileName = printMode.Item(sModelKey).File;
			String sFilePath = BillPrintModelLocalResolver.getInstance(sConfigName).getPrintModelLocalPath(sFileName);
			File f = new File(sFilePath);
			if (!f.exists()) {
				showMessageDialog(null, App.t("本地打印模板已丢失，请重新添加。"), App.t("提示"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
				return;
			}				

			// In web-mid mode, the edit is handed to the client as a command after the file check.
			if (App.isWebMid()) {
				JSONObject cmd = UICommand.modifyPrintTemplate(ui, isServerTemp, sPrintModelKey, sModelKey);
				App.addCommands(ContextUtil.get(), cmd);
				return;
			}

			openDesignFrame(ui, managePrintDialog, sFilePath);
		} else {
			// Server templates are looked up in the default server collection.
			PrintMode printMode = DesignerPrintUtil.getServerPrintTemplates(sConfigName, sPrintModelKey);

			String sFileName = printMode.Item(sModelKey).File;

			// The remote resolver gives the local path of the download, so the existence check
			// below covers the downloaded copy.
			String sFilePath = BillPrintModelRemoteResolver.getInstance(sConfigName).getPrintModelLocalPath(sFileName);
			BillPrintModelRemoteResolver.getInstance(sConfigName).downloadPrintTemplate(ui.getConfigName(), sFileName);
			File f = new File(sFilePath);
			if (!f.exists()) {
				showMessageDialog(null, App.t("服务器端打印模板已丢失，请重新添加。"), App.t("提示"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
				return;
			}

			if (App.isWebMid()) {
				JSONObject cmd = UICommand.modifyPrintTemplate(ui, isServerTemp, sPrintModelKey, sModelKey);
				App.addCommands(ContextUtil.get(), cmd);
				return;
			}
			
			// No parent dialog is passed here. Only a reported save triggers updatePrintTemplate,
			// which pushes the edited file back to the server.
			boolean bSaved = openDesignFrame(ui, null, sFilePath);
			Env env = App.getEnv(ui);
			if (bSaved) {
				ModPrintHelper.updatePrintTemplate(env, sConfigName, sModelKey, sFilePath);
			}
		}
	}

	/**
	 * @category 检查选择行
	 * **/
	private boolean checkSelectRow(int nSelectRow) {
		// Any index below 1 means no data row is checked: -1 from the scan, or the header row 0.
		if (nSelectRow < 1) {
			showMessageDialog(this, App.t("请选择打印模板。"), App.t("提示"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
			return false;
		}

		return true;
	}
	
	/**
	 * Single point for messages. In web-mid mode it throws a RuntimeException that carries the
	 * message. Otherwise it shows a modal option dialog with one translated "Yes" button.
	 */
	private static void showMessageDialog(Component parentComponent,
            String message,
            String title,
            int optionType,
            int messageType){
		// Throwing here aborts the calling helper, which is how validation failures reach the
		// caller in web-mid mode.
		if (App.isWebMid()) {
			throw new RuntimeException(message);
		}
		JOptionPaneEx.showOptionDialog(parentComponent, App.t(message), App.t(title), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object[] { App.t("Yes") }, null);
	}

	/**
	 * @category 按钮动作类型
	 * */
	class ActionType {
		/**
		 * Action codes given to createButton and BtnActionListener, and compared in
		 * doActionByType.
		 */
		public static final int NEW_ON_SERVER = 1;

		public static final int NEW_ON_CLIENT = 2;

		public static final int MODIFY = 3;

		public static final int DELETE = 4;

		public static final int RENAME = 5;

		public static final int DEFAULTTEMP = 6;

		public static final int DOWNLOAD = 7;

		public static final int UPLOAD = 8;

		public static final int PRINT_PREVIEW = 9;

		public static final int PRINT = 10;

		public static final int CLOSE = 11;
	}
	
	/**
	 * @category 按钮监听
	 * **/
	class BtnActionListener implements ActionListener {
		/**
		 * The action code bound when the button was created.
		 */
		private int nType = 0;

		public BtnActionListener(int type) {
			nType = type;
		}

		/**
		 * Every error from an action, checked or not, is caught here and shown in the
		 * application's error box, so a failed action leaves the dialog open.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				doActionByType(nType, App.getEnv(billViewer));
			} catch (Throwable e1) {
				App.showErrorBox(e1);
			}
		}
	}
	
	/**
	 * @category 表格监听
	 * **/
	class GridActionListener implements IGridActionListener {
		/**
		 * The grid whose selection drives the checkbox column.
		 */
		private BillFormGrid2 grid;

		public GridActionListener(BillFormGrid2 billFormGrid2) {
			grid = billFormGrid2;
		}

		/**
		 * Row 0 is the header, so it is skipped. Each data row's select cell becomes true only for
		 * the selected row. For example, selecting row 2 of 4 sets rows 1 and 3 to false and row 2
		 * to true.
		 */
		public void cellChanged(int preRowIndex, int preColumnIndex, int rowIndex, int columnIndex) {
			BillFormTableModel2 model = grid.getModel();
			int nSelect = grid.getSelectedRow();
			// This rewrite of the checkbox column is repeated in rowChanged and cellDataChanged,
			// so every kind of change leaves exactly one checked row.
			for (int i = 1; i < model.getRowCount(); i++) {
				model.setValueAt(nSelect == i, i, SELECT_COL);
			}
		}

		public void formulaCellDraged(int preRowIndex, int preColumnIndex, int rowIndex, int columnIndex, boolean isHorizontal) {
		}

		public void rowChanged(int preRowIndex, int rowIndex) {
			BillFormTableModel2 model = grid.getModel();
			int nSelect = grid.getSelectedRow();
			for (int i = 1; i < model.getRowCount(); i++) {
				model.setValueAt(nSelect == i, i, SELECT_COL);
			}
		}

		public void cellSpanChanged(int left, int top, int right, int bottom) {
		}

		public void cellDataChanged(int rowIndex, int columnIndex) {
			BillFormTableModel2 model = grid.getModel();
			int nSelect = grid.getSelectedRow();
			for (int i = 1; i < model.getRowCount(); i++) {
				model.setValueAt(nSelect == i, i, SELECT_COL);
			}
		}

		public void fireButtonClick(int rowIndex, int columnIndex) {
		}

		public void fireTextButtonClick(int rowIndex, int cloumnIndex) {
		}

		public void fireEmbeddableChanged(IGridEmbeddable oldEmbeddable, IGridEmbeddable newEmbeddable) {
		}	
	}	
}
