/*
 * Provides an XML editor that suggests child elements from an XSD schema. The constructor wires up
 * autocompletion, hover tips, a one-shot delay timer, document and focus listeners, and two key
 * bindings. updateCompletion checks the caret line. When a '<' opens it, getCurrentTagName and
 * findParentNodeName find the enclosing element through extractTagName. The last parent and node
 * type are cached so the provider reloads only on change.
 */
package unnamed;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.XSDNode;
import com.vellelia.myerp.common.XSDReader;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.text.Document;
import javax.swing.text.Segment;

import lombok.SneakyThrows;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * 扩展的TextArea,支持自动完成代码
 */
public final class XmlCompletionTextArea extends RSyntaxTextArea {
	XmlAutoCompletion autoCompletion;
	private boolean autoCompleteEnabled = true;
	/**
	 * Delay in milliseconds for the completion timer. It is read only when the constructor builds
	 * the timer.
	 */
	private int popupDelay = 500;
	Timer popupTimer;
	/**
	 * Parent name and node type of the last loaded completion list. Both start empty, so the first
	 * qualifying updateCompletion call always reloads.
	 */
	String parentNodeName;
	String nodeType;

	AutoCompletePopup popupHelper;

	public XmlCompletionTextArea() {
		this.setCaretPosition(0);
		this.requestFocusInWindow();
		this.setMarkOccurrences(true);
		this.setAntiAliasingEnabled(true);
		this.setAutoIndentEnabled(true);
		this.setCodeFoldingEnabled(true);
		this.setClearWhitespaceLinesEnabled(false);
		this.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_XML);
		this.setLineWrap(true);
		
		XsdCompletionProvider provider = new XsdCompletionProvider();
		this.autoCompletion = new XmlAutoCompletion(provider);
		this.autoCompletion.setShowDescWindow(true);
		this.autoCompletion.install(this);
		
		this.popupHelper = new AutoCompletePopup(this, this.autoCompletion);
		
		// 增加鼠标悬停提示
		this.popupHelper.textComponent.addMouseMotionListener(new HoverTipMotionListener(this.popupHelper));
		this.popupHelper.textComponent.addComponentListener(new HoverTipHideListener(this.popupHelper));
		
		// 定时提示
		this.popupTimer = new Timer(this.popupDelay, new CompletionActionListener(this));
		// Non-repeating, so each start fires the listener once after the delay.
		this.popupTimer.setRepeats(false);
		
		this.parentNodeName = "";
		this.nodeType = "";
		this.getDocument().addDocumentListener(new XmlDocumentChangeListener(this));
		this.addFocusListener(new StopOnFocusLostListener(this));
		
		String key1 = "Alt+/";
		KeyStroke keyStroke1 = KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, KeyEvent.ALT_DOWN_MASK);
		this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(keyStroke1, key1);
		this.getActionMap().put(key1, new CompletionAction(this));
		
		String key2 = "Ctrl+F";
		KeyStroke keyStroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK);
		this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(keyStroke2, key2);
		this.getActionMap().put(key2, new FindReplaceAction(this));
	}
	
	/**
	* 查找XML当前节点所属的父节点，返回父节点名称
	* @param lineNumberRef 当前节点的行号，由于找父节点的过程中行号是变化的，所以采用引用返回
	* @param curName 当前节点名称
	*/
	@SneakyThrows
	public final String findParentNodeName(RefParameter lineNumberRef, String curName) {
		while (true) {
			XSDNode node = XSDReader.instance.getXSDNode(curName);
			String parentName = "";
			if (node != null) {
				parentName = node.getParentNodeName();
			}
			if (StringUtil.isBlankOrNull(parentName)) {
				// 当前节点找不到父节点
				String curLineStr = "";
				RefParameter isEndTag = new RefParameter();
				int lineNumber = ((Integer)lineNumberRef.getValue());
				while (lineNumber > 0 && (StringUtil.isBlankOrNull(curLineStr) || curLineStr.startsWith("<!") || curLineStr.endsWith("-->")) ) {
					lineNumber--;
					int lineStartOffset = getLineStartOffset(lineNumber);
					int lineEndOffset = getLineEndOffset(lineNumber);
					// getText takes a length, so the end offset becomes the line's length.
					lineEndOffset = lineEndOffset - lineStartOffset;
					curLineStr = getText(lineStartOffset, lineEndOffset);
					curLineStr = curLineStr.trim();
				}
				
				// 当前节点找不到，则继续找上一行的父节点					
				curName = extractTagName(curLineStr, isEndTag);
				lineNumberRef.setValue(lineNumber);
				// A closed line such as "</list>" or "<item/>" is a sibling, not an ancestor. Its
				// tag is fed back into the schema lookup instead.
				if ((Boolean) isEndTag.getValue()) {
					continue;
				} 
				return curName;
			} else {
				// 当前节点找到父节点
				lineNumberRef.setValue(((Integer)lineNumberRef.getValue()) - 1);
				return parentName;
			}
		}
	}

	/**
	 * Returns the first tag name on the caret line and ignores whether it is closed.
	 */
	@SneakyThrows
	public final String getCurrentTagName() {
		int lineNumber = this.getCaretLineNumber();
		int lineStartOffset = this.getLineStartOffset(lineNumber);
		int lineEndOffset = this.getLineEndOffset(lineNumber);
		lineEndOffset = lineEndOffset - lineStartOffset;
		String curText = this.getText(lineStartOffset, lineEndOffset).trim();
		String curName = extractTagName(curText, null);
		return curName;
	}

	/**
	 * Returns true only when the character at the caret is '<', nothing but whitespace precedes it
	 * on the line, and a parent name was found.
	 */
	@SuppressWarnings("unchecked")
	boolean updateCompletion() {
		boolean result = false;
		if (!this.autoCompleteEnabled) {
			return result;
		}

		Segment seg = new Segment();
		Document doc = this.getDocument();
		try {
			int caretOffset = this.getCaretPosition();
			int lineStartOffset = this.getLineStartOffset(this.getCaretLineNumber());
			String lineText = this.getText(lineStartOffset, caretOffset - lineStartOffset).trim();
			// Reads the character at the caret, which sits after it. At the document end this
			// throws and the result stays false.
			doc.getText(caretOffset, 1, seg);
			char lastChar = seg.first();
			if (lastChar == '<' && StringUtil.isBlankOrNull(lineText)) {
				// 当前节点名称是哪一个
				String curNodeName = this.getCurrentTagName();
				int curLineNumber = this.getCaretLineNumber();
				// 当前节点的父节点是哪一个
				RefParameter lineNumberRef = new RefParameter(curLineNumber);
				String parentNodeName_ = this.findParentNodeName(lineNumberRef, curNodeName);
				if (StringUtil.isBlankOrNull(parentNodeName_)) {
					return result;
				}
				
				// 如果和父节点不一样就重加载
				String nodeType_ = "eleNode";
				// Reloads only when the parent or type differs, ignoring case. Otherwise the
				// current list is kept, yet true is still returned.
				if (!parentNodeName_.equalsIgnoreCase(this.parentNodeName) || !this.nodeType.equalsIgnoreCase(nodeType_)) {
					this.parentNodeName = parentNodeName_;
					this.nodeType = nodeType_;
					
					// 加载父节点下的所有子节点
					XsdCompletionProvider provider = XsdCompletionProvider.instance;
					provider.loadChildElements(parentNodeName_);
					this.autoCompletion.setCompletionProvider(provider);					
				}
				result = true;
			}
		} catch (Throwable ex) {
			// Any failure is printed and leaves the result false.
			ex.printStackTrace();
		}
		return result;
	}

	/**
	* 提取行中的节点名称
	* @param outIsClosed 是否是闭合节点(用于闭合节点找自己的父节点，支持<node />用法)
	*/
	private static String extractTagName(String inputStr, RefParameter outIsClosed) {
		// Example: "<item id=\"1\"/>" gives "item" and closed true, while "<list>" gives "list"
		// and false. outIsClosed may be null.
		StringBuffer sb = new StringBuffer();
		// 判断节点是否是闭合的
		boolean isClosed = inputStr.startsWith("</") || inputStr.endsWith("/>");
		
		int len = inputStr.length();
		for (int i = 0; i < len; i++) {
			char ch = inputStr.charAt(i);
			if (Character.isSpaceChar(ch) || String.valueOf(ch).equalsIgnoreCase("<") || String.valueOf(ch).equalsIgnoreCase("/") || String.valueOf(ch).equalsIgnoreCase(">")) {
				// '<', '/', '>' and spaces are skipped anywhere, but a space after name characters
				// ends the name, dropping attributes.
				if (sb.length() > 0 && Character.isSpaceChar(ch)) {
					// 第一次空格后的都是属性
					break;
				} 
				continue;
			} else {
				sb.append(ch);
			}
		}
		
		String result = sb.toString();
		if (outIsClosed != null) {
			outIsClosed.setValue(isClosed);
		}
		
		return result;
	}
}
