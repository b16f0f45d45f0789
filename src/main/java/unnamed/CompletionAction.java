/*
 * Triggers XML content assist in an XmlCompletionTextArea, based on the text between the start of
 * the caret's line and the caret. It picks one of three contexts: element names when the line has
 * no space before the caret, enumerated values when the caret follows '=', or attribute names
 * while the line has no '>'. Each context reloads the shared XsdCompletionProvider only when the
 * editor's cached parentNodeName and nodeType differ from the new ones, and then starts
 * completion.
 */
package unnamed;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CompletionAction extends AbstractAction {
	private XmlCompletionTextArea editor;

	CompletionAction(XmlCompletionTextArea editor) {
		super();
		this.editor = editor;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			XmlCompletionTextArea c = editor;
			int iLineIndex = c.getCaretLineNumber();
			String curTagName = c.getCurrentTagName();

			int endIndex = c.getCaretPosition();
			int startIndex = c.getLineStartOffset(c.getCaretLineNumber());
			String curLineStr = c.getText(startIndex, endIndex - startIndex).trim();

			// strTemp is taken from the last space of the trimmed line onward. enumAttName becomes
			// the part of strTemp before its first '=', or strTemp without its final character
			// when no '=' sits at index 1 or later.
			int iLastSpacePos = curLineStr.lastIndexOf(" ");
			if (iLastSpacePos == -1) {
				iLastSpacePos = 1;
			}
			String strTemp = StringUtil.mid(curLineStr, iLastSpacePos, endIndex - iLastSpacePos - 2).trim();
			int idx = strTemp.indexOf("=");
			String enumAttName = strTemp;
			if (idx > 0) {
				enumAttName = StringUtil.mid(strTemp, 0, idx);
			} else if (strTemp.length() > 0) {
				enumAttName = StringUtil.mid(strTemp, 0, strTemp.length() - 1);
			}
			// bEnum is tested only after bFirstTag, so on a line with no space the element branch
			// wins even right after '='.
			boolean bEnum = c.getText(c.getCaretPosition() - 1, 1).equalsIgnoreCase("=");

			endIndex = c.getCaretPosition();
			startIndex = c.getLineStartOffset(c.getCaretLineNumber());
			curLineStr = c.getText(startIndex, endIndex - startIndex);
			// no space before the caret: the tag name itself is being typed
			boolean bFirstTag = curLineStr.indexOf(" ") == -1;
			String nodeType = null;
			String parentNodeName = null;

			if (bFirstTag) {
				parentNodeName = c.findParentNodeName(new RefParameter<Integer>(iLineIndex), curTagName);
				nodeType = "eleNode";
				// Comparing the cached parent and node type avoids reloading on every keystroke;
				// when both match, the provider already set on autoCompletion is reused.
				if (!c.parentNodeName.equalsIgnoreCase(parentNodeName) || !c.nodeType.equalsIgnoreCase(nodeType)) {
					c.parentNodeName = parentNodeName;
					c.nodeType = nodeType;
					XsdCompletionProvider p2 = XsdCompletionProvider.instance;
					p2.loadChildElements(c.parentNodeName);
					c.autoCompletion.setCompletionProvider(p2);
				}

				c.autoCompletion.doCompletion();
			} else if (bEnum) {
				nodeType = "enumValue";
				if (!c.parentNodeName.equalsIgnoreCase(enumAttName) || !c.nodeType.equalsIgnoreCase(nodeType)) {
					c.parentNodeName = enumAttName;
					c.nodeType = nodeType;
					XsdCompletionProvider p2 = XsdCompletionProvider.instance;
					// Enum values depend on both tag and attribute, but only the attribute name is
					// cached in parentNodeName, so the same attribute under another tag reuses the
					// loaded values.
					p2.loadEnumValues(curTagName, enumAttName);
					c.autoCompletion.setCompletionProvider(p2);
				}
				c.autoCompletion.doCompletion();
			} else {
				endIndex = c.getCaretPosition();
				startIndex = c.getLineStartOffset(c.getCaretLineNumber());
				curLineStr = c.getText(startIndex, endIndex - startIndex).trim();
				// Attribute names are offered only while the trimmed line has no '>' before the
				// caret; once one appears, nothing is offered.
				bFirstTag = curLineStr.indexOf(">") == -1;
				if (bFirstTag) {
					nodeType = "eleAtt";
					if (!c.parentNodeName.equalsIgnoreCase(curTagName) || !c.nodeType.equalsIgnoreCase(nodeType)) {
						c.parentNodeName = curTagName;
						c.nodeType = nodeType;
						XsdCompletionProvider p2 = XsdCompletionProvider.instance;
						p2.loadAttributes(c.parentNodeName);
						c.autoCompletion.setCompletionProvider(p2);
					}
					c.autoCompletion.doCompletion();
				}
			}
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}
}
