package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.common.EWrapperCellType;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.ERowType;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Pastes text copied by CopyCellsAction (rows by newlines, cells by tabs, each cell a field's
 * attribute map) into the grid from the selection's top-left cell on, as an undoable command.
 * A pasted field whose key is already used gets "_Copy" appended until it is unique.
 */
public final class PasteCellsCmd implements IBaseCmd {
	private BillDesignPanel2 editor;
	private BillMetaUIGrid gridMeta;
	private BillFormGrid2 grid;
	private BillFormTableModel2 tableModel;
	private BillForm billForm;
	private int top;
	private int left;
	private String[][] cells;
	private ArrayList savedFields = new ArrayList();

	public PasteCellsCmd(BillDesignPanel2 editor, BillMetaUIGrid gridMeta, BillFormGrid2 grid, String text) {
		this.editor = editor;
		this.gridMeta = gridMeta;
		this.grid = grid;
		this.tableModel = grid.getModel();
		this.billForm = editor.getBillForm();
		CellSpan2 selection = grid.getSelectedCellSpan();
		// Same clamping as the copy: row and column 0 are never written.
		this.top = (selection == null || selection.top <= 0) ? 1 : selection.top;
		this.left = (selection == null || selection.left <= 0) ? 1 : selection.left;
		String[] rows = (text == null ? "" : text).split("\n", -1);
		this.cells = new String[rows.length][];
		BillGridHelper helper = BillGridHelper.forModel(this.tableModel);
		for (int r = 0; r < rows.length; r++) {
			this.cells[r] = rows[r].split("\t", -1);
			ArrayList list = new ArrayList();
			for (int c = 0; c < this.cells[r].length; c++) {
				list.add(helper.getFieldAt(this.top + r, this.left + c));
			}
			this.savedFields.add(list);
		}
	}

	@Override
	public final boolean doCmd() {
		if (this.tableModel == null) {
			return false;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			BillGridHelper helper = BillGridHelper.forModel(this.tableModel);
			for (int r = 0; r < this.cells.length; r++) {
				for (int c = 0; c < this.cells[r].length; c++) {
					int row = this.top + r;
					int col = this.left + c;
					// Empty cells and cells outside the grid are skipped.
					if (this.cells[r][c].length() == 0 || !this.tableModel.isValid(row, col)) {
						continue;
					}
					BillMetaField field = readField(doc, this.cells[r][c]);
					if (field == null) {
						continue;
					}
					BillMetaField old = helper.getExtendedField(row, col);
					if (old != null) {
						this.billForm.removeFieldName(old.Key);
					}
					while (this.billForm.isFieldNameExist(field.Key)) {
						field.Key = field.Key + "_Copy";
					}
					this.billForm.registerFieldName(field.Key);
					helper.setFieldAt(row, col, field);
					applyCellType(this.tableModel, row, col, cellTypeOf(field));
					helper.refreshCell(row, col);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		this.editor.refreshPropertyPane();
		this.grid.redraw();
		return true;
	}

	@Override
	public final boolean undoCmd() {
		BillGridHelper helper = BillGridHelper.forModel(this.tableModel);
		for (int r = 0; r < this.cells.length; r++) {
			ArrayList list = (ArrayList) this.savedFields.get(r);
			for (int c = 0; c < this.cells[r].length; c++) {
				int row = this.top + r;
				int col = this.left + c;
				if (this.cells[r][c].length() == 0 || !this.tableModel.isValid(row, col)) {
					continue;
				}
				BillMetaField pasted = helper.getExtendedField(row, col);
				if (pasted != null) {
					this.billForm.removeFieldName(pasted.Key);
				}
				BillMetaField field = (BillMetaField) list.get(c);
				if (field != null) {
					this.billForm.registerFieldName(field.Key);
				}
				helper.setFieldAt(row, col, field);
				applyCellType(this.tableModel, row, col, cellTypeOf(field));
				helper.refreshCell(row, col);
			}
		}
		this.editor.refreshPropertyPane();
		this.grid.redraw();
		return true;
	}

	/**
	 * Builds a field from one cell's text. The control object's nested map is read from the same
	 * element, as the field's ReadProperties expects; other nested maps are not restored.
	 */
	private static BillMetaField readField(Document doc, String text) {
		Map map = parseAttributeMap(text);
		Element element = doc.createElement("BillMetaField");
		Object control = map.get("ControlObj");
		if (control instanceof Map) {
			putAttributes(element, (Map) control);
		}
		putAttributes(element, map);
		if (!element.hasAttribute("Key") || element.getAttribute("Key").length() == 0) {
			return null;
		}
		BillMetaField field = new BillMetaField();
		field.ReadProperties(doc, element, 0);
		return field;
	}

	private static void putAttributes(Element element, Map map) {
		for (Object o : map.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			if (!(entry.getValue() instanceof Map)) {
				element.setAttribute((String) entry.getKey(), (String) entry.getValue());
			}
		}
	}

	/**
	 * Reads the "key=value;..." form of StringUtil.AttributeMap2String, nested maps in braces.
	 */
	private static Map parseAttributeMap(String text) {
		Map map = new LinkedHashMap();
		int depth = 0;
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			char ch = i < text.length() ? text.charAt(i) : ';';
			if (ch == '{') {
				depth++;
			} else if (ch == '}') {
				depth--;
			} else if (ch == ';' && depth == 0) {
				String entry = text.substring(start, i);
				start = i + 1;
				int eq = entry.indexOf('=');
				if (eq <= 0) {
					continue;
				}
				String value = entry.substring(eq + 1);
				if (value.startsWith("{") && value.endsWith("}")) {
					map.put(entry.substring(0, eq), parseAttributeMap(value.substring(1, value.length() - 1)));
				} else {
					map.put(entry.substring(0, eq), value);
				}
			}
		}
		return map;
	}

	private static EWrapperCellType cellTypeOf(BillMetaField field) {
		if (field == null || !(field.ControlObj instanceof BillMetaUIGridCell)
				|| ((BillMetaUIGridCell) field.ControlObj).CellType == null) {
			return null;
		}
		return EWrapperCellType.fromName(((BillMetaUIGridCell) field.ControlObj).CellType.toString());
	}

	private static void applyCellType(BillFormTableModel2 tableModel, int row, int col, EWrapperCellType cellType) {
		BillGridHelper helper = BillGridHelper.forModel(tableModel);
		IUnitType unitType = tableModel.getEmptyLabelType();
		if (cellType != null) {
			EControlType controlType = EGridColType.getEControlTypeFromEGridColType(cellType.getGridColType());
			unitType = UnitFactory.getInstance().newUnitType2(controlType, true, false);
		}
		tableModel.setCellInternalType(row, col, unitType);
		if (helper.getRowType(row) == ERowType.etDATAROW) {
			BillFormColumn2 column = tableModel.getColumnByIndex(col);
			column.internalType = unitType;
		}
	}
}
