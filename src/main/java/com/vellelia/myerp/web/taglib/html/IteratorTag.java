/*
 * Loops a JSP body over rows in one of two modes: a Collection held in the request attribute named
 * by collection, or, when collection is blank, the bill document's rowset at dblocation converted
 * to JSON. Each pass publishes the current row and its position as request attributes before
 * invoking the body. The body can end the loop early by storing BREAK, and x-empty tells later
 * markup whether there were no rows.
 */
package com.vellelia.myerp.web.taglib.html;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.web.util.Java2Json;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspFragment;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class IteratorTag extends AbstractSimpleTag {

	private String collection;
	private String item;
	private int dblocation;
	private String showCols = "";

	public int getDblocation() {
		return this.dblocation;
	}

	public void setDblocation(int aDblocation) {
		this.dblocation = aDblocation;
	}

	public String getShowCols() {
		return this.showCols;
	}

	public void setShowCols(String aShowCols) {
		this.showCols = aShowCols;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public String getCollection() {
		return this.collection;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getItem() {
		return this.item;
	}

	/**
	 * 遍历标签
	 * 
	 * @param context
	 */
	@Override
	public void doMapTag(IContext context) {
		try {
			JspContext jsCtx = getJspContext();
			// Set to true up front so that every early return (no collection attribute, no bill
			// document) leaves x-empty true.
			jsCtx.setAttribute("x-empty", Boolean.valueOf(true), PageContext.REQUEST_SCOPE);

			if (!StringUtil.isBlankOrStrNull(this.collection)) {
				Object obj = jsCtx.getAttribute(this.collection, PageContext.REQUEST_SCOPE);
				Collection<Object> col = (Collection<Object>) obj;

				if (col == null) {
					return;
				}

				int rowIndex = 0;

				for (Object o : col) {
					// 处理属性
					if (!StringUtil.isBlankOrNull(this.item)) {
						jsCtx.setAttribute(this.item, o, PageContext.REQUEST_SCOPE);
					}

					// Even and odd come from the low bit: rowIndex 0 and 2 give "even", 1 gives
					// "odd". rowIndex is then published and advanced.
					jsCtx.setAttribute("zebra", ((1 == (rowIndex & 1)) ? "odd" : "even"), PageContext.REQUEST_SCOPE);
					jsCtx.setAttribute("rowIndex", Integer.valueOf(rowIndex++), PageContext.REQUEST_SCOPE);

					JspFragment frag = getJspBody();
					if (frag != null) {
						// A null writer makes the body write to the JSP context's current output.
						frag.invoke(null);
					}

					if (!StringUtil.isBlankOrNull(this.item)) {
						jsCtx.removeAttribute(this.item, PageContext.REQUEST_SCOPE);
					}

					// 判断是否存在BREAK对象
					if (jsCtx.getAttribute("BREAK", PageContext.REQUEST_SCOPE) == Boolean.TRUE) {
						jsCtx.removeAttribute("BREAK", PageContext.REQUEST_SCOPE);
						break;
					}
				}

				// Reflects the collection's size, not how many elements ran before a break.
				jsCtx.setAttribute("x-empty", Boolean.valueOf(col.size() <= 0), PageContext.REQUEST_SCOPE);
			} else {
				if (!StringUtil.isBlankOrNull(this.dblocation)) {
					BillDocument billDoc = context.getBillDoc();
					if (billDoc == null) {
						return;
					}

					// Selects the table on the shared bill document and publishes its index as
					// CURRDBLOCATION for tags inside the body.
					billDoc.setTableIndex(dblocation);

					jsCtx.setAttribute("CURRDBLOCATION", dblocation, PageContext.REQUEST_SCOPE);
					
					BKRowSet rst = billDoc.getRst(this.dblocation);
					JSONObject jsonObject;
					if (!StringUtil.isBlankOrNull(this.showCols)) {//只创建需要的字段
						Map<String, BillMetaField> metaFields = new HashMap<String, BillMetaField>();
						// showCols is a semicolon list of database column names, such as
						// "code;qty". Each field found is keyed by its upper-cased column name;
						// names with no field are dropped.
						String apps[] = showCols.split(";");
						for (String key : apps) {
							BillMetaField metaField = billDoc.getMetaTable().MetaFields.GetFieldByDBColumn(key, dblocation);
							if (metaField != null) {
								metaFields.put(metaField.DBColumnName.toUpperCase(), metaField);
							}
						}
						jsonObject = new Java2Json().rst2Json(context, rst, billDoc.getMetaTable(), this.dblocation, metaFields);
					} else {//创建所有字段
						jsonObject = new Java2Json().rst2Json(context, rst, billDoc.getMetaTable(), this.dblocation);
					}
					// The whole converted rowset stays available as CURRROWSET after the loop,
					// unlike CURRROW, which is removed after each row.
					jsCtx.setAttribute("CURRROWSET", jsonObject, PageContext.REQUEST_SCOPE);

					JSONArray jsonArray = (JSONArray) jsonObject.get("rows");
					for (int rowIndex = 0; rowIndex < jsonArray.size(); rowIndex++) {
						// The rowset cursor is one-based, so JSON row 0 maps to rowset row 1,
						// keeping rst on the row the body sees.
						rst.bkAbsolute(rowIndex + 1);

						jsCtx.setAttribute("rowFirst", Boolean.valueOf(rowIndex == 0), PageContext.REQUEST_SCOPE);

						// With three rows, rowLast is true only at rowIndex 2; a single row is
						// both first and last.
						jsCtx.setAttribute("rowLast", Boolean.valueOf(rowIndex == (jsonArray.size() - 1)), PageContext.REQUEST_SCOPE);

						jsCtx.setAttribute("CURRROW", (JSONObject) jsonArray.get(rowIndex), PageContext.REQUEST_SCOPE);
						jsCtx.setAttribute("zebra", ((1 == (rowIndex & 1)) ? "odd" : "even"), PageContext.REQUEST_SCOPE);
						jsCtx.setAttribute("rowIndex", Integer.valueOf(rowIndex), PageContext.REQUEST_SCOPE);

						JspFragment frag = getJspBody();
						if (frag != null) {
							frag.invoke(null);
						}

						jsCtx.removeAttribute("CURRROW", PageContext.REQUEST_SCOPE);

						if (jsCtx.getAttribute("BREAK", PageContext.REQUEST_SCOPE) == Boolean.TRUE) {
							jsCtx.removeAttribute("BREAK", PageContext.REQUEST_SCOPE);
							break;
						}
					}

					jsCtx.setAttribute("x-empty", Boolean.valueOf(jsonArray.size() <= 0), PageContext.REQUEST_SCOPE);
				}
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
