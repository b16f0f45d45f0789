/*
 * Callback interface for setting a document title and for two kinds of close notice.
 */
package com.vellelia.myerp.billdesignapp;

public interface IRootListener {
	void setDocumentTitle(String title);

	void fireChangeClose(boolean confirm);

	void fireClose();
}
