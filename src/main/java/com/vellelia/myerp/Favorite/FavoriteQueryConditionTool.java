/*
 * Saves and reads three query-condition favorites for a bill viewer: a show-condition int, a
 * property string and a CFG property string. Each value sits in a group whose path is
 * FavQueryConditionGroup/billKey, extended by the viewer's UI variables saved as a string when it
 * has any, so one bill with different variable sets keeps separate settings. Every call goes
 * through FavoriteTool for the viewer's Env. A blank bill key makes the path empty, and the call
 * then stores nothing or returns its default.
 */
package com.vellelia.myerp.Favorite;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;

public class FavoriteQueryConditionTool {
	public static final String KEY_SHOWCONDITION = "ShowCondition";
	public static final String KEY_PROPERTY = "Property";
	public static final String KEY_CFGPROPERTY = "CFGProperty";

	public static final FavoriteQueryConditionTool INSTANCE = new FavoriteQueryConditionTool();

	// 全路径 FavQueryConditionGroup/单据Key/UIVariable字符串
	public static final String QueryConditionGroupKey = "FavQueryConditionGroup";

	private FavoriteQueryConditionTool() {

	}

	/**
	 * For example, bill key "B" with no UI variables gives "FavQueryConditionGroup/B", and a blank
	 * bill key gives "" whatever the viewer holds.
	 */
	public String getFavoriteGroupPath(String billKey, BillViewer oViewer) {
		String groupPath = "";

		if (!StringUtil.isBlankOrNull(billKey)) {
			groupPath = QueryConditionGroupKey;

			groupPath += "/" + billKey;

			String str = getUIVariableString(oViewer); // 一张单据，多种指定维度，就分成多个组记录

			if (!StringUtil.isBlankOrNull(str)) {
				groupPath += "/" + str;
			}
		}

		return groupPath;
	}

	private String getUIVariableString(BillViewer oViewer) {
		String str = "";

		ParaCollection paras = oViewer.getUIVariable(); // 由BillViewer持有

		// An empty variable collection leaves the string empty, so no third path segment is added.
		if (paras.size() > 0) {
			// 把所有变量都记录下来（有几个就有几个）
			str = ParaCollection.saveToString(paras);
		}

		return str;
	}

	public void setFavoriteShowCondition(String billKey, BillViewer oViewer, int bShowCondition) {
		String groupPath = getFavoriteGroupPath(billKey, oViewer);

		if (!StringUtil.isBlankOrNull(groupPath)) {
			// The int is stored as its decimal text and parsed back by getFavoriteShowCondition.
			FavoriteTool.getInstance(App.getEnv(oViewer)).setFavorite(groupPath, KEY_SHOWCONDITION, "" + bShowCondition);
		}
	}

	public void setFavoriteProperty(String billKey, BillViewer oViewer, String property) {
		String groupPath = getFavoriteGroupPath(billKey, oViewer);

		if (!StringUtil.isBlankOrNull(groupPath)) {
			FavoriteTool.getInstance(App.getEnv(oViewer)).setFavorite(groupPath, KEY_PROPERTY, property);
		}
	}

	public void setFavoriteCFGProperty(String billKey, BillViewer oViewer, String cfgProperty) {
		String groupPath = getFavoriteGroupPath(billKey, oViewer);

		if (!StringUtil.isBlankOrNull(groupPath)) {
			FavoriteTool.getInstance(App.getEnv(oViewer)).setFavorite(groupPath, KEY_CFGPROPERTY, cfgProperty);
		}
	}

	public int getFavoriteShowCondition(String billKey, BillViewer oViewer) {
		// -1 is returned when the path is blank or nothing is stored. A stored value that is not
		// an integer makes Integer.parseInt throw NumberFormatException.
		int bShowCondition = -1;
		String groupPath = getFavoriteGroupPath(billKey, oViewer);

		if (!StringUtil.isBlankOrNull(groupPath)) {
			String value = FavoriteTool.getInstance(App.getEnv(oViewer)).getFavorite(groupPath, KEY_SHOWCONDITION);

			if (!StringUtil.isBlankOrNull(value)) {
				bShowCondition = Integer.parseInt(value);
			}
		}

		return bShowCondition;
	}

	public String getFavoriteProperty(String billKey, BillViewer oViewer) {
		String property = null;
		String groupPath = getFavoriteGroupPath(billKey, oViewer);

		if (!StringUtil.isBlankOrNull(groupPath)) {
			// This is null when the path is blank or no item exists under the key.
			property = FavoriteTool.getInstance(App.getEnv(oViewer)).getFavorite(groupPath, KEY_PROPERTY);
		}

		return property;
	}

	public String getFavoriteCFGProperty(String billKey, BillViewer oViewer) {
		String cfgproperty = null;
		String groupPath = getFavoriteGroupPath(billKey, oViewer);

		if (!StringUtil.isBlankOrNull(groupPath)) {
			cfgproperty = FavoriteTool.getInstance(App.getEnv(oViewer)).getFavorite(groupPath, KEY_CFGPROPERTY);
		}

		return cfgproperty;
	}
}
