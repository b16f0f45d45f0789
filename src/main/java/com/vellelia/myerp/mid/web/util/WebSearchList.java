/*
 * Servlet that runs a list search and returns the generated table text as UTF-8. GET and POST both
 * read the sql, searchStr, currpage, numperpage, fields, names and widths parameters, decode the
 * SQL with WebListUtil.decode, search, and render one page through WebListUtil.genTable. An
 * MBillContext is set on WebContext for the request, then closed and unset in finally.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.ArrayList;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class for Servlet: SearchList
 * 
 */
public class WebSearchList extends HttpServlet {

	public WebSearchList() {
		super();
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
		String sql = req.getParameter("sql");
		sql = WebListUtil.decode(sql);
		String searchStr = req.getParameter("searchStr");
		// A missing or non-numeric currpage or numperpage throws here, before either try block; a
		// missing fields, names or widths parameter does the same at its split.
		int currPage = Integer.parseInt(req.getParameter("currpage"));
		int numPerPage = Integer.parseInt(req.getParameter("numperpage"));
		// fields, names and widths are comma-separated lists.
		String[] fields = req.getParameter("fields").split(",");
		String[] names = req.getParameter("names").split(",");
		String[] widths = req.getParameter("widths").split(",");
		MBillContext context = null;
		try {
			context = new MBillContext(req, resp);
			context.setAttribute("noAlert", true);
			WebContext.setContext(context);
			String table = "";

			// A search or rendering failure is only printed, and the response still goes out as
			// 200 with an empty body.
			try {
				ArrayList al = WebListUtil.search(sql, searchStr, fields);
				table = WebListUtil.genTable(al, sql, fields, names, widths, numPerPage, currPage);
			} catch (Throwable t) {
				t.printStackTrace();
			}

			resp.setStatus(HttpServletResponse.SC_OK);

			resp.getOutputStream().write(table.getBytes("UTF-8"));
			resp.getOutputStream().flush();
		} catch (Throwable e) {
			DebugUtil.error(e);
		} finally {
			// The context is closed and WebContext reset to null even when writing fails.
			CloseUtil.close(context);
			WebContext.setContext(null);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) {
		// POST is handled exactly like GET.
		doGet(request, response);
	}

}
