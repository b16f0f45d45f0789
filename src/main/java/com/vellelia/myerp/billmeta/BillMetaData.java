/*
 * Holds one bill-metadata configuration and the merged view of all configurations. It reads
 * BillMeta.xml through XMLPropertyBag or from an externalized Java stream, writes it back both
 * ways, and exposes the collections it holds. The underscore fields hold only what one
 * configuration declares. The public merged collections (MetaTables, MetaBills, MetaMgts,
 * MetaOtherTables, MetaEdgeCollection and the rest) are created by afterRead on the main,
 * non-additional instance and filled by unionMetaData; unionAdditionalMetaData then folds in each
 * entry of additionalMetaMap and hands it the same merged objects. Lookup helpers route a bill
 * key, map key or layer-relation key to the configuration that declares it.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.layer.LayerMetaData;
import com.vellelia.myerp.billmeta.layer.LayerMetaLinkedRelation;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.datamap.meta.MapMetaData;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.om.ModCommon;

import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 单据元数据信息
 */

public class BillMetaData extends XMLPropertyBagObject implements Externalizable {
	private static String METANAME = "BillMetaData";
	/**
	 * getMetaName returns the fixed tag "BillMetaData", which is also the root name passed to
	 * XMLPropertyBag in save and load.
	 */
	@Override
	public String getMetaName(){return METANAME;}
	
	/**
	 * 保存
	 *
	 */
	public void save(IFileResolver resolver) {
		// Reads what is on disk into a separate instance, copies that to a timestamped backup, and
		// only then overwrites BillMeta.xml with this instance. Any Throwable is passed to
		// DebugUtil.error and not rethrown, so the caller gets no failure signal.
		String sPath = "BillMeta.xml";
	
		try {
			//判断版本
			BillMetaData oldMetaData = new BillMetaData(resolver);
			boolean bValidLock = true;
			// oldMetaData gets the same resolver as this instance, so the backup copy comes from
			// the same file location that is about to be overwritten.
			XMLPropertyBag.readProperties(resolver, sPath, "PropertyBag", "BillMetaData", oldMetaData, 0, 0);

			if (!bValidLock) {
				throw new BKError(12335, "", "BillMeta.xml已在其他地方修改！请重新载入后在编辑。");
			}

			// File.separator puts the backup in a Bak subfolder with the platform's separator. The
			// formatted current time in the name keeps each save from replacing an earlier backup.
			String sBakPath = "Bak" + File.separator + "BillMeta"+ModCommon.format(new Date(),"yyyyMMddhhmmss")+".xml";
			// The backup is written before the main file, so the previous contents already exist
			// elsewhere when the overwrite at the next step runs.
			XMLPropertyBag.writeProperties(resolver, sBakPath, null, "BillMetaData", oldMetaData, 0, 0);
			XMLPropertyBag.writeProperties(resolver, sPath, null, "BillMetaData", this, 0, 0);
			
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
	}
	/**
	 * 读取
	 *
	 */
	public void load(IFileResolver resolver) {
		// Fills this instance from BillMeta.xml, passing it as the target object. A Throwable is
		// only logged, so on a missing or bad file the fields keep whatever the constructor set,
		// and the merged collections stay null.
		String path = "BillMeta.xml";

		try {
			XMLPropertyBag.readProperties(resolver, path, "PropertyBag", "BillMetaData", this, 0, 0);
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
	}

	/**
	 * layerMetaData is the merged layer container that afterRead creates and unionMetaData fills;
	 * _layerMetaData is this configuration's own layer data, loaded by loadLayerData.
	 */
	public LayerMetaData layerMetaData = null ;
	public LayerMetaData _layerMetaData = null;
	/**
	 * Loads layer data at most once per instance, because a non-null _layerMetaData skips the
	 * whole block. Additional configurations get a fresh LayerMetaData.newInstance(), while the
	 * main one reuses the shared LayerMetaData.getInstance(), so both read paths must run before
	 * unionMetaData merges it.
	 */
	private void loadLayerData(IFileResolver resolver) {
		if (_layerMetaData == null) {
			if (this.isAdditionalMetaData) {
				_layerMetaData = LayerMetaData.newInstance(); 
			} else {
				_layerMetaData = LayerMetaData.getInstance();
			}
			_layerMetaData.load(resolver);
		}
	}
	
	/**
	 * mapMetaData is the merged map container created in afterRead; _mapMetaData holds only this
	 * configuration's map relations and is what getMetaDataByMapKey searches.
	 */
	public MapMetaData mapMetaData = null; 
	public MapMetaData _mapMetaData = null; 
	private static final long serialVersionUID = 1L;
	/**
	 * SerializeVersion is written as the MapVersion attribute and into the externalized stream,
	 * and is part of every cached settings file name in readSetting. Changing it therefore makes
	 * existing cache files unreachable, and they get rebuilt.
	 */
	public static final String SerializeVersion = "208";
	
	/**
	 * Same lazy pattern as loadLayerData: additional configurations get their own new MapMetaData,
	 * and the main configuration uses the shared MapMetaData.INSTANCE. afterRead calls it again,
	 * and by then it does nothing because _mapMetaData is already set.
	 */
	private void loadMapData(IFileResolver resolver){
		if(_mapMetaData == null){
			if(this.isAdditionalMetaData){
				_mapMetaData = new MapMetaData();
			}else{
				_mapMetaData = MapMetaData.INSTANCE;
			}
			_mapMetaData.load(resolver);
		}
	}
	
	/**
	 * First looks the key up in this configuration's own map relations, so _mapMetaData must
	 * already be loaded. On a miss in the main instance, it asks getMetaDataByMapKey which
	 * additional configuration owns the key and repeats the lookup there. That configuration is
	 * additional, so the search stops after one hop, and null comes back when nobody declares the
	 * key.
	 */
	public MapMetaLinkedRelation getMapLinkedRelation(String key,boolean needReload){
		MapMetaLinkedRelation metaReltion = null;
		if(_mapMetaData.getMapRelations() != null && _mapMetaData.getMapRelations().exists(key)){
			MapMetaRelation mapMetaRelation= _mapMetaData.getMapRelations().Item(key);
			if(mapMetaRelation != null){
				// needReload is passed on to getLinkedRelationEx together with this instance's
				// resolver, so the linked relation is resolved against the same files this
				// metadata was read from.
				metaReltion =  mapMetaRelation.getLinkedRelationEx(resolver, needReload);
			}
		}
		
		if(this.isAdditionalMetaData){
			return metaReltion;
		}else{
			if(metaReltion == null && !this.isAdditionalMetaData){
				// getMetaDataByMapKey falls back to this when no additional configuration lists
				// the key, which is the case the following identity test catches.
				BillMetaData subMetaData = getMetaDataByMapKey(key);				
				if(subMetaData == null || subMetaData == this)		//加入结果为this的判断，防止循环引用
					return metaReltion;
				metaReltion =  subMetaData.getMapLinkedRelation(key, needReload);
			}
		}
		
		return metaReltion;
	}
	
	/**
	 * Stores the relation through this metadata's own resolver; anything save throws reaches the
	 * caller unchanged.
	 */
	public void saveMapRelation(MapMetaLinkedRelation relation) throws Throwable{
		relation.save(resolver);
	}
	
	/**
	 * The key must exist in this configuration's own layer relations, because the Item result is
	 * dereferenced at once. needReload=true rebuilds the linked relation through reLinkedRelation,
	 * while false goes through getLinkedRelationEx.
	 */
	public LayerMetaLinkedRelation getLayerLinkedRelation(String key,boolean needReload){
		if(needReload){
			return _layerMetaData.getLayerRelations().Item(key).reLinkedRelation(resolver);
		}else{
			return _layerMetaData.getLayerRelations().Item(key).getLinkedRelationEx(resolver);
		}		
	}

	/**
	 * Holds the MapVersion value as read, and getConfigVersion returns it. Writers never emit this
	 * field; they always write SerializeVersion, so a file saved by this class reads back as
	 * "208".
	 */
	private String MapVersion = "0";
	//增加了行操作集合
	public final static double META_VERSION_ROWLIST = 0.52;
	//以前的簇字段没有具体的类型, 新增簇字段的时候增加了簇的字段类型
	public final static double META_VERSION_CLUSTERFIELDTYPE = 0.521;
	
	/**
	 * WriteProperties always stores META_VERSION as the Version attribute, whatever value Version
	 * held after reading.
	 */
	public final static double META_VERSION = 0.519;
	
	/**
	 * Both arrays come from semicolon-separated attributes (UIJavaFile, MIDJavaFile) and are
	 * joined back with ";" on every write path.
	 */
	private String[] _uiJavaFiles;
	private String[] _midJavaFiles;
	
	/**
	 * INSTANCE is the process-wide main metadata; getInstance creates it lazily and setInstance
	 * replaces it.
	 */
	private static BillMetaData INSTANCE = null;
	
	/**
	 * isAdditionalMetaData decides whether loadLayerData and loadMapData use shared or fresh
	 * containers, and whether afterRead builds merged collections. configName appears in merge
	 * error messages, and the getConfigNameBy lookups return additionalMetaMap's keys as
	 * configuration names.
	 */
	public boolean isAdditionalMetaData;
	public String configName = "";
	public HashMap<String, BillMetaData> additionalMetaMap;
	
	/**
	 * Both fields are transient and are not part of writeExternal; resolver is set only by the
	 * constructor, so a deserialized instance depends on how it was constructed.
	 */
	private transient BillKey2ID key2ID = null;
	private transient IFileResolver resolver = null;
	
	//下推关系图中各单据的默认位置
	private static final String STR_MAPCONFIGPOS = "BegOrder:98:12;StockOrder:25:104;InInform:147:171;StockIn:145:281;StockReturn:287:283;StockInvoiceB:21:354;StockInvoiceR:191:354;StockCost:143:127;SaleContract:328:6;SaleSendInform:484:160;SaleReturn:642:264;SaleInvoiceB:350:354;SaleInvoiceR:526:354;DepotOtherInR:831:149;DepotOtherOutB:718:42;DepotOtherOutR:719:148;DepotAdjust:740:314;DepotCheckOut:829:222;OutPayPayment:22:455;OutPayReturn:114:452;InPayOther:649:449;InPayAccept:355:452;InPayReturn:441:458;InPayPreAccept:543:449;DepotSysAdjust:838:310;SaleBom:608:591;ProForecast:702:587;ProPickSuit:188:592;ProPickList:293:587;ProReturn:385:589;ProWaste:101:592;PlanBom:593:524;PlanMps:509:587;PlanMrp:439:523;SeparateMtl:748:392;compoundMtl:844:392;ReturnInform:255:171;SaleQuote:511:5;ProFinish:11:592;OutPayPrePay:215:450;SaleOrder:374:89;SaleReturnInform:564:153;DepotCheckIn:730:230;DepotOtherInB:824:49;SaleOut:479:261;OutPayOther:276:448;ProOrder:162:498;StockContract:10:10";
	/**
	 * An empty default for MgtConfigPos and MgtConfigMidPos, while both map-position attributes
	 * fall back to the longer STR_MAPCONFIGPOS list.
	 */
	private static final String STR_MGTCONFIGPOS = "";
	
	/**
	 * The resolver is used only on the first call that creates the instance; later calls return
	 * the existing one and ignore the argument.
	 */
	public static BillMetaData getInstance(IFileResolver resolver){
		if(INSTANCE == null){
			INSTANCE = new BillMetaData(resolver);
		}
		return INSTANCE;
	}
	
	/**
	 * Throws a RuntimeException until getInstance or setInstance has stored an instance, so
	 * callers must run after configuration start-up.
	 */
	public static BillMetaData getInstanceNoCheck(){
		if(INSTANCE == null){
			throw new RuntimeException("程序初始化顺序错误，调用该函数的时候，配置的初始化应该已经完成！");
		}
		return INSTANCE;
	}
	
	public static void setInstance(BillMetaData metaData){
		INSTANCE = metaData;
	}
	
	/**
	 * Only the resolver and an empty menu holder are set here. All collections stay null until
	 * ReadProperties or readExternal runs, and the merged ones until afterRead.
	 */
	public BillMetaData(IFileResolver resolver) {
		this.resolver = resolver;
		this.MetaAllMenuData = new BillMetaAllMenuData();
	}

	public IFileResolver getFileResolver() {
		return this.resolver;
	}
	
	/**
	 * Creates the BillKey2ID helper on first use; registerKey2ID and removeMetaDataEdge call
	 * BillKey2ID's static methods instead of this instance.
	 */
	public BillKey2ID getBillKey2ID() {
		if (key2ID == null) {
			key2ID = new BillKey2ID();
		}
		return key2ID;
	}
	
	/**
	 * Version comes from the Version attribute with 0.5 as the fallback.
	 */
	public double Version; 
	public Boolean ShowModal;

	/**
	 * Each position string is a semicolon-separated list of key:number:number entries. When the
	 * attribute is missing, both map positions fall back to STR_MAPCONFIGPOS.
	 */
	public String MapConfigPos;
	public String MapConfigMidPos;
	
	public String MgtConfigPos;
	public String MgtConfigMidPos;

	/**
	 * PostInitEvent is read from the attribute of the same name and written at the very end of the
	 * externalized stream.
	 */
	public String PostInitEvent;
	
	/**
	 * checkRuleOnlyVisibleEnable defaults to false and round-trips through both the XML attribute
	 * and the stream.
	 */
	public boolean checkRuleOnlyVisibleEnable = false;
	
	/**
	 * formInitializeFormula has null as its XML fallback, and writeExternal passes it to
	 * StringUtil.writeUTF as it is.
	 */
	public String formInitializeFormula;
	/**
	 * 强制使用ERP公式属性
	 */
	public boolean globalFormulaPropertyAsERP = false;
	/**
	 * 菜单
	 */
	public BillMetaAllMenuData MetaAllMenuData;
	/**
	 * 根表元数据集合
	 */
	
	public BillMetaTableCollection MetaTables;
	/**
	 * _metaTables holds only the tables declared in this configuration's file. MetaTables is the
	 * merged set built by unionMetaData, and it is _metaTables that WriteProperties and
	 * writeExternal persist.
	 */
	protected BillMetaTableCollection _metaTables;
	/**
	 * 元数据映射变集合
	 */
	
	public BillMetaEdgeCollection MetaEdgeCollection;
	/**
	 * _metaEdgeCollection is this configuration's own edges; unionMetaData copies them into
	 * MetaEdgeCollection and throws on a duplicate key.
	 */
	protected BillMetaEdgeCollection _metaEdgeCollection;
	
	
	//UI ACTION集合
	private BillMetaUIOptCollection _metaUIOptCollection;

	//UI ACTION集合关联的服务端映像集合
	private BillMetaOptCollection _metaOptCollection;

	/**
	 * The hook collection is created at the start of ReadProperties instead of when its element is
	 * met, so it is never null after an XML read even if the element is missing.
	 */
	private BillMetaHookCollection _metaHookCollection;
	
	private transient BillMetaSubHookCollection _metaSubHookCollection;
	
	//UI 算法设置集合
	private	BMCostingMethods _metaCostingMethods;
	
	//单据状态集合
	private BillMetaStatusCollection _metaStatusCollection;
	
	//判断错误描述
	private BillMetaErrDescription _metaErrDescription;

	//成本预估
	private BillMetaEstiCostCollection _metaEstiCostCollection;
	
	//计划预估
	private BillMetaEstiPlanCollection _metaEstiPlanCollection;
	
	//创建表和视图语句
	public BillMetaCreateSqlCollection MetaCreateSqlCollection;
	/**
	 * This configuration's create-table statements. It stays null when the file has no matching
	 * element, which is why the stream paths create an empty one before use.
	 */
	private BillMetaCreateSqlCollection _metaCreateSqlCollection;

	//注册的公式ProgID
	public BillMetaFormulaProgID MetaFormulaProgID;
	/**
	 * Registered formula ProgIDs of this configuration; unionFormulaProg merges them into
	 * MetaFormulaProgID for five fixed object names.
	 */
	private BillMetaFormulaProgID _metaFormulaProgID;
	/**
	 * 表权限，特殊权限标识
	 */
	public BillMetaConditionMaps MetaConditionMaps;
	/**
	 * Condition maps of this configuration; unionMetaData copies them into MetaConditionMaps and
	 * throws on a duplicate key.
	 */
	private BillMetaConditionMaps _metaConditionMaps;
	
	//表达式公式集合
	private BillMetaExpFormulaCollection _metaExpFormulaCollection;
	
	//数据处理集合
	private BillMetaDataProcessCollection _metaDataProcessCollection;

	/**
	 * 集团报表公式元数据信息
	 */
	private BillMetaExtendCollection _metaExtend;
	/**
	 * 会计期间定义
	 */
	private BillMetaPeriodCounts _metaPeriodCounts;

	/**
	 * Hands this metadata's resolver to every table in _metaTables, and to MetaOtherTables when
	 * the merged set exists. _metaTables must be non-null, which is why both read paths call this
	 * right after reading the tables.
	 */
	private void setMetaTableFileResolver(){
		int size = _metaTables.Count();
		BillMetaTable metaTable = null;
		for(int i=0;i<size;i++){
			metaTable = _metaTables.Item(i);
			metaTable.setFileResolver(resolver);
		}
		if(MetaOtherTables != null){
			size = MetaOtherTables.Count();
			for(int i=0;i<size;i++){
				metaTable = MetaOtherTables.Item(i);
				metaTable.setFileResolver(resolver);
			}
		}
	}
	
	/**
	 * 重写读解析方法
	 * @param doc     xml文档对象
	 * @param element 该类引用的xml元素
	 * @param flag    读取标志
	 */
	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		// Created before the child loop so that a later BillMetaHookCollection element reads into
		// this instance instead of replacing it.
		_metaHookCollection = new BillMetaHookCollection(this);
		
		// Each attribute read passes a fallback as its third argument. For example, a missing
		// ViewLinesCount gives 500 and a missing WFStoreType gives "DB".
		Version = XMLPropertyBag.readAttribute(element, "Version", 0.5d);
		ShowModal = XMLPropertyBag.readAttribute(element, "ShowModal", false);
		MapConfigPos = XMLPropertyBag.readAttribute(element, "MapConfigPos", STR_MAPCONFIGPOS);
		MapConfigMidPos = XMLPropertyBag.readAttribute(element, "MapConfigMidPos", STR_MAPCONFIGPOS);
		MgtConfigPos = XMLPropertyBag.readAttribute(element, "MgtConfigPos", STR_MGTCONFIGPOS);
		MgtConfigMidPos = XMLPropertyBag.readAttribute(element, "MgtConfigMidPos", STR_MGTCONFIGPOS);
		ViewLinesCount = XMLPropertyBag.readAttributeInt(element, "ViewLinesCount", 500);
		UniformRequestID = XMLPropertyBag.readAttribute(element, "UniformRequestID", true);
		MergeRoleRights = XMLPropertyBag.readAttribute(element, "MergeRoleRights", false);
		// Empty attributes give whatever StringUtil.split returns for "", and WriteProperties
		// joins the arrays back the same way.
		_uiJavaFiles = StringUtil.split(XMLPropertyBag.readAttribute(element, "UIJavaFile", ""), ";");
		_midJavaFiles = StringUtil.split(XMLPropertyBag.readAttribute(element, "MIDJavaFile", ""), ";");
		this.UseNumberVersion = XMLPropertyBag.readAttribute(element, "UseNumberVersion", false);
		this.SceneWidth = XMLPropertyBag.readAttributeInt(element, "SceneWidth", -1);
		this.SceneHeight = XMLPropertyBag.readAttributeInt(element, "SceneHeight", -1);
		PostInitEvent = XMLPropertyBag.readAttribute(element, "PostInitEvent", "");
		MapVersion = XMLPropertyBag.readAttribute(element,"MapVersion","");
		WFStoreType = XMLPropertyBag.readAttribute(element, "WFStoreType", "DB");
		checkRuleOnlyVisibleEnable = XMLPropertyBag.readAttribute(element, "CheckRuleOnlyVisibleEnable", false);
		formInitializeFormula = XMLPropertyBag.readAttribute(element, "FormInitializeFormula", (String)null);
		globalFormulaPropertyAsERP = XMLPropertyBag.readAttribute(element, "GlobalFormulaPropertyAsERP", false);
		// Derived flags: GlobalFormulaPropertyAsERP=true forces UseVersionNumberAsLockNum to true,
		// and that in turn forces UseNumberVersion to true. For example,
		// GlobalFormulaPropertyAsERP=true with both other attributes false ends with all three
		// true, which overrides the earlier UseNumberVersion read.
		UseVersionNumberAsLockNum = globalFormulaPropertyAsERP || XMLPropertyBag.readAttribute(element, "UseVersionNumberAsLockNum", false);
		UseNumberVersion = UseVersionNumberAsLockNum || this.UseNumberVersion;
		
		// Only Element children are looked at, and their names are compared without regard to
		// case. Unknown names are skipped. A repeated element replaces the earlier one, except
		// BillMetaCreateSql, which adds to a single collection, and the hook element, which reads
		// into the pre-made collection.
		NodeList children = element.getChildNodes();
		int length = children.getLength();
		for (int i = 0; i < length; i++) {
			Node node = children.item(i);
			if (node instanceof Element) {
				Element el = (Element) node;
				String strNodeName = node.getNodeName();
				if (strNodeName.equalsIgnoreCase("BillMetaTableCollection")) {
					_metaTables = new BillMetaTableCollection(this);
					_metaTables.ReadProperties(doc, el, flag);
					// Resolvers are pushed right after the tables are read so that later steps in
					// this method, and afterRead, see tables that can resolve their files.
					setMetaTableFileResolver();
				} else if (strNodeName.equalsIgnoreCase("BillMetaEdgeCollection")) {
					_metaEdgeCollection = new BillMetaEdgeCollection(this);
					_metaEdgeCollection.ReadProperties(doc, el, flag);
				} else if (strNodeName.equalsIgnoreCase("BillMetaConditionMaps")) {
					_metaConditionMaps = new BillMetaConditionMaps(this);
					_metaConditionMaps.ReadProperties(doc, el, flag);
				} else if (strNodeName.equalsIgnoreCase("BillMetaOptCollection")) {
					_metaOptCollection= new BillMetaOptCollection(this);
					_metaOptCollection.ReadProperties(doc, el, flag);
				} else if (strNodeName.equalsIgnoreCase("BillMetaUIOptCollection")) {
					_metaUIOptCollection= new BillMetaUIOptCollection(this);
					_metaUIOptCollection.ReadProperties(doc, el, flag);
				} else if (strNodeName.equalsIgnoreCase("BillMetaHookCollection")) {
					// No new object here; the hook collection made at the start of the method is
					// filled.
					_metaHookCollection.ReadProperties(doc, el, flag);
				} else if (strNodeName.equalsIgnoreCase("BMCostingMethods")) {
					// Costing methods are built without an owner here, unlike readExternal, which
					// passes this to the constructor.
					_metaCostingMethods = new BMCostingMethods();
					_metaCostingMethods.ReadProperties(doc, el, flag);
				} else if (strNodeName.equalsIgnoreCase("BillMetaStatusCollection")) {
					_metaStatusCollection = new BillMetaStatusCollection(this);
					_metaStatusCollection.ReadProperties(doc, el, flag);
				} else if (strNodeName.equalsIgnoreCase("BillMetaErrDescription")) {
					_metaErrDescription = new BillMetaErrDescription(this);
					_metaErrDescription.ReadProperties(doc, el, flag);
				} else if (strNodeName.equalsIgnoreCase("BillMetaEstiCostCollection")) {
					_metaEstiCostCollection = new BillMetaEstiCostCollection(this);
					_metaEstiCostCollection.ReadProperties(doc, el, flag);
				} else if (strNodeName.equalsIgnoreCase("BillMetaEstiPlanCollection")) {
					_metaEstiPlanCollection = new BillMetaEstiPlanCollection(this);
					_metaEstiPlanCollection.ReadProperties(doc, el, flag);
				} else if (strNodeName.equalsIgnoreCase("BillMetaExpFormulaCollection")) {
					_metaExpFormulaCollection = new BillMetaExpFormulaCollection(this);
					_metaExpFormulaCollection.ReadProperties(doc, el, flag);
				} else if (strNodeName.equalsIgnoreCase("BillMetaDataProcessCollection")) {
					_metaDataProcessCollection = new BillMetaDataProcessCollection(this);
					_metaDataProcessCollection.ReadProperties(doc, el, flag);
				} else if (strNodeName.equalsIgnoreCase("BillMetaExtendCollection")) {
					_metaExtend = new BillMetaExtendCollection(this);
					_metaExtend.ReadProperties(doc, el, flag);
				} else if (strNodeName.equalsIgnoreCase("BillMetaFormulaProgID")) {
					_metaFormulaProgID = new BillMetaFormulaProgID(this);
					_metaFormulaProgID.ReadProperties(doc, el, flag);
				} else if (strNodeName.equalsIgnoreCase("BillMetaPeriodCounts")) {
					_metaPeriodCounts = new BillMetaPeriodCounts(this);
					_metaPeriodCounts.ReadProperties(doc, el, flag);
				} else if (strNodeName.equalsIgnoreCase("BillMetaWorkflowSetting")) {
					_metaWorkflowSetting = new BillMetaWorkflowSetting(this);
					_metaWorkflowSetting.ReadProperties(doc, el, flag);
				} else if (strNodeName.equalsIgnoreCase("BillMetaJSLib")) {
					_metaJSLib = new BillMetaJSLib(this);
					_metaJSLib.ReadProperties(doc, el, flag);
				} else if (strNodeName.equalsIgnoreCase("BillMetaCreateSql")) {
					// Several BillMetaCreateSql elements add to one collection, because it is
					// created only when still null.
					if(_metaCreateSqlCollection== null)
						_metaCreateSqlCollection= new BillMetaCreateSqlCollection(this);
					_metaCreateSqlCollection.ReadProperties(doc, el, flag);
				} 
				else if (strNodeName.equalsIgnoreCase("BillMetaUIOptGroupCollection")) {
					_metaUIOptGroups= new BillMetaUIOptGroupCollection(this);
					_metaUIOptGroups.ReadProperties(doc, el, flag);
				}
			}
		}
		
		// Layer and map data must be loaded before afterRead, because its unionMetaData call
		// merges _layerMetaData and _mapMetaData into the merged containers.
		loadLayerData(resolver);	//加入布局信息的加载
		
		loadMapData(resolver);
		
		// upgradeConfig runs before afterRead and dereferences _metaUIOptCollection, so the file
		// must contain a BillMetaUIOptCollection element.
		upgradeConfig();
		
		afterRead();
	}
	
	/**
	 * Adds the _FormInitialize and _FormUnload UI actions when the file does not define them. Each
	 * one runs the function of the same name, so every form gets both hooks even with older
	 * configurations.
	 */
	public void upgradeConfig() {
		if (!this._metaUIOptCollection.exists("_FormInitialize")) {
			BillMetaUIOpt uiOpt = new BillMetaUIOpt(this);
			uiOpt.Key = "_FormInitialize";
			uiOpt.runAsExp = "_FormInitialize()";
			_metaUIOptCollection.Add(uiOpt);
		}
		if (!this._metaUIOptCollection.exists("_FormUnload")) {
			BillMetaUIOpt uiOpt = new BillMetaUIOpt(this);
			uiOpt.Key = "_FormUnload";
			uiOpt.runAsExp = "_FormUnload()";
			_metaUIOptCollection.Add(uiOpt);
		}
	}
	
	/**
	 * Runs under the instance lock. It first adds a StartWorkflowInstance action with no existence
	 * check. For the main configuration only, it then creates empty merged collections and
	 * containers and merges this configuration into them with unionMetaData(this,false).
	 * Additional configurations skip that and are merged later by unionAdditionalMetaData on the
	 * main instance.
	 */
	public void afterRead(){
		synchronized (this) {
			BillMetaUIOpt newUIOpt = new BillMetaUIOpt(this);
			newUIOpt.Key = "StartWorkflowInstance";
			newUIOpt.runAsExp = "StartWorkflowInstance()";
			newUIOpt.Icon = "StartInstance";
			this._metaUIOptCollection.Add(newUIOpt);
			
			if(!isAdditionalMetaData){
				MetaTables = new BillMetaTableCollection(this);
				MetaBills = new BillMetaTableCollection(this);
				MetaMgts = new BillMetaTableCollection(this);
				MetaOtherTables = new BillMetaTableCollection(this);
				MetaEdgeCollection = new BillMetaEdgeCollection(this);
				MetaConditionMaps = new BillMetaConditionMaps(this);
				MetaCreateSqlCollection = new BillMetaCreateSqlCollection(this);
				MetaFormulaProgID = new BillMetaFormulaProgID(this);
				// New merged containers are created on every afterRead, so reading again discards
				// anything unionAdditionalMetaData had merged into the previous ones.
				layerMetaData = LayerMetaData.newInstance();
				mapMetaData = new MapMetaData();
				this.loadMapData(resolver);
				unionMetaData(this,false);
			}
            
            // _metaUIOptGroups is made non-null here because writeExternal calls writeExternal on
            // it without a null check.
            if (_metaUIOptGroups == null) {
            	_metaUIOptGroups = new BillMetaUIOptGroupCollection(this);
			}
		}
	}
	
	/**
	 * Adds the table to MetaTables and MetaOtherTables but not to _metaTables, so the table is
	 * used at runtime yet never written back by WriteProperties or writeExternal. Both merged sets
	 * must exist, which holds only after afterRead on the main instance.
	 */
	public void addInnerMetaTableSelfAndOther(BillMetaTable metaTable){
		synchronized (this) {
			metaTable.setFileResolver(resolver);
			MetaTables.Add(metaTable);
			MetaOtherTables.Add(metaTable);
		}
	}

	/**
	 * 重写写序列化方法
	 * @param doc     xml文档对象
	 * @param element 该类引用的xml元素
	 * @param flag    写入标志
	 */
	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		// Version is always written as META_VERSION, so a file read at another version is saved at
		// this one.
		XMLPropertyBag.writeAttribute(element, "Version", Double.valueOf(BillMetaData.META_VERSION), Double.valueOf(0.5d));
		XMLPropertyBag.writeAttribute(element, "ShowModal", ShowModal, Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(element, "MapConfigPos", MapConfigPos, "");
		XMLPropertyBag.writeAttribute(element, "MapConfigMidPos", MapConfigMidPos, "");
		XMLPropertyBag.writeAttribute(element, "MgtConfigPos", MgtConfigPos, "");
		XMLPropertyBag.writeAttribute(element, "MgtConfigMidPos", MgtConfigMidPos, "");
		XMLPropertyBag.writeAttribute(element, "ViewLinesCount", ViewLinesCount, Integer.valueOf(500));
		XMLPropertyBag.writeAttribute(element, "UniformRequestID", UniformRequestID, Boolean.valueOf(true));
		XMLPropertyBag.writeAttribute(element, "MergeRoleRights", Boolean.valueOf(MergeRoleRights), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(element, "UIJavaFile", StringUtil.join(_uiJavaFiles, ";"), "");
		XMLPropertyBag.writeAttribute(element, "MIDJavaFile", StringUtil.join(_midJavaFiles, ";"), "");
		XMLPropertyBag.writeAttribute(element, "PostInitEvent", PostInitEvent, "");
		XMLPropertyBag.writeAttribute(element, "UseNumberVersion", Boolean.valueOf(this.UseNumberVersion), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(element, "SceneWidth", Integer.valueOf(this.SceneWidth), Integer.valueOf(-1));
		XMLPropertyBag.writeAttribute(element, "SceneHeight", Integer.valueOf(this.SceneHeight), Integer.valueOf(-1));
		// The MapVersion attribute always takes SerializeVersion, not the MapVersion field read
		// earlier.
		XMLPropertyBag.writeAttribute(element, "MapVersion", SerializeVersion, "");
		XMLPropertyBag.writeAttribute(element, "WFStoreType", this.WFStoreType, "DB");
		XMLPropertyBag.writeAttribute(element, "CheckRuleOnlyVisibleEnable", Boolean.valueOf(checkRuleOnlyVisibleEnable), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(element, "FormInitializeFormula", formInitializeFormula, (String)null);
		XMLPropertyBag.writeAttribute(element, "GlobalFormulaPropertyAsERP", Boolean.valueOf(globalFormulaPropertyAsERP), Boolean.valueOf(false));
		// UseVersionNumberAsLockNum is written as its already derived value, so a file that only
		// set GlobalFormulaPropertyAsERP gets this flag written too.
		XMLPropertyBag.writeAttribute(element, "UseVersionNumberAsLockNum", Boolean.valueOf(UseVersionNumberAsLockNum), Boolean.valueOf(false));

		// Child elements are written in this fixed order under these names, each taking the flag
		// given to this method.
		XMLPropertyBag.writeProperties(doc, "BillMetaTableCollection", element, _metaTables, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaConditionMaps", element, _metaConditionMaps, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaEdgeCollection", element, _metaEdgeCollection, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaOptCollection", element, _metaOptCollection, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaUIOptCollection", element, _metaUIOptCollection, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaHookCollection", element, _metaHookCollection, flag);
		XMLPropertyBag.writeProperties(doc, "BMCostingMethods", element, _metaCostingMethods, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaStatusCollection", element, _metaStatusCollection, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaErrDescription", element, _metaErrDescription, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaPeriodCounts", element, _metaPeriodCounts, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaEstiCostCollection", element, _metaEstiCostCollection, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaEstiPlanCollection", element, _metaEstiPlanCollection, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaExpFormulaCollection", element, _metaExpFormulaCollection, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaDataProcessCollection", element, _metaDataProcessCollection, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaExtendCollection", element, _metaExtend, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaFormulaProgID", element, _metaFormulaProgID, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaWorkflowSetting", element, _metaWorkflowSetting, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaJSLib", element, _metaJSLib, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaCreateSqlCollection", element,_metaCreateSqlCollection, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaUIOptGroupCollection", element,_metaUIOptGroups, flag);
	}
	// 离散ID 处理
	
	public String registerKey2ID(String sKey,int id){
		// Forwards to the static BillKey2ID registry. unionMetaData treats a returned key that
		// differs from sKey as another table already holding that id.
		return BillKey2ID.setBillIDByKey(sKey, id);
	}
	
	/**
	 * 获取某一主子表结构需要迁移的表关系集合
	 *
	 * @param sSrcTableKey	需要分析的源单据Key
	 * @param aoMgtTable	出参需要迁移的表集合
	 */
	public int getMigrateTbls(String sSrcTableKey,
			ArrayList<BillMetaLinkedTable> aoMgtTable) {
		// Collects, from MetaMgts, every non-virtual management table whose linked table lists
		// sSrcTableKey in MetaBillMgts. Matches are appended to the caller's list, and the total
		// list size is returned. For example, a list that already holds 2 entries plus 1 match
		// returns 3.
		for (BillMetaTable oMgtTable : MetaMgts.values()) {
			if(oMgtTable.TableType!= EBillTableType.ebttDetailVirtual && 
					oMgtTable.getLinkedTable().MetaBillMgts != null && 
					oMgtTable.getLinkedTable().MetaBillMgts.existSrcBillKey(sSrcTableKey)){
				aoMgtTable.add(oMgtTable.getLinkedTable());
			}
		}
		return aoMgtTable.size();
	}

	/**
	 * 根据表名 获取对应的单据元数据对象
	 *
	 * @param TableName
	 *            表名
	 * @return BillMetaLinkedTable 单据linked对象
	 */
	public BillMetaLinkedTable getMetaTableByTableName(String TableName) throws java.lang.Throwable {
		// Holds the lock while scanning every linked table's physical tables by 1-based index from
		// 1 to GetTableCount. The first case-insensitive name match wins, and null means no table
		// uses that name.
		synchronized (this) {
			for (BillMetaTable metaTable : MetaTables.values()) {
				BillMetaLinkedTable metaLTable = metaTable.getLinkedTable();
				for (int i = 1; i <= metaLTable.GetTableCount(); i++) {
					if (metaLTable.TableName(i).equalsIgnoreCase(TableName)) {
						return metaLTable;
					}
				}
			}
			return null;
		}
	}
	
	public BillMetaLinkedTable getLinkedTable(String billKey,boolean throwEx){
		// Uses the merged MetaTables, so bills from any configuration are found. A missing key
		// throws BKException when throwEx is true and returns null otherwise.
		BillMetaTable metaTable = MetaTables.Item(billKey);
		if(metaTable == null ){
			if(throwEx){
				throw new BKException("表配置对象不存在:"+billKey);
			}else{
				return null;
			}
		}
		return metaTable.getLinkedTable();
	}
	
	public BillMetaLinkedTable getLinkedTable(String billKey){
		// The one-argument form always throws on an unknown key.
		return this.getLinkedTable(billKey, true);
	}

	
	//流程配置
	private BillMetaWorkflowSetting _metaWorkflowSetting = new BillMetaWorkflowSetting(this);
	//js lib
	private BillMetaJSLib _metaJSLib;
	//表集合
	public transient BillMetaTableCollection MetaBills;
	/**
	 * MetaMgts holds balance, detail, sum, virtual-detail and period-sum tables; MetaOtherTables
	 * holds every type not sent to MetaBills or MetaMgts. Both are transient and rebuilt by
	 * afterRead.
	 */
	public transient BillMetaTableCollection MetaMgts;
	public transient BillMetaTableCollection MetaOtherTables;
	
	/**
	 * ViewLinesCount is boxed and is unboxed by writeExternal, so it must be set, which both read
	 * paths do, before the instance is streamed.
	 */
	public Integer ViewLinesCount;

	
	/**
	 * These initial values match the fallbacks used by ReadProperties and WriteProperties.
	 */
	public Boolean UniformRequestID = true;
	public boolean MergeRoleRights = false;
	public boolean UseNumberVersion = false;
	public int SceneWidth = -1;
	public int SceneHeight = -1;
	public String WFStoreType = "DB";
	
	private BillMetaUIOptGroupCollection _metaUIOptGroups = null;
	
	/**
	 * Fields must be read in exactly the order writeExternal writes them, so any change on one
	 * side must be made on the other. Version is not part of the stream, and this path does not
	 * call upgradeConfig; it ends with the same layer, map and afterRead steps as ReadProperties.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		ShowModal = in.readBoolean();
		MapConfigPos = StringUtil.readUTF(in);
		MapConfigMidPos = StringUtil.readUTF(in);
		MgtConfigPos = StringUtil.readUTF(in);
		MgtConfigMidPos = StringUtil.readUTF(in);
		ViewLinesCount = Integer.valueOf(in.readInt());
		UniformRequestID = in.readBoolean();
		
		_metaTables = new BillMetaTableCollection(this);
		_metaTables.readExternal(in);
		// Resolvers are pushed right after the tables arrive, matching the XML path.
		setMetaTableFileResolver();
		
		_metaEdgeCollection = new BillMetaEdgeCollection(this);
		_metaEdgeCollection.readExternal(in);
		
		_metaConditionMaps = new BillMetaConditionMaps(this);
		_metaConditionMaps.readExternal(in);
		
		_metaOptCollection = new BillMetaOptCollection(this);
		_metaOptCollection.readExternal(in);
		
		_metaUIOptCollection = new BillMetaUIOptCollection(this);
		_metaUIOptCollection.readExternal(in);
		
		// Hooks, error description, cost estimates, expression formulas, data processes, extends,
		// workflow setting and JS library go through SerializeUtil readers, which pair with the
		// SerializeUtil.writeObject calls in writeExternal. The others use their own readExternal.
		_metaHookCollection = SerializeUtil.readHooks(in, this);
		
		_metaCostingMethods = new BMCostingMethods(this);
		_metaCostingMethods.readExternal(in);
				
		_metaStatusCollection = new BillMetaStatusCollection(this);
		_metaStatusCollection.readExternal(in);
		
		_metaErrDescription = SerializeUtil.readErrDescription(in, this);
		
		_metaEstiCostCollection =  SerializeUtil.readEstiCosts(in, this);
		
		_metaEstiPlanCollection = new BillMetaEstiPlanCollection(this);
		_metaEstiPlanCollection.readExternal(in);
		
		_metaExpFormulaCollection = SerializeUtil.readExpFormulas(in, this);
		
		_metaDataProcessCollection = SerializeUtil.readDataProcesses(in, this);
		
		_metaExtend = SerializeUtil.readExtends(in, this);
		
		_metaFormulaProgID = new BillMetaFormulaProgID(this);
		_metaFormulaProgID.readExternal(in);
		_metaPeriodCounts = new BillMetaPeriodCounts(this);
		_metaPeriodCounts.readExternal(in);
		
		_metaWorkflowSetting = SerializeUtil.readWorkflowSetting(in, this);
		
		_metaJSLib = SerializeUtil.readJSLib(in, this);
		if(_metaCreateSqlCollection== null)
			_metaCreateSqlCollection= new BillMetaCreateSqlCollection(this);
		_metaCreateSqlCollection.readExternal(in);
		
		MergeRoleRights = in.readBoolean();
		_uiJavaFiles = StringUtil.split(StringUtil.readUTF(in), ";");
		_midJavaFiles = StringUtil.split(StringUtil.readUTF(in), ";");
		
		this.UseNumberVersion = in.readBoolean();
		this.SceneWidth = in.readInt();
		this.SceneHeight = in.readInt();

		MapVersion = StringUtil.readUTF(in);
		this.WFStoreType = StringUtil.readUTF(in);
		checkRuleOnlyVisibleEnable = in.readBoolean();
		formInitializeFormula = StringUtil.readUTF(in);
		globalFormulaPropertyAsERP = in.readBoolean();
		// A fresh group collection is always read here, so the stream must contain one, which
		// writeExternal provides.
		this._metaUIOptGroups  = new BillMetaUIOptGroupCollection(this);
		_metaUIOptGroups.readExternal(in);
		
        //载入自定义脚本
        PostInitEvent = StringUtil.readUTF(in);
        //版本号作为锁号阈值判断标识位
        UseVersionNumberAsLockNum = in.readBoolean();
        // Same order as ReadProperties: layer and map data first, because afterRead merges them.
        loadLayerData(resolver);//加入布局信息
		loadMapData(resolver);
		afterRead();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// ShowModal is unboxed here and must be non-null; ReadProperties always assigns it.
		out.writeBoolean(ShowModal);
		StringUtil.writeUTF(out, this.MapConfigPos);
		StringUtil.writeUTF(out, this.MapConfigMidPos);
		StringUtil.writeUTF(out, this.MgtConfigPos);
		StringUtil.writeUTF(out, this.MgtConfigMidPos);
		out.writeInt(ViewLinesCount.intValue());
		out.writeBoolean(UniformRequestID);
		
		// Each collection written directly must be non-null. The XML path only creates them when
		// their elements are present, while readExternal creates all of them.
		_metaTables.writeExternal(out);
		_metaEdgeCollection.writeExternal(out);
		_metaConditionMaps.writeExternal(out);
		_metaOptCollection.writeExternal(out);
		_metaUIOptCollection.writeExternal(out);
		
		// These optional parts go through SerializeUtil.writeObject, mirroring the SerializeUtil
		// read helpers in readExternal.
		SerializeUtil.writeObject(out, _metaHookCollection);
		
		_metaCostingMethods.writeExternal(out);
		
		_metaStatusCollection.writeExternal(out);
		SerializeUtil.writeObject(out, _metaErrDescription);
		SerializeUtil.writeObject(out, _metaEstiCostCollection);
		_metaEstiPlanCollection.writeExternal(out);
		SerializeUtil.writeObject(out, _metaExpFormulaCollection);
		SerializeUtil.writeObject(out, _metaDataProcessCollection);
		SerializeUtil.writeObject(out, _metaExtend);
		_metaFormulaProgID.writeExternal(out);
		_metaPeriodCounts.writeExternal(out);
		
		SerializeUtil.writeObject(out, _metaWorkflowSetting);
		
		//JS Lib的序列化
		SerializeUtil.writeObject(out, _metaJSLib);

		// An empty create-SQL collection is made when none exists, so readExternal always finds
		// one to read.
		if(_metaCreateSqlCollection== null)
			_metaCreateSqlCollection= new BillMetaCreateSqlCollection(this);
		_metaCreateSqlCollection.writeExternal(out);
		
		out.writeBoolean(this.MergeRoleRights);
		StringUtil.writeUTF(out, StringUtil.join(this._uiJavaFiles, ";"));
		StringUtil.writeUTF(out, StringUtil.join(this._midJavaFiles, ";"));
		out.writeBoolean(this.UseNumberVersion);
		out.writeInt(this.SceneWidth);
		out.writeInt(this.SceneHeight);
		
		// SerializeVersion is written where readExternal reads MapVersion, so a reread instance
		// reports "208" from getConfigVersion.
		StringUtil.writeUTF(out, SerializeVersion);
		StringUtil.writeUTF(out, this.WFStoreType);
		out.writeBoolean(this.checkRuleOnlyVisibleEnable);
		StringUtil.writeUTF(out, this.formInitializeFormula);
		out.writeBoolean(this.globalFormulaPropertyAsERP);
		// afterRead guarantees _metaUIOptGroups is non-null before this call.
		this._metaUIOptGroups.writeExternal(out);
		
		//自定义脚本序列化
		StringUtil.writeUTF(out, PostInitEvent);
		//版本号作为锁号阈值判断标识位
		out.writeBoolean(this.UseVersionNumberAsLockNum);
	}
	
	/**
	 * Under the lock, every merged table of the given type rebuilds its linked table; other types
	 * are untouched.
	 */
	public void reloadMetaTable(EBillTableType tableType){
		synchronized (this) {
			Iterator<BillMetaTable> itMetaTable = this.MetaTables.iterator();
			BillMetaTable metaTable = null;
			while(itMetaTable.hasNext()){
				metaTable = itMetaTable.next();
				if(metaTable.TableType == tableType){
					metaTable.reLinkedTable();
				}
			}
		}
	}
	
	/**
	 * Per-instance caches for the two global setting files. Once a read succeeds, later calls
	 * return the cached object even if a different resolver is passed.
	 */
	private BillMetaGlobalSetting clientGlobalSetting = null;
	private BillMetaGlobalSetting midGlobalSetting = null;
	
	/**
	 * The client settings go through the externalized cache path of readSetting.
	 */
	public BillMetaGlobalSetting readClientSetting(IFileResolver resolver) throws Throwable{
		String fileName = "GlobalClientSetting.xml";
		if(clientGlobalSetting != null){
			return clientGlobalSetting;
		}
		clientGlobalSetting = readSetting(resolver,fileName,true);
		return clientGlobalSetting;
	}
	
	/**
	 * The middle-tier settings always come from the XML file, not the cache.
	 */
	public BillMetaGlobalSetting readMidSetting(IFileResolver resolver) throws Throwable{
		String fileName = "GlobalMidSetting.xml";
		if(midGlobalSetting != null){
			return midGlobalSetting;
		}
		midGlobalSetting = readSetting(resolver, fileName, false);
		return midGlobalSetting;
	}
	
	/**
	 * With externalized=true, the cache key is BillMetaUtil.getCacheMD5(fileName). A blank
	 * checksum or a missing cache file triggers an XML read that also writes the cache. Otherwise
	 * the object is read from the file named fileName_md5_SerializeVersion, for example
	 * GlobalClientSetting.xml_<md5>_208.
	 */
	public BillMetaGlobalSetting readSetting(IFileResolver resolver,String fileName,boolean externalized) throws Throwable{
		BillMetaGlobalSetting setting = null;
		if(externalized){
			String md5 = BillMetaUtil.getCacheMD5(fileName);
			if(StringUtil.isBlankOrNull(md5)){
				setting = loadAndWriteSetting(resolver,fileName);
			}else{
				String filePath = fileName+"_"+md5+"_"+SerializeVersion;
				File file = BillMetaUtil.getBMCacheFile(filePath);
				if(!file.exists()){
					setting = loadAndWriteSetting(resolver,fileName);
				}else{
					setting = new BillMetaGlobalSetting();
					ObjectInputStream is = new ObjectInputStream(new FileInputStream(file));
					setting.readExternal(is);
					is.close();
					is = null;
				}
			}
		}else{
			setting = new BillMetaGlobalSetting();
			// Without a resolver (the workflow's save path passes none) the metadata's own one reads the file.
			XMLPropertyBag.readProperties(resolver == null ? getFileResolver() : resolver, fileName, "PropertyBag", "BillMetaGlobalSetting", setting, 0, 0);
		}
		return setting;
	}
	
	/**
	 * Reads the XML into a new setting and stores it under the same fileName_md5_SerializeVersion
	 * name that readSetting looks for, so the next call hits the cache.
	 */
	private BillMetaGlobalSetting loadAndWriteSetting(IFileResolver resolver,String fileName) throws Throwable{
		BillMetaGlobalSetting setting = new BillMetaGlobalSetting();
		try{
			XMLPropertyBag.readProperties(resolver, fileName, "PropertyBag", "BillMetaGlobalSetting", setting, 0, 0);
			String md5 = BillMetaUtil.getCacheMD5(fileName);
			String filePath = fileName+"_"+md5+"_"+SerializeVersion;
			File file = BillMetaUtil.getBMCacheFile(filePath);
			ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file));
			setting.writeExternal(os);
			os.close();
			os = null;
		}catch(Throwable e){
			//读取或缓存失败时忽略，返回已读取的设置
		}
		return setting;
	}

	/**
	 * Returns MapVersion as read from the file or stream, not SerializeVersion.
	 */
	public String getConfigVersion(){
		return this.MapVersion;
	}
	
	/**
	 * 判断错误描述
	 */
	public BillMetaErrDescription getErrDescription() { 
		// Null when the file had no BillMetaErrDescription element and the instance was read from
		// XML.
		return this._metaErrDescription;
	}
	/**
	 * 表达式公式集合
	 */
	public BillMetaExpFormulaCollection getExpFormulaCollection(){
		return this._metaExpFormulaCollection;
	}
	
	public void setExpFormulaCollection(BillMetaExpFormulaCollection expFormulaCol){
		this._metaExpFormulaCollection = expFormulaCol;
	}
	
	/**
	 * The status collection is only this configuration's own; it has no merged counterpart.
	 */
	public BillMetaStatusCollection getStatusCollection() { 
		return this._metaStatusCollection;
	}
	public void setStatusCollection(BillMetaStatusCollection statusCol) { 
		this._metaStatusCollection = statusCol;
	}
	
	/**
	 * 动作集合
	 */
	public BillMetaUIOptCollection getUIOptCollection() {
		// upgradeConfig and afterRead add built-in actions to this collection, so it holds more
		// entries than the file lists.
		return this._metaUIOptCollection;
	}
	
	public void setUIOptCollection(BillMetaUIOptCollection uiOptCol){
		this._metaUIOptCollection = uiOptCol;
	}
	
	public void setUIOptGroupCollection(BillMetaUIOptGroupCollection uiOptGroupCol){
		this._metaUIOptGroups = uiOptGroupCol;
	}
	
	/**
	 * 服务端映像集合
	 */
	public BillMetaOptCollection getOptCollection() {
		return this._metaOptCollection;
	}
	
	public void setOptCollection(BillMetaOptCollection optCol){
		this._metaOptCollection = optCol;
	}
	
	
	/**
	 * 数据设置集合
	 */
	public BillMetaDataProcessCollection getDataProcessCollection() {
		return this._metaDataProcessCollection;
	}
	
	public String[] getUIJavaFiles(){
		return this._uiJavaFiles;
	}
	public String[] getMidJavaFiles(){
		return this._midJavaFiles;
	}
	
	//流程设置
	public BillMetaWorkflowSetting getWorkflowSetting(){		
		return _metaWorkflowSetting;
	}
	public void setWorkflowSetting(BillMetaWorkflowSetting setting){
		_metaWorkflowSetting = setting;
	}

	//js lib
	public BillMetaJSLib getJSLib(){		
		return _metaJSLib;
	}
	public void setJSLib(BillMetaJSLib jslib){
		_metaJSLib = jslib;
	}
	
	/**
	 * Returns only this configuration's create-SQL statements; merged ones are in
	 * MetaCreateSqlCollection.
	 */
	public BillMetaCreateSqlCollection getPrivateCreateSqlCollection(){		
		return _metaCreateSqlCollection;
	}
	public void setPrivateCreateSqlCollection(BillMetaCreateSqlCollection creasqlCollection){
		_metaCreateSqlCollection = creasqlCollection;
	}
	
	public BillMetaHookCollection getHookCollection(){
		// After an XML read this is never null, because ReadProperties creates it before parsing
		// children.
		return this._metaHookCollection;
	}

	public BillMetaSubHookCollection getSubHookCollection(){
		return this._metaSubHookCollection;
	}
	

	/**
	 * The costing-method collection; null after an XML read that had no BMCostingMethods element.
	 */
	public BMCostingMethods getConstingMethods(){
		return this._metaCostingMethods;
	}
	
	public BillMetaUIOptGroupCollection getUIOptGroupCollection(){
		return this._metaUIOptGroups;
	}
	/**
	 * Returns "" when there are no additional configurations, when this configuration's own tables
	 * contain the key, or when no additional configuration declares it. Otherwise it returns the
	 * first matching configuration name in additionalMetaMap's iteration order.
	 */
	public String getConfigNameByBillKey(String billKey) {
		if(additionalMetaMap != null && !this._metaTables.exists(billKey)){
			Iterator<String> iter = additionalMetaMap.keySet().iterator();
			while(iter.hasNext()){
				String configName = iter.next();
				BillMetaData metaData = additionalMetaMap.get(configName);
				if(metaData._metaTables != null && metaData._metaTables.exists(billKey)){
					return configName;
				}
			}
			return "";
		}else{
			return "";
		}
	}
	
	/**
	 * 根据MapKey获得configName
	 * @param mapKey
	 * @return
	 */
	public String getConfigNameByMapKey(String mapKey){
		// Returns "" when there are no additional configurations or when this configuration's own
		// table collection holds mapKey. Otherwise it returns the first additional configuration
		// whose own map relations contain the key.
		if (additionalMetaMap == null || this._metaTables.exists(mapKey)) 
			return "";
		
		for (String configName : additionalMetaMap.keySet()) {
			final BillMetaData metaData = additionalMetaMap.get(configName);
			if (metaData._mapMetaData.getMapRelations() != null
					&& metaData._mapMetaData.getMapRelations().exists(mapKey)) {
				return configName;
			}
		}	
		return "";
	}
	/**
	 * 根据MapKey获得MetaData
	 * @param mapKey
	 * @return
	 */
	public BillMetaData getMetaDataByMapKey(String mapKey){
		// Falls back to this instance both when there are no additional configurations and when
		// none of them lists the key. Each additional configuration must already have its
		// _mapMetaData loaded.
		if (additionalMetaMap == null) 
			return this;	
		for (String configName : additionalMetaMap.keySet()) {
			final BillMetaData metaData = additionalMetaMap.get(configName);
			if (metaData._mapMetaData.getMapRelations() != null
					&& metaData._mapMetaData.getMapRelations().exists(mapKey)) {
				return metaData;
			}
		}	
		return this;
	}
	
	
	/**
	 * 根据Key得到配置对象
	 * @param layerRelationKey
	 * @return
	 */
	public BillMetaData getMetaDataByLayerRelationKey(String layerRelationKey){
		// Null-safe on each additional configuration's layer data and relations, and falls back to
		// this instance when nothing matches.
		if (null == additionalMetaMap) {
			return this;
		}
		for (String configName : additionalMetaMap.keySet()) {
			final BillMetaData metaData = additionalMetaMap.get(configName);
			if (null != metaData._layerMetaData 
					&& null != metaData._layerMetaData.getLayerRelations() 
					&& metaData._layerMetaData.getLayerRelations().exists(layerRelationKey)) {
				return metaData;
			}
		}
		return this;
	}
	
	public MapMetaData getMapMetaDataByMapKey(String mapKey){
		// Always returns a configuration's own map data, never the merged container.
		BillMetaData metaData = this.getMetaDataByMapKey(mapKey);
		return metaData._mapMetaData;
	}
	public BillMetaData getMetaDataByBillKey(String billKey) {
		// A blank name from getConfigNameByBillKey means this configuration owns the key or nobody
		// does, and both cases return this instance.
		String configName = getConfigNameByBillKey(billKey);
		if (StringUtil.isBlankOrNull(configName)) {
			return this;
		} else {
			return this.additionalMetaMap.get(configName);
		}
	}

	public BillMetaData getMetaDataByConfigName(String configName) {
		// A blank name gives this instance. Any other name needs additionalMetaMap to be non-null,
		// and an unknown name gives null from the map.
		if (StringUtil.isBlankOrNull(configName)) {
			return this;
		} else {
			return this.additionalMetaMap.get(configName);
		}
	}
	
	private String getConfigNameByMetaData(BillMetaData oMetaData){
		return oMetaData.configName;
	}

	/**
	 * Merges the other configuration's ProgID list for sOrgObject into the merged one without
	 * duplicates, comparing case-insensitively with semicolon guards. For example, merged "A;B"
	 * with sub "b;C" skips b and appends C, giving "A;B;C". An empty merged list gives ";C", and
	 * the leading ";" is then stripped to "C".
	 */
	private void unionFormulaProg(BillMetaData oMetaData,String sOrgObject){
		String formulaProg = MetaFormulaProgID.GetFormulaProgID(sOrgObject);
		String subFormulaProg = oMetaData._metaFormulaProgID.GetFormulaProgID(sOrgObject);
		String[] subFormulaProgArray = StringUtil.split(subFormulaProg, ";");
		for(int index = 0;index < subFormulaProgArray.length;index++){
				if((";"+formulaProg+";").toLowerCase().indexOf(
						";"+subFormulaProgArray[index].toLowerCase()+";") == -1){
					formulaProg += ";"+subFormulaProgArray[index];
				}
		}
		if(formulaProg.startsWith(";")){
			formulaProg = formulaProg.substring(1);
		}
		MetaFormulaProgID.SetFormulaProgID(sOrgObject, formulaProg);
	}
	
	/**
	 * Must run on the main instance after its afterRead, since each union writes into the merged
	 * collections that afterRead created.
	 */
	public void unionAdditionalMetaData(){
		if(additionalMetaMap == null){
			return;
		}
		for (BillMetaData subMetaData : additionalMetaMap.values()) {
			// isAdditional=true makes each sub-configuration share the merged collections once its
			// own entries are copied in.
			unionMetaData(subMetaData,true);
		}
	}
	/**
	 * Adds the built-in dialog tables that are missing from the merged MetaTables. It does nothing
	 * while MetaTables is null, which is the case on additional configurations or before
	 * afterRead. Each table is an ebttMultiBill with Key2ID 0, added through
	 * addInnerMetaTableSelfAndOther, so it is never written back.
	 */
	public void readInnerConfig(){
		if(this.MetaTables != null){
			BillMetaTable table;
			if(this.MetaTables.exists("Audit")==false){
				table = new BillMetaTable(this.MetaTables);
				table.Key = "Audit";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "审批";
				// These tables skip registerKey2ID, so the zero id never enters the id registry
				// that unionMetaData checks.
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			if(this.MetaTables.exists("Dialog")==false){
				table = new BillMetaTable(this.MetaTables);
				table.Key = "Dialog";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "对话框";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			if(this.MetaTables.exists("StdUpdateVarDialog")==false){
				table = new BillMetaTable(this.MetaTables);
				table.Key = "StdUpdateVarDialog";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "StdUpdateVarDialog";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			if(this.MetaTables.exists("DicFilter")==false){
				table = new BillMetaTable(this.MetaTables);
				table.Key = "DicFilter";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "过滤";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			if(this.MetaTables.exists("DicSelect")==false){
				table = new BillMetaTable(this.MetaTables);
				table.Key = "DicSelect";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "字典查找";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			if(this.MetaTables.exists("DicTreeBlur")==false){
				table = new BillMetaTable(this.MetaTables);
				table.Key = "DicTreeBlur";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "模糊查询";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			if(this.MetaTables.exists("DicTreeBlurConfig")==false){
				table = new BillMetaTable(this.MetaTables);
				table.Key = "DicTreeBlurConfig";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "模糊查询设置";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			if(this.MetaTables.exists("DicTreeBrowse")==false){
				table = new BillMetaTable(this.MetaTables);
				table.Key = "DicTreeBrowse";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "选择";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			if(this.MetaTables.exists("DicTreeFind")==false){
				table = new BillMetaTable(this.MetaTables);
				table.Key = "DicTreeFind";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "查询";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			// "mapview" and "mapviewer" are separate keys with the same caption; isInnerBill still
			// matches them against "MapView" and "MapViewer" because it lowercases.
			if(this.MetaTables.exists("mapview")==false){
				table = new BillMetaTable(this.MetaTables);
				table.Key = "mapview";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "下推视图";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			if(this.MetaTables.exists("mapviewer")==false){
				table = new BillMetaTable(this.MetaTables);
				table.Key = "mapviewer";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "下推视图";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			if(this.MetaTables.exists("MultiOpt")==false){
				table = new BillMetaTable(this.MetaTables);
				table.Key = "MultiOpt";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "批量操作";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			if(this.MetaTables.exists("PrintManage") == false) {
				table = new BillMetaTable(this.MetaTables);
				table.Key = "PrintManage";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "打印模板管理";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			// Every block follows the same pattern, so a new built-in table only needs its key and
			// caption, and its key added to innerConfig if isInnerBill should know it.
			if(this.MetaTables.exists("BatchAttachMent") == false) {
				table = new BillMetaTable(this.MetaTables);
				table.Key = "BatchAttachMent";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "批量附件";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			if(this.MetaTables.exists("PrintParamSet") == false) {
				table = new BillMetaTable(this.MetaTables);
				table.Key = "PrintParamSet";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "打印参数设置";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			if(this.MetaTables.exists("SetPassWord") == false) {
				table = new BillMetaTable(this.MetaTables);
				table.Key = "SetPassWord";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "设置密码";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			if(this.MetaTables.exists("PrintManage4Business") == false) {
				table = new BillMetaTable(this.MetaTables);
				table.Key = "PrintManage4Business";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "打印模板管理";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			if(this.MetaTables.exists("BPMAudit") == false) {
				table = new BillMetaTable(this.MetaTables);
				table.Key = "BPMAudit";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "审批框";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			if(this.MetaTables.exists("MultiLangInput") == false) {
				table = new BillMetaTable(this.MetaTables);
				table.Key = "MultiLangInput";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "多语言录入";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			//单据模板导出及导入
			if(this.MetaTables.exists("Bill_export_new") == false) {
				table = new BillMetaTable(this.MetaTables);
				table.Key = "Bill_export_new";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "单据模板导出";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
			// TM_STD_EX_IM shares its caption with Bill_export_new but is registered under its own
			// key.
			if(this.MetaTables.exists("TM_STD_EX_IM") == false) {
				table = new BillMetaTable(this.MetaTables);
				table.Key = "TM_STD_EX_IM";
				table.TableType = EBillTableType.ebttMultiBill;
				table.Caption = "单据模板导出";
				table.Key2ID = 0;
				addInnerMetaTableSelfAndOther(table);
			}
		}
		

	}

	//平台替换的数据
	@Deprecated
	public static final String[] OVERRIDE_CONFIGS = new String[]{"MultiBill_Audit",
			"MultiBill_Dialog",
			"MultiBill_StdUpdateVarDialog",
			"MultiBill_DicFilter",
			"MultiBill_DicSelect",
			"MultiBill_DicTreeBlur",
			"MultiBill_DicTreeBlurConfig",
			"MultiBill_DicTreeBrowse",
			"MultiBill_DicTreeFind",
			"MultiBill_MapView",
			"MultiBill_MapViewer",
			"MultiBill_MultiOpt",
			"MultiBill_TM_STD_EX_IM",
			"MultiBill_Bill_export_new",
			"MultiBill_SetPassWord",
			"MultiBill_PrintManage",
			"MultiBill_PrintParamSet",
			"MultiBill_PrintManage4Business",
			"MultiBill_BPMAudit",
			"MultiBill_MultiLangInput",
			"MultiBill_BatchAttachMent"
	};
	/**
	 * A lowercased list wrapped in commas. The lookup also wraps the key in commas, so only whole
	 * names match: "Dialog" finds ",dialog," but "Dia" does not.
	 */
	private static final String innerConfig = ",Audit,Dialog,StdUpdateVarDialog,DicFilter,DicSelect,DicTreeBlur,DicTreeBlurConfig,DicTreeBrowse,DicTreeFind,MapView,MapViewer,MultiOpt,TM_STD_EX_IM,Bill_export_new,SetPassWord,PrintManage,PrintParamSet,PrintManage4Business,BPMAudit,MultiLangInput,BatchAttachMent,".toLowerCase();
	public static boolean isInnerBill(String billKey){
		// Case-insensitive; billKey must be non-null, since it is lowercased before the search.
		return innerConfig.indexOf(","+billKey.toLowerCase()+",") != -1;
	}
	private static final String sysConfig = ",AuditNotes,FontSetting,DicChainDataBlur,Cond_ReportModule,BillModuleWithoutViewView,MultiBillModule,BillModuleView,DicModule,CostingBill,CostingHistory,Cond_MultiBillModule,Cond_BillModuleView,Cond_HookModule,HookModule,ReportModule,Cond_BillModuleWithoutView,Cond_BillModuleWithoutViewView,BillModuleWithoutView,BillModule,SortView,MsgOperate,StockMigrateBillNoRow,AttachMent,MsgManage,Message,LoginInfo,SysLog,SysLogSetup,Cond_SysLog,WorkFlowMgt,Bind,SwitchRole,".toLowerCase();
	/**
	 * The same whole-name comma lookup over the system bill list.
	 */
	private static boolean isSysBill(String billKey){
		return sysConfig.indexOf(","+billKey.toLowerCase()+",") != -1;
	}
	//平台元数据
	public static boolean isPlatformBill(String billKey){
		// True when the key is either a built-in dialog or a system bill. unionMetaData lets these
		// keys appear in several configurations without an error.
		return isInnerBill(billKey)||isSysBill(billKey);
	}
	
	/**
	 * Built with the same comma-wrapping and lowercasing as innerConfig, so isPlatformDialog
	 * matches whole names regardless of case.
	 */
	private static final String sysDialogConfig = (",DicChainDataBlur,DicFilter,DicSelect,DicTreeBlur," +
			"DicTreeBlurConfig,DicTreeBrowse,DicTreeFind,Cond_SysLog,Cond_ReportModule,Cond_HookModule," +
			"Cond_MultiBillModule,Cond_BillModuleView,Cond_BillModuleWithoutView,Cond_BillModuleWithoutViewView," +
			"MapView,MapViewer,MultiOpt,Bill_export_new,PrintManage,PrintParamSet,PrintManage4Business," +
			"Audit,AuditNotes,Dialog,FontSetting,SortView,AttachMent," +
			"SetPassWord,BPMAudit,MultiLangInput,BatchAttachMent,WorkFlowMgt," +
			"Bind,SwitchRole,").toLowerCase();
	public static boolean isPlatformDialog(String billKey){
		return sysDialogConfig.indexOf(","+billKey.toLowerCase()+",") != -1;
	}
	
	/**
	 * Copies another configuration's own tables, edges, condition maps, create-SQL, map and layer
	 * data, and formula ProgIDs into this instance's merged collections. Duplicates throw BKError.
	 * With isAdditional, it then points the other configuration's merged fields at these same
	 * objects, so every configuration shares one merged view.
	 */
	private void unionMetaData(final BillMetaData oMetaData,boolean isAdditional) {
		// Returns without merging when the other side has no tables or this instance has no merged
		// set yet, as happens before afterRead.
		if (oMetaData._metaTables == null || this.MetaTables == null) {
			return;
		}
		
		// All configurations must agree on UseVersionNumberAsLockNum; a mismatch throws before
		// anything is merged.
		if((this.UseVersionNumberAsLockNum != oMetaData.UseVersionNumberAsLockNum)) {
			throw new BKError("主配置和"+oMetaData.configName+"配置的UseVersionNumberAsLockNum值不同,平台不支持,请修改.");
		}
		synchronized(this) {			
			for (final BillMetaTable oTable : oMetaData._metaTables.values()) {
				// A key already merged is an error unless it is a platform bill or the incoming
				// table marks itself as override. In those allowed cases the table already present
				// stays, and the incoming one is not added.
				if (this.MetaTables.exists(oTable.Key)
						&& !isPlatformBill(oTable.Key)
						&& !oTable.isOverride()) {
					String configName = this.getConfigNameByMetaData(oMetaData);
					throw new BKError("在" + configName + " 配置中 存在重复的表单Key:" + oTable.Key);
				}
	
				if (!this.MetaTables.exists(oTable.Key)) {
					this.MetaTables.Add(oTable);
					EBillTableType tableType = oTable.TableType;
					// Each new table also goes into exactly one category collection by type, the
					// same partition used by addMetaTable and removeMetaTable.
					if (tableType == EBillTableType.ebttBill) {
						this.MetaBills.Add(oTable);
					} else if (tableType == EBillTableType.ebttBalance || tableType == EBillTableType.ebttDetail || tableType == EBillTableType.ebttSum || tableType == EBillTableType.ebttDetailVirtual || tableType == EBillTableType.ebttPeriodSum) {
						this.MetaMgts.Add(oTable);
					} else {
						this.MetaOtherTables.Add(oTable);
					}
	
					// An id clash is recognised when the registry returns a different key already
					// holding this table's id.
					String orgKey = registerKey2ID(oTable.Key, oTable.Key2ID);
					if (orgKey != null
							&& !orgKey.equalsIgnoreCase(oTable.Key)) {					
						BillMetaTable orgTable = this.MetaTables.Item(orgKey);
						// Only reported when the other table is in the merged set and the id is
						// non-zero. The clash is logged, not thrown, so merging goes on.
						if(orgTable!=null &&oTable.Key2ID != 0 ){
							if(DataConstant.isNewDesigner){
								DebugUtil.error(orgTable.getDetailString()+"和"+oTable.getDetailString()+"中的ID都为"+oTable.Key2ID+",请修改为不重复的ID.");
							}else{
								DebugUtil.error(orgTable.getDetailString()+"和"+oTable.getDetailString()+"中的ID都为"+oTable.Key2ID+",请修改为不重复的ID.");
							}
						}
					}
				}
			}
		}
			
		// Other edges and condition maps must be non-null here. Any key already present throws. On
		// the first self-merge from afterRead the merged collections are empty, so this cannot
		// fire then.
		for (BillMetaEdge edge : oMetaData._metaEdgeCollection.values()) {
			if (MetaEdgeCollection.exists(edge.Key)) {
				throw new BKError("存在相同的映射边:" + edge.Key);
			}
			MetaEdgeCollection.Add(edge);
		}
		for (BillMetaConditionMap conditionMap : oMetaData._metaConditionMaps.values()) {
			if (MetaConditionMaps.exists(conditionMap.Key)) {
				throw new BKError("存在相同的特殊权限:" + conditionMap.Key);
			}
			MetaConditionMaps.Add(conditionMap);
		}
		
		if(oMetaData._metaCreateSqlCollection!=null){
			for(BillMetaCreateSql createSql:oMetaData._metaCreateSqlCollection.values()){
				String key = createSql.Key;
				if(MetaCreateSqlCollection.exists(key)){
					BillMetaCreateSql oldSql = MetaCreateSqlCollection.Item(key);
					String oldIndexSql = oldSql.IndexSql == null?"":oldSql.IndexSql;
					String indexSql = createSql.IndexSql==null?"":createSql.IndexSql;
					// A duplicate create-SQL key is tolerated only when the generic SQL, all four
					// dialect variants and the index SQL match case-insensitively, with a null
					// index SQL treated as "". The TableSQL fields themselves must be non-null.
					if(oldSql.TableSQL.equalsIgnoreCase(createSql.TableSQL)
						&& oldSql.TableSQL_DB2.equalsIgnoreCase(createSql.TableSQL_DB2)
						&& oldSql.TableSQL_MSQ.equalsIgnoreCase(createSql.TableSQL_MSQ)
						&& oldSql.TableSQL_ORA.equalsIgnoreCase(createSql.TableSQL_ORA)
						&& oldSql.TableSQL_SRV.equalsIgnoreCase(createSql.TableSQL_SRV)
						&& oldIndexSql.equalsIgnoreCase(indexSql)){							
						//相同Key的信息相同，直接跳过,
						//相同Key相信息不相同，抛出异常，不同意有相同Key的信息
					}else{
						throw new BKError("createTableSql 中存在相同的建表语句"+key);
					}
				}
				this.MetaCreateSqlCollection.Add(createSql);
			}
		}
		
		// The configuration name goes along with the map and layer data; for the self-merge it is
		// this instance's configName, "" unless set elsewhere.
		mapMetaData.unionMapData(oMetaData._mapMetaData,this.getConfigNameByMetaData(oMetaData));
		layerMetaData.unionLayerData(oMetaData._layerMetaData , this.getConfigNameByMetaData(oMetaData)); // 合并布局
		this.unionFormulaProg(oMetaData, "BillViewer");
		this.unionFormulaProg(oMetaData, "MBillContext");
		this.unionFormulaProg(oMetaData, "BillUIDocument");
		this.unionFormulaProg(oMetaData, "BillDocument");
		this.unionFormulaProg(oMetaData, "BillMetaTable");
		
		
		// After this, the sub-configuration's MetaTables, MetaEdgeCollection and the rest are the
		// very same objects as the main instance's.
		if(isAdditional){
			oMetaData.MetaTables = MetaTables; 
			oMetaData.MetaBills = MetaBills;
			oMetaData.MetaMgts = MetaMgts;
			oMetaData.MetaOtherTables = MetaOtherTables;
			oMetaData.MetaEdgeCollection = MetaEdgeCollection;
			oMetaData.MetaConditionMaps = MetaConditionMaps;
			oMetaData.MetaCreateSqlCollection = MetaCreateSqlCollection;
			oMetaData.MetaFormulaProgID = MetaFormulaProgID;
			oMetaData.layerMetaData = layerMetaData;
			oMetaData.mapMetaData = mapMetaData;
		}
	}
	
	/**
	 * Adds the table to the merged set, to its category collection, and to this configuration's
	 * own _metaTables, so the table is persisted with this configuration.
	 */
	public void addMetaTable(BillMetaTable table){
		synchronized (this) {
			this.MetaTables.addMetaTable(table);
			EBillTableType tableType = table.TableType;
			if (tableType == EBillTableType.ebttBill) {
				this.MetaBills.Add(table);
			} else if (tableType == EBillTableType.ebttBalance || tableType == EBillTableType.ebttDetail || tableType == EBillTableType.ebttSum ||  tableType == EBillTableType.ebttDetailVirtual  || tableType == EBillTableType.ebttPeriodSum) {
				this.MetaMgts.Add(table);
			} else {
				this.MetaOtherTables.Add(table);
			}
			this._metaTables.Add(table);
		}
	}
	
	/**
	 * The key must exist in MetaTables, because the looked-up table is dereferenced. The table is
	 * removed from the merged set and its category. Then it is removed from this configuration's
	 * own tables if they hold it, otherwise from the first additional configuration that does.
	 */
	public void removeMetaTable(String billKey){
		synchronized (this) {
			BillMetaTable oTable = this.MetaTables.Item(billKey);
			this.MetaTables.removeMetaTable(oTable);
			EBillTableType tableType = oTable.TableType;
			if (tableType == EBillTableType.ebttBill) {
				this.MetaBills.Remove(billKey);
			} else if (tableType == EBillTableType.ebttBalance || tableType == EBillTableType.ebttDetail || tableType == EBillTableType.ebttSum  || tableType == EBillTableType.ebttDetailVirtual  || tableType == EBillTableType.ebttPeriodSum) {
				this.MetaMgts.Remove(billKey);
			} else {
				this.MetaOtherTables.Remove(billKey);
			}
			if(this._metaTables.exists(billKey)){
				this._metaTables.removeMetaTable(oTable);
			}else if(additionalMetaMap == null){
			}else{
				for (final String configName : additionalMetaMap.keySet()) {
					final BillMetaData subMetaData = additionalMetaMap.get(configName);
					if(subMetaData._metaTables.exists(billKey)){
						subMetaData._metaTables.removeMetaTable(oTable);
						return ;
					}
				}
			}
			
		}
	}
	public void addMetaEdge(BillMetaEdge edge){
		// The edge goes into the merged collection and into the own collection of whichever
		// configuration owns its source bill, falling back to this instance.
		this.MetaEdgeCollection.Add(edge);
		BillMetaData metaData = this.getMetaDataByBillKey(edge.SrcBillKey);
		metaData._metaEdgeCollection.Add(edge);
		
	}
	
	public void removeMetaDataEdge(String edgeKey){
		// Removes the edge from the merged set and frees its key in BillKey2ID before finding the
		// owning configuration. An edge in no own collection is still removed from the merged set.
		this.MetaEdgeCollection.Remove(edgeKey);
		
		BillKey2ID.releaseBillIDByKey(edgeKey);
		
		if(this._metaEdgeCollection.exists(edgeKey)){
			this._metaEdgeCollection.Remove(edgeKey);
			return ;
		}else if(this.additionalMetaMap == null){
			return ;
		}else{
			for (final String configName : additionalMetaMap.keySet()) {
				final BillMetaData subMetaData = additionalMetaMap.get(configName);
				if(subMetaData._metaEdgeCollection.exists(edgeKey)){
					subMetaData._metaEdgeCollection.Remove(edgeKey);
					return ;
				}
			}
		}
	}
	
	
	public BillMetaTableCollection getPrivateMetaTables(){
		// Only this configuration's own tables, in contrast to the merged MetaTables.
		return this._metaTables;
	}

	public boolean isVestMapRelation(MapMetaRelation mapMetaRelation){
		// Both the source and target bill keys must be in MetaTables, because each Item result is
		// dereferenced. The answer is true when either table is a vest.
		return this.MetaTables.Item(mapMetaRelation.srcBillKey).isVest() 
				|| this.MetaTables.Item(mapMetaRelation.tgtBillKey).isVest();
	}

	public boolean isVestMapRelation(MapMetaLinkedRelation mapMetaRelation){
		return this.MetaTables.Item(mapMetaRelation.SrcBillKey).isVest() 
				|| this.MetaTables.Item(mapMetaRelation.TgtBillKey).isVest();
	}

	public boolean hasVest(String billKey){
		// Delegates to the merged table collection, so vests from any configuration count.
		return this.MetaTables.hasVest(billKey);
	}
	
	/**
	 * Fills null fields with usable values so an instance built outside the normal read path can
	 * run the lookup and merge code. _metaTables and _metaFormulaProgID become aliases of the
	 * merged objects, so additions through either name land in one collection.
	 */
	public void init4Test() {
		if(this._metaTables == null){
			this._metaTables = this.MetaTables;
		}
		if(this._metaFormulaProgID == null){
			this._metaFormulaProgID = this.MetaFormulaProgID; 
		}
		if(this._metaEdgeCollection == null){
			this._metaEdgeCollection = new BillMetaEdgeCollection(this);
		}
		if(this._metaConditionMaps == null){
			this._metaConditionMaps = new BillMetaConditionMaps(this);
		}
		if(this._mapMetaData == null){
			this._mapMetaData = new MapMetaData();
		}
		if(this._layerMetaData == null){
			this._layerMetaData = LayerMetaData.getInstance();
		}
		if(this._uiJavaFiles == null){
			this._uiJavaFiles = new String[0];
		}
		if(this._midJavaFiles == null){
			this._midJavaFiles = new String[0];
		}
		if(this.additionalMetaMap == null){
			this.additionalMetaMap = new LinkedHashMap<String,BillMetaData>();
		}
	}

	//版本号作为锁号阈值判断标识位
	public boolean UseVersionNumberAsLockNum = false;
	/**
	 * Caches the linked table of the operator dictionary once it is found.
	 */
	private BillMetaLinkedTable operatorMetaTable = null;
	/**
	 * Scans merged dictionary tables for one whose primary physical table is GP_Operator, compared
	 * case-insensitively. A hit is cached; a miss leaves the field null, so the scan runs again on
	 * every call until such a table exists.
	 */
	public BillMetaLinkedTable getOperatorMetaTable() throws Throwable{
		if(this.operatorMetaTable == null){
			for (BillMetaTable metaTable : this.MetaTables.values()) {
				if(metaTable.TableType == EBillTableType.ebttDictionary){
					BillMetaLinkedTable metaLTable = metaTable.getLinkedTable();
					String tableName = metaLTable.getTableName(metaLTable.getDictPrimaryTableIndex());
					if("GP_Operator".equalsIgnoreCase(tableName)){
						this.operatorMetaTable = metaLTable;
						break;
					}
				}
			}
		}
		return this.operatorMetaTable;
	}
	
}
