/*
 * Rebuilds the full menu tree from the rows of the designer's all-menu grid and saves it as a
 * resource. Rows are read top to bottom, and each row becomes a menu item. A stack of possible
 * parents, which starts with the root, is changed after each row by comparing that row's MenuLevel
 * with the next row's level. The finished tree is written to AllMenus.xml through the all-menu
 * resource resolver.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.menu.BillAllMenu;
import com.vellelia.myerp.billmeta.menu.BillMenuItem;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;

import java.util.Stack;

public final class AllMenuExportFunction implements IUIFunctionImpl {

	@Override
	public final Object eval(BillViewer viewer, String name, Object[] args) throws Throwable {
		BillViewer menuViewer;
		(menuViewer = DesignerUtil.getRunAllMenuViewer()).setActiveGrid(0);
		int firstRow = menuViewer.getFirstDataRow();
		int lastRow = menuViewer.getLastDataRow();
		Stack parents = new Stack();
		BillAllMenu allMenu;
		(allMenu = new BillAllMenu()).complete = BillUIHelp.getBillMetaData().MetaAllMenuData.complete;
		// Items whose parent is this root become top-level menus.
		parents.push(allMenu);

		for (int row = firstRow; row <= lastRow; ++row) {
			menuViewer.setActiveRow(row);
			BillViewer rowViewer = menuViewer;
			BillMenuItem newItem;
			(newItem = new BillMenuItem()).Text = VariantConvertor.toString(rowViewer.getValue("Caption"));
			newItem.Command = VariantConvertor.toString(rowViewer.getValue("Command"));
			newItem.Condition = VariantConvertor.toString(rowViewer.getValue("Condition"));
			newItem.CommandStr = VariantConvertor.toString(rowViewer.getValue("CommandStr"));
			newItem.SubSysCode = VariantConvertor.toString(rowViewer.getValue("SubSysCode"));
			String progId;
			if (StringUtil.isBlankOrNull(progId = VariantConvertor.toString(rowViewer.getValue("ProgID")))) {
				// A blank or missing ProgID gets this default, so every exported item has one.
				progId = "BillUILib.CBillStock";
			}

			newItem.ProgID = progId;
			BillMenuItem item = newItem;
			Object parent;
			// The top of the stack is this row's parent; it is pushed back below only if the next
			// row stays at the same level or goes deeper.
			if ((parent = parents.pop()) != null) {
				((BillMenuItem) parent).Add(item);
				item.setParentItem((BillMenuItem) parent);
			}

			// compare this row's level with the next row's to decide nesting
			int level = VariantConvertor.toInt(menuViewer.getValue("MenuLevel"));
			// The active row moves ahead here only to read the next level; the loop's setActiveRow
			// at the top sets it back for the next item.
			menuViewer.setActiveRow(row + 1);
			int nextLevel = VariantConvertor.toInt(menuViewer.getValue("MenuLevel"));
			if (parent != null && level <= nextLevel) {
				parents.push(parent);
			}

			if (level < nextLevel) {
				parents.push(item);
			}

			// Extra pops close the levels that the next row leaves. If the stack is [root, A(1),
			// B(2)] and a level-3 row is followed by a level-1 row, B is popped as the parent and
			// not pushed back, and this loop runs 3-1-1=1 time and pops A. The next row then
			// attaches to root.
			for (int i = level - nextLevel - 1; i > 0 && !parents.isEmpty(); --i) {
				parents.pop();
			}
		}

		IMetaResourceResolver resolver;
		XMLPropertyBag.writeObject(resolver = BillDesignSetting.getAllmenuResourceResolver(), "AllMenus.xml", "all", "all", allMenu, 0, 1);
		// True is returned once writeObject returns; any failure surfaces as a thrown exception.
		return true;
	}

	/**
	 * The formula and byte are not stored; the instance has no state.
	 */
	public AllMenuExportFunction(DesignerFormula formula, byte unused) {
		this(formula);
	}

	private AllMenuExportFunction(DesignerFormula formula) {
	}
}
