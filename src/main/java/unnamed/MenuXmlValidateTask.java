/*
 * Text editor layer for the all-menus XML file. loadContent fills the editor from the file.
 * validateMenuXml checks the edited text and refocuses the editor when it fails. highlightMenuNode
 * finds the menu tree's selected node in the text and queues a task that selects it there.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaAllMenuData;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;

import java.sql.SQLException;

import javax.sql.rowset.RowSetMetaDataImpl;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;

import lombok.SneakyThrows;

final class MenuXmlValidateTask extends LayerEditorBase {
	private AllMenuTreeDesign owner;

	MenuXmlValidateTask(AllMenuTreeDesign owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected final void loadContent() {
		setEditorText(
				AllMenuTreeDesign.readXmlFile(
						AllMenuTreeDesign.allMenusFile));
	}

	/**
	 * Returns false with a dialog in two cases: the text is not well-formed XML, or two menu rows
	 * share both Key and command.
	 */
	@Override
	@SneakyThrows
	public final boolean validateMenuXml(boolean changed) throws SQLException {
		// 先校验 XML 字符串
		String xmlString = getEditorText();
		try {
			// Parsed here only to catch syntax errors, whose parser message goes into the dialog;
			// the text is parsed again below to build the model.
			UtilXml.XmlString2Document(xmlString);
		} catch (Throwable ex) {
			JOptionPane.showConfirmDialog(null, "不符合xml 语法 \n" + ex.getMessage(), "",
					JOptionPane.DEFAULT_OPTION);
			editor.toFocusComponent().requestFocus();
			return false;
		}
		BillMetaAllMenuData billMetaAllMenuData = new BillMetaAllMenuData();
		billMetaAllMenuData.menuRoot = UtilXml.XmlString2Document(xmlString).getDocumentElement();
		billMetaAllMenuData.load(null);
		BKRowSet uiMetaMenuRS = new BKRowSet();
		RowSetMetaDataImpl uiMenuMetaData = new RowSetMetaDataImpl();
		// Eight columns, whose names are looked up below and filled by
		// MenuXmlHelper.insertMenuRows.
		uiMenuMetaData.setColumnCount(8);
		BKRowSetUtil.GenADOFld( uiMenuMetaData, 1, "Caption", EBillFieldType.ebftVarchar, 100);
		BKRowSetUtil.GenADOFld( uiMenuMetaData, 2, "MenuLevel", EBillFieldType.ebftInt);
		BKRowSetUtil.GenADOFld( uiMenuMetaData, 3, "Command", EBillFieldType.ebftVarchar, 100);
		BKRowSetUtil.GenADOFld( uiMenuMetaData, 4, "Key", EBillFieldType.ebftVarchar, 100);
		BKRowSetUtil.GenADOFld( uiMenuMetaData, 5, "CommandStr", EBillFieldType.ebftVarchar, 100);
		BKRowSetUtil.GenADOFld( uiMenuMetaData, 6, "Condition",EBillFieldType.ebftVarchar, 100);
		BKRowSetUtil.GenADOFld( uiMenuMetaData, 7, "Subsyscode", EBillFieldType.ebftVarchar, 100);
		BKRowSetUtil.GenADOFld( uiMenuMetaData, 8, "ProgID", EBillFieldType.ebftVarchar, 100);
		uiMetaMenuRS.setMetaData(uiMenuMetaData);
		uiMetaMenuRS.setReadOnly(false);
		// Adds one row per menu item under the root, starting at level 0.
		MenuXmlHelper.insertMenuRows(billMetaAllMenuData.menuRoot, uiMetaMenuRS, 0,
				"", "");
		uiMetaMenuRS.bkBeforeFirst();
		while (uiMetaMenuRS.bkNext()) {
			// The status is saved before setFilter narrows the rows to those matching this row and
			// restored afterward, so the loop can go on over every row.
			String status = uiMetaMenuRS.getRowSetStatus();
			uiMetaMenuRS
					.setFilter("Key='" + String.valueOf(uiMetaMenuRS.bkGetString("Key")).replace("'", "''") + "' And command='" + String.valueOf(uiMetaMenuRS.bkGetString("command")).replace("'", "''") + "'");
			// More than one row under the filter means the current row's Key and command pair is
			// duplicated.
			if (uiMetaMenuRS.bkSize() > 1)
			{
				JOptionPane	.showConfirmDialog(
								null,
								"相同节点下的菜单项的名称和命令不能完全相同!\r\n请检查! \n节点名称为:"
										+ uiMetaMenuRS
												.bkGetString("Caption")
										+ ",节点CommandStr 为"
										+ uiMetaMenuRS
												.bkGetString("CommandStr"), "",
								JOptionPane.DEFAULT_OPTION);
				editor.toFocusComponent().requestFocus();
				return false;
			}
			uiMetaMenuRS.setRowSetStatus(status);
		}
		return true;
	}

	@Override
	@SneakyThrows
	protected final void highlightMenuNode() {
		// Nothing to highlight until the owner has a design panel with a selected menu node.
		if (this.owner.designPanel == null) {
			return;
		}

		MenuDesignPane menuDesignPane = (MenuDesignPane) this.owner.designPanel
				.getDesignPane();
		DefaultMutableTreeNode treeNode = null;
		if (menuDesignPane.menuTree.getSelectionPath() != null) {
			treeNode = (DefaultMutableTreeNode) menuDesignPane.menuTree
					.getSelectionPath().getLastPathComponent();
		}

		if (treeNode == null) {
			return;
		}
		// Searches for the node's text attribute, such as text="Sales"; only the first match is
		// selected, so a repeated caption always goes to its first occurrence.
		String str = "text=\"" + treeNode.toString() + "\"";
		TextEditorPanel editorPanel = (TextEditorPanel) getDesignPane();
		XmlCompletionTextArea textArea = (XmlCompletionTextArea) editorPanel
				.toFocusComponent();
		Document xmlDocument = textArea.getDocument();
		String xmlContent = xmlDocument.getText(0, xmlDocument.getLength());
		int index = xmlContent.indexOf(str);
		if (index != -1) {
			SwingUtilities.invokeLater(new FocusSelectTask(this,
					textArea, index, str));
		}
	}
}
