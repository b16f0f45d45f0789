/*
 * Holds a key, display text and typed tag for one tree entry; the no-argument form starts with
 * empty key and text and a null tag, and toString returns the text for display.
 */
package com.vellelia.myerp.ui.BillBaseUI;

public class MapViewNode<T1>
{
	private String Key;
	private String Text;
	private T1 Tag;
	
	public MapViewNode()
	{
		setKey("");
		setText("");
		setTag(null);
	}
	
	public MapViewNode(String key, String text, T1 tag)
	{
		setKey(key);
		setText(text);
		setTag(tag);
	}
	
	public void setKey(String key)
	{
		Key = key;
	}
	
	public String getKey()
	{
		return Key;
	}
	
	public void setText(String text)
	{
		Text = text;
	}
	
	public String getText()
	{
		return Text;
	}
	
	public void setTag(T1 tag)
	{
		Tag = tag;
	}
	
	public T1 getTag()
	{
		return Tag;
	}
	
	@Override
	public String toString()
	{
		return this.getText();
	}
}
