package com.vellelia.myerp.common.htmlcleaner;

/**
 * A node of the tree of a cleaned HTML document (tag, text or comment).
 */
public interface HtmlNode extends BaseToken {
}
