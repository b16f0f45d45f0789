/*
 * Runs list queries, caches their rows and renders them as paged HTML tables. Each query result
 * becomes a list of maps from field name to value. That list is cached in ListDataSourceCacheMgr
 * under the decimal hash code of the SQL text, so calls with the same SQL share one cached list.
 * genTable writes hidden inputs carrying the row count, paging settings, Base64 SQL and column
 * lists, then the table for the requested page. search filters a cached list by substring.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.billui.common.QueryFunctionHelper;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.web.HtmlUtil;
import com.vellelia.myerp.core.App;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lombok.SneakyThrows;

import java.util.Base64;

public class WebListUtil {

    @SneakyThrows
    public static ArrayList getSqlResult(Env env, String sql, String[] fields) {
        // The query helper gets a two-element array with an empty first entry and the SQL second;
        // only the listed fields are copied from each row.
        BKRowSet result = QueryFunctionHelper.doQueryRowSet(env, new String[] { "", sql });

        ArrayList al = new ArrayList();
        result.bkBeforeFirst();
        while (result.next()) {
            HashMap hm = new HashMap();
            for (int i = 0; i < fields.length; i++) {
                hm.put(fields[i], result.bkGetObject(fields[i]));
            }
            al.add(hm);
        }

        return al;
    }

    public static ArrayList search(String sql, String key, String[] fields) {
        // The cache key depends only on the SQL, so the fields argument matters only on the call
        // that fills the cache.
        String sqlKey = "" + sql.hashCode();

        ArrayList al = (ArrayList) ListDataSourceCacheMgr.loadObject(sqlKey);
        if (al == null) {
            al = getSqlResult(App.getEnv(null), sql, fields);
            ListDataSourceCacheMgr.saveObject(sqlKey, al);
        }

        // 查询匹配关键字的结果
        ArrayList nal = new ArrayList();
        for (int i = 0; i < al.size(); i++) {
            HashMap hm = (HashMap) al.get(i);
            Iterator iter = hm.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry ety = (Map.Entry) iter.next();
                // A row matches when any of its values, as a string, contains key; a null value
                // becomes the text null. The break keeps a row from being added twice.
                if ((ety.getValue() + "").indexOf(key) != -1) {
                    nal.add(hm);
                    break;
                }
            }
        }

        return nal;
    }

    public static String genTableTitle(String[] names, String[] widths) {
        StringBuffer title = new StringBuffer();
        title.append("<tr>");
        // names and widths are paired by index, so widths must be at least as long as names.
        for (int i = 0; i < names.length; i++) {
            title.append("<th width=\"").append(widths[i]).append("\">");
            title.append(names[i]);
            title.append("</th>");
        }
        title.append("</tr>");
        return title.toString();
    }

    public static String genTableBody(ArrayList al, String[] fields, String[] widths, int begin, int end) {
        StringBuffer body = new StringBuffer();
        // Rows run from begin inclusive to end exclusive. Each cell passes through
        // HtmlUtil.getSafeHtml, and a missing or null value reaches it through String.valueOf as
        // the text null.
        for (int i = begin; i < end; i++) {
            body.append("<tr>");
            for (int j = 0; j < fields.length; j++) {
                body.append("<td width=\"").append(widths[j]).append("\">");
                body.append(HtmlUtil.getSafeHtml(String.valueOf(((HashMap) al.get(i)).get(fields[j]))));
                body.append("</td>");
            }
            body.append("</tr>");
        }
        return body.toString();
    }

    public static String genTable(Env env, String sql, String[] fields, String[] names, String[] widths, int numPerPage, int currPage) {
        String sqlKey = "" + sql.hashCode();

        // 在缓存中取出数据
        ArrayList al = (ArrayList) ListDataSourceCacheMgr.loadObject(sqlKey);
        if (al == null) {
            al = getSqlResult(env, sql, fields);
            ListDataSourceCacheMgr.saveObject(sqlKey, al);
        }

        // Loads the list from the cache, or fills the cache using the given Env, then renders
        // through the list overload.
        return genTable(al, sql, fields, names, widths, numPerPage, currPage);
    }

    public static String genTable(ArrayList al, String sql, String[] fields, String[] names, String[] widths, int numPerPage, int currPage) {
        String sqlKey = "" + sql.hashCode();

        // 用隐藏域保存记录数、分页参数、SQL及列信息
        StringBuffer contents = new StringBuffer();
        // Each hidden input id ends with the SQL hash key, so several tables on one page keep
        // separate paging state.
        contents.append("<input id=\"count_" + sqlKey + "\" type=\"hidden\" value=\"" + al.size() + "\">");
        contents.append("<input id=\"numperpage_" + sqlKey + "\" type=\"hidden\" value=\"" + numPerPage + "\">");
        contents.append("<input id=\"currpage_" + sqlKey + "\" type=\"hidden\" value=\"" + currPage + "\">");
        contents.append("<input id=\"sql_" + sqlKey + "\" type=\"hidden\" value=\"" + encode(sql) + "\">");
        contents.append("<input id=\"fields_" + sqlKey + "\" type=\"hidden\" value=\"" + StringUtil.join(",", fields) + "\">");
        contents.append("<input id=\"names_" + sqlKey + "\" type=\"hidden\" value=\"" + StringUtil.join(",", names) + "\">");
        contents.append("<input id=\"widths_" + sqlKey + "\" type=\"hidden\" value=\"" + StringUtil.join(",", widths) + "\">");

        // currPage counts from zero. With 12 per page and 30 rows, page 2 gives begin 24 and end
        // 36, which is clipped to 30. A page past the end renders an empty body.
        int begin = currPage * numPerPage;
        int end = begin + numPerPage;
        if (al.size() < end) {
            end = al.size();
        }

        contents.append("<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" id=\"table_" + sqlKey + "\">");
        contents.append(genTableTitle(names, widths));
        contents.append(genTableBody(al, fields, widths, begin, end));
        contents.append("</table>");
        contents.append("<div id=\"Pagination_" + sqlKey + "\" class=\"pagination\">");

        return contents.toString();
    }

    /**
     * MIME Base64 of the text's bytes in the platform default charset; decode reverses it with the
     * same charset.
     */
    public static String encode(String text) {
        return Base64.getMimeEncoder().encodeToString(text.getBytes());
    }

    public static String decode(String text) {
        byte[] b;
        try {
            // Malformed Base64 is logged and yields null instead of throwing.
            b = Base64.getMimeDecoder().decode(text);
            return new String(b);
        } catch (IllegalArgumentException e) {
            DebugUtil.error(e);
            return null;
        }
    }

}
