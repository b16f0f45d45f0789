/*
 * Renders a search box above a paged table. WebListUtil.genTable builds the table HTML from sql
 * with comma-separated fields, names and widths. The search button hands the same settings to the
 * page's doSearch function, with sql passed through WebListUtil.encode.
 */
package com.vellelia.myerp.web.taglib.html;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.mid.web.util.WebListUtil;
import lombok.SneakyThrows;

public class SearchListTag extends AbstractSimpleTag {

	private String sql;
	private String fields;
	private String names;
	private String widths;
	private int numperpage;
	private int currpage;

	@Override
	@SneakyThrows
	protected void doMapTag(IContext context) {
		long beginTime = System.currentTimeMillis();
		// sql, fields, names and widths must all be set; a null one throws here or at hashCode.
		String[] field = this.fields.split(",");
		String[] name = this.names.split(",");
		String[] width = this.widths.split(",");
		// The sql hash links the input to the container_ div, so two tags with the same sql share
		// ids.
		String searchContentId = this.sql.hashCode() + "";
		StringBuffer sbf = new StringBuffer();
		sbf.append("<input id=\"" + searchContentId + "\" class=\"inexact-search-content\">").append("<button onclick=\"doSearch('" + searchContentId + "'," + currpage + "," + numperpage + ",'" + this.fields + "','" + this.names + "','" + this.widths + "','" + WebListUtil.encode(this.sql) + "')\">搜索</button>");
		sbf.append("<div id=\"container_"+searchContentId +"\">");
		sbf.append(WebListUtil.genTable(context.getEnv(), this.sql, field, name, width, this.numperpage, this.currpage));
		sbf.append("</div>");
		getJspContext().getOut().write(sbf.toString());
		// Each render's elapsed time goes to standard output.
		System.out.println("SearchListTag costs " + (System.currentTimeMillis()-beginTime) + "ms");
	}

	public String getSql() {
		return this.sql;
	}

	public void setSql(String aSql) {
		this.sql = aSql;
	}

	public String getFields() {
		return this.fields;
	}

	public void setFields(String aFields) {
		this.fields = aFields;
	}

	public String getNames() {
		return this.names;
	}

	public void setNames(String aNames) {
		this.names = aNames;
	}

	public int getNumperpage() {
		return this.numperpage;
	}

	public void setNumperpage(int aNumperpage) {
		this.numperpage = aNumperpage;
	}

	public int getCurrpage() {
		return this.currpage;
	}

	public void setCurrpage(int aCurrpage) {
		this.currpage = aCurrpage;
	}

	public String getWidths() {
		return this.widths;
	}

	public void setWidths(String widths) {
		this.widths = widths;
	}

}
