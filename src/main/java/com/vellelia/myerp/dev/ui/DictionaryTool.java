/*
 * Static entry points that get a dictionary instance from BKDictionarys for an environment and
 * item key, then query it. The queries cover children, lookups by code or property, field values,
 * fuzzy search and full caching. Some methods upper-case the key before the lookup, while others
 * pass it unchanged. getDicCache and getMultiLayerDicCache both wrap a new DicCache around the
 * dictionary. getItemAlternateKey returns an item's body panel key, and when the global metadata
 * lacks that table it fetches the table from the mid tier and registers it.
 */
package com.vellelia.myerp.dev.ui;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.dev.common.IEnv;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.ArrayList;

public class DictionaryTool {
	
	/**
	 * Passes no filter, so children are selected only by parentID and the match mask.
	 */
	public static Integer[] getChildID(IEnv env, String dictKey, int parentID, int matchMask) {
		IDictionary dictionary = BKDictionarys.INSTANCE.getDictionaryInstance((Env) env,
				dictKey.toString().toUpperCase());

		Integer[] exist = dictionary.getChildren(parentID, null, EnumItemMatchMask.getObject(matchMask));
		return exist;
	}

	/**
	 * The value in parentID is matched against the Code field. An empty value returns -1 without
	 * querying, and a blank flag keeps the default mask.
	 */
	public static int getDicIDByCode(IEnv env, String objectKey, String parentID, String flag) {
		IDictionary dicObj = BKDictionarys.INSTANCE.getDictionaryInstance((Env) env,
				objectKey.toString().toUpperCase());
		EnumItemMatchMask mask = EnumItemMatchMask.eimmDefualt;
		if (!StringUtil.isBlankOrNull(flag))
			mask = EnumItemMatchMask.parse(flag);
		
		int id = -1;
		if(parentID.length()>0){
			id = dicObj.locate(parentID, "Code", null, mask);
		}
		return id;
	}

	public static Object getDicPropValue(IEnv env, String objectKey, int dicID, String propKey) {
		IDictionary dicObj = BKDictionarys.INSTANCE.getDictionaryInstance((Env) env,
				objectKey.toString().toUpperCase());
		// propKey is upper-cased before the read; for example, "code" is read as "CODE".
		Object val = dicObj.getFieldValue(dicID, propKey.toUpperCase());

		return val;
	}

	/**
	 * Matches propValue against the field propKey, restricted by filter. An empty propValue
	 * returns -1 without querying, and a blank flag keeps the default mask.
	 */
	public static int getDicIDByProp(IEnv env, String objectKey, String propKey, String propValue, String filter,
			String flag) {
		IDictionary dicObj = BKDictionarys.INSTANCE.getDictionaryInstance((Env) env,
				objectKey.toString().toUpperCase());
		EnumItemMatchMask mask = EnumItemMatchMask.eimmDefualt;
		if (!StringUtil.isBlankOrNull(flag))
			mask = EnumItemMatchMask.parse(flag);

		IFilterData dicFilter = dicObj.newFilter(filter);
		int id = -1;
		if(propValue.length()>0){
			id = dicObj.locate(propValue, propKey, dicFilter, mask);
		}
		
		return id;
	}

	/**
	 * The dictionary returns matching IDs as a list, which VariantConvertor turns into an Integer
	 * array. isFuzzy is passed through unchanged.
	 */
	public static Integer[] blurQuery(IEnv env, String itemKey, String propertyName, String filterValue,
			boolean isFuzzy) throws Throwable {
		IDictionary dicObj = BKDictionarys.INSTANCE.getDictionaryInstance((Env) env, itemKey);
		ArrayList<Integer> outArray = dicObj.blurQuery(filterValue, propertyName, isFuzzy);
		return VariantConvertor.toIntArray(outArray.toArray());
	}
	
	/**
	 * Turns on cache-all mode once and refreshes from id 0 to fill the cache. A dictionary already
	 * caching everything is left untouched.
	 */
	public static void dicCacheAll(IEnv env, String itemKey) {
		IDictionary dicObj = BKDictionarys.INSTANCE.getDictionaryInstance((Env) env, itemKey);
		if (!dicObj.isCacheAll()) {
			dicObj.setCacheAll(true);
			dicObj.refresh(0, true);
		}
	}

	public static IDicCache getDicCache(IEnv env, String itemKey, String dateStr) {
		return createDicCache(env, itemKey);
	}

	/**
	 * Each call builds a new DicCache around the dictionary instance returned for itemKey, holding
	 * nothing else.
	 */
	private static DicCache createDicCache(IEnv env, String itemKey) {
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance((Env) env, itemKey);
		DicCache dicCache = new DicCache(dic);
		return dicCache;
	}
	
	public static IDicCache getDicCache(IEnv env, String itemKey) {
		return getDicCache(env, itemKey, null);
	}
	
	public static IMultiLayerDicCache getMultiLayerDicCache(IEnv env, String itemKey) {
		return createDicCache(env, itemKey);
	}
	
	public static String getItemAlternateKey(String itemKey) {
		return getItemAlternateKey(App.getGlobalEnv(), itemKey);
	}

	/**
	 * A null itemKey returns null. Otherwise the body panel key is read from the item's meta
	 * table, and is returned as soon as the global metadata already holds that table.
	 */
	public static String getItemAlternateKey(IEnv env, String itemKey) {
		if (itemKey == null) {
			return null;
		}

		BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(itemKey);
		String alternateKey = metaTable.getItemBodyPanelKey();

		BillMetaData billMetaData = BillUIHelp.getBillMetaData();
		if (billMetaData.MetaTables.exists(alternateKey)) {
			return alternateKey;
		}

		// A missing table is fetched serialized from the mid tier and deserialized. It is then
		// wrapped in a new BillMetaTable that copies its key, Key2ID, type and caption, with the
		// two linked both ways before the wrapper is added to the global metadata.
		byte[] bytes = BillMidLib.MBillCommon_getItemBodyPanel((Env) env, itemKey);
		BillMetaLinkedTable linkedTable = SerializeUtil.readMetaTable(bytes);

		BillMetaTable mt = new BillMetaTable(billMetaData.MetaTables);
		mt.Key = linkedTable.Key;
		mt.Key2ID = linkedTable.Key2ID;
		mt.TableType = linkedTable.TableType;
		mt.Caption = linkedTable.Caption;
		linkedTable.setParentItem(mt);
		mt.setLinkedTable(linkedTable);
		
		billMetaData.addMetaTable(mt);
		
		// The returned key is the body panel key read from the item's meta table, not the Key of
		// the deserialized table.
		return alternateKey;
	}
}
