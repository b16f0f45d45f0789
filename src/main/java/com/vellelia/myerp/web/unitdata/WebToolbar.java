/*
 * Serializes the toolbar's child components into a JSON array string by joining each one's toJson
 * output with commas, skipping null entries.
 */
package com.vellelia.myerp.web.unitdata;

public class WebToolbar extends WebContainer
{
	public String toJson()
	{
		StringBuffer sb = new StringBuffer();
		if (getItems().size() == 0)
		{
			// An empty toolbar yields null, not "[]".
			return null;
		}
		sb.append("[");
		for (int index = 0; index < getItems().size(); index++)
		{
			if (null != getItems().get(index))
			{
				sb.append(((IWebComponent) getItems().get(index)).toJson());
				if (index == getItems().size() - 1)
				{
					break;
				}
				sb.append(",");
			}
		}
		sb.append("]");
		return sb.toString();
	}
}
