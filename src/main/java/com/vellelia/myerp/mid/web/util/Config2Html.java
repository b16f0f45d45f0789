/*
 * Renders an HTML form for one meta table of a bill, filled with the stored values of the record
 * whose id was given. getHtml loads that record's first row through loadFieldValues.
 * buildFieldHtml then turns each visible field into a caption cell and an input cell, filed in
 * maps keyed by panel key, then row (top), then column (left). buildPanelHtml walks the panel tree
 * and emits a div and a grid for each panel. Any failure is printed, and its text is returned in
 * place of the HTML.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUICommon;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.web.HtmlUtil;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class Config2Html {

	private String tableKey;
	private String billId;
	/**
	 * Fixed width given to every caption cell.
	 */
	private static String labelWidth = "110px";

	public Config2Html(String tableKey, String billId) {
		super();
		this.tableKey = tableKey;
		this.billId = billId;
	}

	public String getHtml(MBillContext ctx) {
		StringBuffer sb = new StringBuffer();
		try {
			BillMetaLinkedTable table = ctx.getMetaTable(tableKey);
			HashMap buf = buildFieldHtml(ctx, table);
			sb.append(buildPanelHtml(table.Panel, buf));
			return sb.toString();
		} catch (Throwable e) {
			e.printStackTrace();
			return e.toString();
		}
	}

	/**
	 * Emits a div named by the panel key, then a Rows by Cols table if any field sits in this
	 * panel, then both child panels nested inside the same div. A row with no fields becomes an
	 * empty tr, and each missing column in a filled row becomes an empty cell, so the grid keeps
	 * its shape.
	 */
	private String buildPanelHtml(BillMetaUIPanel panel, HashMap buf) {
		StringBuffer sb = new StringBuffer();
		sb.append("<div id='");
		sb.append(panel.Key);
		sb.append("'>");
		HashMap rows;
		if ((rows = (HashMap) buf.get(panel.Key)) != null) {
			sb.append("<table>");
			for (int i = 0; i < panel.Rows; i++) {
				HashMap cols = (HashMap) rows.get(i);
				String cell;
				sb.append("<tr>");
				if (cols != null)
					for (int j = 0; j < panel.Cols; j++) {
						if ((cell = (String) cols.get(j)) == null) {
							cell = "<td nowrap></td>";
						}
						sb.append(cell);
					}
				sb.append("</tr>");
			}
			sb.append("</table>");
		}
		if (panel.FirstSonPanel != null) {
			sb.append(buildPanelHtml(panel.FirstSonPanel, buf));
		}
		if (panel.SecondSonPanel != null) {
			sb.append(buildPanelHtml(panel.SecondSonPanel, buf));
		}
		sb.append("</div>");
		return sb.toString();
	}

	private HashMap buildFieldHtml(MBillContext ctx, BillMetaLinkedTable table)
			throws SQLException, ParseException {
		HashMap buf = new HashMap();
		BillMetaFieldCollection fields = table.MetaFields;
		BillMetaField f;
		BillMetaUICommon ic;
		String panelKey;
		HashMap pl;
		HashMap th;
		StringBuffer ib;
		HashMap fieldVals = loadFieldValues(ctx, table);
		String field_value;
		for (int i = 0, size = fields.Count(); i < size; i++) {
			field_value = null;
			f = fields.Item(i);
			ic = f.getUICommon();
			// Fields with no UI settings, or with VisibleWhen exactly "False", get no cell; fields
			// without a panel key are skipped as well.
			if (ic == null || "False".equals(ic.VisibleWhen)) {
				continue;
			}
			if ((panelKey = ic.PanelKey) != null && panelKey != "") {
				if ((pl = (HashMap) buf.get(panelKey)) == null) {
					pl = new HashMap();
					buf.put(panelKey, pl);
				}
				if ((th = (HashMap) pl.get(ic.top)) == null) {
					th = new HashMap();
					pl.put(ic.top, th);
				}
				// The caption takes the column just left of the input, so a field at left 2 puts
				// its label in column 1 and its input in column 2; a later field at the same
				// position overwrites both.
				th.put(ic.left - 1, "<td nowrap width='" + labelWidth + "'>" + ic.caption + "</td>");
				ib = new StringBuffer();
				ib.append("<td nowrap ");
				if (ic.width != 1) {
					ib.append(" colspan=");
					ib.append(ic.width);
				}
				if (ic.height != 1) {
					ib.append(" rowspan=");
					ib.append(ic.height);
				}
				ib.append(">");
				if (fieldVals != null) {
					// Values are looked up by upper-cased column name, matching the keys written
					// by loadFieldValues.
					field_value = (String) fieldVals.get(f.DBColumnName.toUpperCase());
				}
				if (f.ControlType == EControlType.etDICTIONARY) {
					ib.append("<select class='dic' style='width:155px' id='");
					// The id packs the item key, the escaped current value and the field key,
					// separated by '%'; the select is emitted with no options.
					ib.append(f.getItemKey() + "%" + HtmlUtil.getSafeHtml(field_value) + "%" + f.Key);
					ib.append("' name='");
					ib.append(f.Key);
					ib.append("'>");
					ib.append("</select>");
				} else if (f.ControlType == EControlType.etCOMBOBOX) {
					ib.append("<select class='combo' style='width:155px' name='");
					ib.append(f.Key);
					ib.append("'>");
					if (f.getMetaUIComboBox().Caption != "") {
						String[] caption = f.getMetaUIComboBox().Caption.split(";");
						String[] value = f.getMetaUIComboBox().Value.split(";");
						ib.append("<option value='");
						ib.append(HtmlUtil.getSafeHtml(field_value));
						ib.append("'>");
						// index ends at the position of the first matching value, or at
						// value.length when none matches; with values A;B;C and current value B,
						// index is 1, so B's caption is shown first and A and C follow.
						int index = 0;
						for (String val : value) {
							if (!val.equals(field_value)) {
								index++;
								continue;
							}
							break;
						}
						// Guards against no match and against a caption list shorter than the
						// value list.
						if (index < caption.length) {
							ib.append(caption[index]);
						}
						ib.append("</option>");

						if (fieldVals != null) {
							for (int j = 0; j < caption.length; j++) {
								if (j != index) {
									ib.append("<option value=");
									ib.append(value[j]);
									ib.append(">");
									ib.append(caption[j]);
									ib.append("</option>");
								}
							}
						}
					}
					ib.append("</select>");
				} else if (f.ControlType == EControlType.etDATETIME) {
					// Without a stored value the current date fills the three selects; the month
					// comes from Calendar.MONTH, which is zero-based, so March is sent as 2.
					Calendar c = Calendar.getInstance();
					if (field_value != null) {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						// Only a yyyy-MM-dd prefix is read; text that does not start with that
						// form throws ParseException, and getHtml returns the exception text.
						c.setTime(format.parse(field_value));
					}
					ib.append("<select class='date_year' id='");
					ib.append(f.Key);
					ib.append("%year'><option value=");
					ib.append(c.get(Calendar.YEAR));
					ib.append("></option></select>");
					ib.append("<select class='date_month' id='");
					ib.append(f.Key);
					ib.append("%month'><option value=");
					ib.append(c.get(Calendar.MONTH));
					ib.append("></option></select>");
					ib.append("<select class='date_day' id='");
					ib.append(f.Key);
					ib.append("%day'><option value=");
					ib.append(c.get(Calendar.DATE));
					ib.append("></option></select>");
				} else if (f.ControlType == EControlType.etPICTUREBUTTON) {
					ib.append("<input class='btn' name='");
					ib.append(f.Key);
					ib.append("' type='file' />");
				} else {
					ib.append("<input class='txt' name='");
					ib.append(f.Key);
					ib.append("' value='");
					if (fieldVals != null && field_value != null) {
						ib.append(HtmlUtil.getSafeHtml(field_value));
					}
					ib.append("'>");
				}
				ib.append("</td>");
				// The input cell goes at ic.left, next to its caption.
				th.put(ic.left, ib.toString());
			}
		}
		return buf;
	}

	/**
	 * Normalizes the bill id into a plain numeric literal for the SQL filter: " 007 " becomes "7"
	 * and "1E+3" becomes "1000"; non-numeric text throws NumberFormatException, and null yields
	 * the word null.
	 */
	private static String toIdLiteral(String id) {
		if (id == null) {
			return "null";
		}
		return new BigDecimal(id.trim()).toPlainString();
	}

	/**
	 * Loads the bill's record through the LoadObject mid-tier operation and returns its first row
	 * as a map from upper-cased column name to string. Null columns are left out, and a table
	 * without a bill id field gives an empty map.
	 */
	private HashMap loadFieldValues(MBillContext ctx, BillMetaLinkedTable table) throws SQLException {
		HashMap buf = new HashMap();
		if (table.getBillIDField() == null) {
			return buf;
		}
		BillDocumentArray docArray = new BillDocumentArray(ctx.getEnv());
		BillDocument doc = new BillDocument(ctx.getEnv(), table);
		docArray.setDocument(0, doc);
		// Restricts the load to rows whose id column equals the normalized id.
		doc.setTableFilter(0, table.getBillIDField().DBColumnName + "=" + toIdLiteral(this.billId));
		ctx.setBillDoc(doc);
		BillMidLib.MBillContext_MidOperation(docArray, 0, "LoadObject(\"\")", ctx.getEnv());
		BKRowSet rs = doc.getRst(table.getBillIDTableIndex());
		if (rs != null) {
			// Resets the cursor so bkNext lands on the first row; only that row is read.
			rs.bkBeforeFirst();
			ResultSetMetaData meta = rs.getMetaData();
			int cnt = meta.getColumnCount();
			if (rs.bkNext()) {
				for (int i = 1; i <= cnt; i++) {
					String fieldKey = meta.getColumnName(i);
					int type = meta.getColumnType(i);
					if (type == Types.DATE || type == Types.TIMESTAMP) {
						Date date = rs.bkGetDate(fieldKey);
						if (date != null) {
							if (type == Types.TIMESTAMP) {
								// Timestamps pass a null pattern to DateUtil.format, while plain
								// dates use yyyy-MM-dd, the form that buildFieldHtml parses back.
								buf.put(fieldKey.toUpperCase(), DateUtil.format(date, null));
							} else {
								buf.put(fieldKey.toUpperCase(), DateUtil.format(date, "yyyy-MM-dd"));
							}
						}
					} else {
						Object val = rs.bkGetObject(fieldKey);
						if (val != null) {
							buf.put(fieldKey.toUpperCase(), val.toString());
						}
					}
				}
			}
		}
		return buf;
	}
}
