/*
 * Saves and restores a bill's font as a string favorite under the group FavUserProGroup/billKey
 * through FavoriteTool. setFavoriteValue encodes a Font as name;style;size with getStrFont.
 * getFavoriteFont splits that string back into a Font and returns null when the key is blank,
 * nothing is stored, or the format does not match.
 */
package com.vellelia.myerp.Favorite;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;

import java.awt.Font;

/**--------------------------------------------------------------------
 * Description:单据界面的私有属性值，如：字体类型与大小
---------------------------------------------------------------------**/

public class FavoriteUserProTool {
	public static final FavoriteUserProTool INSTANCE = new FavoriteUserProTool();

	// 收藏夹 UserPro分组的 key
	private static final String UserProGroupKey = "FavUserProGroup";
	// 收藏的属性key
	private static final String FontProp = "Font";
	
	private FavoriteUserProTool() {}
	
	/** 设置属性值 */
	public void setFavoriteValue(Env env,String key,Object value,int prop) {
		String groupPath = this.getFavoriteGroupPath(key);
		
		if (!StringUtil.isBlankOrNull(groupPath)) {
			// Only prop 0 is handled, and only when value is a Font. Any other prop or value type,
			// or a blank key, stores nothing.
			switch (prop) {
				case 0:{ /** 字体 */
					if (value instanceof Font) {
						FavoriteTool.getInstance(env).setFavorite(
								groupPath, FavoriteUserProTool.FontProp, this.getStrFont((Font)value));
					}
					break;
				}
			}
		}
	}
	
	/** 获取Font的值 */
	public Font getFavoriteFont(Env env,String billKey) {
		Font font = null;
		String groupPath = this.getFavoriteGroupPath(billKey);
		
		if (!StringUtil.isBlankOrNull(groupPath)) {
			String strFont = FavoriteTool.getInstance(env).getFavorite(groupPath, FavoriteUserProTool.FontProp);
			
			if (!StringUtil.isBlankOrNull(strFont)) {
				// For "Dialog;1;12" the parts give name Dialog, style 1 and size 12. A font name
				// containing ';' produces more than three parts and yields null, as does a
				// non-numeric style or size.
				String[] arrFont = strFont.split(";");
				if (arrFont.length == 3 &&
					StringUtil.isNumeric(arrFont[1]) &&  StringUtil.isNumeric(arrFont[2]))
					font = new Font(arrFont[0],Integer.parseInt(arrFont[1]),Integer.parseInt(arrFont[2]));
			}
		}
		return font;
	}
	
	/** 获取收藏夹分组路径 */
	private String getFavoriteGroupPath(String billKey) {
		String groupPath = "";
		if (!StringUtil.isBlankOrNull(billKey)) {
			groupPath = FavoriteUserProTool.UserProGroupKey;
			groupPath += FavoriteTool.GROUP_SEPARATOR + billKey;
		}
		return groupPath;
	}
	
	/** Font 转换为 String(FontName;FontStyle;FontSize) */
	public String getStrFont(Font font) {
		// Produces the format that getFavoriteFont parses, for example "Dialog;1;12" for a Dialog
		// font with style 1 at size 12.
		return (font.getName() + ";" + font.getStyle() + ";" + font.getSize());
	}
}
