/*
 * Holds names and limits for the search index and the web search page, and resolves the index
 * directory once, when the class loads. The static block reads search.index.path from a properties
 * bundle named by SharedBundle. If that value is blank, missing or unreadable, it falls back to a
 * Lucene index folder under the server config path.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKError;

import java.io.File;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class SearchConstants {

    // 索引文件路径, 优先从搜索配置文件中获取
    public static String SEARCH_INDEX_PATH = null;

    // 索引属性列表
    private static ResourceBundle bundle = null;

    // 单据建索引属性节点类型
    public static final String KEY_INDEX_TYPE = "key";
    public static final String TITLE_INDEX_TYPE = "title";
    public static final String URL_INDEX_TYPE = "url";
    public static final String CONTENT_INDEX_TYPE = "content";
    public static final String SUMMARY_INDEX_TYPE = "summary";
    public static final String FILE_MODIFIED_INDEX_TYPE = "modified";

    // WEB搜索对应参数
    public static final String WEB_SEARCH_STR = "queryStr";
    public static final String WEB_SEARCH_PAGE_STR = "pageIndex";
    public static final int WEB_SEARCH_COUNT = 20;
    public static final int WEB_SEARCH_RESULT_LENGTH = 100;
    public static final int WEB_RESULT_COUNT_PER_PAGE = 12; // 每页个数
    public static final String WEB_SEARCH_PAGE_PATH = "/web/search/search.jsp";
    public static final String WEB_RESULT_DEFAULT_TITLE = "无标题";

    static {
        try {
            SEARCH_INDEX_PATH = getProperty("search.index.path");
        } catch (Throwable e) {
            // Any failure is logged and leaves the path null so the default below applies; this
            // includes the BKError thrown when no bundle is configured.
            DebugUtil.error(e);
            SEARCH_INDEX_PATH = null;
        }

        // 设置默认路径
        if (StringUtil.isBlankOrNull(SEARCH_INDEX_PATH)) {
            try {
                SEARCH_INDEX_PATH = SharedBundle.getServerConfigPath() + File.separator + "Module" + File.separator + "Lucene" + File.separator + "index";
            } catch (Throwable e) {
                DebugUtil.error(e);
            }
        }
    }

    /**
     * Loads the bundle lazily on the first call and keeps it in the static field. Throws BKError
     * when no search properties path is configured, and returns null for a key the bundle lacks.
     */
    public static final String getProperty(String key) {
        if (bundle == null) {
            String path = SharedBundle.getSearchProperties();
            if (!StringUtil.isBlankOrNull(path)) {
                bundle = PropertyResourceBundle.getBundle(path);
            }
        }

        if (bundle == null) {
            throw new BKError(12345, "SearchConstants", "没有配置MAP表单索引项");
        }

        if (bundle.containsKey(key)) {
            return bundle.getString(key);
        }
        return null;
    }

}
