/*
 * Document that screens each insertion before passing it to PlainDocument. It rejects the whole
 * insert if the current text plus the new string would be cut by TextUtil's byte-length limit of
 * maxLength. It then converts the case of the inserted string only, and may strip filterChars from
 * it. It inserts only if something is left.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.common.EnumTextCase;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import unnamed.TextEditorComponent;
import unnamed.TextUtil;

public class TextCaseTransDocument extends PlainDocument {

	private int maxLength = 255;
	public EnumTextCase textCase = EnumTextCase.eNOCHANGE;
	public String filterChars = "";
	private TextEditorComponent transformConfig = null;

	public TextCaseTransDocument() {
	}

	public TextCaseTransDocument(TextEditorComponent transformConfig) {
		this.transformConfig = transformConfig;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}

		// The new text is appended at the end whatever the offset, because it is only used to
		// measure the total length.
		String newStr = getText(0, getLength()) + str;

		// 截长
		int charLen = TextUtil.byteLength(newStr);
		String newStr2 = TextUtil.cutToBytes(newStr, maxLength, charLen);
		// Any shortening means the whole insert is dropped; part of the string is never accepted.
		if (newStr2 == null || newStr2.length() == 0 || newStr2.length() < newStr.length()) {
			return;
		}

		str = TextUtil.convertCase(str, textCase);
		
		if (this.transformConfig != null) {
			// Characters are removed only when a transformConfig was given and its
			// selectAllOnFocus is false.
			if (!this.transformConfig.selectAllOnFocus) {
				str = TextUtil.removeChars(str, filterChars);
			}
		}

		// 再次过滤
		if (str == null || str.length() == 0) {
			return;
		}

		super.insertString(offset, str, a);
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
