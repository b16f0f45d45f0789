/*
 * Saves and reads grid column widths and row heights as string favorites through FavoriteTool. The
 * path is built from a bill key and a grid index, and the key is COL_n for columns or ROW_n for
 * rows. Each setter and getter first builds the path FavSizeGroup/billKey/gridIndex and then skips
 * the store when the bill key is blank. With a blank key, setters do nothing and getters return
 * -1.
 */
package com.vellelia.myerp.Favorite;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;

/**--------------------------------------------------------------------
 * Description:单据界面的尺寸设置 行宽、列高
---------------------------------------------------------------------**/

public class FavoriteSizeTool {
	public static final FavoriteSizeTool INSTANCE = new FavoriteSizeTool();
	
	public static final String SizeGroupKey = "FavSizeGroup";
	public static final String ColumnFlag = "COL_";
	public static final String RowFlag = "ROW_";
	
	private FavoriteSizeTool() {
		
	}
	
	/**
	 * Returns an empty string for a blank or null bill key, which callers treat as "do nothing".
	 * For billKey "SO" and gridIndex 2 it yields "FavSizeGroup/SO/2", which FavoriteTool splits on
	 * the separator into three nested groups.
	 */
	public String getFavoriteGroupPath(String billKey,int gridIndex) {
		String groupPath = "";
		if (!StringUtil.isBlankOrNull(billKey)) {
			groupPath = FavoriteSizeTool.SizeGroupKey;
			groupPath += FavoriteTool.GROUP_SEPARATOR + billKey;
			groupPath += FavoriteTool.GROUP_SEPARATOR + gridIndex;
		}
		return groupPath;
	}
	
	/** 设置收藏列宽 */
	public void setFavoritColumnSize(Env env,String billKey,int gridIndex,int columnIndex,int columnSize) {
		String groupPath = this.getFavoriteGroupPath(billKey, gridIndex);
		String favoriteKey = FavoriteSizeTool.ColumnFlag + columnIndex;
		
		if (!StringUtil.isBlankOrNull(groupPath)) {
			FavoriteTool.getInstance(env).setFavorite(groupPath, favoriteKey, columnSize + "");
		}
	}
	
	/** 获取收藏列宽 */
	public int getFavoriteColumnSize(Env env,String billKey,int gridIndex,int columnIndex) {
		// -1 means no saved width and is returned when the path is blank or no value is stored. A
		// stored value that is not an integer makes Integer.parseInt throw NumberFormatException.
		int columnSize = -1;
		String groupPath = this.getFavoriteGroupPath(billKey, gridIndex);
		String favoriteKey = FavoriteSizeTool.ColumnFlag + columnIndex;
		
		if (!StringUtil.isBlankOrNull(groupPath)) {
			String value = FavoriteTool.getInstance(env).getFavorite(groupPath, favoriteKey);
			if(value != null)
				columnSize = Integer.parseInt(value);
		}
		return columnSize;
	}
	
	/** 设置收藏行高 */
	public void setFavoritRowSize(Env env,String billKey,int gridIndex,int rowIndex,int rowSize) {
		String groupPath = this.getFavoriteGroupPath(billKey, gridIndex);
		String favoriteKey = FavoriteSizeTool.RowFlag + rowIndex;
		
		if (!StringUtil.isBlankOrNull(groupPath)) {
			FavoriteTool.getInstance(env).setFavorite(groupPath, favoriteKey, rowSize + "");
		}
	}
	
	/** 获取收藏行高 */
	public int getFavoriteRowSize(Env env,String billKey,int gridIndex,int rowIndex) {
		// -1 means no saved height, as for the column width; the row key for rowIndex 3 is
		// "ROW_3".
		int rowSize = -1;
		String groupPath = this.getFavoriteGroupPath(billKey, gridIndex);
		String favoriteKey = FavoriteSizeTool.RowFlag + rowIndex;
		
		if (!StringUtil.isBlankOrNull(groupPath)) {
			String value = FavoriteTool.getInstance(env).getFavorite(groupPath, favoriteKey);
			if (value != null) 
				rowSize = Integer.parseInt(value);
		}
		return rowSize;
	}
}
