/*
 * Represents an HTML comment token. It keeps the inner text in a mutable builder and wraps it in
 * comment delimiters whenever it is printed or serialized.
 */
package com.vellelia.myerp.common.htmlcleaner;

import java.io.IOException;
import java.io.Writer;

/**
 * <p>
 * Token representing comment in HTML document.
 * </p>
 */
public class CommentNode implements BaseToken, HtmlNode {

    private StringBuilder content;
    
    /**
     * Constructor.
     * @param content Comment content.
     */
    public CommentNode(String content) {
        this.content = new StringBuilder(content);
    }

    public String getCommentedContent() {
        // Example: content " note " becomes "<!-- note -->".
        return "<!--" + content + "-->";
    }
    
    /**
     * Returns the live builder, so a caller's edits change what later toString and serialize calls
     * produce.
     */
    public StringBuilder getContent() {
        return content;
    }

    @Override
    public String toString() {
        return getCommentedContent();
    }

    @Override
    public void serialize(Serializer serializer, Writer writer) throws IOException {
        writer.write(getCommentedContent());
    }
}
