/*
 * Carries a menu node's raw caption, command string and icon name; toString yields the caption
 * that is shown, which both the tree renderer and the menu search use.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.MultiLanguage;

public class MenuNodeData
{
	/** 用户树节点显示值, 可能包含外文字符 */
	public String sText = "";

	/** 用户树节点上的命令串 */
	public String sCommand = null;
	
	/** 用户树节点上图片路径 */
	private String sIcon = null;
	

	public MenuNodeData()
	{
	}

	public MenuNodeData(String text, String icon)
	{
		sText = text;
		sIcon = icon;
	}

	@Override
	public String toString()
	{
		// When multi-language mode is on, translateAllMenu replaces the App.t lookup.
		if (MultiLanguage.INSTANCE.bEnableMultiLang()) {
			return MultiLanguage.INSTANCE.translateAllMenu(App.getLocalGlobalEnv(), sText);
		}
		return App.t(sText, App.getLocalGlobalEnv());
	}

	public void setIcon(String icon)
	{
		sIcon = icon;
	}

	public String getIcon()
	{
		return sIcon;
	}

}
