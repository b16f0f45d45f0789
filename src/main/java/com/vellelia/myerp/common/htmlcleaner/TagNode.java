package com.vellelia.myerp.common.htmlcleaner;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An element of a cleaned HTML document: its name (lower case), attributes and children (tags,
 * text and comments in document order).
 */
public class TagNode implements HtmlNode {

	private final String name;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	/** TagNode, CommentNode or text (StringBuilder). */
	private final List<Object> children = new ArrayList<Object>();

	public TagNode(String name) {
		this.name = name == null ? null : name.toLowerCase();
	}

	public String getName() {
		return name;
	}

	void addAttribute(String attName, String value) {
		attributes.put(attName.toLowerCase(), value);
	}

	void addChild(Object child) {
		children.add(child);
	}

	/** The elements below this one named name (any case); only children unless recursive. */
	public TagNode[] getElementsByName(String findName, boolean isRecursive) {
		List<TagNode> result = new ArrayList<TagNode>();
		collect(findName, isRecursive, result);
		return result.toArray(new TagNode[0]);
	}

	private void collect(String findName, boolean isRecursive, List<TagNode> result) {
		for (Object child : children) {
			if (child instanceof TagNode) {
				TagNode tag = (TagNode) child;
				if (findName.equalsIgnoreCase(tag.name)) {
					result.add(tag);
				}
				if (isRecursive) {
					tag.collect(findName, true, result);
				}
			}
		}
	}

	/** The text of this element and all elements below it, without tags and comments. */
	public StringBuilder getText() {
		StringBuilder text = new StringBuilder();
		appendText(text);
		return text;
	}

	private void appendText(StringBuilder text) {
		for (Object child : children) {
			if (child instanceof TagNode) {
				((TagNode) child).appendText(text);
			} else if (child instanceof StringBuilder) {
				text.append((StringBuilder) child);
			}
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public void serialize(Serializer serializer, Writer writer) throws IOException {
		writer.write("<" + name);
		for (Map.Entry<String, String> att : attributes.entrySet()) {
			writer.write(" " + att.getKey() + "=\"" + escape(att.getValue()) + "\"");
		}
		writer.write(">");
		for (Object child : children) {
			if (child instanceof BaseToken) {
				((BaseToken) child).serialize(serializer, writer);
			} else {
				writer.write(escape(child.toString()));
			}
		}
		writer.write("</" + name + ">");
	}
}
