/*
 * Static helpers for map-relation metadata: loading the shared MapMetaData, reading the map
 * metadata held on the current bill metadata, and deleting one relation. removeMapRelation removes
 * the relation's push option from the source bill's table, its quote option from the target bill's
 * table and both from the source configuration, saves what changed, deletes the relation's XML
 * file and drops it from every map metadata it reaches. The public static metaResolver is
 * reassigned by loadMapMetaData, removeMapRelation and hasMapRelation, so the last of these calls
 * decides which resolver later code sees.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.BillMetaRemoteResolver;
import com.vellelia.myerp.datamap.meta.MapMetaData;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelationCollection;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.DesignerMetaData;

import java.io.InputStream;

/**
 * 映射Helper
 * 
 */
public final class MapRelationHelper {
	private static MapMetaData cachedMapMetaData = null;
	public static IMetaResourceResolver metaResolver = null;

	public static String defaultValue = "";

	/**
	 * 加载映射元数据
	 * 
	 * @return
	 */
	public static MapMetaData loadMapMetaData() {
		// Each call builds a new resolver and points the cache at MapMetaData.INSTANCE again.
		metaResolver = new BillMetaRemoteResolver();
		cachedMapMetaData = MapMetaData.INSTANCE;
		try {
			InputStream in = metaResolver.getInputStream("MapMeta.xml", 6);
			// When no MapMeta.xml exists yet, the current instance is saved first so a file
			// exists; any failure here is only printed and loading still proceeds.
			if (in == null) {
				cachedMapMetaData.save(metaResolver);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Loaded only once; later calls get the already loaded instance without rereading.
		if (!cachedMapMetaData.isLoaded()) {
			cachedMapMetaData.load(metaResolver);
		}
		return cachedMapMetaData;
	}

	public static MapMetaData getMapMetaData() {
		BillMetaData billMetaData = BillUIHelp.getBillMetaData();
		MapMetaData mapMetaData = billMetaData.mapMetaData;
		return mapMetaData;
	}

	/**
	 * Reads the _mapMetaData field, which removeMapRelation edits and saves, whereas
	 * getMapMetaData reads mapMetaData.
	 */
	public static MapMetaData getCachedMapMetaData() {
		BillMetaData billMetaData = BillUIHelp.getBillMetaData();
		MapMetaData mapMetaData = billMetaData._mapMetaData;
		return mapMetaData;
	}

	/**
	 * 根据Key获取模板映射关系
	 * 
	 * @param mapKey
	 * @return
	 */
	public static MapMetaLinkedRelation getMapLinkedRelationByKey(String mapKey,
			boolean isChanged) {
		BillMetaData billMetaData = getBillMetaDataByMapKey(mapKey);
		MapMetaLinkedRelation mapLinkedRelation = billMetaData
				.getMapLinkedRelation(mapKey, isChanged);
		return mapLinkedRelation;
	}

	public static BillMetaData getBillMetaDataByMapKey(String mapKey) {
		BillMetaData billMetaData = BillUIHelp.getBillMetaData();
		return billMetaData.getMetaDataByMapKey(mapKey);
	}

	/**
	 * 根据映射Key获取配置名称
	 * 
	 * @param mapKey
	 * @return
	 */
	public static String getConfigNameByMapKey2(String mapKey) {
		BillMetaData billMetaData = BillUIHelp.getBillMetaData();
		return billMetaData.getConfigNameByMapKey(mapKey);
	}

	/**
	 * 删除映射关系
	 * 
	 * @param mapKey
	 * @return
	 * @throws Throwable
	 */
	public static boolean removeMapRelation(String mapKey) throws Throwable {
		BillMetaData billMetaData = MapRelationHelper
				.getBillMetaDataByMapKey(mapKey);
		String configName = MapRelationHelper.getConfigNameByMapKey2(mapKey);

		// 查找MapMeta所在配置的资源解析器
		if (billMetaData == null) { 
			metaResolver = BillUIHelp.getDefaultResolver();
			billMetaData = BillUIHelp.getBillMetaData();
		} else {
			metaResolver = BillUIHelp.getResolver(configName);
		}

		// 查找BillMetaRelation并删除关联的billui上按钮
		MapMetaLinkedRelation mapRelation = BillUIHelp.getMetaRelation(mapKey);
		// Returning here leaves every configuration, table and file unchanged.
		if (mapRelation == null) {
			// 找不到就返回false
			return false;
		}

		String mapConfigName = BillUIHelp
				.getConfigNameByBillKey(mapRelation.SrcBillKey);
		BillMetaData configMetaData = DesignerConfigUtil
				.getMetaDataForSave(mapConfigName);

		String pushUIOptKey = mapRelation.getRelationUIOptKey_Push();
		boolean isSaved1 = false;
		BillMetaUIOptCollection bmuic = configMetaData.getUIOptCollection();
		// isSaved1 and isSaved2 track whether the source configuration changed, so it is saved
		// only when needed.
		if (bmuic.exists(pushUIOptKey)) {
			isSaved1 = true;
			bmuic.Remove(pushUIOptKey);
		}

		BillMetaLinkedTable table = DesignerMetaData.getMetaTable4Designer(mapRelation.SrcBillKey);

		{
			table.getUIOptCollection().Remove(pushUIOptKey);
			String sUIOptKey = table.sUIOptKey;
			// The leading ";" lets the first entry match too: "A;P1;B" becomes ";A;P1;B", then
			// ";A;;B" after removing key P1, then "A;;B" once leading semicolons are trimmed.
			sUIOptKey = ";" + sUIOptKey;
			sUIOptKey = sUIOptKey.replace(";" + pushUIOptKey, ";");
			// Strips the leftover push group marker, in its double and single semicolon forms.
			sUIOptKey = sUIOptKey.replace(";|;Push;;||", "");
			sUIOptKey = sUIOptKey.replace(";|;Push;||", "");
			sUIOptKey = trimLeadingSemicolons(sUIOptKey);
			table.sUIOptKey = sUIOptKey;
			DesignerConfigUtil.saveTableConfig(table, false);
		}

		BillMetaLinkedTable table2 = DesignerMetaData.getMetaTable4Designer(mapRelation.TgtBillKey);
		String quoteUIOptKey = mapRelation.getRelationUIOptKey_Quote();
		{
			String sUIOptKey = table2.sUIOptKey;
			sUIOptKey = ";" + sUIOptKey;
			sUIOptKey = sUIOptKey.replace(";" + quoteUIOptKey, ";");
			sUIOptKey = sUIOptKey.replace(";|;Quote;;||", "");
			sUIOptKey = sUIOptKey.replace(";|;Quote;||", "");
			sUIOptKey = trimLeadingSemicolons(sUIOptKey);
			table2.sUIOptKey = sUIOptKey;

			BillMetaUIOptCollection bmuic2 = table2.getUIOptCollection();
			bmuic2.Remove(quoteUIOptKey);
			DesignerConfigUtil.saveTableConfig(table2, false);
		}

		boolean isSaved2 = false;
		// The quote option is also removed from the source configuration's collection, bmuic, not
		// only from the target table.
		if (bmuic.exists(quoteUIOptKey)) {
			isSaved2 = true;
			bmuic.Remove(quoteUIOptKey);
		}

		if (isSaved1 || isSaved2) {
			DesignerConfigUtil.saveBillMeta(mapConfigName,
					configMetaData);
		}

		// 直接删除映射关系对应的MetaData文件
		metaResolver.delete(mapKey + ".xml", 6);
		
		// The relation is removed from _mapMetaData and saved through the resolver chosen above;
		// mapMetaData is checked for null first, and the global metadata's copy is updated as
		// well.
		billMetaData._mapMetaData.removeMapMetaRelation(mapKey);
		billMetaData._mapMetaData.save(metaResolver);
		if (billMetaData.mapMetaData != null) {
			billMetaData.mapMetaData.removeMapMetaRelation(mapKey);
		}
		
		BillMetaData globalMetaData = BillUIHelp.getBillMetaData();
		globalMetaData.mapMetaData.removeMapMetaRelation(mapKey);

		return true;
	}

	/**
	 * Counts leading semicolons and returns the rest, so ";;AB" gives i = 2 and "AB".
	 */
	private static String trimLeadingSemicolons(String sUIOptKey) {
		int i = 0;
		while (i < sUIOptKey.length() && ';' == sUIOptKey.charAt(i)) {
			i++;
		}
		return StringUtil
				.mid(sUIOptKey, i);
	}

	/**
	 * Goes through loadMapMetaData, so it also resets metaResolver, then scans every relation for
	 * an exact Key match.
	 */
	public static boolean hasMapRelation(String mapKey) {
		MapMetaData mapMetaData = MapRelationHelper.loadMapMetaData();
		MapMetaRelationCollection mapRelations = mapMetaData.getMapRelations();
		for (int i = 0; i < mapRelations.Count(); i++) {
			MapMetaRelation relation = mapRelations.Item(i);
			if (relation.Key.equals(mapKey)) {
				return true;
			}
		}
		return false;
	}
}
