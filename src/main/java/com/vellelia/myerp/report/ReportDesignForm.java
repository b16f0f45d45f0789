package com.vellelia.myerp.report;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaExpFormulaCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.JGradientToolBar;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.ImageLoader;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import unnamed.BillFormEditorPanel;
import unnamed.BoldToggleListener;
import unnamed.ClearFormulasListener;
import unnamed.CommandButtonListener;
import unnamed.FontFamilyListener;
import unnamed.FontSizeListener;
import unnamed.FormSelectionIndexListener;
import unnamed.ItalicToggleListener;
import unnamed.LinkedTableInfo;
import unnamed.OpenFormulaEditorListener;
import unnamed.ReportDesignAction;
import unnamed.ReportManagerPanel;
import unnamed.ReportSelectionListener;
import unnamed.TabChangeListener2;

/**
 * The report designer: the report list on the left, and on the right the report grid editor
 * (tab 0) and the report's expression formulas (tab 1), under a toolbar of cell formatting
 * commands. A report is edited only in REPORT_EDIT_STATE, entered by the modify command.
 */
public class ReportDesignForm extends JPanel implements IReportBridge {

	private static final long serialVersionUID = 1L;

	// toolbar commands of the form; 48-59 are the report list commands
	private static final int CMD_SAVE = 1;
	private static final int CMD_BACKGROUND = 2;
	private static final int CMD_FOREGROUND = 3;
	private static final int CMD_INC_DECIMALS = 4;
	private static final int CMD_DEC_DECIMALS = 5;
	private static final int CMD_FONT = 6;
	private static final int CMD_DELETE_ROWS = 7;
	private static final int CMD_DELETE_COLUMNS = 8;
	private static final int CMD_CHART = 9;
	private static final int CMD_FIELD_PROPERTIES = 10;
	private static final int CMD_ROW_TYPE = 11;
	private static final int CMD_EXPORT_EXCEL = 12;
	private static final int CMD_IMPORT = 13;
	private static final int CMD_NEW_REPORT = 48;
	private static final int CMD_DELETE_REPORT = 49;
	private static final int CMD_MODIFY_REPORT = 50;
	private static final int CMD_CANCEL = 56;
	private static final int CMD_COPY_REPORT = 57;

	/** true while user changes of the font controls apply to the selected cells */
	public boolean editing = false;

	public int editState = EMPTY_STATE;

	/** 1-based index of the formula shown on the formula page, 0 for none */
	public int selectionIndex = 0;

	public BillFormEditorPanel editor;

	public ReportMeta metaData;

	public JTabbedPane tabbedPane;

	public JComboBox fontFamilyCombo;

	public JComboBox fontSizeCombo;

	public JCheckBox boldCheckBox;

	public JCheckBox italicCheckBox;

	public JComboBox indexCombo;

	private final IFileResolver fileResolver;

	private final String configPath;

	private final IReportDesignerCallback callback;

	private final ReportManagerPanel reportList;

	private final JTextArea formulaText = new JTextArea();

	private final JTextField fieldLabel = new JTextField();

	private JDesignCmdButton fieldPropButton;

	private JGradientToolBar toolBar;

	/**
	 * The load parameter of report tables: the metadata of the listed reports.
	 */
	public final class ReportMeta {
		public BillMetaData getLoadParam() {
			return reportList.getBillMetaData();
		}
	}

	/**
	 * @param resolver     resolves the report files
	 * @param showToolBar  whether the formatting toolbar is shown
	 * @param configPath   the report folder, which keys the report list
	 * @param callback     supplies images; null loads them from resources/images
	 */
	public ReportDesignForm(IFileResolver resolver, boolean showToolBar, String configPath,
			IReportDesignerCallback callback) {
		this.fileResolver = resolver;
		this.configPath = configPath;
		this.callback = callback;
		this.metaData = new ReportMeta();

		setLayout(new FormLayout("fill:pref:grow", "fill:pref:none,fill:0px:grow"));

		toolBar = new JGradientToolBar("general", getBufferedImage("bg_toolbar.gif"));
		toolBar.setFloatable(false);
		toolBar.setBorder(null);
		addButton(CMD_SAVE, "save_report", "保存报表");
		toolBar.addSeparator();
		addButton(CMD_BACKGROUND, "fill_color", "背景色");
		addButton(CMD_FOREGROUND, "font_color", "前景色");
		addButton(CMD_FONT, "font", "字体");
		addButton(CMD_INC_DECIMALS, "inc_decimal", "增加小数位");
		addButton(CMD_DEC_DECIMALS, "dec_decimal", "减少小数位");
		toolBar.addSeparator();

		String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		fontFamilyCombo = new JComboBox(families);
		fontFamilyCombo.setMaximumSize(new Dimension(160, 24));
		fontFamilyCombo.addActionListener(new FontFamilyListener(this));
		toolBar.add(fontFamilyCombo);

		fontSizeCombo = new JComboBox();
		for (int size : new int[] { 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72 }) {
			fontSizeCombo.addItem(Integer.valueOf(size));
		}
		fontSizeCombo.setMaximumSize(new Dimension(60, 24));
		fontSizeCombo.addActionListener(new FontSizeListener(this));
		toolBar.add(fontSizeCombo);

		boldCheckBox = new JCheckBox("粗体");
		boldCheckBox.setOpaque(false);
		boldCheckBox.addActionListener(new BoldToggleListener(this));
		toolBar.add(boldCheckBox);

		italicCheckBox = new JCheckBox("斜体");
		italicCheckBox.setOpaque(false);
		italicCheckBox.addActionListener(new ItalicToggleListener(this));
		toolBar.add(italicCheckBox);
		toolBar.addSeparator();

		addButton(CMD_DELETE_ROWS, "delete_row", "删除行");
		addButton(CMD_DELETE_COLUMNS, "delete_column", "删除列");
		addButton(CMD_ROW_TYPE, "row_type", "切换行类型");
		addButton(CMD_CHART, "chart", "图表");
		fieldPropButton = addButton(CMD_FIELD_PROPERTIES, "field_property", "字段属性");
		toolBar.addSeparator();
		addButton(CMD_IMPORT, "import", "导入报表");
		addButton(CMD_EXPORT_EXCEL, "export_excel", "导出Excel");
		toolBar.setVisible(showToolBar);
		add(toolBar, new CellConstraints(1, 1, 1, 1));

		editor = new BillFormEditorPanel(resolver, this);

		JPanel formulaPage = new JPanel(new BorderLayout());
		JPanel formulaBar = new JPanel();
		indexCombo = new JComboBox();
		// listeners run last-added first, so the index is set before the formula is shown
		indexCombo.addActionListener(e -> showSelectedFormula());
		indexCombo.addActionListener(new FormSelectionIndexListener(this));
		formulaBar.add(new JLabel("公式"));
		formulaBar.add(indexCombo);
		JButton editButton = new JButton("编辑公式");
		editButton.addActionListener(new OpenFormulaEditorListener(this));
		formulaBar.add(editButton);
		JButton clearButton = new JButton("清除公式");
		clearButton.addActionListener(new ClearFormulasListener(this));
		formulaBar.add(clearButton);
		formulaPage.add(formulaBar, BorderLayout.NORTH);
		formulaText.setEditable(false);
		formulaPage.add(new JScrollPane(formulaText), BorderLayout.CENTER);
		fieldLabel.setEditable(false);
		formulaPage.add(fieldLabel, BorderLayout.SOUTH);

		tabbedPane = new JTabbedPane();
		tabbedPane.addTab("报表", editor);
		tabbedPane.addTab("公式", formulaPage);
		tabbedPane.addChangeListener(new TabChangeListener2(this));

		reportList = new ReportManagerPanel(configPath, this, resolver);
		reportList.selectionListener = new ReportSelectionListener(this, (byte) 0);

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, reportList, tabbedPane);
		splitPane.setDividerLocation(300);
		splitPane.setOneTouchExpandable(true);
		add(splitPane, new CellConstraints(1, 2, 1, 1));

		// Ctrl+S saves the report being edited
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK),
				"saveReport");
		getActionMap().put("saveReport", new ReportDesignAction(this));

		setEditState(INIT_STATE);
	}

	private JDesignCmdButton addButton(int cmd, String image, String toolTip) {
		JDesignCmdButton button = new JDesignCmdButton(getIcon(image, true), getIcon(image, false), cmd, toolTip);
		button.setOpaque(false);
		button.setBorder(new NoPaintBorder());
		button.addActionListener(new CommandButtonListener(this));
		toolBar.add(button);
		return button;
	}

	public Icon getIcon(String menuTag, boolean isEnabled) {
		if (callback != null) {
			return callback.loadImage(menuTag, isEnabled);
		}
		return ImageLoader.getResourceImage(menuTag + ".gif");
	}

	public BufferedImage getBufferedImage(String fileName) {
		if (callback != null) {
			return callback.loadBufferedImage(fileName);
		}
		try {
			Image image = ImageLoader.loadImage("resources/images/" + fileName);
			if (image == null) {
				return null;
			}
			ImageIcon icon = new ImageIcon(image);
			BufferedImage buffered = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
					BufferedImage.TYPE_INT_ARGB);
			buffered.getGraphics().drawImage(image, 0, 0, null);
			return buffered;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Runs a toolbar command of the form or of the report list.
	 */
	public void doCmd(JDesignCmdButton source, int command_id) {
		switch (command_id) {
		case CMD_SAVE:
			runAction();
			break;
		case CMD_BACKGROUND:
			editor.fillBackground();
			break;
		case CMD_FOREGROUND:
			editor.setForeground();
			break;
		case CMD_INC_DECIMALS:
			editor.increaseDecimals();
			break;
		case CMD_DEC_DECIMALS:
			editor.decreaseDecimals();
			break;
		case CMD_FONT:
			editor.chooseFont();
			break;
		case CMD_DELETE_ROWS:
			editor.deleteSelectedRows();
			break;
		case CMD_DELETE_COLUMNS:
			editor.deleteSelectedColumns();
			break;
		case CMD_CHART:
			editor.editChart();
			break;
		case CMD_FIELD_PROPERTIES:
			editor.editFieldProperties(0x3f);
			break;
		case CMD_ROW_TYPE:
			editor.toggleRowType();
			editor.grid.redraw();
			break;
		case CMD_EXPORT_EXCEL:
			editor.exportToExcel();
			break;
		case CMD_IMPORT:
			editor.importCustomReport();
			break;
		case CMD_NEW_REPORT:
			newReport(false);
			break;
		case CMD_COPY_REPORT:
			newReport(true);
			break;
		case CMD_DELETE_REPORT:
			reportList.deleteSelectedReports();
			break;
		case CMD_MODIFY_REPORT:
			if (reportList.getSelectedReport() != null) {
				setEditState(REPORT_EDIT_STATE);
			}
			break;
		case CMD_CANCEL:
			reload();
			break;
		}
	}

	/**
	 * Asks for the key and name of a new report and adds it; a copy takes the current report's
	 * table under the new key.
	 */
	private void newReport(boolean copy) {
		String key = JOptionPane.showInputDialog(this, "报表标识:", "新建报表", JOptionPane.QUESTION_MESSAGE);
		if (StringUtil.isBlankOrNull(key)) {
			return;
		}
		String caption = JOptionPane.showInputDialog(this, "报表名称:", "新建报表", JOptionPane.QUESTION_MESSAGE);
		if (StringUtil.isBlankOrNull(caption)) {
			return;
		}
		LinkedTableInfo info = reportList.addReport(key.trim(), caption.trim(), EBillTableType.ebttReport, !copy, !copy, true);
		if (info != null && copy && editor.linkedTable != null) {
			editor.writeTableProperties(info.id, info.key, info.caption, info.tableType, editor.linkedTable);
			info.pending = false;
			reportList.loadReports(configPath);
		}
	}

	/**
	 * Saves the report being edited.
	 */
	public void runAction() {
		if (editState != REPORT_EDIT_STATE) {
			return;
		}
		try {
			editor.applyFormulaText();
			editor.saveTable();
		} catch (Throwable e) {
			App.showErrorBox(e);
		}
	}

	public void setFontInfo(Font font) {
		if (font == null) {
			return;
		}
		// the controls follow the cell without changing it
		boolean old = editing;
		editing = false;
		try {
			fontFamilyCombo.setSelectedItem(font.getFamily());
			fontSizeCombo.setSelectedItem(Integer.valueOf(font.getSize()));
			boldCheckBox.setSelected(font.isBold());
			italicCheckBox.setSelected(font.isItalic());
		} finally {
			editing = old;
		}
	}

	public void setFieldInfo(BillMetaField bmf) {
		fieldLabel.setText(bmf == null ? "" : bmf.Key);
	}

	public void setEditState(int editState) {
		this.editState = editState;
		boolean edit = editState == REPORT_EDIT_STATE;
		editing = edit;
		editor.setEditable(edit);
		fontFamilyCombo.setEnabled(edit);
		fontSizeCombo.setEnabled(edit);
		boldCheckBox.setEnabled(edit);
		italicCheckBox.setEnabled(edit);
		reportList.setModifyButtonEnabled(editState == REPORT_INIT_STATE);
		reportList.setCancelButtonEnabled(edit);
		reportList.setCopyButtonEnabled(editState >= REPORT_INIT_STATE);
		if (!edit) {
			fieldPropButton.setEnabled(false);
		}
	}

	public int getEditState() {
		return editState;
	}

	public String getLinkedTableFileName(EBillTableType ttype, String tabletag) {
		return BillFormEditorPanel.buildTableFileName(ttype, tabletag);
	}

	public void setModifiedFlag(boolean modify) {
		editor.setModified(modify);
	}

	public void setReportName(String name) {
		editor.tableCaption = name;
		if (editor.linkedTable != null) {
			editor.linkedTable.Caption = name;
		}
		editor.reportProfileDirty = true;
	}

	/**
	 * Writes the report's new name into the report list metadata.
	 */
	public void saveReportProfile(String profileFile) {
		BillMetaData data = reportList.getBillMetaData();
		if (data == null || editor.tableKey == null) {
			return;
		}
		BillMetaTable table = data.MetaTables.Item(editor.tableKey);
		if (table != null) {
			table.Caption = profileFile;
			reportList.reportContext.save();
		}
		editor.reportProfileDirty = false;
	}

	/**
	 * Writes a blank report table for a newly added report.
	 */
	public void createDefaultReportFromTemplate(int index, String reportID, String templateFile, EBillTableType ttype) {
		editor.initGrid(false);
		editor.linkedTable = null;
		editor.tableId = index;
		editor.tableKey = reportID;
		editor.tableCaption = templateFile;
		editor.tableType = ttype;
		// written straight under its key, without the save dialog
		editor.modified = false;
		editor.saveTable();
	}

	/**
	 * Fills the formula page with the expression formulas of the report.
	 */
	public void loadFormula() {
		boolean old = editing;
		editing = false;
		try {
			indexCombo.removeAllItems();
			BillMetaExpFormulaCollection formulas = editor.linkedTable == null ? null : editor.linkedTable.expFunctions;
			if (formulas != null) {
				for (int i = 0; i < formulas.Count(); i++) {
					indexCombo.addItem(formulas.Item(i).Key);
				}
			}
			if (selectionIndex > indexCombo.getItemCount()) {
				selectionIndex = indexCombo.getItemCount();
			}
			indexCombo.setSelectedIndex(selectionIndex - 1);
		} finally {
			editing = old;
		}
		showSelectedFormula();
	}

	private BillMetaExpFormula selectedFormula() {
		if (selectionIndex <= 0 || editor.linkedTable == null || editor.linkedTable.expFunctions == null
				|| selectionIndex > editor.linkedTable.expFunctions.Count()) {
			return null;
		}
		return editor.linkedTable.expFunctions.Item(selectionIndex - 1);
	}

	private void showSelectedFormula() {
		BillMetaExpFormula formula = selectedFormula();
		formulaText.setText(formula == null || formula.Formula == null ? "" : formula.Formula);
		formulaText.setCaretPosition(0);
	}

	/**
	 * Edits the selected formula in a dialog.
	 */
	public void openFormulaEditor() {
		BillMetaExpFormula formula = selectedFormula();
		if (formula == null || editState != REPORT_EDIT_STATE) {
			return;
		}
		JTextArea text = new JTextArea(formula.Formula == null ? "" : formula.Formula, 12, 60);
		text.setLineWrap(true);
		if (JOptionPane.showConfirmDialog(this, new JScrollPane(text), formula.Key, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			formula.Formula = text.getText();
			editor.setModified(true);
			showSelectedFormula();
		}
	}

	/**
	 * Clears the text of the selected formula.
	 */
	public void clearFormulas() {
		BillMetaExpFormula formula = selectedFormula();
		if (formula == null || editState != REPORT_EDIT_STATE) {
			return;
		}
		formula.Formula = "";
		editor.setModified(true);
		showSelectedFormula();
	}

	/**
	 * Loads the selected report again, dropping unsaved changes.
	 */
	public void reload() {
		LinkedTableInfo info = reportList.getSelectedReport();
		editor.loadTable(info, reportList.getBillMetaData());
		setEditState(info == null ? INIT_STATE : REPORT_INIT_STATE);
	}

	public void setFieldPropEnable(boolean val) {
		if (fieldPropButton != null) {
			fieldPropButton.setEnabled(val);
		}
	}
}
