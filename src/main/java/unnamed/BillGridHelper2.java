/*
 * Keeps the design-time table model of a bill grid in step with the bill metadata behind it.
 * Column 0 of each row holds a RowDefinition that gives the row's type and row-level settings.
 * Data rows take their field from the column metadata, and every other row keeps a field per cell.
 * The property getters and setters map numeric property IDs to these fields, and the chart
 * accessors do the same for embedded charts. Every instance method works on the model last bound
 * through getInstance or getInstanceForModel, so one of them must be called first, and again
 * whenever the target grid changes.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.BillMetaDesignHelper;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.common.EWrapperCellType;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.grid2.GridEmbeddedChart;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFilters;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIChart;
import com.vellelia.myerp.billmeta.BillMetaUIFont;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridEmbeddable;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EDictionaryStyle;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.ERowType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

public final class BillGridHelper2 {

	/**
	 * A single helper is shared by every caller, so two grids cannot be worked on at once; each
	 * getInstance call redirects it to a new model.
	 */
	private static BillGridHelper2 instance = null;

	/**
	 * The model that all instance methods read and write; it is null until one of the factory
	 * methods binds it.
	 */
	private BillFormTableModel2 model = null;

	private BillGridHelper2() {
	}

	/**
	 * Creates the shared helper on first use and, on every call, rebinds it to this grid's table
	 * model; callers must use the returned helper before another grid rebinds it.
	 */
	public static BillGridHelper2 getInstance(ControlGrid2 cg) {
		if (instance == null) {
			instance = new BillGridHelper2();
		}
		instance.model = cg.getGrid().getModel();
		return instance;
	}

	/**
	 * Same as getInstance, but binds a table model directly when no ControlGrid2 is at hand.
	 */
	public static BillGridHelper2 getInstanceForModel(BillFormTableModel2 model) {
		if (instance == null) {
			instance = new BillGridHelper2();
		}
		instance.model = model;
		return instance;
	}

	/**
	 * Resets the model to a single header cell: one fixed row (row 0, which later shows column
	 * captions) and one fixed label column (column 0, which shows row type text), 80 pixels wide.
	 */
	public final void initGrid() {


		model.setRowColumnCount(0, 0);
		model.insertRow(-1, true);

		BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
		model.insertColumn(-1, colInfo);

		model.setFixedRowCount(1);
		model.setFixedColumnCount(1);
		model.setColumnWidth(0, 80);


	}

	/**
	 * Row 0 is the caption row and is skipped. Rows without a RowDefinition count as etFIXROW
	 * because of getRowType's default, so they are included when rt is etFIXROW.
	 */
	public final int countRows(ERowType rt) {

		int ret = 0;
		for (int irow = 1; irow < model.getRowCount(); irow++) {
			ERowType rowType = getRowType(irow);
			if (rowType == rt) {
				ret++;
			}
		}
		return ret;
	}

	/**
	 * Rebuilds the grid from the collected table fields. It creates the header row, one fixed
	 * caption row and one data row, then adds one column per usable field. Each column gets a
	 * data-row field and a fixed-row caption field, and both names are registered with the form.
	 * With a null collector the grid keeps only these empty rows.
	 */
	public final void addFieldColumns(BillForm billForm, ControlGrid2 cgrid, TableFieldCollector tc,
			BillMetaLinkedTable lt) {

		cgrid.getGrid().setFixedRowHeadEnabled(false);
		initGrid();

		// The loop below writes column captions to row 1, so this first inserted row is expected
		// to land directly under the header row.
		int irow = model.insertRow(-1, true);
		int icol = 0;


		setRowType(irow, ERowType.etFIXROW, null);

		irow = model.insertRow(-1, true);
		setRowType(irow, ERowType.etDATAROW, null);


		if (tc == null) {
			return;
		}

		// The grid's metadata is cast to BillMetaUIGrid, so the control must carry grid metadata,
		// and the table key must convert to an int.
		BillMetaUIGrid bmf = (BillMetaUIGrid) cgrid.getRelationMetaField();
		bmf.TableIndex = VariantConvertor.toInt(tc.tableKey);


		// One column-info object is reused for every field; each value that changes is reassigned
		// in every pass before insertColumn is called.
		BillFormColInfo cif = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
		for (int i = 0; i < tc.columns.size(); i++) {
			BillFieldInfo bfi = tc.getColumnAt(i);
			// Fields without a type, and the bill and bill-detail ID fields, get no column.
			if (bfi.fieldType == null) {
				continue;
			}

			if (bfi.fieldType == EBillFieldType.ebftBillID || bfi.fieldType == EBillFieldType.ebftBillDtlID) {
				continue;
			}

			String t = billForm.getNewFieldName(bfi.key);
			cif.key = t;
			cif.title = bfi.caption;
			cif.fieldType = bfi.fieldType;
			// map the field type code to a grid column type
			EGridColType gcolType = null;
			// Maps the field type code to the editor kind of the grid column. For example, a
			// price, amount, money, int or decimal field becomes a numeric edit column. Both dates
			// and timestamps become date-time columns. Any code not listed stops the whole build
			// with a RuntimeException that carries the code.
			switch (bfi.fieldType.get()) {
			case EBillFieldType.ebftConstUnknown:
				gcolType = EGridColType.eGCT_LABEL;
				break;
			case EBillFieldType.ebftConstItemID:
				gcolType = EGridColType.eGCT_DICTIONARY;
				break;
			case EBillFieldType.ebftConstItemProp:
				gcolType = EGridColType.eGCT_DICTIONARY;
				break;
			case EBillFieldType.ebftConstMtlExProp:
				gcolType = EGridColType.eGCT_LABEL;
				break;
			case EBillFieldType.ebftConstPrice:
			case EBillFieldType.ebftConstAmount:
			case EBillFieldType.ebftConstMoney:
			case EBillFieldType.ebftConstInt:
			case EBillFieldType.ebftConstDecimal:
				gcolType = EGridColType.eGCT_EDITNUMERIC;
				break;
			case EBillFieldType.ebftConstVarchar:
				gcolType = EGridColType.eGCT_EDIT;
				break;
			case EBillFieldType.ebftConstDate:
			case EBillFieldType.ebftConstTimeStamp:
				gcolType = EGridColType.eGCT_DATETIME;
				break;
			case EBillFieldType.ebftConstBool:
				gcolType = EGridColType.eGCT_CHECKBOX;
				break;
			case EBillFieldType.ebftConstStatus:
				gcolType = EGridColType.eGCT_COMBOEDIT;
				break;
			case EBillFieldType.ebftConstAttachment:
				gcolType = EGridColType.eGCT_PICTUREBUTTON;
				break;
			case EBillFieldType.ebftConstBillType:
				gcolType = EGridColType.eGCT_DICTIONARY;
				break;
			case EBillFieldType.ebftConstSelect:
				gcolType = EGridColType.eGCT_CHECKBOX;
				break;
			case EBillFieldType.ebftConstRowNo:
			case EBillFieldType.ebftConstBillID:
			case EBillFieldType.ebftConstBillDtlID:
				gcolType = EGridColType.eGCT_EDITNUMERIC;
				break;
			case EBillFieldType.ebftConstMultiItemID:
				gcolType = EGridColType.eGCT_DICTIONARY;
				break;
			case EBillFieldType.ebftConstGTree:
				gcolType = EGridColType.eGCT_DICTIONARY;
				break;
			case EBillFieldType.ebftConstMultiColumn:
				gcolType = EGridColType.eGCT_MULTICOLUMNLABEL;
				break;
			default:
				throw new RuntimeException("\u672a\u77e5\u7c7b\u578b" + bfi.fieldType.get());
			}
			// The grid column type is converted to the control type that the model uses for the
			// column.
			cif.columnType = EGridColType.getEControlTypeFromEGridColType(gcolType);


			// The data-row field keeps the database column under its original key, while the grid
			// uses the form-unique name t.
			BillMetaField field = CondTableBuilder.createField(cif.key,
					EWrapperCellType.fromColumnTypes(gcolType, bfi.fieldType), lt);
			field.DBColumnName = bfi.key;
			field.Caption = bfi.caption;
			field.FieldType = bfi.fieldType;
			// Numeric text box columns are marked for subtotals, except the row-number column.
			if (cif.columnType == EControlType.etNUMTEXTBOX && cif.fieldType != EBillFieldType.ebftRowNo) {
				field.SubTotal = true;
			}
			cif.defaultValue = field;

			icol = model.insertColumn(-1, cif);
			// The field is stored both as the column's default metadata and as extended data of
			// the data-row cell, so getCellMetaField finds it for data rows.
			model.setExtendedData(field, irow, icol);

			model.setCellInternalType(irow, icol, model.getColumnType(icol));

			// Row 0 shows the new field's caption; refreshColumnCaption reads it from the column
			// metadata set above.
			refreshColumnCaption(icol);

			model.setCellInternalType(1, icol, EControlType.etLABEL);

			// The fixed row cell shows a fixed text prefix followed by the field caption.
			model.setValueAt("\u5217\u6807\u9898_" + bfi.caption, 1, icol);

			int gridRow = 1;
			int gridCol = icol;
			model.setCellName(gridRow, gridCol, "FIXCELL_" + t);

			// The caption cell gets its own varchar label field named FIXCELL_ plus the column
			// name. Its Caption carries the prefixed text, while its DefaultValue holds the bare
			// caption, which refreshCellCaption displays for non-data rows.
			BillMetaField fixField = CondTableBuilder.createField("FIXCELL_" + t
					, EWrapperCellType.fromColumnTypes(EGridColType.eGCT_LABEL, EBillFieldType.ebftVarchar),
					lt);
			fixField.FieldType = EBillFieldType.ebftVarchar;
			((BillMetaUIGridCell) fixField.ControlObj).CellType = EGridColType.eGCT_LABEL;
			fixField.Caption = "\u5217\u6807\u9898_" + bfi.caption;
			fixField.DefaultValue = bfi.caption;
			fixField.HasDefaultValue = true;
			model.setExtendedData(fixField, gridRow, gridCol);

			billForm.registerFieldName(t);
			billForm.registerFieldName("FIXCELL_" + t);
		}




	}

	/**
	 * Writes the column's field caption into header row 0 as a label. A column without metadata
	 * gets an empty caption, and a column whose metadata is not a BillMetaField fails the cast.
	 */
	public final void refreshColumnCaption(int icol) {

		BillFormColumn2 fc = model.getColumnByIndex(icol);
		model.setCellInternalType(0, icol, EControlType.etLABEL);
		BillMetaField fld = (BillMetaField) fc.metaData;
		if (fld == null) {
			model.setValueAt("", 0, icol);
			return;
		}
		String caption = fld.Caption;
		model.setValueAt(caption, 0, icol);
	}

	/**
	 * Inserts a row and gives it a fixed-row definition. Each cell from column 1 on becomes an
	 * empty label, and column 0 keeps the row type text written by setRowType. The index returned
	 * is the one the model reports for the new row.
	 */
	public final int insertFixedRow(int irow) {

		int icol;

		int ir = model.insertRow(irow - 1, true);
		setRowType(irow, ERowType.etFIXROW, null);
		for (icol = 1; icol < model.getColumnCount(); icol++) {
			model.setCellInternalType(irow, icol, model.getEmptyLabelType());
		}
		return ir;
	}

	/**
	 * Returns the first row below the header whose type is a data or extend row, or -1 if there is
	 * none. Several methods pass this value straight on as a row index.
	 */
	public final int findFirstDataRow() {

		int ret = -1;
		for (int irow = 1; irow < model.getRowCount(); irow++) {
			if (getRowType(irow) == ERowType.etDATAROW || getRowType(irow) == ERowType.etEXTENDROW) {
				ret = irow;
				break;
			}
		}
		return ret;
	}

	/**
	 * Inserts a blank varchar text column. Only the first data row gets the new field as its cell
	 * metadata, and every other row, the header included, becomes an empty label. When the grid
	 * has no data row (dataRow is -1), no cell receives the field. The column index returned is
	 * the model's.
	 */
	public final int insertTextColumn(int icol, BillMetaLinkedTable lt) {

		String caption = "";

		BillMetaField bmfCell = CondTableBuilder.createField(""
				, EWrapperCellType.fromColumnTypes(EGridColType.eGCT_EDIT, EBillFieldType.ebftVarchar),
				lt);
		
		BillFormColInfo cif = new BillFormColInfo(caption, "", EControlType.etTEXTBOX, EBillFieldType.ebftVarchar,
				bmfCell);
		int newIcol = model.insertColumn(icol - 1, cif, -1, true);

		int dataRow = -1;
		dataRow = findFirstDataRow();

		if (dataRow > 0) {
			model.setCellInternalType(dataRow, icol, model.getColumnType(icol));
			model.setExtendedData(bmfCell, dataRow, icol);
		}

		for (int irow = 0; irow < model.getRowCount(); irow++) {
			if (irow == dataRow) {
				continue;
			}
			model.setCellInternalType(irow, icol, model.getEmptyLabelType());
		}

		return newIcol;
	}

	/**
	 * Creates the row's RowDefinition on first use and stores it in column 0. It also writes the
	 * row type text there. Only subtotal rows append a non-empty caption, for example the type
	 * text followed by "(Totals)" when the caption is "Totals".
	 */
	public final void setRowType(int irow, ERowType rt, String caption) {
		RowDefinition rd;

		rd = (RowDefinition) model.getExtendedData(irow, 0);
		if (rd == null) {
			rd = new RowDefinition();
			model.setExtendedData(rd, irow, 0);
		}
		rd.rowType = rt;

		String txt = rt.toString();
		if (rt == ERowType.etSUBTOTALROW && caption != null && !caption.isEmpty()) {
			txt += "(" + caption + ")";
		}
		model.setValueAt(txt, irow, 0);
	}

	/**
	 * Rebuilds the column 0 text from the stored definition, using the tag rather than a caption
	 * for subtotal rows. The row must already carry a RowDefinition, as set by setRowType.
	 */
	public final void refreshRowCaption(int irow) {


		RowDefinition rd;
		rd = (RowDefinition) model.getExtendedData(irow, 0);

		String rowTypeText = rd.rowType.toString();
		if (rd.rowType == ERowType.etSUBTOTALROW) {
			String tag;
			tag = rd.tag;
			if (tag != null && !tag.isEmpty()) {
				rowTypeText += "(" + tag + ")";
			}
		}

		model.setValueAt(rowTypeText, irow, 0);
	}

	/**
	 * Row 0 and out-of-range rows yield null, since only body rows carry definitions.
	 */
	public final RowDefinition getRowInfo(int irow) {

		RowDefinition ret = null;
		if (irow > 0 && irow < model.getRowCount())
			ret = (RowDefinition) model.getExtendedData(irow, 0);

		return ret;
	}

	/**
	 * Replaces the whole definition and shows only the plain type text; a subtotal tag is not
	 * appended here, unlike refreshRowCaption. Row 0 and out-of-range rows are ignored.
	 */
	public final void setRowInfo(int irow, RowDefinition rowDef) {

		if (irow > 0 && irow < model.getRowCount()) {
			model.setExtendedData(rowDef, irow, 0);
			model.setValueAt(rowDef.rowType.toString(), irow, 0);
		}
	}

	/**
	 * Returns clones of every cell in the column, top to bottom, so later edits to the grid do not
	 * change the copies. Column 0 and out-of-range columns give null.
	 */
	public final ArrayList getColumnCells(int icol) {

		ArrayList ret = null;
		if (icol > 0 && icol < model.getColumnCount()) {
			ret = new ArrayList();

			BillFormCell2 cell;
			for (int irow = 0; irow < model.getRowCount(); irow++) {
				cell = model.getCell(irow, icol);
				ret.add(cell.cloneCell());
			}
		}
		return ret;
	}

	/**
	 * Copies cells back row by row up to the shorter of the grid height and the list size. For
	 * example, 5 grid rows and 3 saved cells update rows 0 to 2 only. After each copy, cells that
	 * have a field get their caption redrawn.
	 */
	public final void setColumnCells(int icol, ArrayList cells) {

		if (icol > 0 && icol < model.getColumnCount()) {
			BillFormCell2 cell;
			BillFormCell2 cell1;
			int icount = Math.min(model.getRowCount(), cells.size());
			for (int irow = 0; irow < icount; irow++) {
				cell = model.getCell(irow, icol);
				cell1 = (BillFormCell2) cells.get(irow);

				cell.copyFrom(cell1);

				BillMetaField fld = getCellMetaField(irow, icol);
				if (fld != null) {
					refreshCellCaption(irow, icol, fld);
				}
			}
		}
	}

	/**
	 * Reads one row-level setting from the row's definition. Rows without a definition (row 0 or
	 * out of range) give null, as do unknown IDs. The visibility flag comes back as the string
	 * "true" or "false".
	 */
	public final Object getRowProperty(EControlProperty propertyID, int irow) {
		Object ret = null;
		RowDefinition rd = getRowInfo(irow);
		if (rd == null)
			return ret;

		switch (propertyID.get()) {
		case 201:
			ret = rd.rowType.toString();
			break;
		case 202:
			ret = rd.key;
			break;
		case 203:
			ret = rd.caption;
			break;
		case 204:
			ret = rd.tag;
			break;
		case 205:
			ret = new Boolean(rd.visible).toString();
			break;
		case 206:
			ret = rd.expression;
			break;
		default:
			break;
		}

		return ret;
	}

	/**
	 * Except for the ID that sets the row type, every case reads the row's definition first, so
	 * the row must already have one. Some IDs also change what the model shows. With 202, a plain
	 * number such as "24" becomes the row height, and a non-numeric plain value throws
	 * NumberFormatException. With 203 and 206, the value is parsed as a back or fore colour. A
	 * blank or formula value clears the colour instead.
	 */
	public final void setRowProperty(EControlProperty propertyID, int irow, Object propertyValue) {
		String sValue;
		RowDefinition rd;

		switch (propertyID.get()) {
		case 201:
			setRowType(irow, ERowType.parse((String) propertyValue), null);
			break;
		case 202:
			sValue = (String) propertyValue;
			rd = getRowInfo(irow);
			rd.key = sValue;
			if (!StringUtil.isBlankOrStrNull(sValue) && !BillNormal.IsFormula(sValue)) {
				model.setDefRowHeight(irow, Integer.parseInt(sValue));
			}
			break;
		case 203:
			sValue = (String) propertyValue;
			rd = getRowInfo(irow);
			rd.caption = sValue;
			if (!StringUtil.isBlankOrStrNull(sValue) && !BillNormal.IsFormula(sValue)) {
				Color cr = BillMetaDesignHelper.parseColor(sValue);
				model.setRowBackColor(irow, cr);
			} else {
				model.setRowBackColor(irow, null);
			}
			break;
		case 204:
			sValue = (String) propertyValue;
			rd = getRowInfo(irow);
			rd.tag = sValue;
			break;
		case 205:
			sValue = (String) propertyValue;
			rd = getRowInfo(irow);
			rd.visible = VariantConvertor.toBool(sValue);
			break;
		case 206:
			sValue = (String) propertyValue;
			rd = getRowInfo(irow);
			rd.expression = sValue;
			if (!StringUtil.isBlankOrStrNull(sValue) && !BillNormal.IsFormula(sValue)) {
				Color cr = BillMetaDesignHelper.parseColor(sValue);
				model.setRowForeColor(irow, cr);
			} else {
				model.setRowForeColor(irow, null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Level and icon come from the field of the first data row in this column. Both are null when
	 * there is no such field. An invalid column (-1 when nothing is selected) gives null.
	 */
	public final Object getColumnProperty(EControlProperty propertyID, int icol) {
		// The field lookup uses the first data row, so when there is none it receives -1 as its
		// row.
		Object ret = null;
		if (!model.isColumnValid(icol))
			return ret;
		BillMetaField bmf = getCellMetaField(findFirstDataRow(), icol);

		switch (propertyID.get()) {
		case 301:
			ret = model.getColumnName(icol);
			break;
		case 302:
			// Width, visibility and tree-column state come from the model and are returned as
			// strings.
			ret = VariantConvertor.toString(model.getColumnByIndex(icol).getWidth());
			break;
		case 303:
			ret = VariantConvertor.toString(model.getColumnByIndex(icol).isVisible());
			break;
		case 304:
			ret = VariantConvertor.toString(model.isTreeColumn(icol));
			break;
		case 305:
			if (bmf != null) {
				ret = VariantConvertor.toString(bmf.LevelValue);
			}
			break;
		case 306:
		    if (bmf != null) {
	            // The field's control object is cast to a grid cell to read its icon.
	            BillMetaUIGridCell gcell = (BillMetaUIGridCell) bmf.ControlObj;
	            ret = VariantConvertor.toString(gcell.Icon);
		    }
			break;
		default:
			break;
		}

		return ret;
	}


	/**
	 * Column settings go to the model. Width, level and icon are also stored on the field of the
	 * first data row, so they are kept in the bill metadata. The column-name ID is accepted but
	 * changes nothing.
	 */
	public final void setColumnProperty(EControlProperty propertyID, int icol, Object propertyValue) {
		BillMetaField bmf = getCellMetaField(findFirstDataRow(), icol);
		String sValue;
		boolean isTreeColumn;
		switch (propertyID.get()) {
		case 301:
			break;
		case 302:
			sValue = (String) propertyValue;
			// The width must be a plain integer string; anything else throws NumberFormatException
			// before the metadata is touched.
			model.setColumnWidth(icol, Integer.parseInt(sValue));
			if (bmf != null) {
				BillMetaUIGridCell gcell = (BillMetaUIGridCell) bmf.ControlObj;
				gcell.Width = VariantConvertor.toString(propertyValue);
			}
			break;

		case 303:
			sValue = (String) propertyValue;
			boolean visible = Boolean.parseBoolean(sValue);
			model.setColumnVisible(icol, visible);
			break;
		case 304:
			// The model has one tree column. Setting true moves it to this column. Setting false
			// clears it only when this column holds it, so another column's tree status is left
			// alone.
			isTreeColumn = VariantConvertor.toBoolean(propertyValue);
			if (isTreeColumn)
				model.setTreeColumn(icol);
			else {
				if (model.isTreeColumn(icol))
					model.setTreeColumn(-1);
			}
			break;
		case 305:
			if (bmf != null) {
				bmf.LevelValue = VariantConvertor.toString(propertyValue);
			}
			break;
		case 306:
		    if (bmf != null) {
	            BillMetaUIGridCell gcell = (BillMetaUIGridCell) bmf.ControlObj;
	            gcell.Icon = VariantConvertor.toString(propertyValue);
		    }
		    break;
		default:
		}

	}

	/**
	 * Returns the cell's raw extended data. Unlike getCellMetaField, it does not switch to the
	 * column metadata for data rows. Column 0 holds RowDefinition objects, so this is meant for
	 * columns from 1 on.
	 */
	public final BillMetaField getExtendedMetaField(int irow, int icol) {

		BillMetaField ret;

		ret = (BillMetaField) model.getExtendedData(irow, icol);

		return ret;
	}

	/**
	 * Only embedded charts have properties here; any other embeddable gives null. The chart's tag
	 * must be a BillMetaUIGridEmbeddable whose field control object is a BillMetaUIChart.
	 */
	public static Object getChartProperty(EControlProperty propertyID, IGridEmbeddable obj) {
		if(!(obj instanceof GridEmbeddedChart)) {
			return null;
		}
		Object ret = null;
		BillMetaUIChart chart = ((BillMetaUIChart)((BillMetaUIGridEmbeddable)((GridEmbeddedChart)obj).tag).Field.ControlObj);
		BillMetaField field = ((BillMetaUIGridEmbeddable)((GridEmbeddedChart)obj).tag).Field;
		switch (propertyID.get()) {
		case 34:
			ret = field.Key;
			break;
		case 35:
			ret = field.Caption;
			break;
		case 37:
			ret = field.getVisibleWhen();
			break;
			
		case 701:
			ret = chart.Title;
			break;
		case 702:
			ret = chart.SeriesLabel;
			break;
		case 703:
			ret = chart.CategoryLabel;
			break;
		case 704:
			ret = chart.ChartType;
			break;
		case 705:
			// The chart's data-source settings go out together in one GridIndex2. setChartProperty
			// unpacks the same eight fields for this ID, so the two must change together.
			GridIndex2 index = new GridIndex2();
			index.index = chart.GridIndex;
			index.seriesInRow = chart.SeriesInRow;
			index.series = chart.Series;
			index.category = chart.Category;
			index.rowType = chart.SourceRowType;
			index.selected = chart.useCoulmnExpand;
			index.cellKey = chart.expandCoulmn;
			index.gridKey = chart.expandGroupCoulmn;
			ret = index;
			break;
			
		case 803:
			ret = field.Tag;
			break;
			
		default:
			break;
		}

		return ret;

	}
	/**
	 * Data-row cells read the column's field and other rows read their own cell field. A cell
	 * without a field gives null for every ID. Values usually come back as strings, but some IDs
	 * return objects: a Font, a filter holder or a drop-value pair.
	 */
	public final Object getCellProperty(EControlProperty propertyID, int irow, int icol) {

		Object ret = null;

		BillMetaField bizMetaField = getCellMetaField(irow, icol);
		if (bizMetaField == null) {
			return null;
		}

		BillMetaUIGridCell cellMetaField = (BillMetaUIGridCell) bizMetaField.ControlObj;

		switch (propertyID.get()) {
		case 0:
			ret = cellMetaField.MultiLine;
			break;
		case 1:
			ret = VariantConvertor.toString(cellMetaField.UpperCase);
			break;
		case 2:
	        ret = VariantConvertor.toString(cellMetaField.InvalidChars);
	        break;
		case 3:
            ret = "";
            break;
		case 5:
			ret = "" + bizMetaField.DecPrecision;
			break;
		case 6:
			ret = "" + bizMetaField.DecScale;
			break;
		case 7:
			ret = cellMetaField.ZeroShowString;
			break;
	    case 8:
	    	ret = "" + bizMetaField.cutZero;
            break;
		case 9:
			ret = "" + bizMetaField.NumberSepShow;
            break;
		case 10:
			ret = cellMetaField.DateTimeFormat;
			break;
		case 11:
			ret = VariantConvertor.toString(cellMetaField.OnlyDate);
			break;
		case 12:
            ret = VariantConvertor.toString(cellMetaField.DateTimeIsNull);
            break;
		case 13:
			ret = null;
			break;
		case 14:
			// Only the two combo cell types map to a style name. These names are the same strings
			// that setCellProperty accepts for this ID.
			if (cellMetaField.CellType == EGridColType.eGCT_COMBOLIST) {
				ret = "vtComboDropdownList";
			} else if (cellMetaField.CellType == EGridColType.eGCT_COMBOEDIT) {
				ret = "vtComboDropdown";
			} else {
				ret = null;
			}
			break;
		case 15:
			// The cell Value is split between two IDs: formula text is returned under 15, and any
			// other text is wrapped as a drop-down value list under 16.
			if (BillNormal.IsFormula(cellMetaField.Value)) {
				ret = cellMetaField.Value;
			}
			break;
		case 16:
			if (!BillNormal.IsFormula(cellMetaField.Value)) {
				ret = new DropValuePair2(cellMetaField.Value);
			}
			break;
		case 18:
			ret = cellMetaField.ButtonClickTrg;
			break;
		case 19:
		case 20:
		case 21:
		case 23:
		case 33:
		case 44:
		case 46:
			break;
		case 22:
			ret = cellMetaField.PictureStretch;
			break;
		case 25:
			ret = bizMetaField.getItemKey();
			break;
	    case 27:
	        ret = VariantConvertor.toString(cellMetaField.NullAllowed);
	        break;
		case 28:
	        ret = cellMetaField.DictOwnerData;
	        break;
		case 29:
	        ret = VariantConvertor.toString(cellMetaField.DictSeekConfirm);
	        break;
		case 30:
			ret = new BillMetaFilterHolder(bizMetaField.Filters);
			break;
	    case 31:
	        ret = VariantConvertor.toString(cellMetaField.AdvancedSearchWhen);
	        break;
	    case 32:
			ret = VariantConvertor.toString(cellMetaField.ThreeState);
	        break;
		case 34:
			ret = bizMetaField.getKey();
			break;
		case 35:
			ret = bizMetaField.Caption;
			break;
		case 36:
			ret = bizMetaField.getEnabledWhen();
			break;
		case 37:
			ret = bizMetaField.getVisibleWhen();
			break;
		case 38:
		    if (bizMetaField.getUIFont() == null) {
		        ret = null;
		    }
		    else {
		        ret = bizMetaField.getUIFont().getFont();
		    }
			break;
		case 39:
			ret = cellMetaField.Background;
			break;
		case 40:
			ret = cellMetaField.Color;
			break;
		case 41:
			// The default value and the default formula exclude each other: whichever is not in
			// use reads as an empty string, chosen by HasDefaultValue.
			if (bizMetaField.HasDefaultValue) {
			    ret = VariantConvertor.toString(bizMetaField.DefaultValue);
			}
			else {
			    ret = "";
			}
	        break;
		case 42:
	        if (!bizMetaField.HasDefaultValue) {
	            ret = bizMetaField.DefaultFormulaValue;
	        }
	        else {
	            ret = "";
	        }
            break;
		case 43:
			ret = bizMetaField.FieldType == null ? "" : bizMetaField.FieldType.toString();
			break;
		case 45:
			// Only the horizontal alignment is turned into a name; unknown codes give an empty
			// string.
			ret = alignmentName(cellMetaField.getHAlignment().get(), 1);
			break;
		case 47:
			ret = VariantConvertor.toString(cellMetaField.AlwaysResetFilter);
			break;
		case 48:
	        ret = cellMetaField.ColumnAngles;
	        break;
		case 49:
	        ret = cellMetaField.ColumnCaptions;
	        break;
		case 50:
			// A cell with no zero alignment gives null for this ID.
			if (cellMetaField.ZeroAlignment != null) {
			    ret = alignmentName(cellMetaField.ZeroAlignment.get(), 1);
			}
	        break;
		case 51:
			ret = bizMetaField.getItemMatchMask().toString();
			break;
		case 52:
			ret = bizMetaField.CanPaste;
			break;
		case 53:
	        ret = VariantConvertor.toString(Integer.valueOf(bizMetaField.getDBLocation()));
	        break;
		case 54:
			ret = bizMetaField.DBColumnName;
	        break;
	    case 55:
	    	ret = bizMetaField.KeyEnter;
	        break;
	    case 56:
	    	ret = bizMetaField.CheckRule;
	        break;
	    case 57:
	        ret = VariantConvertor.toString(BillHelper.GetTBillFieldtriggerArrayStr(bizMetaField.Triggers));
	        break;
		case 58:
			ret = bizMetaField.dblClick;
			break;
		case 59:
			ret = bizMetaField.getExpandSource();
			break;
		case 71:
			ret = VariantConvertor.toString(bizMetaField.IsQueryField);
            break;
		case 72:
			ret = VariantConvertor.toString(bizMetaField.IsViewField);
            break;
	    case 73:
			ret = VariantConvertor.toString(bizMetaField.CharLen);
	        break;
		case 76:
			ret = VariantConvertor.toString(bizMetaField.ExpandAddSum);
			break;
		case 79:
			ret = bizMetaField.ExtraTriggers;
			break;
		case 92:
			if (bizMetaField.Filters != null) {
				ret = bizMetaField.Filters.FiltersVer;
			}
			break;
		case 96:
	        ret = bizMetaField.RoundingMode;
	        break;
	    case 101:
	        if (cellMetaField.CellType != null) {
	        	// The editor kind is derived from both the cell type and the field type; it is
	        	// null when no cell type has been set.
	        	EWrapperCellType wrapperCellType = EWrapperCellType.fromColumnTypes(cellMetaField.CellType, bizMetaField.FieldType);
	            ret = wrapperCellType.toString();
	        }
	        break;
		case 102:
			ret = cellMetaField.CellEnabledWhen;
			break;
		case 103:
			ret = cellMetaField.Width;
			break;
		case 104:
			ret = VariantConvertor.toString(bizMetaField.SubTotal);
			break;
		case 105:
			ret = VariantConvertor.toString(bizMetaField.CanSort);
			break;
		case 106:
			ret = VariantConvertor.toString(bizMetaField.IsAddUp);
			break;
		case 107:
	        ret = bizMetaField.AddUpRefField;
	        break;
		case 108:
	        ret = bizMetaField.CheckRuleType;
	        break;
		case 109:
	        ret = bizMetaField.Notes;
	        break;
		case 110:
	        ret = bizMetaField.AutoSequence;
	        break;
		case 112:
			ret = bizMetaField.DynamicToolTipText;
			break;
		case 113:
			ret = VariantConvertor.toString(cellMetaField.TextEditable);
			break;
		case 114:
			ret = cellMetaField.DictStyle.toString();
			break;
		case 708:
			ret = cellMetaField.MaxWidth;
			break;
		case 709:
			ret = cellMetaField.MaxHeight;
			break;
		case 802:
			ret = cellMetaField.EnableDictAutoMatch;
			break;
		case 803:
			ret = bizMetaField.Tag;
			break;	
	    case 1042:
	    	ret = bizMetaField.GlobalFormula;
	    	break;

		default:
			ret = null;
		}

		return ret;

	}

	/**
	 * The first data row shows the field caption and also refreshes the header caption in row 0.
	 * Any other row shows the default value if there is one, otherwise the caption. For example, a
	 * fixed caption cell built by addFieldColumns shows its bare caption, not its prefixed
	 * Caption.
	 */
	private void refreshCellCaption(int irow, int icol, BillMetaField bmf) {

		String caption;
		int dataRow = findFirstDataRow();
		if (dataRow == irow) {
			refreshColumnCaption(icol);
			caption = bmf.Caption;
		} else {
			if (bmf.DefaultValue != null && !bmf.DefaultValue.isEmpty()) {
				caption = bmf.DefaultValue;
			} else {
				caption = bmf.Caption;
			}
		}

		model.setCaptionAt(caption, irow, icol);
	}

	/**
	 * Writes chart settings to the chart metadata. Title, label and type changes also go to the
	 * live chart and trigger a redraw; the data-source settings under 705 are stored without a
	 * redraw.
	 */
	public static void setChartProperty(EControlProperty propertyID, IGridEmbeddable obj, Object propertyValue) {
		if(!(obj instanceof GridEmbeddedChart)) {
			return;
		}
		GridEmbeddedChart embeddedChart = (GridEmbeddedChart) obj;
		BillMetaUIChart chart = ((BillMetaUIChart)((BillMetaUIGridEmbeddable)((GridEmbeddedChart)obj).tag).Field.ControlObj);
		BillMetaField field = ((BillMetaUIGridEmbeddable)((GridEmbeddedChart)obj).tag).Field;
		BillMetaUIGridEmbeddable embeddable = ((BillMetaUIGridEmbeddable)((GridEmbeddedChart)obj).tag);
		switch (propertyID.get()) {
		case 34:
			field.Key = VariantConvertor.toString(propertyValue);
			// The field key and the embeddable key are set together so both refer to the same
			// name.
			embeddable.Key = VariantConvertor.toString(propertyValue);
			break;
		case 35:
			field.Caption = VariantConvertor.toString(propertyValue);
			break;
		case 37:
			field.getUICommon().VisibleWhen = VariantConvertor.toString(propertyValue);
			break;

			
		case 704:
			chart.ChartType = VariantConvertor.toInt(propertyValue);
			// The creator for the new chart type is ensured before the type is switched and the
			// chart redrawn.
			embeddedChart.ensureCreator(chart.ChartType);
			embeddedChart.setChartType(chart.ChartType);
			embeddedChart.fireRefresh();
			break;
		case 701:
			chart.Title =  VariantConvertor.toString(propertyValue);
			embeddedChart.getDataCube().setTitle(VariantConvertor.toString(propertyValue));
			embeddedChart.fireRefresh();
			break;
		case 702:
			chart.SeriesLabel =  VariantConvertor.toString(propertyValue);
			embeddedChart.getDataCube().setSeriesLabel(VariantConvertor.toString(propertyValue));
			embeddedChart.fireRefresh();
			break;
		case 703:
			chart.CategoryLabel =  VariantConvertor.toString(propertyValue);
			embeddedChart.getDataCube().setCategoryLabel(VariantConvertor.toString(propertyValue));
			embeddedChart.fireRefresh();
			break;
		case 705:
			GridIndex2 index = (GridIndex2) propertyValue;
			chart.GridIndex = index.index;
			chart.SeriesInRow = index.seriesInRow;
			chart.Series = index.series;
			chart.Category = index.category;
			chart.SourceRowType = index.rowType;
			chart.useCoulmnExpand = index.selected;
			chart.expandCoulmn = index.cellKey;
			chart.expandGroupCoulmn = index.gridKey;
			break;
			
		case 803:
			field.Tag =  VariantConvertor.toString(propertyValue);
			break;
		default:
			break;
		}

	}
	/**
	 * A cell with no field gets a new varchar label field first, attached through
	 * setCellMetaField; for a data row this replaces the column's metadata. Each ID then writes
	 * the value to the field or its grid cell control. Some IDs also update the visible cell,
	 * through the model or refreshCellCaption.
	 */
	public final void setCellProperty(EControlProperty propertyID, int irow, int icol, Object propertyValue, BillMetaLinkedTable lt) {

		BillMetaField bmf = getCellMetaField(irow, icol);
		if (bmf == null) {
			bmf = CondTableBuilder.createField("", EWrapperCellType.fromColumnTypes(EGridColType.eGCT_LABEL, EBillFieldType.ebftVarchar),
					lt);

			setCellMetaField(irow, icol, bmf);
		}

		BillMetaUIGridCell cmf = (BillMetaUIGridCell) bmf.ControlObj;

		BillFormCell2 cell = model.getCell(irow, icol);

		if (bmf != null) {
			
			switch (propertyID.get()) {

			case 0:
				cmf.MultiLine = VariantConvertor.toBoolean(propertyValue);
				break;
			case 1:
				cmf.UpperCase = VariantConvertor.toBoolean(propertyValue);
				break;
			case 2:
				cmf.InvalidChars = (String) propertyValue;
				break;
			case 3:
				break;
			case 5:
				bmf.DecPrecision = VariantConvertor.toInt(propertyValue);
				break;
			case 6:
				bmf.DecScale = VariantConvertor.toInt(propertyValue);
				break;
			case 7:
				cmf.ZeroShowString = (String) propertyValue;
				break;
			case 8:
				bmf.cutZero = VariantConvertor.toBoolean(propertyValue);
				break;
			case 9:
				bmf.NumberSepShow = VariantConvertor.toBoolean(propertyValue);
				break;
			case 10:
				cmf.DateTimeFormat = (String) propertyValue;
				break;
	        case 12:
	            cmf.DateTimeIsNull = VariantConvertor.toBoolean(propertyValue);
	            break;
			case 13:
				break;
			case 14:
				// Only the two known style names change the cell type, compared without regard to
				// case; other values leave it unchanged.
				if ("vtComboDropdownList".equalsIgnoreCase((String) propertyValue)) {
					cmf.CellType = EGridColType.eGCT_COMBOLIST;
				} else if ("vtComboDropdown".equalsIgnoreCase((String) propertyValue)) {
					cmf.CellType = EGridColType.eGCT_COMBOEDIT;
				}
				break;
			case 15:
				// Blank values leave Value unchanged. Non-formula text gets "=" prepended, so
				// "Total" is stored as "=Total".
				if (!StringUtil.isBlankOrNull(propertyValue)) {
					if (!BillNormal.IsFormula(propertyValue.toString())) {
						cmf.Value = "=" + propertyValue;
					} else {
						cmf.Value = propertyValue.toString();
					}
				}
				break;
			case 16:
				cmf.Value = ((DropValuePair2) propertyValue).toDropString();
				break;
			case 18:
				cmf.ButtonClickTrg = (String) propertyValue;
				break;
			case 19:
				break;
			case 20:
				break;
			case 21:
				break;
			case 22:
				cmf.PictureStretch = VariantConvertor.toBoolean(propertyValue);
				break;
			case 23:
				break;
			case 25:
				// A non-blank dictionary key is paired with the item property key "ID"; a blank
				// one clears both keys.
				if(!StringUtil.isBlankOrStrNull(propertyValue)) {
					bmf.setItemKey(propertyValue.toString());
					bmf.setItemPropKey("ID");
					}else {
						bmf.setItemKey("");
						bmf.setItemPropKey("");
					}
				bmf.setItemKey((String) propertyValue);
				break;
			case 27:
				cmf.NullAllowed = VariantConvertor.toBoolean(propertyValue);
				break;
			case 28:
				cmf.DictOwnerData = (String) propertyValue;
				break;
			case 29:
				cmf.DictSeekConfirm = VariantConvertor.toBoolean(propertyValue);
				break;
			case 30:
				BillMetaFilterHolder valueHolder = (BillMetaFilterHolder) propertyValue;
				BillMetaFilters filters = valueHolder.filters;
				// The new filter set keeps the version number of the filters it replaces.
				if (bmf.Filters != null) {
					filters.FiltersVer = bmf.Filters.FiltersVer;
				}
				bmf.Filters = filters;
				break;
			case 31:
				cmf.AdvancedSearchWhen = VariantConvertor.toString(propertyValue);
				break;
			case 32:
				cmf.ThreeState = VariantConvertor.toBoolean(propertyValue);
				break;
			case 33:
				break;
			case 34:
					bmf.Key = (String) propertyValue;
					// A cell that gets a key but has no cell type becomes a varchar label.
					if (!StringUtil.isBlankOrStrNull(bmf.Key) && cmf.CellType == null) {
						cmf.CellType = EGridColType.eGCT_LABEL;
						bmf.FieldType = EBillFieldType.ebftVarchar;
					}
					break;
			case 35:
				bmf.Caption = (String) propertyValue;
				refreshCellCaption(irow, icol, bmf);
				break;
			case 36:
				cmf.EnabledWhen = (String) propertyValue;
				break;
			case 37:
				cmf.VisibleWhen = (String) propertyValue;
				break;
			case 38:
				// The model always gets the font, null included, but the stored UI font changes
				// only for a non-null value; the UI font object is created when first needed.
				model.setCellFont(irow, icol, (Font) propertyValue);
				if (propertyValue != null) {
					if (cmf.UIFont == null) {
						cmf.UIFont = new BillMetaUIFont(cmf);
					} 
					cmf.UIFont.setFont((Font) propertyValue);
				}
				break;

			case 39:
				Color bc;
				// Blank colour strings clear the cell colour. The raw string, not the parsed
				// Color, is what the metadata keeps.
				if (StringUtil.isBlankOrStrNull((String) propertyValue)) {
					bc = null;
				} else {
					bc = BillMetaDesignHelper.parseColor((String) propertyValue);
				}
				cell.setBackColor(model, bc);
				cmf.Background = (String) propertyValue;
				break;
			case 40:
				Color fc;
				if (StringUtil.isBlankOrStrNull((String) propertyValue)) {
					fc = null;
				} else {
					fc = BillMetaDesignHelper.parseColor((String) propertyValue);
				}
				cell.setForeColor(model, fc);
				cmf.Color = (String) propertyValue;
				break;
			case 41:
				bmf.DefaultValue = (String) propertyValue;
				// A blank default value marks the field as having none. A non-blank one clears the
				// default formula, keeping the two exclusive as getCellProperty expects.
				if (StringUtil.isBlankOrStrNull(bmf.DefaultValue)) {
					bmf.HasDefaultValue = false;
				} 
				else {
					bmf.HasDefaultValue = true;
					bmf.DefaultFormulaValue = "";
				}
				refreshCellCaption(irow, icol, bmf);
				break;
			case 42:
				bmf.DefaultFormulaValue = (String) propertyValue;
				// A non-blank default formula clears any literal default value.
				if (!StringUtil.isBlankOrNull(propertyValue)) {
					bmf.HasDefaultValue = false;
					bmf.DefaultValue = "";
				}
				break;
			case 43:
				// A blank type string keeps the current field type, but the flags below are still
				// recomputed from it. Dynamic item fields use a formula item key, and dictionary
				// cells allow multiple selection only for multi-item fields.
				if (!StringUtil.isBlankOrStrNull((String) propertyValue))
					bmf.FieldType = EBillFieldType.parse((String) propertyValue);

				if (bmf.FieldType == EBillFieldType.ebftDynamicItemID)
					bmf.setHasFormulaItemKey(true);
				else
					bmf.setHasFormulaItemKey(false);

				if (cmf.CellType == EGridColType.eGCT_DICTIONARY) {
					if (bmf.FieldType == EBillFieldType.ebftMultiItemID) {
						cmf.DicMultiSelected = true;
					} else {
						cmf.DicMultiSelected = false;
					}
				}
				break;
			case 44:
				break;
			case 45:
				cmf.Alignment = parseAlignment((String) propertyValue);
				break;
			case 46:
				break;
			case 47:
				cmf.AlwaysResetFilter = VariantConvertor.toBoolean(propertyValue);
				break;
			case 48:
	            cmf.ColumnAngles = (String) propertyValue;
	            break;
			case 49:
	            cmf.ColumnCaptions = (String) propertyValue;
	            break;
			case 50:
				cmf.ZeroAlignment = parseAlignment(VariantConvertor.toString(propertyValue));
	            break;
			case 51:
				bmf.setItemMatchMask(EnumItemMatchMask.parse(VariantConvertor.toString(propertyValue)));
				break;
			case 52:
				bmf.CanPaste = VariantConvertor.toBoolean(propertyValue);
				break;
			case 53:
				bmf.setDBLocation(VariantConvertor.toInt(propertyValue));
				break;
			case 54:
				bmf.DBColumnName = (String) propertyValue;
				break;
			case 55:
				bmf.KeyEnter = (String) propertyValue;
				break;
			case 56:
				bmf.CheckRule = (String) propertyValue;
				break;
			case 57:
				bmf.Triggers = BillHelper.GetTBillFieldtriggerArrayFromStr((String) propertyValue);
				break;
			case 58:
				bmf.dblClick = (String) propertyValue;
				break;
			case 59:
				bmf.setExpandSource((String)propertyValue);
				break;
			case 71:
				bmf.IsQueryField = VariantConvertor.toBool((String) propertyValue);
				break;
			case 72:
				bmf.IsViewField = VariantConvertor.toBool((String) propertyValue);
				break;
			case 73:
				bmf.CharLen =  VariantConvertor.toInt((String) propertyValue);
				break;
			case 76:
				bmf.ExpandAddSum = VariantConvertor.toBool(propertyValue);
				break;
			case 79:
				bmf.ExtraTriggers = VariantConvertor.toString(propertyValue);
				break;
			case 92:
				if (bmf.Filters != null) {
					bmf.Filters.FiltersVer = VariantConvertor.toInt(propertyValue);
				}
				break;
			case 96:
	            bmf.RoundingMode = VariantConvertor.toString(propertyValue);
	            break;
			case 101:
				// The wrapper type name sets the grid cell type; a blank name leaves the cell with
				// no type.
				if (!StringUtil.isBlankOrStrNull((String) propertyValue)) {
					cmf.CellType = EWrapperCellType.fromName((String) propertyValue).getGridColType();
				} else {
					cmf.CellType = null;
				}
				break;
			case 102:
				cmf.CellEnabledWhen = (String) propertyValue;
				break;
			case 103:
				cmf.Width = (String) propertyValue;
				break;
			case 104:
				bmf.SubTotal = VariantConvertor.toBool((String) propertyValue);
				break;
			case 105:
				bmf.CanSort = VariantConvertor.toBool(propertyValue);
				break;
			case 106:
				bmf.IsAddUp = VariantConvertor.toBool((String) propertyValue);
				break;
			case 107:
				bmf.AddUpRefField = (String) propertyValue;
				break;
			case 108:
				bmf.CheckRuleType = VariantConvertor.toInt(propertyValue);
				break;
			case 109:
				bmf.Notes = VariantConvertor.toString(propertyValue);
				break;
			case 110:
				bmf.AutoSequence = VariantConvertor.toBool(propertyValue);
				break;
			case 112:
				bmf.DynamicToolTipText = VariantConvertor.toString(propertyValue);
				break;
			case 113:
				cmf.TextEditable = VariantConvertor.toBoolean(propertyValue);
				break;
			case 114:
				cmf.DictStyle = EDictionaryStyle.parse(VariantConvertor.toString(propertyValue));
				break;
			case 708:
				cmf.MaxWidth = VariantConvertor.toInt(propertyValue);
				break;
			case 709:
				cmf.MaxHeight = VariantConvertor.toInt(propertyValue);
				break;	
			case 802:
				cmf.EnableDictAutoMatch = VariantConvertor.toBool(propertyValue);
				break;
			case 803:
				bmf.Tag = (String) propertyValue;
				break;
			case 1042:
				bmf.GlobalFormula = VariantConvertor.toBoolean(propertyValue);
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Rows without a RowDefinition, such as header row 0 after initGrid, are reported as etFIXROW.
	 */
	public final ERowType getRowType(int irow) {

		ERowType rt = ERowType.etFIXROW;
		RowDefinition rd;

		rd = (RowDefinition) model.getExtendedData(irow, 0);
		if (rd != null) {
			rt = rd.rowType;
		}

		return rt;
	}

	/**
	 * All data rows in a column share the column's metadata; fixed, extend and subtotal rows keep
	 * their own field in the cell's extended data.
	 */
	public final BillMetaField getCellMetaField(int irow, int icol) {

		BillMetaField bmf;

		if (getRowType(irow) == ERowType.etDATAROW)
			bmf = (BillMetaField) model.getColumnMetaData(icol);
		else
			bmf = (BillMetaField) model.getExtendedData(irow, icol);

		return bmf;
	}

	/**
	 * For a data row the field becomes the column metadata as well as the cell's extended data, so
	 * getCellMetaField returns it for every data row of that column.
	 */
	public final void setCellMetaField(int irow, int icol, BillMetaField rMeta) {

		if (getRowType(irow) == ERowType.etDATAROW)
			model.setColumnMetaData(icol, rMeta);

		model.setExtendedData(rMeta, irow, icol);

	}

	/**
	 * Rebinds the shared helper to this grid before reading, so any helper reference held
	 * elsewhere now points at this grid's model.
	 */
	public static ERowType getRowTypeOf(ControlGrid2 cg, int irow) {
		BillGridHelper2 h = getInstance(cg);
		return h.getRowType(irow);
	}

	public static BillMetaField getCellMetaFieldOf(ControlGrid2 cg, int irow, int icol) {
		BillGridHelper2 h = getInstance(cg);
		return h.getCellMetaField(irow, icol);
	}

	/**
	 * Maps an alignment code to LEFT, CENTER or RIGHT; any other code gives an empty string.
	 */
	private static String alignmentName(int iAlign, int iVAlign) {
		switch (iAlign) {
		case EnumAlignment.CONST_LEFTORTOP:
			return "LEFT";
		case EnumAlignment.CONST_CENTER:
			return "CENTER";
		case EnumAlignment.CONST_RIGHTORBOTTOM:
			return "RIGHT";
		default:
			return "";
		}
	}

	/**
	 * Clamps a span to the grid body. A null span becomes (-1, -1, -1, -1). On each axis, a start
	 * at or before 0 with an end beyond it starts at 1. An end at or before 0 marks that axis
	 * empty with -1 at both ends. For example, left 0, top 3, right 4, bottom -2 gives left 1, top
	 * -1, right 4, bottom -1.
	 */
	public static CellSpan2 normalizeSpan(CellSpan2 span) {

		if (span == null) {
			return new CellSpan2(-1, -1, -1, -1);
		}

		CellSpan2 normalizedSpan = new CellSpan2(span.left, span.top, span.right, span.bottom);

		if (span.left <= 0 && span.right > 0) {
			normalizedSpan.left = 1;
		} else if (span.right <= 0) {
			normalizedSpan.left = -1;
			normalizedSpan.right = -1;
		}

		if (span.top <= 0 && span.bottom > 0) {
			normalizedSpan.top = 1;
		} else if (span.bottom <= 0) {
			normalizedSpan.top = -1;
			normalizedSpan.bottom = -1;
		}

		return normalizedSpan;
	}

	/**
	 * Parses case-insensitively. TOP and LEFT share one value, as do BOTTOM and RIGHT. A null or
	 * unknown name gives null.
	 */
	private static EnumAlignment parseAlignment(String sAlign) {


		EnumAlignment a = null;
		if (sAlign != null) {
			if (sAlign.equalsIgnoreCase("TOP") || sAlign.equalsIgnoreCase("LEFT"))
				a = EnumAlignment.eaLEFTORTOP;
			else if (sAlign.equalsIgnoreCase("CENTER"))
				a = EnumAlignment.eaCENTER;
			else if (sAlign.equalsIgnoreCase("BOTTOM") || sAlign.equalsIgnoreCase("RIGHT"))
				a = EnumAlignment.eaRIGHTORBOTTOM;
		}

		return a;
	}

	/**
	 * Counts the unbroken run of fixed rows between the header and the first data row and stores
	 * it as the grid's lock count. For example, header, fixed, fixed, data gives 2. With no data
	 * row, findFirstDataRow is -1, the loop does not run, and the count is 0.
	 */
	public static void updateLockRowCount(ControlGrid2 grid) {
		BillMetaUIGrid metaGrid = (BillMetaUIGrid) grid.getRelationMetaField();
		int fixRowCount = 0;
		BillGridHelper2 h = getInstance(grid);
		for (int i = 1; i < h.findFirstDataRow(); i++) {
			if (h.getRowType(i) == ERowType.etFIXROW) {
				fixRowCount++;
			} else {
				break;
			}
		}
		metaGrid.LockRowCount = fixRowCount;
	}

	/**
	 * Cells the model does not return count as not merged.
	 */
	public final boolean isMergedCell(int rowIndex, int columnIndex) {
		BillFormCell2 cell = this.model.getCell(rowIndex, columnIndex);
		if (cell != null) {
			return cell.isMergedHead();
		}
		return false;
	}

}
