/*
 * Lets a source editor be told which table name it works on.
 */
package com.vellelia.myerp.uicontroldesign.bill;

public interface ISourceEditor
{
	void setTableName(String tName);
}
