/*
 * Plain holder of a document type and bill ID, both -1 until assigned.
 */
package com.vellelia.myerp.workflow.common;

public class DocumentEntry {
	public int docType = -1;
	public int billID = -1;
}
