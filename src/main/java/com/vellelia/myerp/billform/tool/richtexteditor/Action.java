/*
 * Callback for one operation applied to a rich text editor panel.
 */
package com.vellelia.myerp.billform.tool.richtexteditor;

import unnamed.RichTextEditorPanel;

public interface Action {
	public void doAction(RichTextEditorPanel panel);
}
