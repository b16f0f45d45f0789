/*
 * Supplies option lists for combo boxes: fixed horizontal and vertical alignment choices built at
 * class load, and bill and map-relation choices built lazily on first request from metadata and
 * then cached. Both lazy lists start with the shared noneItem entry, followed by one caption/key
 * pair per metadata entry.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.datamap.meta.MapMetaData;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelationCollection;

public final class ComboOptions {
	/**
	 * Shared entries reused across lists; yesItem and noItem carry Boolean values, noneItem a
	 * String.
	 */
	private static NameValuePair yesItem;
	private static NameValuePair noItem;
	private static NameValuePair noneItem;

	static {
		yesItem = new NameValuePair("\u662f", true);
		noItem = new NameValuePair("\u5426", false);
		noneItem = new NameValuePair("<\u65e0>", "");
	}
	private static NameValuePair[] billItems;
	private static NameValuePair[] mapRelationItems;
	public static final NameValuePair[] horizontalAlignItems;
	public static final NameValuePair[] verticalAlignItems;

	static {
		NameValuePair[] booleanItems = new NameValuePair[] { yesItem, noItem };
		billItems = null;
		mapRelationItems = null;
		horizontalAlignItems = new NameValuePair[] {
				new NameValuePair("\u5de6\u5bf9\u9f50", Alignment.Left),
				new NameValuePair("\u6c34\u5e73\u5c45\u4e2d", Alignment.Center),
				new NameValuePair("\u53f3\u5bf9\u9f50", Alignment.Right) };
		verticalAlignItems = new NameValuePair[] {
				new NameValuePair("\u9876\u5bf9\u9f50", Alignment.Top),
				new NameValuePair("\u5782\u76f4\u5c45\u4e2d", Alignment.VCenter),
				new NameValuePair("\u5e95\u5bf9\u9f50", Alignment.Bottom) };

	}

	public static final NameValuePair[] getBillItems() {
		// Built once: after the first call the same array is returned, so bills added to the
		// metadata later do not appear. With three bills the array has four slots, noneItem at 0
		// and the bills at 1 to 3 in the collection's iteration order.
		if (billItems == null) {
			BillMetaTableCollection metaBills = BillUIHelp.getBillMetaData().MetaBills;
			int billCount = metaBills.Count();
			billItems = new NameValuePair[billCount + 1];
			billItems[0] = noneItem;
			int idx = 1;
			for (BillMetaTable metaTable : metaBills.values()) {
				billItems[idx] = new NameValuePair(metaTable.Caption, metaTable.Key);
				++idx;
			}
		}
		return billItems;
	}

	public static final NameValuePair[] getMapRelationItems() {
		// Cached the same way as getBillItems, with relations read through MapRelationHelper.
		if (mapRelationItems == null) {
			MapMetaData mapMetaData = MapRelationHelper.getMapMetaData();
			MapMetaRelationCollection mapRelations = mapMetaData.getMapRelations();
			final int desBillCount = mapRelations.Count();
			mapRelationItems = new NameValuePair[desBillCount + 1];
			mapRelationItems[0] = noneItem;
			int idx = 1;
			for (MapMetaRelation relation : mapRelations.values()) {
				mapRelationItems[idx] = new NameValuePair(relation.Caption, relation.Key);
				++idx;
			}
		}
		return mapRelationItems;
	}

}
