package com.vellelia.myerp.common.htmlcleaner;

import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Parses HTML, also badly formed fragments, into a tree of TagNode with the html element at the
 * root and head and body below it (the JDK's HTML parser fills in missing and unclosed tags).
 */
public class HtmlCleaner {

	public TagNode clean(String html) throws IOException {
		final TagNode root = new TagNode("html");
		final LinkedList<TagNode> stack = new LinkedList<TagNode>();
		stack.push(root);
		HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {

			private TagNode create(HTML.Tag t, MutableAttributeSet a) {
				TagNode node = new TagNode(t.toString());
				Enumeration<?> names = a.getAttributeNames();
				while (names.hasMoreElements()) {
					Object attName = names.nextElement();
					if (attName != HTMLEditorKit.ParserCallback.IMPLIED) {
						node.addAttribute(attName.toString(), String.valueOf(a.getAttribute(attName)));
					}
				}
				return node;
			}

			@Override
			public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
				if (t == HTML.Tag.HTML) {
					return;
				}
				TagNode node = create(t, a);
				stack.peek().addChild(node);
				stack.push(node);
			}

			@Override
			public void handleEndTag(HTML.Tag t, int pos) {
				if (t == HTML.Tag.HTML) {
					return;
				}
				String name = t.toString();
				for (TagNode open : stack) {
					if (open == root) {
						break;
					}
					if (name.equalsIgnoreCase(open.getName())) {
						while (stack.pop() != open) {
						}
						break;
					}
				}
			}

			@Override
			public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
				stack.peek().addChild(create(t, a));
			}

			@Override
			public void handleText(char[] data, int pos) {
				stack.peek().addChild(new StringBuilder().append(data));
			}

			@Override
			public void handleComment(char[] data, int pos) {
				stack.peek().addChild(new CommentNode(new String(data)));
			}
		};
		new ParserDelegator().parse(new StringReader(html == null ? "" : html), callback, true);
		// A document with nothing for the body (e.g. only a head) still gets an empty one.
		if (root.getElementsByName("body", false).length == 0) {
			root.addChild(new TagNode("body"));
		}
		return root;
	}
}
