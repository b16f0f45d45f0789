/*
 * Stores a user's per-grid column layout choices for one bill as favorites: swapped column
 * positions and hidden columns. Every value lives under the group path
 * FavGridColumnGroup/billKey/gridIndex and is read and written through FavoriteTool for the given
 * Env. Swaps are kept as a string such as "0:1;1:0;2:2", which SwapColumnTool parses into
 * index-to-swapIndex pairs, changes and writes back. getSwapColFields turns those pairs into a
 * reordered field list. getInstance must be called first, because it sets the bill key that every
 * path uses.
 */
package com.vellelia.myerp.Favorite;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;

import java.util.ArrayList;

public class FavoriteGridColumnTool {
	/**
	 * There is one shared instance, and each getInstance call overwrites its bill key, so the path
	 * methods use the key from the latest call.
	 */
	private static FavoriteGridColumnTool _instance = null;

	// 全路径 FavGridColumnGroup/单据Key/表格位置(一个单据可能存在多个表格)
	public static final String GroupKey = "FavGridColumnGroup";
	public static final String SWAPCOLUMN = "SwapColumn";// 换列
	public static final String HIDECOLUMN = "HideColumn"; // 隐藏列

	// 单据Key
	protected String _billKey = null;

	// 表格位置(一个单据可能存在多个表格)
	protected int _gridIndex = 0;

	private FavoriteGridColumnTool() {
	}

	/**
	 * 单据级别的工具
	 */
	public static FavoriteGridColumnTool getInstance(String billKey) {
		if (_instance == null) {
			_instance = new FavoriteGridColumnTool();
		}

		_instance._billKey = billKey;

		return _instance;
	}

	public String getFavoriteGroupPath(int gridIndex) {
		String groupPath = "";

		// A blank or null bill key yields an empty path, and every getter and setter then does
		// nothing or returns its default.
		if (!StringUtil.isBlankOrNull(this._billKey)) {
			groupPath = GroupKey;
			groupPath += "/" + this._billKey;
			groupPath += "/" + gridIndex;
		}

		return groupPath;
	}

	public void setFavoritColumnSwap(Env env, int gridIndex, int column, int swapColumn) {
		String groupPath = getFavoriteGroupPath(gridIndex);
		final String favoriteKey = SWAPCOLUMN;

		if (!StringUtil.isBlankOrNull(groupPath)) {
			// 收藏格式：index:swapIndex;index:swapIndex...
			String swaps = FavoriteTool.getInstance(env).getFavorite(groupPath, favoriteKey);
			// Sizing to the larger index plus one makes sure both columns exist as items. For
			// example, stored "0:1;1:0" with column 0 and swapColumn 3 is padded to items 0..3
			// before swapping.
			SwapColumnTool tool = new SwapColumnTool(swaps, Math.max(column, swapColumn) + 1);

			tool.setSwap(column, swapColumn);
			swaps = tool.getSwaps();

			FavoriteTool.getInstance(env).setFavorite(groupPath, favoriteKey, swaps);
		}
	}

	// 根据用户收藏，交换显示列
	public ArrayList<BillMetaField> getSwapColFields(Env env, int gridIndex, ArrayList<BillMetaField> colFields) {
		ArrayList<BillMetaField> fields = colFields;
		ArrayList<Integer> columnOrders = this.getFavoriteColumnOrders(env, gridIndex, colFields.size());

		// Null or empty orders mean there is no stored layout or every column is back in place, so
		// the given list is returned as is.
		if (columnOrders == null || columnOrders.isEmpty()) {
			return fields;
		}

		// 特殊情况，存在列更新的情况
		// 1,新增的列位置，每次都是在最后新增(后面的显示会影响新的收藏信息)
		// 2,BillMetaField相对于Index和SwapIndex
		fields = new ArrayList<BillMetaField>();

		// Each output slot i takes the field whose original index is stored at slot i, and slots
		// past the stored orders keep their own field. For example, orders [1,0] with fields
		// [A,B,C] give [B,A,C].
		for (int i = 0; i < colFields.size(); i++) {
			if (i < columnOrders.size()) {
				fields.add(colFields.get(columnOrders.get(i).intValue()));
			} else {
				fields.add(colFields.get(i));
			}
		}

		return fields;
	}

	public ArrayList<Integer> getFavoriteColumnOrders(Env env, int gridIndex, int columnCount) {
		ArrayList<Integer> orders = null;
		String swaps = null;

		String groupPath = getFavoriteGroupPath(gridIndex);
		final String favoriteKey = SWAPCOLUMN;

		if (!StringUtil.isBlankOrNull(groupPath)) {
			swaps = FavoriteTool.getInstance(env).getFavorite(groupPath, favoriteKey);
			SwapColumnTool tool = new SwapColumnTool(swaps, columnCount);
			orders = tool.getColumnOrders();
		}

		return orders;
	}

	public void setFavoritHideColumn(Env env, int gridIndex, String columnKey, boolean hide) {
		String groupPath = getFavoriteGroupPath(gridIndex);
		final String favoriteKey = HIDECOLUMN;

		if (!StringUtil.isBlankOrNull(groupPath)) {
			String columns = FavoriteTool.getInstance(env).getFavorite(groupPath, favoriteKey);
			// Keys are lowercased and ended with ";", so the stored value looks like "a;b;".
			// Matching is by whole entry on that form.
			String column = columnKey.toLowerCase() + ";";

			if (StringUtil.isBlankOrNull(columns)) {
				if (hide) {
					columns = column;
				}
			} else {
				// The leading ";" lets the first entry match like the others. With "a;b;", hiding
				// "b" finds ";b;" in ";a;b;" and adds nothing, while hiding "c" gives "a;b;c;".
				if (hide && (";" + columns).indexOf(";" + column) < 0) {
					columns += column;
				} else if (!hide) {
					// Removing works on the same padded form: ";a;b;" with column "a;" becomes
					// ";b;", and dropping the added ";" stores "b;".
					columns = (";" + columns).replace(";" + column, ";").substring(1);
				}
			}

			FavoriteTool.getInstance(env).setFavorite(groupPath, favoriteKey, columns);
		}
	}

	public boolean getFavoriteHideColumn(Env env, int gridIndex, String columnKey) {
		boolean hide = false;

		String groupPath = getFavoriteGroupPath(gridIndex);
		final String favoriteKey = HIDECOLUMN;

		if (!StringUtil.isBlankOrNull(groupPath)) {
			String columns = FavoriteTool.getInstance(env).getFavorite(groupPath, favoriteKey);

			if (!StringUtil.isBlankOrNull(columns)) {
				// This uses the same whole-entry match as setFavoritHideColumn, so key "a" does
				// not match a stored "ba;".
				if ((";" + columns).indexOf(";" + columnKey.toLowerCase() + ";") >= 0) {
					hide = true;
				}
			}
		}

		return hide;
	}

	/**
	 * 换列工具
	 */
	public class SwapColumnTool {

		// 原index，重置swapIndex
		public ArrayList<SwapItem> _items = null;

		/**
		 * Builds one item per column: the stored "index:swapIndex" pairs first, then identity
		 * pairs (i, i) until columnCount items exist. For example, "0:1;1:0" with columnCount 3
		 * gives (0,1),(1,0),(2,2).
		 */
		public SwapColumnTool(String swaps, int columnCount) {
			// 注意这里的index是静态的，一经设定不会变化，除非为0开始的递增
			_items = new ArrayList<SwapItem>();

			if (!StringUtil.isBlankOrNull(swaps)) {
				String[] items = swaps.split(";");
				String[] item = null;
				String index = "";
				String swapIndex = "";

				for (int i = 0; i < items.length; i++) {
					if (StringUtil.isBlankOrNull(items[i])) {
						continue;
					}

					item = items[i].split(":");
					index = item[0];
					swapIndex = item[1];

					// 从0开始编号，如果不是则停止读取，这种只会是数据错误
					if (i != Integer.parseInt(index)) {
						break;
					}

					_items.add(new SwapItem(Integer.parseInt(index), Integer.parseInt(swapIndex)));
				}
			}

			if (_items.size() < columnCount) {
				for (int i = _items.size(); i < columnCount; i++) {
					_items.add(new SwapItem(i, i));
				}
			}
		}

		/**
		 * Exchanges only the swapIndex values, so item positions and their index fields stay
		 * fixed. From (0,1),(1,0),(2,2), setSwap(0,2) gives (0,2),(1,0),(2,1).
		 */
		public void setSwap(int firstIndex, int secondIndex) {
			int index = _items.get(firstIndex).getSwapIndex();
			_items.get(firstIndex).setSwapIndex(_items.get(secondIndex).getSwapIndex());
			_items.get(secondIndex).setSwapIndex(index);
		}

		/**
		 * Writes every item back as "index:swapIndex" joined by ";", the form the constructor
		 * parses. Each pair gets a leading ";", and the first one is cut off afterwards.
		 */
		public String getSwaps() {
			if (_items.size() <= 0) {
				return "";
			}

			String swaps = "";
			SwapItem item = null;

			for (int i = 0; i < _items.size(); i++) {
				item = _items.get(i);
				swaps += ";" + VariantConvertor.toString(Integer.valueOf(item.getIndex())) + ":"
						+ VariantConvertor.toString(Integer.valueOf(item.getSwapIndex()));
			}

			swaps = swaps.substring(1);
			return swaps;
		}

		/**
		 * Returns each item's swapIndex in item order. It returns null when there are no items or
		 * when every item still maps to itself.
		 */
		public ArrayList<Integer> getColumnOrders() {
			if (_items.size() <= 0) {
				return null;
			}

			SwapItem item = null;
			boolean isSwap = false;
			ArrayList<Integer> columnOrders = new ArrayList<Integer>();

			for (int i = 0; i < _items.size(); i++) {
				item = _items.get(i);
				columnOrders.add(item.getSwapIndex());

				// 操作完后有列全部还原到最初的位置，例如:0换到1，1又换回到0
				if (item.getIndex() != item.getSwapIndex()) {
					isSwap = true;
				}
			}

			if (!isSwap) {
				columnOrders = null;
			}

			return columnOrders;
		}

		public SwapItem getItemByIndex(ArrayList<SwapItem> items, int index) {
			SwapItem item = null;

			for (int i = 0; i < items.size(); i++) {
				item = items.get(i);

				if (item.getSwapIndex() == index) {
					break;
				}
			}

			return item;
		}

		/**
		 * Returns the first item whose swapIndex equals the value. With no match the loop ends on
		 * the last item, which is returned, and an empty list gives null.
		 */
		public SwapItem getItemBySwapIndex(ArrayList<SwapItem> items, int swapIndex) {
			SwapItem item = null;

			for (int i = 0; i < items.size(); i++) {
				item = items.get(i);

				if (item.getSwapIndex() == swapIndex) {
					break;
				}
			}

			return item;
		}
	}

	/**
	 * One column slot: _index is its fixed position and _swapIndex is the original column shown
	 * there.
	 */
	public class SwapItem {
		private int _index = 0;
		private int _swapIndex = 0;

		public SwapItem(int index, int swapIndex) {
			this._index = index;
			this._swapIndex = swapIndex;
		}

		public SwapItem(SwapItem item) {
			this._index = item.getIndex();
			this._swapIndex = item.getSwapIndex();
		}

		public int getIndex() {
			return this._index;
		}

		public int getSwapIndex() {
			return this._swapIndex;
		}

		public void setSwapIndex(int swapIndex) {
			this._swapIndex = swapIndex;
		}
	}
}
