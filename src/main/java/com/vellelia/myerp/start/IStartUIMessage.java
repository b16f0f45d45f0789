/*
 * Callback contract to show a message and to request file downloads, optionally with a count and a
 * read timeout.
 */
package com.vellelia.myerp.start;

public interface IStartUIMessage {

	void showMessage(String message);
	
	void downloadFile(String fileName);
	
	void downloadFile(String fileName, int downloadCount, int readTimeOut);
}
