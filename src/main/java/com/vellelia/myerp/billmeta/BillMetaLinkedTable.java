/*
 * Holds the metadata of one bill, dictionary, report or other form table, and moves it between XML
 * property bags, Java externalization and the runtime structures built from it. ReadProperties and
 * readExternal fill the fields in an order and under conditions that depend on TableType, and both
 * end by calling doAfterReadConfig. That call links special fields to their physical tables, adds
 * generated and expanded fields, builds the panel, head and per-grid field indexes, and wires
 * mirror fields and parent/son tables. WriteProperties and writeExternal write the same fields
 * back; they take derived fields out of MetaFields first and put them back afterwards. Physical
 * tables are numbered from 1, location 0 holds virtual fields, and indexes above the physical
 * table count belong to expanded tables appended at run time.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.Dictionary;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.RowSetMetaDataImpl;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Externalizable is implemented by hand, so readExternal and writeExternal must handle the same
 * fields in the same order and under the same TableType conditions. A field added to one must be
 * added to the other at the matching position, or every later value in the stream is misread.
 */
public class BillMetaLinkedTable extends KeyPairObject implements Cloneable,Externalizable{

	public static final String	METANAME = "BillMetaLinkedTable";

	/**
	 * init must run before ReadProperties or readExternal, because both fill PropItems,
	 * MetaFields, MetaGrids, Panel and the UI option collection in place rather than creating
	 * them.
	 */
	public BillMetaLinkedTable() {
		super();
		init();
	}
	private static final long serialVersionUID = 1L;

	@Override
	public String getMetaName()
	{
		return METANAME;
	}

	/**
	 * The XML file name is TableType's text, an underscore and Key, so a table with Key SO is
	 * stored as <TableType>_SO.xml. saveJS runs afterwards and writes the script file next to it,
	 * under the same name stem with a .js ending.
	 */
	public void save(IFileResolver oIO,boolean bAddNew) throws Throwable
	{
		BillMetaLinkedTable oOld = new BillMetaLinkedTable();
		oOld.setParentItem(BillDesignSetting.getMetaData());
		boolean bValidLock = true;
		if (!bValidLock) {
			throw new BKError(12335, "", "单据" + Caption + "已在其他地方修改！请重新载入后在编辑。");
		}
		XMLPropertyBag.writeProperties(oIO, TableType.toString() + "_" + this.Key + ".xml", null, "BillMetaTable", this, 0, 0);
		
		this.saveJS(oIO);
	}

	public void save(IFileResolver oIO) throws Throwable
	{
		save(oIO, false);
	}

	/**
	 * ReadProperties sets JSFile, and loadJS reads the script only when JSFile is set, so the
	 * order of these two calls must not be swapped.
	 */
	public void load(IFileResolver oIO,String sTableFile) throws Throwable
	{
		XMLPropertyBag.readProperties(oIO, sTableFile, "PropertyBag", "BillMetaTable", this, 0, 0);
		this.loadJS(oIO);
	}

	public BillMetaLinkedTable(XMLPropertyBagBaseObject parentItem) {
		super();
		init();

		// The parent must be a table collection. This is checked only when the JVM runs with
		// assertions enabled.
		assert(parentItem instanceof BillMetaTableCollection);
		this.setParentItem(parentItem);
	}

	/**
	 * Gives each collection this table as its owner and sets all counters to zero. A Key2ID of 0
	 * means no ID has been assigned yet, and both ReadProperties and WriteProperties test for that
	 * value.
	 */
	private void init() {
		PropItems = new BillMetaTablePropItemCollection(this);
		MetaFields = new BillMetaFieldCollection(this);
		MetaGrids = new BillMetaUIGridCollection(this);
		Panel = new BillMetaUIPanel(this);
		Key2ID = 0;
		m_lTableCount = 0;
		m_lTableExCount = 0;
		CheckRules = new ArrayList<String>();
		BeExpanded = false;
		this._metaUIOptCollection = new BillMetaUIOptCollection(this);
	}

	/**
	 * Reads attributes and child elements of oParent into this table, using defaults for anything
	 * absent. The type-dependent sections must stay in step with WriteProperties. The closing
	 * doAfterReadConfig(true) rebuilds all derived state and also applies the dictionary
	 * configuration rewrites.
	 */
	@Override
	public void ReadProperties(Document oDoc, Element oParent,
			int nFormatVer) {
		Key = XMLPropertyBag.readAttribute(oParent, "Key", "");
		sourceKey=XMLPropertyBag.readAttribute(oParent, "SourceKey",(String)null);
		Version = XMLPropertyBag.readAttribute(oParent, "Version", 0.0);
		Caption = XMLPropertyBag.readAttribute(oParent, "Caption", "");
		CaptionFormula = XMLPropertyBag.readAttribute(oParent, "CaptionFormula", "");

		// TableType keeps its earlier value when the attribute is missing. It must be read before
		// anything below, because most later sections are chosen by it.
		String strTableType = XMLPropertyBag.readAttribute(oParent, "TableType", (String)null);
		if(null != strTableType){
			TableType = EBillTableType.parse(strTableType);
		}
		// An ID set before loading takes priority over the one stored in the file.
		if (Key2ID == 0) {
			Key2ID = XMLPropertyBag.readAttributeInt(oParent, "ID", 0);
		}
		JSFile = XMLPropertyBag.readAttribute(oParent, "JSFile", (String)null);	
		PropItems.ReadProperties(oDoc, oParent, nFormatVer);
		// The physical table count is the number of property items read. The extended count starts
		// equal to it and grows when doAfterReadConfig appends expanded or virtual tables.
		m_lTableCount = PropItems.Count();
		m_lTableExCount =this.m_lTableCount;//先默认等于数据库表格的个数，以后会动态调整。
		
		XMLPropertyBag.readProperties(oDoc, "BillMetaFieldCollection", oParent, this.MetaFields, nFormatVer);		
		this.MetaSubHookKey = XMLPropertyBag.readAttribute(oParent, "MetaSubHookKey", "");
		MetaGrids.ReadProperties(oDoc, oParent, nFormatVer);

		// Only table types that have a UI carry a panel layout.
		if (EBillTableType.IsTableTypeHasUI(TableType)) {
			XMLPropertyBag.readProperties(oDoc, "BillMetaUIPanel", oParent, Panel, nFormatVer);

		}
		WithoutFilter = (XMLPropertyBag.readAttribute(oParent, "WithoutFilter", false));
		// Check rules exist only for bills and dictionaries. The stored string is split into the
		// CheckRules list.
		if (TableType == EBillTableType.ebttBill || TableType == EBillTableType.ebttDictionary) {
			String strCheckRules = XMLPropertyBag.readAttribute(oParent, "CheckRules", (String)null);
			if (strCheckRules != null) {
				BillHelper.GetStringArrayFromStr(strCheckRules, CheckRules);
			}

		}
		// Detail, sum, balance, virtual detail and period-sum tables carry management fields, bill
		// management links and a status.
		if (TableType == EBillTableType.ebttDetail || TableType == EBillTableType.ebttSum || TableType == EBillTableType.ebttBalance 
				|| TableType == EBillTableType.ebttDetailVirtual || TableType == EBillTableType.ebttPeriodSum ) {

			MgtFields =(BillMetaMgtFieldCollection) XMLPropertyBag.readProperties(oDoc, BillMetaMgtFieldCollection.METANAME, oParent, BillMetaMgtFieldCollection.class, this, nFormatVer);

			MetaBillMgts =(BillMetaBillMgtCollection) XMLPropertyBag.readProperties(oDoc, BillMetaBillMgtCollection.METANAME, oParent, BillMetaBillMgtCollection.class, this, nFormatVer);

			if (TableType == EBillTableType.ebttBalance || TableType == EBillTableType.ebttPeriodSum) {
				Granularity = XMLPropertyBag.readAttribute(oParent, "Granularity", (String)null);
				CalcOnUpdate = XMLPropertyBag.readAttribute(oParent, "CalcOnUpdate", false);
			}

			if (TableType == EBillTableType.ebttPeriodSum) {
				GranularitySQL = XMLPropertyBag.readAttribute(oParent, "GranularitySQL", (String)null);
			}

			// Only the first entry of a semicolon list is kept; for example "Audited;Closed"
			// becomes "Audited".
			msStatus = XMLPropertyBag.readAttribute(oParent, "Statuses", "");
			if(msStatus.indexOf(";")!=-1){
				msStatus = msStatus.substring(0,msStatus.indexOf(";"));
			}
			// The parent metadata must already be attached here. The status key is turned into its
			// numeric Value, and -9999 is used when the parent has no status collection or the key
			// is unknown.
			if(this.getParentMetaData().getStatusCollection() != null &&  this.getParentMetaData().getStatusCollection().exists(msStatus)){
				mlStatus = this.getParentMetaData().getStatusCollection().Item(msStatus).Value;
			}
			else{
				mlStatus = -9999;
			}
			DeferRollData = XMLPropertyBag.readAttribute(oParent, "DeferRollData", false);
		}
		
		if (TableType == EBillTableType.ebttView || TableType == EBillTableType.ebttReport || TableType == EBillTableType.ebttOther) {
			MetaTableKey = XMLPropertyBag.readAttribute(oParent, "MetaTableKey", (String)null);
		}

		//流程记录
		if (TableType == EBillTableType.ebttBill || TableType == EBillTableType.ebttMultiBill || TableType == EBillTableType.ebttView) {
			MetaWorkFlow = (BillMetaWorkFlow)XMLPropertyBag.readProperties(oDoc, BillMetaWorkFlow.METANAME, oParent, BillMetaWorkFlow.class, this, nFormatVer);

		}
		
		MetaFeedbacks = (BillMetaFeedbackCollection)XMLPropertyBag.readProperties(oDoc, BillMetaFeedbackCollection.METANAME, oParent, BillMetaFeedbackCollection.class, this, nFormatVer);

		expFunctions = (BillMetaExpFormulaCollection)XMLPropertyBag.readProperties(oDoc, BillMetaExpFormulaCollection.METANAME, oParent, BillMetaExpFormulaCollection.class, this, nFormatVer);


		bTotal = XMLPropertyBag.readAttribute(oParent, "bTotal", false);
		sUIOptKey = XMLPropertyBag.readAttribute(oParent, "sUIoptKey", "");

		PrintTemplate = XMLPropertyBag.readAttribute(oParent, "PrintTemplate", (String)null);

		if(this.TableType!= EBillTableType.ebttView)
		{
		}
		
		// An absent MetaAscends is replaced by an empty one, and an empty one is filled by
		// autoBreed. Reports are always re-bred, even when ascends were read from the file.
		if (EBillTableType.IsTableTypeHasUI(TableType)) {
			MetaAscends =(BillMetaAscends) XMLPropertyBag.readProperties(oDoc, BillMetaAscends.METANAME, oParent, BillMetaAscends.class, this, nFormatVer);

			if (MetaAscends == null) {
				MetaAscends = new BillMetaAscends();
			}
			if (MetaAscends.Count() == 0) {
				MetaAscends.autoBreed(this);
			}
			else {
				if (TableType == EBillTableType.ebttReport) {
					MetaAscends.autoBreed(this);
				}

			}
		}
		AutoCreateBillByMap = XMLPropertyBag.readAttribute(oParent, "AutoCreateBillByMap", "");
		EntryUIOptKey = XMLPropertyBag.readAttribute(oParent, "EntryUIOptKey", (String)null);
		DataEntryOpt = XMLPropertyBag.readAttribute(oParent, "DataEntryOpt", (String)null);
		
		SaveUIOptKey = XMLPropertyBag.readAttribute(oParent, "SaveUIOptKey", (String)null);
		DicSortField = XMLPropertyBag.readAttribute(oParent, "DicSortField", (String)null);

		msDicGroupTable = XMLPropertyBag.readAttribute(oParent, "DicGroupTable", (String)null);
		DicGroupFilter = XMLPropertyBag.readAttribute(oParent, "DicGroupFilter", (String)null);

		DicCacheAll = XMLPropertyBag.readAttribute(oParent, "DicCacheAll", false);
		DicChainDataItem = XMLPropertyBag.readAttribute(oParent, "DicChainDataItem", false);
		CloseUIOptKey = XMLPropertyBag.readAttribute(oParent, "CloseUIOptKey", (String)null);
		ShowOneLine = XMLPropertyBag.readAttribute(oParent, "ShowOneLine", false);

		SaveByLock = XMLPropertyBag.readAttribute(oParent, "SaveByLock", false);

		DSN = XMLPropertyBag.readAttribute(oParent, "DSN", (String)null);

		TriggerSorted = XMLPropertyBag.readAttribute(oParent, "TriggerSorted", false);

		isCacheUI = XMLPropertyBag.readAttribute(oParent, "IsCacheUI", false);
		
		_dbRightsFilter = XMLPropertyBag.readAttribute(oParent, "DBRightsFilter", (String)null);
		_cloudRightsFilter = XMLPropertyBag.readAttribute(oParent, "CloudRightsFilter", (String)null);

		bitFlag = XMLPropertyBag.readAttributeInt(oParent, "BitFlag", 0);

		DicTreePolicy = XMLPropertyBag.readAttributeInt(oParent, "DicTreePolicy", 0);

		PreFormShowAction = XMLPropertyBag.readAttribute(oParent, "PreFormShowAction", "");

		MetaTimerTasks = (BillMetaTimerTasks)XMLPropertyBag.readProperties(oDoc, BillMetaTimerTasks.METANAME, oParent, BillMetaTimerTasks.class, this, nFormatVer);
		// -1 is the default when InsCount is absent, and the write side uses the same default.
		InsCount = XMLPropertyBag.readAttributeInt(oParent, "InsCount", -1);
		SingleNodeRight = XMLPropertyBag.readAttribute(oParent, "SingleNodeRight", false);
		
		IsFlatDict = XMLPropertyBag.readAttribute(oParent, "IsFlatDict", false);

		DictShowCaption=XMLPropertyBag.readAttribute(oParent, "DictShowCaption", (String)null);

		DictBlurFields=XMLPropertyBag.readAttribute(oParent, "DictBlurFields", (String)null);
		
		TableTypeExtend=XMLPropertyBag.readAttribute(oParent, "TableTypeExtend", (String)null);
		
		CustomEntryFormula = XMLPropertyBag.readAttribute(oParent, "CustomEntryFormula", (String)null);
		
		DictPopupBlurCfg = XMLPropertyBag.readAttribute(oParent, "DictPopupBlurCfg", (String)null);
		
		DictPopupBrowseCfg = XMLPropertyBag.readAttribute(oParent, "DictPopupBrowseCfg", (String)null);			

		if( TableType == EBillTableType.ebttMultiDictionary){
			this.MetaDicLayers = (BillMetaDictionaryLayerCollection)XMLPropertyBag.readProperties(oDoc, BillMetaDictionaryLayerCollection.METANAME, 
					oParent, BillMetaDictionaryLayerCollection.class, this, nFormatVer);
		}
		
		DenyClose = XMLPropertyBag.readAttribute(oParent, "DenyClose", false);
		Notes = XMLPropertyBag.readTextCDataOrAttribute(oParent, "Notes", "");
		// Java file lists are stored as one semicolon-separated attribute, with "" when absent.
		String strUIJavaFile = XMLPropertyBag.readAttribute(oParent, "UIJavaFile", "");
		UIJavaFiles = StringUtil.split(strUIJavaFile, ";");
		String strMIDJavaFile = XMLPropertyBag.readAttribute(oParent, "MIDJavaFile", "");
		MIDJavaFiles = StringUtil.split(strMIDJavaFile, ";");
		EnableTabOrder = XMLPropertyBag.readAttribute(oParent, "EnableTabOrder", false);
		NeverLoadWFData = XMLPropertyBag.readAttribute(oParent, "NeverLoadWFData", false);
		// This flag defaults to true, unlike the other flags read here, and WriteProperties passes
		// true as its default as well.
		NeverCheckWFMapData = XMLPropertyBag.readAttribute(oParent, "NeverCheckWFMapData", true);
		
		searchEncrypt = XMLPropertyBag.readAttribute(oParent, "SearchEncrypt", (String)null);
		searchExclude = XMLPropertyBag.readAttribute(oParent, "SearchExclude", (String)null);
		searchEncryptExclude = XMLPropertyBag.readAttribute(oParent, "SearchEncryptExclude", (String)null);
		this.EnableDictAutoMatch = XMLPropertyBag.readAttribute(oParent, "EnableDictAutoMatch", false);
		this.DictAutoMatchKeys = XMLPropertyBag.readAttribute(oParent, "DictAutoMatchKeys", "");
		this.PostDataShowAction = XMLPropertyBag.readAttribute(oParent, "PostDataShowAction", "");
		
		//单据进入设置
		this.SceneWidth = XMLPropertyBag.readAttributeInt(oParent, "SceneWidth", -1);
		this.SceneHeight = XMLPropertyBag.readAttributeInt(oParent, "SceneHeight", -1);
		this.CloudSearch = XMLPropertyBag.readAttribute(oParent, "CloudSearch", false);
		this.CloudSearchKey = XMLPropertyBag.readAttribute(oParent, "CloudSearchKey", "");
		this.xattr = XMLPropertyBag.readAttribute(oParent, "xattr", "");
		
		LayoutType = XMLPropertyBag.readAttribute(oParent, "LayoutType", "normal");
		// The result can be null. doAfterReadConfig replaces a null with an empty collection.
		_metaUIOptCollection = (BillMetaUIOptCollection)XMLPropertyBag.readProperties(oDoc, "BillMetaUIOptCollection", oParent, BillMetaUIOptCollection.class, this, nFormatVer);
		doAfterReadConfig(true);
		
		
	}
	
	/**
	 * Dictionary layers are read only for multi-dictionary tables, so every other type gets null
	 * here.
	 */
	public BillMetaDictionaryLayer getTopLayer(){
		if(MetaDicLayers != null) return MetaDicLayers.Item(0);
		return null;
	}

	/**
	 * Set by doAfterReadConfig when any field uses a rich-text control. Nothing in this class
	 * resets it to false.
	 */
	private boolean containLargeBinary = false;

	public boolean containLargeBinary(){
		return this.containLargeBinary;
	}

	/**
	 * True for a chain-item dictionary whose first grid has no item key. It selects the dictionary
	 * primary table index and turns off the tree rewrite in updateDicTreeConfig.
	 */
	private boolean bNewChainItem = false;
	public boolean isNewChainItem()
	{
		return bNewChainItem;
	}
	
	/**
	 * Collects the EmbedMetaKey of every panel flagged EmbedConfig. calcEmbedConfig fills it, and
	 * it stays null until the first such panel is found.
	 */
	private ArrayList<String> arrEmbedConfig = null;
	public boolean hasEmbedConfig(String EmbedKey){
		return arrEmbedConfig != null && arrEmbedConfig.contains(EmbedKey);
	}
	public boolean hasEmbedConfig(){
		return arrEmbedConfig != null && !arrEmbedConfig.isEmpty();
	}
	/**
	 * Callers must check hasEmbedConfig first, because the list is null when no embedded panel
	 * exists.
	 */
	public Iterator<String> iteratorEmbedConfig(){
		return arrEmbedConfig.iterator();
	}
	/**
	 * Rebuilds everything derived from the loaded configuration. update is true when called from
	 * ReadProperties and false from readExternal, and only when it is true are the dictionary
	 * tree, timestamp, text-button and browser rewrites applied. The later steps depend on earlier
	 * ones: fields are linked to tables first, generated fields are added before calcUILocation
	 * indexes them, and mirror and parent/son wiring come last.
	 */
	public void doAfterReadConfig(boolean update)
	{
		DebugUtil.debug(">doAfterReadConfig:"+this.Key+","+this.Caption+","+this.TableType);
    	// Chain detection needs MetaGrids to be loaded already. With no grids the flag stays
    	// false.
    	if(TableType == EBillTableType.ebttDictionary && DicChainDataItem && this.MetaGrids.Count() >0 && StringUtil.isBlankOrNull(this.MetaGrids.Item(0).itemKey))
    		bNewChainItem = true;
    	
    	// Links BillID, BillDtlID and cluster fields to the property item of the table at their DB
    	// location. Each dynamic item ID field gets a companion varchar field that holds its item
    	// key.
    	for (BillMetaField fld:MetaFields.values())
    	{
    		EBillFieldType eFieldType = fld.FieldType;
    		
    		if (fld.ControlType == EControlType.etRICHTEXT){
    			this.containLargeBinary = true;
    		}
    		
			if (eFieldType == EBillFieldType.ebftBillID)
			{
				if( PropItems.Item(fld.getDBLocation())!= null )
					PropItems.Item(fld.getDBLocation()).BillIDField = fld;
			}
			else if (eFieldType==EBillFieldType.ebftBillDtlID)
			{
				if (fld.getDBLocation() > 0 && PropItems.Item(fld.getDBLocation())!= null ) {
					PropItems.Item(fld.getDBLocation()).BillDtlIDField = fld;
				}
			}
			else if( eFieldType == EBillFieldType.ebftCluster	)
			{
				if(fld.getDBLocation() > 0 && PropItems.Item(fld.getDBLocation()) != null )
					PropItems.Item(fld.getDBLocation()).setClusterField(fld);
			}
			else if(eFieldType ==EBillFieldType.ebftDynamicItemID)
			{
				// For example, a dynamic item ID field "Goods" in table 2 with column "GoodsID"
				// gets "Goods_ItemKey" with column "GoodsID_ItemKey". At location 0 the column
				// name is left as newGridFieldInfo set it.
				BillMetaField ofld = BillMetaField.newGridFieldInfo(fld.Key+"_ItemKey", "", EBillFieldType.ebftVarchar, false, "");
				int tableIndex = fld.getDBLocation();
				ofld.setDBLocation(tableIndex);
				if(tableIndex >0) //不为虚拟表格的动态ID增加列
				{
					ofld.DBColumnName = fld.DBColumnName+"_ItemKey";
				}
				// The companion fields are added to MetaFields only in calcUILocation, and both
				// write methods take them out again before writing the field collection.
				if(this.DynamicItemIDExpandFldCol==null)
				{
					DynamicItemIDExpandFldCol = new BillMetaFieldCollection();					
				}
				DynamicItemIDExpandFldCol.Add(ofld);
			}
		}
    	
    	// Resets the cache so getBillIDTableIndex searches again with the newly linked fields.
    	cachedBillIDTableIndex = -1;
		
		// PanelDic is rebuilt on each call from the current Panel tree.
		PanelDic = new HashMap<String, BillMetaUIPanel>();
		pGetPanel(this.Panel,PanelDic);		
		
		BillMetaData metaData = this.getParentMetaData();
		
		if (TableType == EBillTableType.ebttDetail || TableType == EBillTableType.ebttSum
				|| TableType == EBillTableType.ebttBalance || TableType == EBillTableType.ebttDetailVirtual 
				|| TableType == EBillTableType.ebttPeriodSum)
		{
			// A management link with no statuses takes the table's status, and a table with none
			// takes the first link's status. For example, table "" with links "A" and "": the
			// first link makes msStatus "A", then the second link inherits "A". Each link's
			// stateValue is -9999 when its key is unknown.
			if (MetaBillMgts != null) {
				BillMetaBillMgt mgt = null;
				Iterator<BillMetaBillMgt> it=MetaBillMgts.iterator();
				while(it.hasNext()){
					mgt= it.next();
					if(mgt.Statuses == null || mgt.Statuses.isEmpty())
						mgt.Statuses = msStatus;
					if(msStatus == null || msStatus.isEmpty())
						msStatus = mgt.Statuses;
					if(metaData.getStatusCollection() != null && metaData.getStatusCollection().exists(mgt.Statuses))
						mgt.stateValue = metaData.getStatusCollection().Item(mgt.Statuses).Value;
					else
						mgt.stateValue = -9999;
				}
			}
		}

		// Both keys are cleared and then take the last management field flagged for each role. A
		// field flagged as the direction field is not checked as a bill-type field.
		if (TableType == EBillTableType.ebttDetail || TableType == EBillTableType.ebttSum || TableType == EBillTableType.ebttBalance || TableType == EBillTableType.ebttDetailVirtual) {
			DirectionFieldKey = BillTypeFieldKey = "";
			if (MgtFields != null) {
				for ( BillMetaMgtField oMetaMgtFld :MgtFields.values()) {
					if (oMetaMgtFld.IsDirectionField) {
						DirectionFieldKey = oMetaMgtFld.Key;
					}
					else if (oMetaMgtFld.IsBillTypeField)
					{
						BillTypeFieldKey = oMetaMgtFld.Key;
					}
					if (TableType == EBillTableType.ebttBalance) {
						if (!oMetaMgtFld.IsDataField && !oMetaMgtFld.IsPeriodField && !oMetaMgtFld.IsPeriodGroupField 
								&& !oMetaMgtFld.IsGroupField)
						{

						}

					}

				}
			}
		}
		//虚拟表格
		this.pLoad_TableExpand();

		if (update) {
			this.updateDicTreeConfig();
			this.updateDicTimeStampField();
			this.updateTextButtonDictConfig();
			this.updateDictBrowser();
		}
		
		// Generated columns are added before calcUILocation so that they are present when head and
		// detail collections are built. removeField runs before extractGlobalTrigger so that
		// dropped fields are not collected as global formulas.
		this.pCreateVersionNumber();
		
		this.pCreateInstanceID();
		
		this.pCreateSystemVestKey();
		
		this.pCaclNeedCorpID();
		
		this.calcUILocation();
		
		this.removeField();
		
		this.extractGlobalTrigger();
		
		// Virtual keys for grids, rows and columns are made only when the new designer flag is
		// set.
		if (DataConstant.isNewDesigner) {
			this.genGridRowColumnVirtualKey();
		}
		
		// The list is cleared before it is recomputed, so calling this method again does not
		// duplicate entries.
		if(arrEmbedConfig != null)
			arrEmbedConfig.clear();
		
		this.calcEmbedConfig(this.Panel);
		if (this._metaUIOptCollection == null) {
			this._metaUIOptCollection = new BillMetaUIOptCollection(this);
		}

		// Both steps return at once unless the parent metadata has globalFormulaPropertyAsERP set.
		this.processMirrorField();
		this.processParentSonTable();
	}
	
	/**
	 * Walks the panel tree depth-first. A tabs panel recurses into each tab's panel, a split panel
	 * into both son panels, and a leaf stops. A tabs panel's own son panels are not visited.
	 */
	private void calcEmbedConfig(BillMetaUIPanel metaUIPanel){
		if(metaUIPanel.EmbedConfig){
			if(arrEmbedConfig == null) arrEmbedConfig = new ArrayList<String>();
			arrEmbedConfig.add(metaUIPanel.EmbedMetaKey);
		}

		if(metaUIPanel.isTabs()){
			BillMetaUITabs metaTabs = metaUIPanel.Tabs;
			int count = metaTabs.Count();
			for (int i = 0 ;i < count; i++) {
				BillMetaUITab metaTab = metaTabs.Item(i);
				this.calcEmbedConfig(metaTab.Panel);
			}
		}else if(!metaUIPanel.isLeaf()){
			this.calcEmbedConfig(metaUIPanel.FirstSonPanel);
			this.calcEmbedConfig(metaUIPanel.SecondSonPanel);
		}
	}
	
	private void removeField() {
		// Keys are gathered first and removed after the loop, so MetaFields is not changed while
		// it is being iterated.
		List<String> fieldsKey = new ArrayList<String>();
		
		//自定义用户报表：删除不在表格中的全局公式字段
		if (TableType == EBillTableType.ebttReport 
				&& this.getParentMetaData().MetaTables.Item(Key) != null
				&& (this.getParentMetaData().MetaTables.Item(Key).isExtUserReport()
					|| this.getParentMetaData().MetaTables.Item(Key).isSysUserReport())) {
			// Applies only to reports that are user or extended user reports, looked up by Key in
			// the parent table collection. It drops global-formula fields that no grid places,
			// marked by GridIndex -1.
			for (BillMetaField field : this.MetaFields.values()) {
				
				if (field.GlobalFormula && field.GridIndex == -1) {
					fieldsKey.add(field.Key);
				}
				
			}
		}
		
		for (String key : fieldsKey) {
			this.MetaFields.Remove(key);
		}
		
	}
	
	/**
	 * A head field at location 0 or below whose key contains "__mirror" after the first character
	 * mirrors the field named by the part before it; for example "Amount__Mirror1" mirrors
	 * "Amount". The source must be a grid field with the same type, item key, precision and scale,
	 * or BKError is thrown. Both sides are linked: the mirror holds its source, and the source
	 * lists its mirrors.
	 */
	private void processMirrorField() {
		if (!this.getParentMetaData().globalFormulaPropertyAsERP) {
			return;
		}

		for (BillMetaField field : this.MetaFields.values()) {
			if (field.getDBLocation() > 0) {
				continue;
			}
			if (field.getUILocation() != EBillFieldLocation.ebflHead) {
				continue;
			}
			String fieldKey = field.Key;
			int pos = StringUtils.indexOfIgnoreCase(fieldKey, "__mirror");
			// pos must be above 0, so a key that starts with "__mirror" has no source name and is
			// skipped.
			if(pos > 0){
				String sourceKey = StringUtils.left(fieldKey, pos);
				BillMetaField sourceField = this.MetaFields.Item(sourceKey);
				// A prefix that names no field is skipped silently rather than rejected.
				if(sourceField != null){
					if (sourceField.GridIndex < 0) {
						throw new BKError(this.getDetailString() + "中的字段" + field.Key + "的镜像源字段" + sourceField.Key + "不是表格字段,平台不支持,请修改配置.");
					}
					if (field.FieldType != sourceField.FieldType) {
						throw new BKError(this.getDetailString() + "中的字段" + field.Key + "和镜像源字段" + sourceField.Key 
								+ "的字段类型分别为" + field.FieldType + "和" + sourceField.FieldType + "不同,平台不支持,请修改配置.");
					}
					if (!StringUtils.equalsIgnoreCase(field.getItemKey(), sourceField.getItemKey())) {
						throw new BKError(this.getDetailString() + "中的字段" + field.Key + "和镜像源字段" + sourceField.Key 
								+ "的ItemKey分别为" + field.getItemKey() + "和" + sourceField.getItemKey() + "不同,平台不支持,请修改配置.");
					}
					if (field.DecPrecision != sourceField.DecPrecision) {
						throw new BKError(this.getDetailString() + "中的字段" + field.Key + "和镜像源字段" + sourceField.Key 
								+ "的DecPrecision分别为" + field.DecPrecision + "和" + sourceField.DecPrecision + "不同,平台不支持,请修改配置.");
					}
					if (field.DecScale != sourceField.DecScale) {
						throw new BKError(this.getDetailString() + "中的字段" + field.Key + "和镜像源字段" + sourceField.Key 
								+ "的DecScale分别为" + field.DecScale + "和" + sourceField.DecScale + "不同,平台不支持,请修改配置.");
					}
					
					//添加镜像
					field.mirrorSourceField = sourceField;
					if (sourceField.mirrorFields == null) {
						sourceField.mirrorFields = new ArrayList<BillMetaField>();
					}
					sourceField.mirrorFields.add(field);
				}
			}
		}
	}
	
	/**
	 * A field in physical table N whose default formula is X or value(X), where X is a BillDtlID
	 * field of a different physical table M, makes M the parent of N. For example, a table 3 field
	 * with "value(MainDtlID)", where MainDtlID is the BillDtlID of table 2, sets table 3's parent
	 * to table 2 and adds table 3 to table 2's sons.
	 */
	private void processParentSonTable() {
		if (!this.getParentMetaData().globalFormulaPropertyAsERP) {
			return;
		}
		
		for (BillMetaField field : this.MetaFields.values()) {
			int sonTableIndex = field.getDBLocation();
			if (sonTableIndex <= 0) {
				continue;
			}
			String defaultFormula = field.DefaultFormulaValue;
			// The "value(" prefix is matched ignoring case, and the closing bracket is matched
			// exactly. The text between them becomes the key of the field to look up.
			if (StringUtils.startsWithIgnoreCase(defaultFormula, "value(") && defaultFormula.endsWith(")")) {
				defaultFormula = StringUtils.substring(defaultFormula, "value(".length(), defaultFormula.length() - 1);
			}
			BillMetaField parentField = this.MetaFields.Item(defaultFormula);
			if (parentField == null) {
				continue;
			}
			if (parentField.FieldType != EBillFieldType.ebftBillDtlID) {
				continue;
			}
			
			int parentTableIndex = parentField.getDBLocation();
			if (parentTableIndex <= 0) {
				continue;
			}
			if (sonTableIndex == parentTableIndex) {
				continue;
			}
			
			BillMetaTablePropItem parentTable = this.PropItems.Item(parentTableIndex);
			BillMetaTablePropItem sonTable = this.PropItems.Item(sonTableIndex);
			// Seeing the same parent again is skipped, so the sons list gets no duplicates. A
			// second, different parent raises BKError.
			if (sonTable.parent != null) {
				if (sonTable.parent == parentTable) {
					continue;
				} else {
					throw new BKError("表单" + this.getDetailString() + "中的表" + sonTable.TableName + "有两个父表,请检查配置.");
				}
			}
			
			sonTable.parentRelationField = field;
			sonTable.parent = parentTable;
			if (parentTable.sons == null) {
				parentTable.sons = new ArrayList<BillMetaTablePropItem>();
			}
			parentTable.sons.add(sonTable);
		}
	}

	/**
	 * The grid key is always reset from the grid's position. Fix rows, subtotal rows and columns
	 * keep any key they already have, and new ones are numbered after the count of existing keys.
	 * For example, with three fix rows of which two have keys, the counter reaches 1 and the third
	 * row gets "_FixRowVirtualKey_2". Expand and data rows always end in 0.
	 */
	public void genGridRowColumnVirtualKey() {
		int gridCount = this.GetGridCount();
		for (int gridIndex = 0; gridIndex < gridCount; gridIndex++) {
			BillMetaUIGrid grid = this.getUIGrid(gridIndex);
			grid.VirtualKey = "_GridVirtualKey_" + gridIndex;
			
			//fix row
			int fixRowIndex = -1;
			for (BillMetaUIGridFixRow fixRow : grid.rows.getFixRowCol().values()) {
				if (fixRow.VirtualKey != null) {
					fixRowIndex++;
				}
			}
			for (BillMetaUIGridFixRow fixRow : grid.rows.getFixRowCol().values()) {
				if (fixRow.VirtualKey == null) {
					fixRowIndex++;
					fixRow.VirtualKey = "_FixRowVirtualKey_" + fixRowIndex;
				}
			}
			
			//sub
			int subRowIndex = -1;
			for (BillMetaSubtotal subtotal : grid.rows.getSubTotalRows().values()) {
				if (subtotal.VirtualKey != null) {
					subRowIndex++;
				}
			}
			for (BillMetaSubtotal subtotal : grid.rows.getSubTotalRows().values()) {
				if (subtotal.VirtualKey == null) {
					subRowIndex++;
					subtotal.VirtualKey = "_SubTotalVirtualKey_" + subRowIndex;
				}
			}
			
			//expand
			if (grid.rows.getExpandRow() != null) {
				grid.rows.getExpandRow().VirtualKey = "_ExpandRowVirtualKey_0";
			}
			
			//data
			if (grid.rows.getDataRow() != null) {
				grid.rows.getDataRow().VirtualKey = "_DataRowVirtualKey_0";
			}
			
			//column
			int columnIndex = -1;
			for (BillMetaUIGridColumn gridColumn : grid.MetaUIGridColumns.values()) {
				if (gridColumn.VirtualKey != null) {
					columnIndex++;
				}
			}
			for (BillMetaUIGridColumn gridColumn : grid.MetaUIGridColumns.values()) {
				if (gridColumn.VirtualKey == null) {
					columnIndex++;
					gridColumn.VirtualKey = "_GridColumnVirtualKey_" + columnIndex;
				}
			}
		}
	}
	
	public boolean NeedCorpID = false;
	/**
	 * Sets NeedCorpID when any physical table that is single (neither detail nor grid-bound) has a
	 * corp ID field. It stops at the first match and never sets the flag back to false.
	 */
	private void pCaclNeedCorpID()
	{
		int tblCount = this.PropItems.Count();
		for(int t = 1; t <= tblCount; t++) {
			if(this.IsSingleTable(t) && this.DicHasCorpID(t)) {
				this.NeedCorpID = true;
				break;
			}
		}
	}
	
	private void updateDictBrowser(){
		
	}

	/**
	 * Overrides the numeric status value that reading resolved from msStatus.
	 */
	public void setMigrateStatusValue(int value){
		this.mlStatus = value;
	}
	
	/**
	 * For dictionaries, UpdateTime and CreateTime are forced to the timestamp type, whatever type
	 * was configured for them.
	 */
	private void updateDicTimeStampField(){
		if (TableType != EBillTableType.ebttDictionary)
			return;	
		
		if (this.MetaFields.exists("UpdateTime")){
			BillMetaField field = this.MetaFields.Item("UpdateTime");
			field.FieldType = EBillFieldType.ebftTimeStamp;
		}
		if (this.MetaFields.exists("CreateTime")){
			BillMetaField field = this.MetaFields.Item("CreateTime");
			field.FieldType = EBillFieldType.ebftTimeStamp;
		}
	}
	
	/**
	 * Cleared when a dictionary rewrite filled in "_FormInitialize" by itself, so that the
	 * generated key is not written back to the file.
	 */
	private boolean bNeedAddEntryUIOptKey = true;
	
	/**
	 * Non-dictionaries always write the entry key. Dictionaries write it unless it was generated
	 * or equals "_FormInitialize", ignoring case.
	 */
	private boolean needSaveEntryUIOptKey(){
		
		if (TableType != EBillTableType.ebttDictionary)
			return true;
		
		return bNeedAddEntryUIOptKey && !"_FormInitialize".equalsIgnoreCase(this.EntryUIOptKey);
	}
	
	/**
	 * Set when the tree prefix was added to the initialize formula, so that WriteProperties strips
	 * the prefix again before writing.
	 */
	private boolean _needCutPre = false;
	private String _preDicTreeStr = "SetDicTreeBkmk(0,GetDicSubID(0,0))+";
	/**
	 * Runs once, for non-chain dictionaries with a DicTree field; _dicTreeField guards repeat
	 * runs. It makes sure a "_FormInitialize" entry formula exists and starts with the tree
	 * prefix. It keeps a deep copy of the original DicTree field, then turns the live field into
	 * an item ID field pointing at this dictionary's ID at location 0. Grid 0 is bound to this key
	 * with no new rows allowed.
	 */
	private void updateDicTreeConfig(){
		if (TableType != EBillTableType.ebttDictionary || bNewChainItem)
			return;
		
		if (_dicTreeField != null)
			return;
		
		if (!this.MetaFields.exists("DicTree"))
			return;
		
		if(this.EntryUIOptKey == null || this.EntryUIOptKey.length() <= 0){
			this.EntryUIOptKey = "_FormInitialize";
			bNeedAddEntryUIOptKey = false;
		}
		if(this.expFunctions == null)
			this.expFunctions = new BillMetaExpFormulaCollection(this);
		// The default formula is used unless the current entry operation has its own formula. In
		// that case the formula is copied under "_FormInitialize", so a differently named entry
		// operation's formula ends up with the prefix.
		String orgFormula = "ShowBill()+InitDic()";
		if(expFunctions.exists(EntryUIOptKey))
			orgFormula = expFunctions.Item(EntryUIOptKey).Formula;
		
		BillMetaExpFormula expFormula = null;
		if(expFunctions.exists("_FormInitialize"))
			expFormula = expFunctions.Item("_FormInitialize");
		else{
			expFormula = new BillMetaExpFormula(expFunctions);
			expFormula.Key = "_FormInitialize";
			this.expFunctions.Add(expFormula);
		}
		String leftStr = "";
		// leftStr stays "" unless the formula is longer than the 35-character prefix, so shorter
		// formulas always get the prefix. For example, "ShowBill()+InitDic()" has 20 characters
		// and becomes the prefix followed by it.
		if(orgFormula.length()> _preDicTreeStr.length())
			leftStr = StringUtil.left(orgFormula,_preDicTreeStr.length());
		if(!leftStr.equalsIgnoreCase(_preDicTreeStr)){
			expFormula.Formula = _preDicTreeStr + orgFormula;
			_needCutPre = true;
		}
		
		// Grid 0 must exist, since its item key, table index and row permission are overwritten
		// here.
		BillMetaUIGrid metaGrid = this.getUIGrid(0);
		metaGrid.itemKey = this.Key;
		metaGrid.TableIndex = 0;
		metaGrid.allowAddNewRow = false;
		BillMetaField fld = this.MetaFields.Item("DicTree");
		this._dicTreeField = (BillMetaField)fld.deepClone();
		fld.FieldType = EBillFieldType.ebftItemID;
		fld.setItemKey(this.Key);
		fld.setItemFieldKey("ID");
		fld.Caption = this.Caption;
		fld.setDBLocation(0);
		fld.DefaultFormulaValue = "getBkmk()";
		fld.LevelValue = "getProp(DicTree,Level)";
		fld.rowHasChild = "Or(DicTree<=0,getProp(DicTree,TRight)>(getProp(DicTree,TLeft)+1))";
		assert(fld.ControlType == EControlType.etGRID);
		BillMetaUIGridCell cell = fld.getMetaUIGridCell();
		cell.CellType = EGridColType.eGCT_DICTIONARY;
		cell.EnabledWhen = "False";
		fld.setItemMatchMask(EnumItemMatchMask.eimmAll);
	}
	
	/**
	 * Counterpart of the tree rewrite for chain-item dictionaries. It makes sure the
	 * "_FormInitialize" entry formula exists, without changing its text. Grid 0 is unbound from
	 * any item, bound to table 1 and locked to one row.
	 */
	private void updateDicListConfig(){
		if (TableType != EBillTableType.ebttDictionary || !this.bNewChainItem)
			return;
		
		if(this.EntryUIOptKey == null || this.EntryUIOptKey.length() <= 0){
			this.EntryUIOptKey = "_FormInitialize";
			bNeedAddEntryUIOptKey = false;
		}
		if(this.expFunctions == null)
			this.expFunctions = new BillMetaExpFormulaCollection(this);
		
		BillMetaExpFormula expFormula = null;
		if(expFunctions.exists("_FormInitialize"))
			expFormula = expFunctions.Item("_FormInitialize");
		else{
			expFormula = new BillMetaExpFormula(expFunctions);
			expFormula.Key = "_FormInitialize";
			this.expFunctions.Add(expFormula);
		}
		
		
		BillMetaUIGrid metaGrid = this.getUIGrid(0);
		metaGrid.itemKey = null;
		metaGrid.TableIndex = 1;
		metaGrid.LockRowCount = 1;
	}
	
	/**
	 * The DicTree field as configured, before updateDicTreeConfig converted it. WriteProperties
	 * writes this copy so the file keeps the original definition.
	 */
	private BillMetaField _dicTreeField = null;
	/**
	 * Both primary indexes are 1, so getDictPrimaryTableIndex gives 1 for chain and plain
	 * dictionaries alike. DicHasAssign and getAssignClusterColumnName still add different offsets
	 * to them.
	 */
	private static final int DIC_PRIMARY_TABLEINDEX=1;
	private static final int CHAINDIC_PRIMARY_TABLEINDEX=1;
	/**
	 * Handles grid fields that show an item's Code property as an edit-button cell. For a visible
	 * code field, the standard check-rule pair is dropped, and the code field's triggers are
	 * merged into the ID field's triggers. Then visibility and enabled conditions are swapped
	 * between the two controls, the ID cell takes the code cell's width, becomes a dictionary
	 * cell, and is set to the ID property.
	 */
	private void updateTextButtonDictConfig(){
		for (BillMetaField field:this.MetaFields.values())
		{
			if(field.ControlType != null && field.ControlType == EControlType.etGRID
					&& field.FieldType == EBillFieldType.ebftItemProp && "Code".equalsIgnoreCase(field.getItemPropKey())
					&& field.getMetaUIGridCell().CellType == EGridColType.eGCT_EDITBUTTON){
				
				BillMetaField codeField = field;
				BillMetaField idField = codeField.getItemField();
				if(codeField.getVisibleWhen().equalsIgnoreCase("True")){
					if(!StringUtil.isBlankOrNull(codeField.CheckRule)){
						// For example, code field "CustCode" with item field "Cust", rule
						// "NodeExist(CustCode,CurValue(),False,Cust)" and ID rule "Cust>0", gets
						// its rule cleared. Any other non-blank rule is only logged.
						if(("NodeExist("+codeField.Key+",CurValue(),False,"+idField.Key+")").equalsIgnoreCase(codeField.CheckRule) && 
								(idField.Key+">0").equalsIgnoreCase(idField.CheckRule)){
							codeField.CheckRule="";
						}
						else
							DebugUtil.error(">>配置升级中，发现不能处理的CheckRule:"+codeField.CheckRule);
					}
					String codeTrigger = BillHelper.GetTBillFieldtriggerArrayStr(codeField.Triggers);
					// 将 CODE 的触发器中 ID 触发器没有的项合并到 ID 触发器：
					if (!StringUtil.isBlankOrNull(codeTrigger)) {
						String codeTriggers[] = codeTrigger.split(";");
						String idTrigger = BillHelper.GetTBillFieldtriggerArrayStr(idField.Triggers);
						// Adds each code trigger that the ID field lacks, except those that assign
						// the ID field itself. For example, code "A=1;Cust=2;B=3" with ID "A=1"
						// gives "A=1;B=3".
						for (int m = 0; m < codeTriggers.length; m++) {
							if (!StringUtil.instr(idTrigger, codeTriggers[m], ";")
								&& !codeTriggers[m].toLowerCase().startsWith(idField.Key.toLowerCase()+"=")) { 
								// 如果无法在ID的触发器中找到,
								idTrigger = StringUtil.join( idTrigger,codeTriggers[m], ";");
							}
						}
						// 此时生成的idTrigger就是可合并的触发器了：
						idField.Triggers = BillHelper.GetTBillFieldtriggerArrayFromStr(idTrigger);
					}
				}
					
				DebugUtil.asert(idField == null || idField.ControlObj == null);
				
				//交换代码字段与ID字段的显示、可用条件
				String t = idField.ControlObj.getVisibleWhen();   
				idField.ControlObj.setVisibleWhen(codeField.ControlObj.getVisibleWhen());   
				codeField.ControlObj.setVisibleWhen(t);
				
				t = idField.ControlObj.getEnabledWhen(); 
				idField.ControlObj.setEnabledWhen(codeField.ControlObj.getEnabledWhen());
				codeField.ControlObj.setEnabledWhen(t);
				
				idField.getMetaUIGridCell().Width = codeField.getMetaUIGridCell().Width;
				
				if(idField.getMetaUIGridCell().CellType != EGridColType.eGCT_DICTIONARY)
				{
					idField.getMetaUIGridCell().CellType = EGridColType.eGCT_DICTIONARY;
				}
				if(!String.valueOf(idField.getItemPropKey()).equalsIgnoreCase("ID"))
				{
					idField.setItemPropKey("ID");
				}
			}
		}
	}
	
	/**
	 * Depth-first walk that maps panel keys to panels; when two panels share a key, the first one
	 * found is kept. The recursive calls pass the PanelDic field rather than the parameter, and at
	 * the only call site in this class these are the same map.
	 */
	private void pGetPanel(BillMetaUIPanel oUIPanel,HashMap<String,BillMetaUIPanel> oPanelDic)
	{
		if(oUIPanel != null)
		{
			if(!oPanelDic.containsKey(oUIPanel.Key))
			{
				oPanelDic.put(oUIPanel.Key,oUIPanel);
			}
			if(oUIPanel.Tabs != null)
			{
				for(int i=0;i<oUIPanel.Tabs.Count();i++)
				{
					BillMetaUITab oTab = oUIPanel.Tabs.Item(i);
					pGetPanel(oTab.Panel,PanelDic);
				}
			}
			if(oUIPanel.FirstSonPanel!=null)
			{
				pGetPanel(oUIPanel.FirstSonPanel,PanelDic);
				pGetPanel(oUIPanel.SecondSonPanel,PanelDic);
			}
		}
	}

	/**
	 * HeadFields, DtlFieldsAll and the per-grid lists are transient and are rebuilt by
	 * calcUILocation. After readExternal they are filled again through doAfterReadConfig.
	 */
	public transient BillMetaFieldCollection HeadFields;
	public transient BillMetaFieldCollection DtlFieldsAll;
	/**
	 * Indexed by grid position. Each entry holds the fields shown in that grid's data rows, and
	 * getDtlFields reads it.
	 */
	private transient ArrayList<BillMetaFieldCollection> m_aoDtlFields = new ArrayList<BillMetaFieldCollection>();
	/**
	 * Applies only to table types that have a UI. Each cell field of each grid row gets its column
	 * index, grid index and a UI location chosen by the row kind. Each grid records its tree
	 * field, and a grid with expand fields gets an expanded table. After that, companion item key
	 * fields join MetaFields, and every field is sorted into the detail or head collection.
	 */
	public void calcUILocation()
	{
		if(!EBillTableType.IsTableTypeHasUI(this.TableType)) return;
		this.HeadFields = new BillMetaFieldCollection();
		this.DtlFieldsAll = new BillMetaFieldCollection();
		this.RecordChangeFields = new BillMetaFieldCollection();
		int gridCount = this.MetaGrids == null ? 0 : this.MetaGrids.Count();
		if(gridCount > 0)
			this.DtlFieldsAll  = new BillMetaFieldCollection();
		for(int gridIndex = 0; gridIndex < gridCount; gridIndex++)
		{
			BillMetaUIGrid grid = this.MetaGrids.Item(gridIndex);
			BillMetaField gridTreeFld = null;
			this.m_aoDtlFields.add(gridIndex,new BillMetaFieldCollection());
			boolean bHasExpandFld = false;
			boolean existDataRowORExpandRow = grid.existDataRowORExpandRow();
			for (BillMetaUIGridRow row : grid.rows.values())
			{
				ArrayList<BillMetaField> fields = row.getColFields(); //每行MetaField,放每列位置信息

				int colCount = fields.size();
				for(int colIndex = 0; colIndex < colCount; colIndex++)
				{
					BillMetaField fld = fields.get(colIndex) ;
					if(fld != null)
					{
						fld.setColIndexInExpandedGrid(colIndex);
						// A grid with neither a data row nor an expand row contributes fields from
						// all its rows.
						if(row.isDataRow() || !existDataRowORExpandRow) //没有数据行，很多地方都依赖 m_aoDtlFields
							this.m_aoDtlFields.get(gridIndex).Add(fld);
						// Expand fields, and non-expand fields stored in a dimension or column-row
						// table, both make the grid need an expanded table.
						if (fld.isExpandField() || (!fld.Expand && isDimensionOrColumnRowTable(fld.getDBLocation()))) {
							bHasExpandFld = true;
						}
						if (row.isFixedRow()) {
							fld.setUILocation(EBillFieldLocation.ebflUIFixRow);
						}
						else if (row.isSubTotalRow()) {
							fld.setUILocation(EBillFieldLocation.ebflUIGroupRow);
						}
						else {
							fld.setUILocation(EBillFieldLocation.ebflUIDataRow);
						}
						fld.GridIndex = gridIndex;
						// When a grid has several tree or leveled fields, the last one met becomes
						// GridTreeField.
						if (fld.FieldType == EBillFieldType.ebftGTree
								|| !StringUtil.isBlankOrNull(fld.LevelValue)) {
							gridTreeFld = fld;
						}
						if( fld.FieldType == EBillFieldType.ebftDynamicItemID )
						{
							// The companion created in doAfterReadConfig under Key+"_ItemKey"
							// follows its source field's grid and UI location.
							BillMetaField newFld = DynamicItemIDExpandFldCol.Item(fld.Key+"_ItemKey");
							newFld.GridIndex = fld.GridIndex;
							newFld.setUILocation(fld.getUILocation());
						}

					}
				}
			}
			this.MetaGrids.Item(gridIndex).GridTreeField = gridTreeFld;
			if(bHasExpandFld)
				this.pGenExpandTableIndex(gridIndex);
		}
	
		if( this.DynamicItemIDExpandFldCol !=null )
		{
	    	for(BillMetaField fld:this.DynamicItemIDExpandFldCol.values())
				this.MetaFields.Add(fld);
		}
		
		for(BillMetaField oFld:this.MetaFields.values())
		{
			// A field tied to another through getMtlExPropFld copies that field's location and
			// grid, and joins the grid's detail list when it sits in a data row.
			if(oFld.getMtlExPropFld()!=null) {
				oFld.setUILocation(oFld.getMtlExPropFld().getUILocation());
				oFld.GridIndex = oFld.getMtlExPropFld().GridIndex ;
				if (oFld.getUILocation() == EBillFieldLocation.ebflUIDataRow
						&& oFld.GridIndex>=0) {
					this.m_aoDtlFields.get(oFld.GridIndex).Add(oFld);
				}
			}
			// Fields at any location other than none and head go to the detail list. Of the rest,
			// only visible non-grid, non-expand fields with a panel key become head fields.
			if (oFld.getUILocation() != EBillFieldLocation.ebflNone && oFld.getUILocation() != EBillFieldLocation.ebflHead) {
				this.DtlFieldsAll.Add(oFld);
			}
			//HeadUI:单据头+非表格的可见字段,且不是表格扩张字段，且界面panel配置了的
			else if (!oFld.Expand
					&& oFld.ControlType != EControlType.etUNKNOWN
					&& oFld.ControlType != EControlType.etGRID
					&& oFld.getUICommon() != null
					&& !StringUtil.isBlankOrNull(oFld.getUICommon().PanelKey)
			) {
				oFld.setUILocation(EBillFieldLocation.ebflHead);
				this.HeadFields.Add(oFld);
			}
			
			// These overrides run after the field was put into a collection, so the collections
			// reflect the location as it was before. For analysis tables, DATE ends at ebflDtl and
			// subtotal fields end at the data row, because the later block overwrites the first.
			if (TableType == EBillTableType.ebttAna) {
				if (oFld.Key.equalsIgnoreCase("DATE")|| oFld.SubTotal) {
					oFld.setUILocation(EBillFieldLocation.ebflDtl);
				}
			}
			if(TableType == EBillTableType.ebttDictionary ){
				if (oFld.Key.equalsIgnoreCase("DicTree") || oFld.SubTotal) {
					oFld.setUILocation(EBillFieldLocation.ebflUIDataRow);
				}
			}
			
			if (TableType == EBillTableType.ebttAna) {
				if (oFld.SubTotal) { //统计才分组
					oFld.setUILocation(EBillFieldLocation.ebflUIDataRow);
				}
			}
			//记录变化时需要更新的字段
			if (oFld.RecordChange) {
				this.RecordChangeFields.Add(oFld);
			}

		}
	}

	/**
	 * Creates an expanded table only when the grid has none yet, marked by 0. With 3 physical
	 * tables, the first such grid gets index 4 and a property item keyed "4" that is reloaded
	 * every time and not written to the database.
	 */
	private void pGenExpandTableIndex(int nGrid)
	{
		BillMetaUIGrid oGrid = this.MetaGrids.Item(nGrid);
		if(oGrid.ExpandTblIndex == 0)
		{
			this.addTableEx();
			oGrid.ExpandTblIndex= m_lTableExCount;
			BillMetaTablePropItem oPropItem = new BillMetaTablePropItem(this.PropItems);
			oPropItem.DetailSpanCount = 1;
			oPropItem.Key  = String.valueOf(m_lTableExCount);
			oPropItem.ForUpdateDB = false;
			oPropItem.LoadDataEveryTime = true;
			this.PropItems.Add(oPropItem);
		}
	}
	/**
	 * The local extended count and the collection's extended count must grow together.
	 */
	private void addTableEx()
	{
	    this.m_lTableExCount++;
		this.PropItems.increaseExtTableCount();
	}

    /**
     * Writes this table into oParent. Version is always written as 0.519, whatever the field
     * holds. A missing ID is looked up from Key, and JSFile is derived from whether script data
     * exists. Only physical tables 1 to m_lTableCount are written, so expanded and virtual tables
     * never reach the file.
     */
    @Override
	public void WriteProperties(Document oDoc, Element oParent,
			int nFormatVer) {
		XMLPropertyBag.writeAttribute(oParent, "Key", Key, "");
		XMLPropertyBag.writeAttribute(oParent, "SourceKey", sourceKey, null);
		XMLPropertyBag.writeAttribute(oParent, "Version", 0.519, (double)0);
		XMLPropertyBag.writeAttribute(oParent, "Caption", Caption, null);
		XMLPropertyBag.writeAttribute(oParent, "CaptionFormula", CaptionFormula, "");
		XMLPropertyBag.writeAttribute(oParent, "TableCount", m_lTableCount, null);
		if(null != TableType){
			XMLPropertyBag.writeAttribute(oParent, "TableType", TableType.toString(), "");
		}
		if (Key2ID == 0) {
			Key2ID = BillKey2ID.getBillIDByKey(Key);
		}
		if (this.jsData != null && this.jsData.length > 0) {
			this.JSFile = this.getJSFileName();
		}else {
			this.JSFile = null;
		}
		XMLPropertyBag.writeAttribute(oParent, "JSFile", this.JSFile, null);
		
		XMLPropertyBag.writeAttribute(oParent, "ID", Key2ID, null);
		

		for( int i = 1; i <= m_lTableCount ; i++)
		{
			XMLPropertyBag.writeProperties(oDoc, this.PropItems.Item(i).getMetaName(),oParent, this.PropItems.Item(i), nFormatVer);
		}
		
		// Adds a copy of the original DicTree field under its key so the field collection is
		// written in that form. The converted field kept in oldDicTreeField is added back at the
		// end of the method.
		BillMetaField dicTreeField =null,oldDicTreeField =null;
		if (_dicTreeField != null && this.MetaFields.exists(_dicTreeField.Key)) {
			oldDicTreeField = this.MetaFields.Item(_dicTreeField.Key);
			dicTreeField = (BillMetaField)_dicTreeField.deepClone();
			this.MetaFields.Add(dicTreeField);
		}
		// Companion item key fields are derived on load, so they are removed for the write and
		// added back right after it.
		if( this.DynamicItemIDExpandFldCol !=null )
		{
	    	for(BillMetaField oFld:this.DynamicItemIDExpandFldCol.values()){
	    		MetaFields.Remove(oFld.Key);
	    	}
		}
		XMLPropertyBag.writeProperties(oDoc,"BillMetaFieldCollection",oParent, this.MetaFields,nFormatVer);
		
		if( this.DynamicItemIDExpandFldCol !=null )
		{
	    	for(BillMetaField oFld:this.DynamicItemIDExpandFldCol.values())
	    		MetaFields.Add(oFld);
		}
		if (dicTreeField != null) {
			this.MetaFields.Add(dicTreeField);		
		}
		
		XMLPropertyBag.writeAttribute(oParent, "MetaSubHookKey", this.MetaSubHookKey, "");

		if (EBillTableType.IsTableTypeHasUI(TableType)) {
			XMLPropertyBag.writeProperties(oDoc, "BillMetaUIPanel",oParent, this.Panel, nFormatVer);
			this.MetaGrids.WriteProperties(oDoc,oParent, nFormatVer);
		}
		XMLPropertyBag.writeAttribute(oParent, "WithoutFilter", WithoutFilter, false);

		if (TableType == EBillTableType.ebttBill || TableType == EBillTableType.ebttDictionary) {
			XMLPropertyBag.writeAttribute(oParent, "CheckRules", BillHelper.GetStringArrayStr(CheckRules), "");
		}
		if (TableType == EBillTableType.ebttDetail || TableType == EBillTableType.ebttSum
				|| TableType == EBillTableType.ebttBalance || TableType == EBillTableType.ebttDetailVirtual 
				|| TableType == EBillTableType.ebttPeriodSum) {

			XMLPropertyBag.writeProperties(oDoc, "BillMetaMgtFieldCollection",oParent, this.MgtFields, nFormatVer);
			// A table with no status takes the statuses of the first management link that has
			// some, before the Statuses attribute is written.
			if(this.MetaBillMgts != null){
				BillMetaBillMgt mgt = null;
				Iterator<BillMetaBillMgt> it=MetaBillMgts.iterator();
				while(it.hasNext()){
					mgt= it.next();
					if(((msStatus == null || msStatus.isEmpty()) && mgt.Statuses != null) && !mgt.Statuses.isEmpty()){
						msStatus = mgt.Statuses;//如果引单给了，表体没给，就取引单上的
						break;
					}
				}
			}
			XMLPropertyBag.writeProperties(oDoc, "BillMetaBillMgtCollection",oParent, this.MetaBillMgts, nFormatVer);

			if (TableType == EBillTableType.ebttBalance || TableType == EBillTableType.ebttPeriodSum) {
				XMLPropertyBag.writeAttribute(oParent, "Granularity", Granularity, (String)null);
				XMLPropertyBag.writeAttribute(oParent, "CalcOnUpdate", CalcOnUpdate, false);
			}

			if (TableType == EBillTableType.ebttPeriodSum) {
				XMLPropertyBag.writeAttribute(oParent, "GranularitySQL", GranularitySQL, (String)null);
			}
			XMLPropertyBag.writeAttribute(oParent, "Statuses", this.msStatus, "");

			XMLPropertyBag.writeAttribute(oParent, "DeferRollData", this.DeferRollData, false);

		}
		
		if (TableType == EBillTableType.ebttView || TableType == EBillTableType.ebttReport || TableType == EBillTableType.ebttOther) {
			XMLPropertyBag.writeAttribute(oParent, "MetaTableKey", MetaTableKey, "");

		}

		XMLPropertyBag.writeProperties(oDoc, "BillMetaWorkFlow",oParent, this.MetaWorkFlow, nFormatVer);

		if(this.MetaFeedbacks != null && this.MetaFeedbacks.Count() != 0)
			XMLPropertyBag.writeProperties(oDoc,"BillMetaFeedbackCollection", oParent, this.MetaFeedbacks, nFormatVer);
		// When this object added the tree prefix, it is cut from the "_FormInitialize" formula
		// again, so the file keeps the formula as it was written.
		if (expFunctions != null && expFunctions.Count() != 0) {
			BillMetaExpFormula initFormula = expFunctions.Item("_FormInitialize");
			if (initFormula != null) {
				String formula = initFormula.Formula;
				String leftStr = "";
	    		if(formula.length()> _preDicTreeStr.length())
	    			leftStr = StringUtil.left(formula,_preDicTreeStr.length());
				if (this._needCutPre && leftStr.equalsIgnoreCase(_preDicTreeStr)) {
					initFormula.Formula = StringUtil.mid(formula,_preDicTreeStr.length()) ;//去掉目录树的前缀
				}
			}
			
			XMLPropertyBag.writeProperties(oDoc, expFunctions.getMetaName(), oParent, expFunctions, nFormatVer);
		}
		XMLPropertyBag.writeAttribute(oParent, "bTotal", bTotal, null);
		XMLPropertyBag.writeAttribute(oParent, "sUIoptKey", sUIOptKey, (String)null);
		XMLPropertyBag.writeAttribute(oParent, "PrintTemplate", PrintTemplate, (String)null);

		if (EBillTableType.IsTableTypeHasUI(TableType) && MetaAscends != null) {
				XMLPropertyBag.writeProperties(oDoc, "BillMetaAscends", oParent, this.MetaAscends, nFormatVer);
			
		}

		XMLPropertyBag.writeAttribute(oParent, "AutoCreateBillByMap", AutoCreateBillByMap,  "");
		XMLPropertyBag.writeAttribute(oParent, "DicGroupTable", msDicGroupTable, null);
		XMLPropertyBag.writeAttribute(oParent, "DicGroupFilter", DicGroupFilter, null);

		XMLPropertyBag.writeAttribute(oParent, "DicCacheAll", DicCacheAll, false);
		XMLPropertyBag.writeAttribute(oParent, "DicChainDataItem", DicChainDataItem, false);

		XMLPropertyBag.writeAttribute(oParent, "CloseUIOptKey", CloseUIOptKey, null);
		XMLPropertyBag.writeAttribute(oParent, "ShowOneLine", ShowOneLine, false);
		XMLPropertyBag.writeAttribute(oParent, "SaveByLock", SaveByLock, false);

		// DSN is stored only for multi-bill tables.
		if (TableType == EBillTableType.ebttMultiBill) {
			XMLPropertyBag.writeAttribute(oParent, "DSN", this.DSN, null);
		}

		XMLPropertyBag.writeAttribute(oParent, "TriggerSorted", TriggerSorted, false);


		if(needSaveEntryUIOptKey()) 
			XMLPropertyBag.writeAttribute(oParent, "EntryUIOptKey", EntryUIOptKey, (String)null);
		XMLPropertyBag.writeAttribute(oParent, "DataEntryOpt", this.DataEntryOpt, (String)null);
		XMLPropertyBag.writeAttribute(oParent, "SaveUIOptKey", SaveUIOptKey, (String)null);

		XMLPropertyBag.writeAttribute(oParent, "DicSortField", DicSortField, (String)null);
		XMLPropertyBag.writeAttribute(oParent, "IsCacheUI", isCacheUI, false);
		XMLPropertyBag.writeAttribute(oParent, "DBRightsFilter", this._dbRightsFilter, (String)null);
		XMLPropertyBag.writeAttribute(oParent, "CloudRightsFilter", this._cloudRightsFilter, (String)null);

		XMLPropertyBag.writeAttribute(oParent, "BitFlag", bitFlag, 0);

		XMLPropertyBag.writeAttribute(oParent, "DicTreePolicy", DicTreePolicy, 0);

		XMLPropertyBag.writeAttribute(oParent, "PreFormShowAction", PreFormShowAction, "");
		XMLPropertyBag.writeProperties(oDoc, "BillMetaTimerTasks", oParent, this.MetaTimerTasks, nFormatVer);
		
		XMLPropertyBag.writeAttribute(oParent, "InsCount", this.InsCount, -1);
		XMLPropertyBag.writeAttribute(oParent, "SingleNodeRight", this.SingleNodeRight, false);
		XMLPropertyBag.writeAttribute(oParent, "IsFlatDict", this.IsFlatDict, false);

		XMLPropertyBag.writeAttribute(oParent, "DictShowCaption", DictShowCaption, (String)null);
		XMLPropertyBag.writeAttribute(oParent, "DictBlurFields", DictBlurFields, (String)null);

		XMLPropertyBag.writeAttribute(oParent, "m_lGridCount", this.GetGridCount(), null);

		XMLPropertyBag.writeAttribute(oParent, "TableTypeExtend", TableTypeExtend, (String)null);
		
		XMLPropertyBag.writeAttribute(oParent, "CustomEntryFormula", CustomEntryFormula, (String)null);
		
		XMLPropertyBag.writeAttribute(oParent, "DictPopupBlurCfg", DictPopupBlurCfg, (String)null);
		
		XMLPropertyBag.writeAttribute(oParent, "DictPopupBrowseCfg", DictPopupBrowseCfg, (String)null);
		
		if( TableType == EBillTableType.ebttMultiDictionary )
			XMLPropertyBag.writeProperties(oDoc, "BillMetaDictionaryLayerCollection", 
					oParent, this.MetaDicLayers, nFormatVer);

		XMLPropertyBag.writeAttribute(oParent, "DenyClose", DenyClose, false);
		XMLPropertyBag.writeTextCDataOrAttribute(oDoc, oParent, "Notes", Notes, "");
		
		XMLPropertyBag.writeAttribute(oParent, "UIJavaFile", StringUtil.join(UIJavaFiles,";"), "");
		XMLPropertyBag.writeAttribute(oParent, "MIDJavaFile", StringUtil.join(MIDJavaFiles,";"), "");
		XMLPropertyBag.writeAttribute(oParent, "EnableTabOrder", EnableTabOrder, false);
		XMLPropertyBag.writeAttribute(oParent, "NeverLoadWFData", NeverLoadWFData, false);
		XMLPropertyBag.writeAttribute(oParent, "NeverCheckWFMapData", NeverCheckWFMapData, true);
		XMLPropertyBag.writeAttribute(oParent, "SearchEncrypt", this.searchEncrypt, (String)null);
		XMLPropertyBag.writeAttribute(oParent, "SearchExclude", this.searchExclude, (String)null);
		XMLPropertyBag.writeAttribute(oParent, "SearchEncryptExclude", this.searchEncryptExclude, (String)null);
		XMLPropertyBag.writeAttribute(oParent, "EnableDictAutoMatch", this.EnableDictAutoMatch, false);
		XMLPropertyBag.writeAttribute(oParent, "DictAutoMatchKeys", this.DictAutoMatchKeys, "");
		XMLPropertyBag.writeAttribute(oParent, "PostDataShowAction", this.PostDataShowAction, "");
		
		//单据进入设置
		XMLPropertyBag.writeAttribute(oParent, "SceneWidth", this.SceneWidth, -1);
		XMLPropertyBag.writeAttribute(oParent, "SceneHeight", this.SceneHeight, -1);
		XMLPropertyBag.writeAttribute(oParent, "CloudSearch", this.CloudSearch, false);
		XMLPropertyBag.writeAttribute(oParent, "CloudSearchKey", this.CloudSearchKey, "");
		XMLPropertyBag.writeAttribute(oParent, "xattr", this.xattr, "");
		
		XMLPropertyBag.writeAttribute(oParent, "LayoutType", LayoutType, "normal");
		XMLPropertyBag.writeProperties(oDoc, "BillMetaUIOptCollection", oParent, this._metaUIOptCollection, nFormatVer);
	
		if (oldDicTreeField != null) {
			this.MetaFields.Add(oldDicTreeField);
		}
		
	}

	/**
	 * Relies on doAfterReadConfig having linked BillDtlID fields to their tables. Indexes below 1
	 * are virtual and give false.
	 */
	public boolean hasBillDtlIDField(int tableIndex)
	{
		if(tableIndex<1)
			return false;
		return this.PropItems.Item(tableIndex).BillDtlIDField != null;
	}
	/**
	 * A physical table counts as single when it has no BillDtlID field and no grid shows it. For
	 * dictionaries, a table bound to grid 0 still counts, because the test is grid index < 1. For
	 * other types, any grid binding excludes the table, and column-row (2) or dimension (3) tables
	 * never count.
	 */
	public boolean IsSingleTable(int tableIndex)
	{
		if(tableIndex < 1) //0为虚字段
			return false;

		BillMetaTablePropItem tblPropItem = this.PropItems.Item(tableIndex);
		boolean result = tblPropItem.BillDtlIDField == null;
		if(result)
		{
			if(this.TableType == EBillTableType.ebttDictionary)	{
				result = this.GetGridIndexByTableIndex(tableIndex) < 1;//再次判断是否是Grid上的表
			}
			else
			{
				int tableType = tblPropItem.TableType;
				if(tableType == 2 || tableType== 3)//纵横表、维度表
					return false;
				result = this.GetGridIndexByTableIndex(tableIndex) == -1;//再次判断是否是Grid上的表
			}

		}

		return result;

	}

	/**
	 * Returns the first grid whose table index or expanded table index matches, and -1 when none
	 * does.
	 */
	public int GetGridIndexByTableIndex( int tableIndex )
	{
        int l ;
		for( l = 0 ; l < this.MetaGrids.Count(); l++ )
		{
			if( this.MetaGrids.Item(l).TableIndex == tableIndex )
				break;
			else if( this.MetaGrids.Item(l).ExpandTblIndex == tableIndex )
				break;
		}

		int gridIndex = -1;

		if(l < this.MetaGrids.Count())
			gridIndex = l;
		else
			gridIndex = -1;

		return gridIndex;
	}

	/**
	 * Appends every matching grid index to vGridIndex and returns how many this call added, which
	 * differs from the list size if the list was not empty.
	 */
	public int GetGridIndexArrayByTableIndex( int tableIndex, ArrayList<Integer> vGridIndex )
	{
		int c = 0;
		for(int l = 0; l < this.MetaGrids.Count(); l++)
		{
			if(this.MetaGrids.Item(l).TableIndex == tableIndex)
			{
				vGridIndex.add(l);
				c++;
			}
			else if(this.MetaGrids.Item(l).ExpandTblIndex == tableIndex)
			{
				vGridIndex.add(l);
				c++;
			}
		}
		return c;
	}

	/**
	 * Expanded grids report their expanded table and other grids their own table. Negative indexes
	 * and missing grids give -1.
	 */
	public int GetTableIndexByGridIndex( int gridIndex )
	{
		if( gridIndex < 0 )
			return -1;

		int tableIndex = -1;
		if(this.MetaGrids.Item(gridIndex) != null){
			if(this.MetaGrids.Item(gridIndex).isExpand())
				tableIndex = this.MetaGrids.Item(gridIndex).ExpandTblIndex;
			else
				tableIndex = this.MetaGrids.Item(gridIndex).TableIndex;
		}

		return tableIndex;
	}

	/**
	 * Matches physical table names ignoring case. Otherwise the key is read as a number, so "2"
	 * gives 2 and an unknown non-numeric name throws NumberFormatException.
	 */
	public int GetTableIndexByTableKey(String tableKey)
	{
		BillMetaTablePropItem item = null;
		for(int n = 1; n <= this.PropItems.Count(); n++)
		{
			item = this.PropItems.Item(n);
			if(tableKey.equalsIgnoreCase(item.TableName))
				return n;
		}
		return Integer.parseInt(tableKey);
	}

	public int GetTableExCount()
	{
		return m_lTableExCount;
	}

	public int GetTableCount()
	{
		return m_lTableCount;
	}
	/**
	 * Sets both the physical and extended counts. A count of zero stops after that and leaves the
	 * property items as they are. Otherwise surplus items are removed from the end and missing
	 * ones are added, keyed by their 1-based position; going from 2 to 4 adds items "3" and "4".
	 */
	public void SetTableCount(int nTableCount)
	{
		int nOldTableCount = m_lTableCount;
		if(nOldTableCount == nTableCount)
			return;
		m_lTableCount = nTableCount;
		m_lTableExCount =nTableCount;
		if(m_lTableCount == 0)
			return;
		while(this.PropItems.Count()> m_lTableExCount)
		{
			//按下标删除
			this.PropItems.Remove(this.PropItems.Count()-1);
		}
		for (Integer i =  this.PropItems.Count(); i < nTableCount; i++)
		{
			BillMetaTablePropItem item = new BillMetaTablePropItem(this.PropItems);
			item.Key = String.valueOf(i+1);
			item.DetailSpanCount = 1;
			this.PropItems.Add(item);
		}


	}

	public int GetGridCount()
	{
		return this.MetaGrids == null ? 0 : this.MetaGrids.Count();
	}
	/**
	 * Removes grids from the end, then adds empty grids until the count matches, creating the
	 * collection when it is null.
	 */
	public void SetGridCount(int nGridCount)
	{
		int nOldGridCount = GetGridCount();
		while(nOldGridCount > nGridCount)
		{
			this.MetaGrids.Remove(nOldGridCount - 1);
			nOldGridCount = GetGridCount();
		}
		for(int i = nOldGridCount; i < nGridCount; i++)
		{
			if(this.MetaGrids == null)
				this.MetaGrids = new BillMetaUIGridCollection(this);
			this.MetaGrids.Add(new BillMetaUIGrid());
		}
	}

	public int GetDetailSpanCount(int lTableIndex)
	{
		// Indexes past the extended table count give 0 instead of touching the collection.
		if(lTableIndex > this.m_lTableExCount)
			return 0;
		return this.PropItems.Item(lTableIndex).DetailSpanCount;
	}

	public int GetDetailSpanCount()
	{
		// Without an index, table 2 is used, as in SetDetailSpanCount(int).
		return GetDetailSpanCount(2);
	}

	public void SetDetailSpanCount(int lTableIndex, int l)
	{
		if(lTableIndex > this.PropItems.Count())
			return;

		this.PropItems.Item(lTableIndex).DetailSpanCount = l;
	}

	public String[] getCheckRules(){
		return this.CheckRules.toArray(new String[0]);
	}
	public void SetDetailSpanCount(int l)
	{
		SetDetailSpanCount(2, l);
	}

	public String getCloudRightsFilter()
	{
		return this._cloudRightsFilter;
	}

	public void setCloudRightsFilter(String filter)
	{
		this._cloudRightsFilter = filter;
	}

	/**
	 * Splits sUIOptKey on semicolons and replaces each group key found in the parent's group
	 * collection by that group's operation keys. For example, "Save;G1" with group G1 holding A
	 * and B gives Save, A, B.
	 */
	public List<String> getUIOptKeys() {

		ArrayList<String> vOptKey = new ArrayList<String>();

		if(StringUtil.isBlankOrNull(this.sUIOptKey)){
			return vOptKey;
		}

		String[] optKeys = this.sUIOptKey.split(";");

		BillMetaData metaData = this.getParentMetaData();

		for (String sOptKey:optKeys) {
			if(metaData != null && metaData.getUIOptGroupCollection().exists(sOptKey)){
				for (String uiOptKey:metaData.getUIOptGroupCollection().Item(sOptKey).getUIOptKeys()) {
					vOptKey.add(uiOptKey);
				}
			}else{
				vOptKey.add(sOptKey);
			}
		}
		return vOptKey;
	}


	/**
	 * Tries three lookups in turn. A key naming a table alias gives that table's Name column
	 * field. A "Table.Prop" key gives the Prop column of the aliased table. Otherwise the single
	 * tables from the primary index onward are scanned for the property column. For example,
	 * "Cust.Name" with alias Cust on table 3 returns table 3's Name field.
	 */
	public BillMetaField GetFldByDicProp(String sPropKey, String wstr) {
		BillMetaField aliasFld;
		if (sPropKey.contains("<ID>")) {
			sPropKey = sPropKey.replaceAll("<ID>", "ID");
		}
		//先处理别名的情况
		int lTblIndex = this.PropItems.GetTableIndexByAlias(sPropKey);
		if (lTblIndex > 0) {
			//取简单字典的别名
			aliasFld = this.MetaFields.GetFieldByDBColumn("Name", lTblIndex);
			return aliasFld;
		}
		//如果没有别名，则看看是否包含了表名,即多表字典
		String[] astr = sPropKey.split("\\.");
		if (astr.length == 2)
		{
			String sTableName = astr[0];
			sPropKey = astr[1];
			lTblIndex = this.PropItems.GetTableIndexByAlias(sTableName);
			if(lTblIndex > 0)
			{
				if (sPropKey.equalsIgnoreCase("<ID>")) {
					return this.PropItems.Item(lTblIndex).GetPrimaryField();
				}
				return (this.MetaFields.GetFieldByDBColumn(sPropKey, lTblIndex));
			}
		}
		//在单表中按属性查找字段
		int tableCount = PropItems.Count();
		for(lTblIndex = this.getDictPrimaryTableIndex();lTblIndex <= tableCount ; lTblIndex++){
			if (Dictionary.isSingleTable(this, lTblIndex, wstr )) {
				BillMetaField fld = this.MetaFields.GetFieldByDBColumn(sPropKey, lTblIndex);
				if(fld != null) return fld;
			}
		}
		return null;
	}
	
	/**
	 * Both constants are 1, so the answer is 1 for chain and plain dictionaries alike.
	 */
	public int getDictPrimaryTableIndex(){
		return this.isNewChainItem() ? CHAINDIC_PRIMARY_TABLEINDEX : DIC_PRIMARY_TABLEINDEX;
	}
	public BillMetaTablePropItem getDictPrimaryTable(){
		return PropItems.Item(this.getDictPrimaryTableIndex());
	}
	public boolean DicHasCorpID(int lTableIndex)
	{
		return PropItems.Item(lTableIndex).hasCorpIDField();
	}
	
	public String getClusterColumnName(int tableIndex) 
	{
		BillMetaField field = PropItems.Item(tableIndex).getClusterField();
		return field==null ? null : field.DBColumnName;
	}
	
	public static int getDictPrimaryTableIndex(boolean isChain){
		return isChain ? CHAINDIC_PRIMARY_TABLEINDEX : DIC_PRIMARY_TABLEINDEX;
	}
	
	/**
	 * For a plain dictionary, there must be more than one table, table 1 without a corp ID and
	 * table 2 with one. For a chain dictionary, there must be more than two tables, table 1
	 * without a corp ID and table 3 with one.
	 */
	public boolean DicHasAssign()
	{
		if(isNewChainItem()){
			return GetTableCount() > CHAINDIC_PRIMARY_TABLEINDEX+1 && !DicHasCorpID(CHAINDIC_PRIMARY_TABLEINDEX) && DicHasCorpID(CHAINDIC_PRIMARY_TABLEINDEX+2);	
		}else{
			return GetTableCount() > DIC_PRIMARY_TABLEINDEX && !DicHasCorpID(DIC_PRIMARY_TABLEINDEX) && DicHasCorpID(DIC_PRIMARY_TABLEINDEX+1);	
		}
	}
	
	/**
	 * Uses the same assignment table that DicHasAssign tests: table 2 for plain dictionaries and
	 * table 3 for chain ones.
	 */
	public String getAssignClusterColumnName(){
		if(isNewChainItem()){
			return getClusterColumnName(CHAINDIC_PRIMARY_TABLEINDEX+2);	
		}else{
			return getClusterColumnName(DIC_PRIMARY_TABLEINDEX+1);	
		}
	}
	
	public boolean DicHasNodeType()
	{
		return this.MetaFields.GetFieldByDBColumn("NodeType", this.getDictPrimaryTableIndex()) != null;
	}

	public boolean DicHasStatus(){
		return GetDicStatusFldLocation() > 0;
	}
	
	public String getDicGroupTable(){
		if(msDicGroupTable!=null && msDicGroupTable.length() > 0)
			return msDicGroupTable;
		return this.PropItems.Item(this.getDictPrimaryTableIndex()).TableName;
	}
	
	/**
	 * Returns the first single table, from the primary index onward, that has a Status column, or
	 * 0 when none does; DicHasStatus tests this value.
	 */
	public int GetDicStatusFldLocation()
	{
		for(int lTblIndex = this.getDictPrimaryTableIndex();lTblIndex <= this.PropItems.Count() ; lTblIndex++)
		{
			if (IsSingleTable(lTblIndex)) {
				if (this.MetaFields.GetFieldByDBColumn("Status", lTblIndex) != null) {
					return lTblIndex;
				}
			}
		}
		return 0;
	}

	public BillMetaField GetDicStatusFld()
	{
		BillMetaField field = null;
		for(int lTblIndex = this.getDictPrimaryTableIndex();lTblIndex <= this.PropItems.Count() ; lTblIndex++)
		{
			if (IsSingleTable(lTblIndex)) {
				field = this.MetaFields.GetFieldByDBColumn("Status", lTblIndex);
				if (field != null) {
					return field;
				}
			}
		}
		return field;
	}

	/**
	 * Cache for getDicHasParentID, computed on first use and never cleared, so later field changes
	 * are not reflected.
	 */
	private Boolean hasParentID = null;
	/**
	 * Count of physical tables read from the configuration. Expanded and virtual tables are
	 * counted only in m_lTableExCount.
	 */
	private Integer m_lTableCount;
	private int m_lTableExCount;
	public BillMetaTablePropItemCollection PropItems;
	public BillMetaFieldCollection MetaFields;
	public BillMetaMgtFieldCollection MgtFields;
	public BillMetaBillMgtCollection MetaBillMgts;
	public BillMetaAscends MetaAscends;
	public BillMetaWorkFlow MetaWorkFlow;
	public BillMetaFeedbackCollection MetaFeedbacks;
	public BillMetaUIGridCollection MetaGrids;
	public BillMetaDictionaryLayerCollection MetaDicLayers;
	public BillMetaUIPanel Panel;
	public BillMetaTimerTasks MetaTimerTasks;
	private BillMetaUIOptCollection _metaUIOptCollection;
	public String Key;
	public String sourceKey;
	public Double Version;
	public String Caption;
	public String CaptionFormula;
	public EBillTableType TableType;
	public int Key2ID;

	public Boolean getDicHasParentID(){

		if(hasParentID == null)
			hasParentID = this.MetaFields.GetFieldByDBColumn("ParentID", this.getDictPrimaryTableIndex()) != null;
		return hasParentID;
	}


	public boolean getDicTableNameIsRealTable() {
		return this.PropItems.Item(this.getDictPrimaryTableIndex()).isTableNameIsRealTable();
	}

	/**
	 * For item ID and multi-item ID fields at the given location, it collects columns and keys of
	 * all of them, but item keys only of targets that are not multi-dictionaries. The lists can
	 * therefore differ in length. The count returned is asItemKeys' full size, including entries
	 * the caller passed in.
	 */
	public int getUsedItemKey(int eDBLocation,ArrayList<String> asItemKeys,ArrayList<String> asDBColumns, ArrayList<String> asFieldKeys){
		BillMetaTableCollection parent = this.getParentMetaData().MetaTables;
		for (BillMetaField oFld:this.MetaFields.values()) {
			if(oFld.getDBLocation() == eDBLocation && (oFld.FieldType == EBillFieldType.ebftItemID || oFld.FieldType == EBillFieldType.ebftMultiItemID))
			{
				BillMetaTable tmpTable = parent.Item(oFld.getItemKey());
				if(tmpTable == null || tmpTable.TableType != EBillTableType.ebttMultiDictionary)
					asItemKeys.add(oFld.getItemKey());
				asDBColumns.add(oFld.DBColumnName);
				asFieldKeys.add(oFld.Key);
			}
		}
		return asItemKeys.size();
	}
	
	
	public BillMetaLinkedTable getMetaTable(){
		// Returns the linked table named by MetaTableKey (set for views, reports and other
		// tables), or null when the key is empty. A key naming no table fails on the Item result.
		BillMetaLinkedTable metaTable = null;
		BillMetaData metaData = this.getParentMetaData();
		
		BillMetaTableCollection parent = metaData.MetaTables;
		if(this.MetaTableKey != null && this.MetaTableKey.length() > 0)
		{
			metaTable = parent.Item(this.MetaTableKey).getLinkedTable();
		}
				
		return metaTable;
	}

	//获得按照Grid关联的字段集合
	public BillMetaFieldCollection getDtlFields(int gridIndex) {
		// Filled by calcUILocation, so it is empty for types without a UI and valid only after
		// doAfterReadConfig.
		return this.m_aoDtlFields.get(gridIndex);

	}

	/**
	 * Returns the first select-type field of the grid, or null.
	 */
	public BillMetaField getDtlSelect(int gridIndex)	{
		for(BillMetaField oFld:this.getDtlFields(gridIndex).values())
			if(oFld.FieldType == EBillFieldType.ebftSelect)
				return oFld;
		return null;
	}

	public BillMetaField getDtlRowNo(int gridIndex)
	{
		for(BillMetaField oFld:this.getDtlFields(gridIndex).values())
			if(oFld.FieldType == EBillFieldType.ebftRowNo)
				return oFld;
		return null;
	}

	@Override
	public String toString()
	{
		// TableType must be set, or the call fails.
		String s = this.Key+":"+this.Caption+":"+this.TableType.toString();
		return s;
	}

	/*
	 * 返回关于BillMetaTable调试信息的字符串
	 */
	public String getDetailString()
	{
		// An empty configuration name gives the main-configuration label; otherwise the name is
		// used. Caption, TableType and Key follow, for use in error messages.
		String configName = this.getParentMetaData().configName;
		String result = configName.equals("") ? "主配置":("配置"+configName);
		result += "中的表单 "+ this.Caption+"("+ this.TableType.toString()+"_"+this.Key+")";
		return result;
	}

	//返回一个空的RS
	public BKRowSet adoRst(int lIndex) throws Throwable
	{
		// Returns null for a table with no name unless it is the last physical table, and null for
		// dimension tables (type 3). Column-row tables (type 2) get a fixed seven-column layout.
		// All others are built from the field collection, which is expanded for balance tables.
		BKRowSet oRs = null;

		BillMetaTablePropItem tblPropItem = this.PropItems.Item(lIndex);
		if (tblPropItem.TableName == null && lIndex != this.GetTableCount()) {
			return null;
		}
		if (tblPropItem.TableType == 2) {//如果是横纵表返回固定的内存数据集
			return generateColumnRowRst();
		}
		else {
			if(tblPropItem.TableType==3)
				return null;
			BillMetaFieldCollection oMetaFlds = pGetMetaFields();
			oRs = oMetaFlds.generateADORst(lIndex);
		}
		return oRs;
	}
	
	/**
	 * Fixed layout for column-row tables: each cell is stored as a row with its row and column
	 * position, field key, and a string or an integer value.
	 */
	private BKRowSet  generateColumnRowRst() throws Throwable
	{
		BKRowSet rst = new BKRowSet();
		RowSetMetaData md = new RowSetMetaDataImpl();
		md.setColumnCount(7);
		BKRowSetUtil.GenADOFld(md,1,"BillDtlID",EBillFieldType.ebftBillDtlID,0,0);
		BKRowSetUtil.GenADOFld(md,2,"BillID",EBillFieldType.ebftBillDtlID,0,0);
		BKRowSetUtil.GenADOFld(md,3,"columnIndex",EBillFieldType.ebftInt,0,0);
		BKRowSetUtil.GenADOFld(md,4,"rowIndex",EBillFieldType.ebftInt,0,0);
		BKRowSetUtil.GenADOFld(md,5,"fieldKey",EBillFieldType.ebftVarchar,50,0);
		BKRowSetUtil.GenADOFld(md,6,"stringValue",EBillFieldType.ebftVarchar,255,0);
		BKRowSetUtil.GenADOFld(md,7,"intValue",EBillFieldType.ebftInt,0,0);
		rst.setMetaData(md);
		rst.setReadOnly(false);
		return rst;
	}
	

	/**
	 * Balance tables return a new collection: each data management field becomes "_c" plus either
	 * "_i", "_o", "_e" columns, or "_e" plus the original field. For example, data field Qty with
	 * column QTY, not split by direction, gives QTY_c, QTY_e and Qty itself. Every other table
	 * type gets MetaFields unchanged.
	 */
	private BillMetaFieldCollection pGetMetaFields()
	{
		final String C_INIT = "_c";
		final String C_IN = "_i";
		final String C_OUT = "_o";
		final String C_END = "_e";
		if(this.TableType != EBillTableType.ebttBalance)
			return this.MetaFields;

		BillMetaFieldCollection oMFs = new BillMetaFieldCollection();
		for(BillMetaMgtField oFld:this.MgtFields.values())
		{
			if(oFld.IsDataField)
			{
				//期初
				BillMetaField oMFld = new BillMetaField();
				oMFld.DBColumnName = this.MetaFields.Item(oFld.Key).DBColumnName+C_INIT;
				oMFld.setDBLocation(this.MetaFields.Item(oFld.Key).getDBLocation());
				oMFld.setUILocation(this.MetaFields.Item(oFld.Key).getUILocation());
				oMFld.Key =this.MetaFields.Item(oFld.Key).Key + C_INIT;
				oMFld.FieldType = this.MetaFields.Item(oFld.Key).FieldType;
				oMFld.HasDefaultValue = true;
				oMFld.DefaultValue = "0";
				oMFld.DecPrecision = this.MetaFields.Item(oFld.Key).DecPrecision;
				oMFld.DecScale = this.MetaFields.Item(oFld.Key).DecScale;
				oMFs.Add( oMFld);

				if(oFld.IsDirectionApart)
				{
					//本期借方
					oMFld = new BillMetaField();
					oMFld.DBColumnName = this.MetaFields.Item(oFld.Key).DBColumnName+C_IN;
					oMFld.Key =this.MetaFields.Item(oFld.Key).Key+C_IN;
					oMFld.FieldType = this.MetaFields.Item(oFld.Key).FieldType;
					oMFld.setDBLocation(this.MetaFields.Item(oFld.Key).getDBLocation());
					oMFld.setUILocation(this.MetaFields.Item(oFld.Key).getUILocation());
					oMFld.HasDefaultValue = true;
					oMFld.DefaultValue = "0";
					oMFld.DecPrecision = this.MetaFields.Item(oFld.Key).DecPrecision;
					oMFld.DecScale = this.MetaFields.Item(oFld.Key).DecScale;
					oMFs.Add( oMFld);

					//本期贷方
					oMFld = new BillMetaField();
					oMFld.DBColumnName = this.MetaFields.Item(oFld.Key).DBColumnName+C_OUT;
					oMFld.Key =this.MetaFields.Item(oFld.Key).Key+C_OUT;
					oMFld.FieldType = this.MetaFields.Item(oFld.Key).FieldType;
					oMFld.setDBLocation(this.MetaFields.Item(oFld.Key).getDBLocation());
					oMFld.setUILocation(this.MetaFields.Item(oFld.Key).getUILocation());
					oMFld.HasDefaultValue = true;
					oMFld.DefaultValue = "0";
					oMFld.DecPrecision = this.MetaFields.Item(oFld.Key).DecPrecision;
					oMFld.DecScale = this.MetaFields.Item(oFld.Key).DecScale;
					oMFs.Add( oMFld);

					//期末
					oMFld = new BillMetaField();
					oMFld.DBColumnName = this.MetaFields.Item(oFld.Key).DBColumnName+C_END;
					oMFld.Key =this.MetaFields.Item(oFld.Key).Key+C_END;
					oMFld.FieldType = this.MetaFields.Item(oFld.Key).FieldType;
					oMFld.setDBLocation(this.MetaFields.Item(oFld.Key).getDBLocation());
					oMFld.setUILocation(this.MetaFields.Item(oFld.Key).getUILocation());
					oMFld.HasDefaultValue = true;
					oMFld.DefaultValue = "0";
					oMFld.DecPrecision = this.MetaFields.Item(oFld.Key).DecPrecision;
					oMFld.DecScale = this.MetaFields.Item(oFld.Key).DecScale;
					oMFs.Add( oMFld);
				}
				else
				{
					//期末
					BillMetaField oMFldTemp = new BillMetaField();
					oMFldTemp.DBColumnName = this.MetaFields.Item(oFld.Key).DBColumnName+C_END;
					oMFldTemp.Key = this.MetaFields.Item(oFld.Key).Key+C_END;
					oMFldTemp.FieldType = this.MetaFields.Item(oFld.Key).FieldType;
					oMFldTemp.setDBLocation(this.MetaFields.Item(oFld.Key).getDBLocation());
					oMFldTemp.setUILocation(this.MetaFields.Item(oFld.Key).getUILocation());
					oMFldTemp.HasDefaultValue = true;
					oMFldTemp.DefaultValue = "0";
					oMFldTemp.DecPrecision = this.MetaFields.Item(oFld.Key).DecPrecision;
					oMFldTemp.DecScale = this.MetaFields.Item(oFld.Key).DecScale;
					oMFs.Add( oMFldTemp);
					oMFs.Add( this.MetaFields.Item(oFld.Key));
				}

			}
			else
			{
			  // Non-data management fields are copied into the new collection as they are.
			  oMFs.Add(this.MetaFields.Item(oFld.Key));
			}
		}

		return oMFs;
	}

	/**
	 * Aliases are a semicolon list compared ignoring case, wrapped in semicolons so that "Cust"
	 * matches "A;cust" but not "Customer". Falls back to matching table names, where 0 means not
	 * found.
	 */
	public int getTableIndexByAlias(String sAlias)
	{
		String sPropAlias = null;
		for (int l = 1; l <= this.PropItems.Count(); l++) {
			if(this.PropItems.Item(l).getAlias() != null)
			{
				sPropAlias = ";"+this.PropItems.Item(l).getAlias().toUpperCase()+";";
				if (sPropAlias.contains(";"+sAlias.toUpperCase()+";")) {
					return l;
				}
			}
		}
		return getTableIndexByName(sAlias);//处理别名未设置，而传进表名的情况
	}
	//通过表名获取在配置中的表序号
	public int getTableIndexByName(String sTableName)
	{
		for(int l = 1; l <= this.PropItems.Count(); l++)
		{
			if(this.PropItems.Item(l).TableName.equalsIgnoreCase(sTableName))
				return l;
		}
		return 0;
	}
	/**
	 * The default index is 2. An index past the item count gives the last table's name, and an
	 * empty collection gives null. For example, one table and no argument gives table 1's name.
	 */
	public String getTableName(Integer... lIndexs)
	{
		int lIndex=2;
		if(lIndexs.length>0) lIndex=lIndexs[0];

		//总表数为0返回null，不足lIndex时取最后一个表
		int propItemCount = this.PropItems.Count();
		if(propItemCount==0)
		{
			return null;
		}
		if(propItemCount >= lIndex)
		{
			if (this.PropItems.Item(lIndex) == null) {
				throw new RuntimeException("配置格式不对,请检查配置版本");
			}
			String sTableName = this.PropItems.Item(lIndex).TableName;
			return sTableName;
		}
		return this.PropItems.Item(propItemCount).TableName;
	}

	/**
	 * Searches physical tables only and throws BKError when no name matches.
	 */
	public Integer getIndexByTableName(String sTableName) throws Throwable
	{
		for (Integer n = 1; n <= this.GetTableCount(); n++) {
			if (sTableName.equalsIgnoreCase(this.PropItems.Item(n).TableName)) {

				return n;
			}
		}

		throw new BKError(12335, "", "TableName is error");
	}

	/**
	 * Only tables flagged for database update match; -1 means no match.
	 */
	public int getIndexByTableNameForUpdataDB(String sTableName) throws Throwable
	{
		int tableCount = this.GetTableCount();
		BillMetaTablePropItem propItem;
		for (Integer n = 1; n <= tableCount; n++) {
			propItem = this.PropItems.Item(n);
			if (propItem.ForUpdateDB && sTableName.equalsIgnoreCase(propItem.TableName)) {

				return n;
			}
		}

		return -1;
	}

	/**
	 * For non-bill tables shown in a grid, each sortable item-property field (not the ID property)
	 * with an empty or default column name gets the column name item field key plus property key.
	 * A NULL placeholder column is appended unless one with that name is already listed. For
	 * example, "Cust" and "Name" add "cast(NULL as varchar(200)) as CustName,".
	 */
	public void getDicFields(RefParameter<String> sColumns, Integer lIndex, BillMetaFieldCollection oDicFlds)
	{
		String sColumnValue = sColumns.getValue();
		if(this.TableType != EBillTableType.ebttBill && this.TableInGrid(lIndex))
		{
			for(BillMetaField oFld:this.MetaFields.values())
			{
				if(( oFld.CanSort && oFld.FieldType == EBillFieldType.ebftItemProp  ) )
				{
					if(!(oFld.getItemPropKey().equalsIgnoreCase("ID")))
					{
						if(oFld.DBColumnName == null ||oFld.DBColumnName.length() == 0 || oFld.DBColumnName.equalsIgnoreCase(oFld.getItemField().Key+oFld.getItemPropKey()))
						{
							oFld.DBColumnName = oFld.getItemField().Key+oFld.getItemPropKey();
							if(sColumnValue.indexOf("as "+oFld.DBColumnName+",") < 0)
							{
								sColumnValue += "cast(NULL as varchar(200)) as "+oFld.DBColumnName+",";
								if(oDicFlds != null)
									oDicFlds.Add(oFld);
							}
						}
					}
				}
			}
		}
		sColumns.setValue(sColumnValue);
	}
	/**
	 * True when any grid's table index, or expanded table index for expanded grids, equals the
	 * given index.
	 */
	public Boolean TableInGrid( Integer lTableIndex)
	{
		//判断表是否在表格上
		for(Integer l =0; l <  this.GetGridCount(); l++)
			if (this.GetTableIndexByGridIndex(l) == lTableIndex) return true;
		return false;
	}
	/**
	 * Comma list of the keys of the table's fields, leaving out fields of type MtlExProp.
	 */
	public String getAllKeys(Integer lTableIndex)
	{
		 String sRet = "";

		for(BillMetaField oFldHook:this.MetaFields.values())
		{
			if (oFldHook.getDBLocation() == lTableIndex && oFldHook.FieldType != EBillFieldType.ebftMtlExProp)
			{
				sRet += ( "," + oFldHook.Key);
			}
		}
		return sRet.substring(1);
	}
	
	/**
	 * Same selection as getAllKeys, listing column names, with "" when the table has no fields.
	 */
	public String getAllDBColumns(Integer nTableIndex)
	{
		 String sRet = "";

		for(BillMetaField oFldHook:this.MetaFields.values())
		{
			if (oFldHook.getDBLocation() == nTableIndex && oFldHook.FieldType != EBillFieldType.ebftMtlExProp)
			{
				sRet += ( "," + oFldHook.DBColumnName);
			}
		}
		if("".equals(sRet)) return "";

		return sRet.substring(1);
	}

	/**
	 * Stores the first field whose column matches, ignoring case, in refFld. refFld is left
	 * unchanged when nothing matches.
	 */
	public Boolean exitColumnByColName(RefParameter<BillMetaField> refFld, String sDBColName)
	{
		for(BillMetaField oFldMgt:this.MetaFields.values())
		{
			if (oFldMgt.DBColumnName.equalsIgnoreCase(sDBColName))
			{
				refFld.setValue(oFldMgt);
				return true;
			}
		}
		return false;
	}

    /**
     * A null index means the detail location. Indexes past the property item count, and expanded
     * tables past the physical count, give null.
     */
    public String TableName(Integer index)
    {
       if(index==null)//默认为表体
		   index=EBillFieldLocation.ebflDtl.get();
	   
    	if (index > this.PropItems.Count()) {
    		return null;
    	}
    	BillMetaTablePropItem oPropItem = getTablePropItem(index);
		if( oPropItem != null)
			return getTablePropItem(index).TableName;
		else
			return null;
    }

	public String HeadTableName()
	{
		int iIndex;
		iIndex=pHeadTableIndex();
		return TableName(iIndex);
 	}		
	

	/**
	 * The head table is the first physical, updatable table with no BILLDTLID column; -1 when no
	 * table qualifies.
	 */
	public int pHeadTableIndex()
	{
		boolean bIsHeadTable = false;
		for (int l = 1; l<= this.GetTableCount(); l++)
		{
		    bIsHeadTable = true;
			if (getTablePropItem(l).ForUpdateDB)
			{
				for ( BillMetaField oFld:this.MetaFields.values())
				{
					if (oFld.getDBLocation()== l && oFld.DBColumnName.equalsIgnoreCase("BILLDTLID"))
					{  	
						bIsHeadTable = false;
						break;  
					} 
				}
			}
			else {
				bIsHeadTable = false;  
			 }
			if (bIsHeadTable) { return l; }
		}

		return -1; 
	}
	/**
	 * The period table is named after the last physical table with "_P" appended.
	 */
	public String getBalancePeriodTableName (){
		String strBalPeriodTblName = TableName(this.GetTableCount())+ "_P";
		return strBalPeriodTblName;
	}
	/**
	 * The last physical table's name is cut to 14 characters before "_idx" is added;
	 * "StockBalanceMain" becomes "StockBalanceMa_idx".
	 */
	public String getBalanceIndexTableName (){
		String strBalIndxTblName = this.TableName(this.GetTableCount());
		if (strBalIndxTblName.length() > 14) {
			strBalIndxTblName =
				strBalIndxTblName.substring(0, 14) ;
		}
		return strBalIndxTblName + "_idx";
	}

	 //判断表格是否是树形设计
 	 public boolean isTreeGrid(int gridIndex){

 		// True as soon as one field in the grid's detail list is a tree field.
 		boolean isTreeGrid = false;
	    
		BillMetaFieldCollection fields = this.getDtlFields(gridIndex);
		
		for( BillMetaField field :fields.values()){
			
			if(field!= null && field.isTreeField()){
				isTreeGrid = true;
				break;
			}
		}
		
 		return isTreeGrid;
 	} 

	/**
	 * Rewritten by WriteProperties and saveJS from jsData, so a value set directly is replaced on
	 * the next save.
	 */
	public String JSFile = null;
	public String MetaSubHookKey;
	public Boolean WithoutFilter;
	public ArrayList<String> CheckRules;
	public String Granularity;
	public String GranularitySQL;
	public Boolean CalcOnUpdate;
	public String MetaTableKey;
	public boolean bTotal = false;
	public String sUIOptKey = "";
	public String PrintTemplate;
	private String AutoCreateBillByMap;

	/**
	 * Panels by key, rebuilt by pGetPanel in doAfterReadConfig.
	 */
	public transient HashMap<String, BillMetaUIPanel> PanelDic ;
	
	public String EntryUIOptKey;
	public String DataEntryOpt;
	public String CustomEntryFormula;
	public String SaveUIOptKey;
	public String PreFormShowAction;
	public String PostDataShowAction;
	public Boolean BeExpanded;
	private String msDicGroupTable;
	public String DicGroupFilter;
	public Boolean DicCacheAll;
	public Boolean DicChainDataItem;//链式字典
	public String CloseUIOptKey;
	private String DSN;
	public Boolean ShowOneLine;
	public Boolean SaveByLock = false;
	public String BillTypeFieldKey;
	public String DirectionFieldKey;
	/**
	 * Status key of a ledger-like table. Reading keeps only the first semicolon entry, and the
	 * value may be filled from management links.
	 */
	private String msStatus;
	public boolean DeferRollData;
	private Integer mlStatus;
	//缓存所有数据引用字段
	private transient BillMetaFieldCollection m_oItemFlds;
	
	private boolean TriggerSorted = false;

	public Integer DicTreePolicy = 0;
	

	public boolean SingleNodeRight = false;

	private String DicSortField;//分组字段排序

	public boolean IsFlatDict = false;

	public String DictShowCaption = null;
	public transient BillMetaFieldCollection RecordChangeFields;
	public String DictBlurFields = null;
	public String TableTypeExtend = null;

	public transient Dimension popSize = null;
	public String DictPopupBlurCfg = null;
	public String DictPopupBrowseCfg = null;
	//动态ID字段扩展出的ItemKey字段，不用保存
	private BillMetaFieldCollection DynamicItemIDExpandFldCol = null;
	public String[] UIJavaFiles;
	public Boolean EnableTabOrder = false;
	public String[] MIDJavaFiles;

	public Boolean NeverLoadWFData = false;
	public Boolean NeverCheckWFMapData = true;

	private String searchEncryptExclude = null;
	private String searchEncrypt = null;
	private String searchExclude = null;


	// 在数据字典中使用
	public Boolean EnableDictAutoMatch = false;
	public String DictAutoMatchKeys = "";

	public String LayoutType = "normal";
	
	//单据进入设置，默认-1
	public int SceneWidth = -1;
	public int SceneHeight = -1;
	public Boolean CloudSearch = false;
	public String CloudSearchKey = "";
	private String xattr = null;
	
	public String getXattr() {
		return xattr;
	}
	public void setXattr(String xattr) {
		this.xattr = xattr;
	}
	//使用链式字典排序
	public BillMetaField[] getDicSortFields(){
		// 如果不是链式字典，或者没有排序字段，则返回空:
		if (!this.DicChainDataItem || StringUtil.isBlankOrNull(this.DicSortField)) return null;
		
		// 如果存在链式字典排序字段，则提取之
		String[] sFields = this.DicSortField.split(";");
		
		// DicSortField has the form "Code,desc;Name". Entries whose field is missing, or lies
		// outside the primary table, are skipped here and in getDicSortOrderByAsc alike, so both
		// arrays stay aligned.
		ArrayList<BillMetaField> list = new ArrayList<BillMetaField>();
		
		BillMetaField oFld = null;
		for(String field : sFields){
			String[] keys = field.split(",");
			oFld = this.MetaFields.Item(keys[0]);
			if(oFld != null && oFld.getDBLocation() == this.getDictPrimaryTableIndex())
				list.add(oFld);
		}
		
		return list.toArray(new BillMetaField[0]);
	}
	
	/**
	 * An entry is descending only with a second part equal to "desc"; "Code,desc;Name" gives
	 * false, true.
	 */
	public Boolean[] getDicSortOrderByAsc(){
		// 如果不是链式字典，或者没有排序字段，则返回空:
		if (!this.DicChainDataItem || StringUtil.isBlankOrNull(this.DicSortField)) return null;
		
		// 如果存在链式字典排序字段，则提取之
		String[] sFields = this.DicSortField.split(";");
		
		ArrayList<Boolean> list = new ArrayList<Boolean>();
		
		BillMetaField oFld = null;
		for(String field : sFields){
			String[] keys = field.split(",");
			oFld = this.MetaFields.Item(keys[0]);
			if(oFld != null && oFld.getDBLocation() == this.getDictPrimaryTableIndex())
				if (keys.length == 2 && keys[1].equalsIgnoreCase("desc"))
					list.add(false);
				else
					list.add(true);
		}
		
		return list.toArray(new Boolean[0]);
	}
	
	//链式字典排序字段
	public String getDicSortSQL(){
		// Builds an ORDER BY list from column names, with the order word copied as written.
		// "Code,desc;Name" gives "<CodeColumn> desc,<NameColumn>", and "" when not a chain
		// dictionary.
		String sSQL = "";
		
		// 如果不是链式字典，或者没有排序字段，则返回空:
		if (this.DicChainDataItem && !StringUtil.isBlankOrNull(this.DicSortField)){
			// 如果存在链式字典排序字段，则提取之
			String[] sFields = this.DicSortField.split(";");
			BillMetaField oFld = null;
			for(String field : sFields){
				String[] keys = field.split(",");
				oFld = this.MetaFields.Item(keys[0]);
				if(oFld != null && oFld.getDBLocation() == this.getDictPrimaryTableIndex()){
					sSQL += ",";
					sSQL += oFld.DBColumnName;
					if(keys.length == 2)
						sSQL += " " + keys[1];
				}
			}
		}
		if (sSQL.length() > 0) 
			sSQL = sSQL.substring(1);
		return sSQL;
	}

	
	//是否缓存UI
	public boolean isCacheUI = false;
	private String _dbRightsFilter;
	private String _cloudRightsFilter;

	public BillMetaExpFormulaCollection expFunctions;
	
	/**
	 * -1 means not computed yet. doAfterReadConfig resets it.
	 */
	private int cachedBillIDTableIndex = -1;
	//获得BillID字段的tableIndex
	public int getBillIDTableIndex()
	{
		// Non-dictionaries use the first BillID field at a physical, updatable location, and 0
		// when none. Dictionaries use the primary table. The result is cached until the next
		// doAfterReadConfig.
		int result = 0;
		if(cachedBillIDTableIndex == -1){
			if(this.TableType != EBillTableType.ebttDictionary){
				for (BillMetaField oFld:this.MetaFields.values())
				{
					int iDBLocation = oFld.getDBLocation();
					if (iDBLocation != EBillFieldLocation.ebflNone.get() && oFld.FieldType == EBillFieldType.ebftBillID 
							&& getTablePropItem(iDBLocation).ForUpdateDB)
					{
						cachedBillIDTableIndex = iDBLocation;
						break;
					}
				}
			
				if(cachedBillIDTableIndex == -1) cachedBillIDTableIndex = 0;
			}
			else{
				cachedBillIDTableIndex = this.getDictPrimaryTableIndex();
			}
		}
		result = cachedBillIDTableIndex;
		return result;
	}

	public BillMetaTablePropItem getTablePropItemEx(int lIndex)
	{
		// Bounds checked against the extended count, so expanded tables can be reached;
		// getTablePropItem below stops at physical tables.
		if(lIndex > this.GetTableExCount())
			return null;
		return this.PropItems.Item(lIndex);
	}

	public BillMetaTablePropItem getTablePropItem(int lIndex)
	{
		if(lIndex > this.GetTableCount())
			return null;
		return this.PropItems.Item(lIndex);
	}

	/**
	 * Returns null with no grids. Table 1's update flag picks grid 0 or 1 as the reference. One
	 * span and one table with a single direction return grid 0's direction; otherwise all grids
	 * agreeing give that direction, and any mismatch gives ebtdAll. For example, In, In, Out gives
	 * ebtdAll.
	 */
	public EBillTransDirection getBillDirection()
	{
		if(this.GetGridCount() == 0)
			return null;
		assert(this.TableType == EBillTableType.ebttBill);
		int lDtlDirection = 0;
		if(!this.getTablePropItem(1).ForUpdateDB)
			lDtlDirection = 1;
		if(this.GetDetailSpanCount() == 1 && this.PropItems.Count() == 1
				&& this.getDtlDirection(lDtlDirection) != EBillTransDirection.ebtdAll)
			return this.getDtlDirection(0);
		EBillTransDirection tDict = this.getDtlDirection(lDtlDirection);
		for(int i = 0; i < this.MetaGrids.Count(); i++)
		{
			if(tDict != this.getDtlDirection(i))
				tDict = EBillTransDirection.ebtdAll;
		}
		return tDict;
	}

	public EBillTransDirection getDtlDirection(int lGridIndex)
	{
		assert(this.TableType == EBillTableType.ebttBill);
		return this.getUIGrid(lGridIndex).DtlDirection;
	}

	public BillMetaUIGrid getUIGrid(int gridIndex)
	{
		return this.MetaGrids.Item(gridIndex);
	}

	@Override
	public BillMetaLinkedTable clone() throws CloneNotSupportedException
	{
		BillMetaLinkedTable result = (BillMetaLinkedTable)super.clone();
		this.updateDicTreeConfig();
		this.updateDicListConfig();
		return result;
	}

	//虚拟表格：按引单展开表
	private void pLoad_TableExpand()
	{
		// For virtual detail tables, each management link appends a property item keyed by the
		// link. The item copies the name and update flag of the prime table in the source bill.
		// MetaBillMgts must be loaded, and each source bill must exist in the parent collection.
		if(this.TableType != EBillTableType.ebttDetailVirtual)
			return;
		this.m_lTableExCount = this.m_lTableCount + this.MetaBillMgts.Count();
		BillMetaTableCollection oTables = this.getParentMetaData().MetaTables;
		for(BillMetaBillMgt oBillMgt:this.MetaBillMgts.values())
		{
			BillMetaTablePropItem oPropItem = new BillMetaTablePropItem(this.PropItems);
			oPropItem.Key = oBillMgt.Key;
			BillMetaTablePropItem oSrcTable = oTables.ItemNotNull(oBillMgt.SrcBillKey).getLinkedTable()
					.getTablePropItem(oBillMgt.PrimeTableIndex);
			oPropItem.TableName = oSrcTable.TableName;
			oPropItem.ForUpdateDB = oSrcTable.ForUpdateDB;
			oPropItem.DetailSpanCount = 1;
			this.PropItems.Add(oPropItem);
		}
	}

	public String getMsStatus() {
		return msStatus;
	}

	public void setMsStatus(String msStatus) {
		this.msStatus = msStatus;
	}

	/**
	 * Lazily caches the item ID, multi-item ID and dynamic item ID fields under the object's lock.
	 * It is never rebuilt, so fields added later are not included.
	 */
	public synchronized BillMetaFieldCollection getItemFlds()
	{
		if(m_oItemFlds == null)
		{
			m_oItemFlds = new BillMetaFieldCollection();
			for(BillMetaField oFld:this.MetaFields.values())
			{
				if(oFld.FieldType != EBillFieldType.ebftItemID && oFld.FieldType != EBillFieldType.ebftMultiItemID
						&& oFld.FieldType != EBillFieldType.ebftDynamicItemID)
					continue;
				m_oItemFlds.Add(oFld);
			}
		}
		return m_oItemFlds;
	}

	public String getAutoCreateBillByMap() {
		return AutoCreateBillByMap == null ? "" : AutoCreateBillByMap;
	}

	public void setAutoCreateBillByMap(String autoCreateBillByMap) {
		AutoCreateBillByMap = autoCreateBillByMap;
	}

	public String getDSN() {
		return DSN;
	}

	public void setDSN(String DSN) {
		this.DSN = DSN;
	}

	public int getDetailGridCount() {
		return this.GetGridCount();
	}

	private Boolean isCanExpand = null;
	/**
	 * Cached on first call: true when any grid is an expand grid.
	 */
	public boolean isCanExpand(){
		if(isCanExpand == null){
			isCanExpand = false;
			for (Object obj : this.MetaGrids.values()) {
				BillMetaUIGrid grid = (BillMetaUIGrid)obj;
				if(grid.isExpand()){
					isCanExpand = true;
					break;
				}
			}
		}
		return isCanExpand;
	}

	/**
	 * Lists each status used by a workflow item or by one of its result transitions once.
	 * MetaWorkFlow must be loaded.
	 */
	public BillMetaStatusCollection getUsedStatuses()
	{
		BillMetaWorkFlow workflow = this.MetaWorkFlow;
		BillMetaStatusCollection result = new BillMetaStatusCollection();
		BillMetaStatusCollection allStatuses = this.getParentMetaData().getStatusCollection();
		for(BillMetaWorkFlowItem wfItem:workflow.values())
		{
			if(!result.exists(wfItem.StatusKey))
				result.Add(allStatuses.Item(wfItem.StatusKey));
			for(BillMetaWFResult wfResult:wfItem.values())
			{
				if(!result.exists(wfResult.NextStatusKey))
					result.Add(allStatuses.Item(wfResult.NextStatusKey));
			}
		}
		return result;
	}

	//按FormulaOrder升序排列字段
	class FieldFormulaOrderComparator implements Comparator<Object>
	{
		/**
		 * Sorts ascending by FormulaOrder; equal orders compare as 0.
		 */
		@Override
		public int compare(Object o1, Object o2)
		{
			BillMetaField fld1 = (BillMetaField)o1;
			BillMetaField fld2 = (BillMetaField)o2;
			if(fld1.FormulaOrder < fld2.FormulaOrder)
				return -1;
			if(fld1.FormulaOrder == fld2.FormulaOrder)
				return 0;
			return 1;
		}
	}

	private ArrayList<BillMetaField> arrGlobalFormulaField = new ArrayList<BillMetaField>();

	/**
	 * Collects global-formula fields that have a default formula and are not value formulas.
	 * Collections.sort is stable, so fields with equal FormulaOrder keep MetaFields iteration
	 * order.
	 */
	private void extractGlobalTrigger()
	{
		FieldFormulaOrderComparator comparator = new FieldFormulaOrderComparator();
		Iterator<BillMetaField> it = this.MetaFields.iterator();
		BillMetaField fld = null;
		while(it.hasNext())
		{
			fld = it.next();
			if(!StringUtil.isBlankOrNull(fld.DefaultFormulaValue) && fld.GlobalFormula && !fld.ValueFormula)
				arrGlobalFormulaField.add(fld);
		}
		Collections.sort(arrGlobalFormulaField, comparator);
	}

	public ArrayList<BillMetaField> getGlobalFormula() {
		return arrGlobalFormulaField;
	}

	public String getDBRightsFilter()
	{
		return this._dbRightsFilter;
	}

	public void setDBRightsFilter(String filter)
	{
		this._dbRightsFilter = filter;
	}

	public String getSearchEncryptExclude() {
		return searchEncryptExclude;
	}

	public void setSearchEncryptExclude(String searchEncryptExclude) {
		this.searchEncryptExclude = searchEncryptExclude;
	}

	public String getSearchEncrypt() {
		return searchEncrypt;
	}

	public void setSearchEncrypt(String searchEncrypt) {
		this.searchEncrypt = searchEncrypt;
	}

	public String getSearchExclude() {
		return searchExclude;
	}

	public void setSearchExclude(String searchExclude) {
		this.searchExclude = searchExclude;
	}

	/**
	 * Must mirror writeExternal step for step. Version is fixed at 0.52, and the physical table
	 * count comes from the property items just read. The closing doAfterReadConfig(false) rebuilds
	 * derived state without the dictionary rewrites.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		Version = 0.52;
		Key = StringUtil.readInternUTF(in);
		sourceKey = StringUtil.readInternUTF(in);
		Caption = StringUtil.readInternUTF(in);
		CaptionFormula = StringUtil.readInternUTF(in);
		TableType = EBillTableType.getObject(in.readInt());
		Key2ID = in.readInt();
		JSFile = StringUtil.readUTF(in);
		PropItems.readExternal(in);
		m_lTableCount = PropItems.Count();
		m_lTableExCount = this.m_lTableCount;
		MetaFields.readExternal(in);
		MetaSubHookKey = StringUtil.readUTF(in);
		MetaGrids.readExternal(in);
		if (EBillTableType.IsTableTypeHasUI(TableType)) {
			Panel.readExternal(in);
		}
		WithoutFilter = in.readBoolean();
		// The check rule string can be null, in which case CheckRules keeps its current contents.
		if (TableType == EBillTableType.ebttBill || TableType == EBillTableType.ebttDictionary) {
			String strCheckRules = StringUtil.readUTF(in);
			if (strCheckRules != null) {
				BillHelper.GetStringArrayFromStr(strCheckRules, CheckRules);
			}
		}
		if (TableType == EBillTableType.ebttDetail || TableType == EBillTableType.ebttSum || TableType == EBillTableType.ebttBalance 
				|| TableType == EBillTableType.ebttDetailVirtual || TableType == EBillTableType.ebttPeriodSum ) {
			MgtFields = SerializeUtil.readMgtFields(in, this);
			MetaBillMgts = SerializeUtil.readBillMgts(in, this);
			if (TableType == EBillTableType.ebttBalance || TableType == EBillTableType.ebttPeriodSum) {
				Granularity = StringUtil.readUTF(in);
				CalcOnUpdate = in.readBoolean();
			}
			if (TableType == EBillTableType.ebttPeriodSum) {
				GranularitySQL = StringUtil.readUTF(in);
			}
			// Resolves the status key to its numeric value as ReadProperties does, using -9999
			// when it cannot be resolved.
			msStatus = StringUtil.readUTF(in);
			if(this.getParentMetaData().getStatusCollection() != null &&  this.getParentMetaData().getStatusCollection().exists(msStatus)){
				mlStatus = this.getParentMetaData().getStatusCollection().Item(msStatus).Value;
			}
			else{
				mlStatus = -9999;
			}
			DeferRollData = in.readBoolean();
		}
		if (TableType == EBillTableType.ebttView || TableType == EBillTableType.ebttReport || TableType == EBillTableType.ebttOther) {
			MetaTableKey = StringUtil.readInternUTF(in);
		}
		if (TableType == EBillTableType.ebttBill || TableType == EBillTableType.ebttMultiBill || TableType == EBillTableType.ebttView) {
			MetaWorkFlow = SerializeUtil.readWorkFlow(in, this);
		}
		MetaFeedbacks = SerializeUtil.readFeedbacks(in, this);
		expFunctions = SerializeUtil.readExpFormulas(in, this);
		bTotal = in.readBoolean();
		sUIOptKey = StringUtil.readUTF(in);
		PrintTemplate = StringUtil.readUTF(in);
		if(this.TableType!= EBillTableType.ebttView)
		{
		}
		if (EBillTableType.IsTableTypeHasUI(TableType)) {
			MetaAscends = SerializeUtil.readAscends(in, this);
		}
		AutoCreateBillByMap = StringUtil.readInternUTF(in);
		EntryUIOptKey = StringUtil.readInternUTF(in);
		SaveUIOptKey = StringUtil.readInternUTF(in);
		DicSortField = StringUtil.readInternUTF(in);
		msDicGroupTable = StringUtil.readInternUTF(in);
		DicGroupFilter = StringUtil.readInternUTF(in);
		DicCacheAll = in.readBoolean();
		DicChainDataItem = in.readBoolean();
		CloseUIOptKey = StringUtil.readInternUTF(in);
		ShowOneLine = in.readBoolean();
		SaveByLock = in.readBoolean();
		DSN = StringUtil.readInternUTF(in);
		TriggerSorted = in.readBoolean();
		isCacheUI = in.readBoolean();
		_dbRightsFilter = StringUtil.readUTF(in);
		_cloudRightsFilter = StringUtil.readUTF(in);
		bitFlag = in.readInt();
		DicTreePolicy = in.readInt();
		PreFormShowAction = StringUtil.readUTF(in);
		MetaTimerTasks = SerializeUtil.readTimerTasks(in, this);
		InsCount = in.readInt();
		SingleNodeRight = in.readBoolean();
		IsFlatDict = in.readBoolean();
		DictShowCaption = StringUtil.readUTF(in);
		DictBlurFields = StringUtil.readUTF(in);
		TableTypeExtend = StringUtil.readUTF(in);
		CustomEntryFormula = StringUtil.readUTF(in);
		DictPopupBlurCfg = StringUtil.readUTF(in);
		DictPopupBrowseCfg = StringUtil.readUTF(in);
		if( TableType == EBillTableType.ebttMultiDictionary){
			this.MetaDicLayers = SerializeUtil.readDictLayers(in, this);
		}
		DataEntryOpt = StringUtil.readUTF(in);
		DenyClose = in.readBoolean();
		Notes = StringUtil.readUTF(in);
		UIJavaFiles = StringUtil.split(StringUtil.readUTF(in), ";");
		MIDJavaFiles = StringUtil.split(StringUtil.readUTF(in), ";");
		EnableTabOrder = in.readBoolean();
		NeverLoadWFData = in.readBoolean();
		NeverCheckWFMapData = in.readBoolean();
		searchEncrypt = StringUtil.readUTF(in);
		searchExclude = StringUtil.readUTF(in);
		searchEncryptExclude = StringUtil.readUTF(in);
		this.EnableDictAutoMatch = in.readBoolean();
		this.DictAutoMatchKeys = StringUtil.readUTF(in);
		this.PostDataShowAction = StringUtil.readUTF(in);
		this.TemplateReplaced = in.readBoolean();
		this.SceneWidth = in.readInt();
		this.SceneHeight = in.readInt();
		this.CloudSearch = in.readBoolean();
		this.CloudSearchKey = StringUtil.readUTF(in);
		this.xattr = StringUtil.readUTF(in);
		LayoutType = StringUtil.readUTF(in);
		_metaUIOptCollection.readExternal(in);
		doAfterReadConfig(false);
	}

	/**
	 * Sets both counts at once. Expanded tables added later raise only the extended count.
	 */
	public void setPropItemsCount(int tableCount) {
		m_lTableCount = tableCount;
		m_lTableExCount = tableCount;
	}

	/**
	 * Must mirror readExternal step for step. When expanded tables exist, only the physical ones
	 * are written, count first. Companion item key fields are removed around the field write and
	 * then restored.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		StringUtil.writeUTF(out, Key);
		StringUtil.writeUTF(out, sourceKey);
		StringUtil.writeUTF(out, Caption);
		StringUtil.writeUTF(out, CaptionFormula);
		out.writeInt(TableType.get());
		out.writeInt(Key2ID);
		StringUtil.writeUTF(out, JSFile);
		if (PropItems.Count() != m_lTableCount) {
			//只写数据库表，不写扩展表
			out.writeInt(m_lTableCount);
			for (int index = 1; index <= m_lTableCount; index++) {
				BillMetaTablePropItem oPropItem = PropItems.Item(index);
				oPropItem.writeExternal(out);
			}
		} else {
			PropItems.writeExternal(out);
		}
		// Derived companion fields are kept out of the stream, and readExternal rebuilds them in
		// doAfterReadConfig.
		if( this.DynamicItemIDExpandFldCol !=null )
		{
	    	for(BillMetaField oFld:this.DynamicItemIDExpandFldCol.values()){
	    		MetaFields.Remove(oFld.Key);
	    	}
		}
		MetaFields.writeExternal(out);
		if( this.DynamicItemIDExpandFldCol !=null )
		{
	    	for(BillMetaField oFld:this.DynamicItemIDExpandFldCol.values())
	    		MetaFields.Add(oFld);
		}
		StringUtil.writeUTF(out, MetaSubHookKey);
		MetaGrids.writeExternal(out);
		if (EBillTableType.IsTableTypeHasUI(TableType)) {
			Panel.writeExternal(out);
		}
		out.writeBoolean(WithoutFilter);
		if (TableType == EBillTableType.ebttBill || TableType == EBillTableType.ebttDictionary) {
			String strCheckRules = CheckRules == null ? null : BillHelper.GetStringArrayStr(CheckRules);
			StringUtil.writeUTF(out, strCheckRules);
		}
		if (TableType == EBillTableType.ebttDetail || TableType == EBillTableType.ebttSum || TableType == EBillTableType.ebttBalance 
				|| TableType == EBillTableType.ebttDetailVirtual || TableType == EBillTableType.ebttPeriodSum ) {
			SerializeUtil.writeObject(out, MgtFields);
			SerializeUtil.writeObject(out, MetaBillMgts);
			if (TableType == EBillTableType.ebttBalance || TableType == EBillTableType.ebttPeriodSum) {
				StringUtil.writeUTF(out, Granularity);
				out.writeBoolean(CalcOnUpdate);
			}
			if (TableType == EBillTableType.ebttPeriodSum) {
				StringUtil.writeUTF(out, GranularitySQL);
			}
			StringUtil.writeUTF(out, msStatus);
			out.writeBoolean(DeferRollData);
		}
		if (TableType == EBillTableType.ebttView || TableType == EBillTableType.ebttReport || TableType == EBillTableType.ebttOther) {
			StringUtil.writeUTF(out, MetaTableKey);
		}
		if (TableType == EBillTableType.ebttBill || TableType == EBillTableType.ebttMultiBill || TableType == EBillTableType.ebttView) {
			SerializeUtil.writeObject(out, MetaWorkFlow);
		}
		SerializeUtil.writeObject(out, MetaFeedbacks);
		SerializeUtil.writeObject(out, expFunctions);
		out.writeBoolean(bTotal);
		StringUtil.writeUTF(out, sUIOptKey);
		StringUtil.writeUTF(out, PrintTemplate);
		if(this.TableType!= EBillTableType.ebttView)
		{
		}
		if (EBillTableType.IsTableTypeHasUI(TableType)) {
			SerializeUtil.writeObject(out, MetaAscends);
		}
		StringUtil.writeUTF(out, AutoCreateBillByMap);
		StringUtil.writeUTF(out, EntryUIOptKey);
		StringUtil.writeUTF(out, SaveUIOptKey);
		StringUtil.writeUTF(out, DicSortField);
		StringUtil.writeUTF(out, msDicGroupTable);
		StringUtil.writeUTF(out, DicGroupFilter);
		out.writeBoolean(DicCacheAll);
		out.writeBoolean(DicChainDataItem);
		StringUtil.writeUTF(out, CloseUIOptKey);
		out.writeBoolean(ShowOneLine);
		out.writeBoolean(SaveByLock);
		StringUtil.writeUTF(out, DSN);
		out.writeBoolean(TriggerSorted);
		out.writeBoolean(isCacheUI);
		StringUtil.writeUTF(out, _dbRightsFilter);
		StringUtil.writeUTF(out, _cloudRightsFilter);
		out.writeInt(bitFlag);
		out.writeInt(DicTreePolicy);
		StringUtil.writeUTF(out, PreFormShowAction);
		SerializeUtil.writeObject(out, MetaTimerTasks);
		out.writeInt(InsCount);
		out.writeBoolean(SingleNodeRight);
		out.writeBoolean(IsFlatDict);
		StringUtil.writeUTF(out, DictShowCaption);
		StringUtil.writeUTF(out, DictBlurFields);
		StringUtil.writeUTF(out, TableTypeExtend);
		StringUtil.writeUTF(out, CustomEntryFormula);
		StringUtil.writeUTF(out, DictPopupBlurCfg);
		StringUtil.writeUTF(out, DictPopupBrowseCfg);
		if( TableType == EBillTableType.ebttMultiDictionary){
			SerializeUtil.writeObject(out, MetaDicLayers);
		}
		StringUtil.writeUTF(out, DataEntryOpt);
		out.writeBoolean(DenyClose);
		StringUtil.writeUTF(out, Notes);
		StringUtil.writeUTF(out, StringUtil.join(UIJavaFiles, ";"));
		StringUtil.writeUTF(out, StringUtil.join(MIDJavaFiles, ";"));
		out.writeBoolean(EnableTabOrder);
		out.writeBoolean(NeverLoadWFData);
		out.writeBoolean(NeverCheckWFMapData);
		StringUtil.writeUTF(out, searchEncrypt);
		StringUtil.writeUTF(out, searchExclude);
		StringUtil.writeUTF(out, searchEncryptExclude);
		out.writeBoolean(EnableDictAutoMatch);
		StringUtil.writeUTF(out, DictAutoMatchKeys);
		StringUtil.writeUTF(out, PostDataShowAction);
		out.writeBoolean(TemplateReplaced);
		out.writeInt(SceneWidth);
		out.writeInt(SceneHeight);
		out.writeBoolean(CloudSearch);
		StringUtil.writeUTF(out, CloudSearchKey);
		StringUtil.writeUTF(out, xattr);
		StringUtil.writeUTF(out, LayoutType);
		_metaUIOptCollection.writeExternal(out);
		this.getParentMetaData();
		StringUtil.writeUTF(out, "208");
	}

	//获得BillID字段（为了解决单表多表中的多个BillID字段的问题）
	public BillMetaField getBillIDField()
	{
		// Uses the cached BillID table index; null when that index has no property item.
		int nTableIndex = this.getBillIDTableIndex();
		if(this.PropItems.Item(nTableIndex) == null)return null;
		return this.PropItems.Item(nTableIndex).getBillIDField();
	}
	//返回关闭按钮对应的UIOpt
	public String getPrefCloseUIOptKey(){

		// Returns the first semicolon entry of sUIOptKey that contains "uiclose", lowercased, so
		// "Save;MyUIClose" gives "myuiclose". Without such an entry, dictionaries get "DicExit"
		// and other tables "UIClose".
		String closeUIOptKey = "UIClose";
		String lowerUIOptKeys = this.sUIOptKey.toLowerCase();//忽略大小写判断
		if(lowerUIOptKeys.indexOf("uiclose") >= 0){
			String[] uiOpts = lowerUIOptKeys.split(";");
			for (int i = 0; i < uiOpts.length; i++) {
				if(uiOpts[i].indexOf("uiclose") >= 0){
					closeUIOptKey = uiOpts[i];
					break;
				}
			}
		}else{
			if(this.TableType == EBillTableType.ebttDictionary)
				closeUIOptKey = "DicExit";
		}
		return closeUIOptKey;
	}

	//获得BillType字段
	public BillMetaField getBillTypeField()
	{
		// Returns the first field of type BillType, or null.
		for(BillMetaField field:this.MetaFields.values())
		{
			if(field.FieldType == EBillFieldType.ebftBillType)
				return field;
		}
		return null;
	}
	
	//获得指定表的BillDtlID字段
	public BillMetaField getBillDtlIDField(int tableIndex)
	{
		// Returns the first BillDtlID field stored in the given table, or null.
		for(BillMetaField field:this.MetaFields.values())
		{
			if(field.getDBLocation() == tableIndex && field.FieldType == EBillFieldType.ebftBillDtlID)
				return field;
		}
		return null;
	}

	//位掩码
	private int bitFlag = 0;
	/**
	 * Bit 1 of bitFlag marks an extended user report. bitFlag is stored as BitFlag, so
	 * setExtUserReport(true) on flag 0 gives 1 and false clears only that bit.
	 */
	public final static int MASK_EXT_USER_REPORT   = 1;
	public void setExtUserReport(boolean b){
		if(b)
			bitFlag |= MASK_EXT_USER_REPORT;
		else
			bitFlag &= ~MASK_EXT_USER_REPORT;
	}

	/*
	 * 检查是否是用户定制报表
	 */
	public boolean isExtUserReport(){
		// Tests only bit 1; other bits of bitFlag are ignored.
		return (bitFlag & MASK_EXT_USER_REPORT) != 0;
	}

	public int InsCount = -1;
	public boolean DenyClose = false;

	public String Notes = "";
	private byte[] jsData = null;
	
	public void setJSData(byte[] data) {
		this.jsData = data;
	}
	public byte[]getJSData() {
		return this.jsData;
	}
	/**
	 * Same name stem as the table XML, with .js; for example Key SO gives <TableType>_SO.js.
	 */
	private String getJSFileName() {
		return this.TableType.toString()+"_"+this.Key+".js";
	}
	/**
	 * Derives JSFile from jsData and writes the data under that name when data exists. With no
	 * data it returns without touching storage.
	 */
	public void saveJS(IFileResolver oIO)  throws Throwable {
		if (jsData != null && jsData.length > 0) {
			this.JSFile = this.getJSFileName();
		}else {
			this.JSFile = null;
		}
		if (StringUtil.isBlankOrNull(this.JSFile)) return;
		
		if(this.JSFile == null){
			oIO.delete(this.getJSFileName(),0);
		}
		if (this.JSFile != null && oIO != null) {
			 if (this.jsData != null && this.jsData.length > 0) {
				 oIO.write(this.JSFile, this.jsData,0);			
			 }
		}
	}

	/**
	 * JSFile must have been set by reading the configuration. The resolver ignores exceptions
	 * while opening, so a missing file gives null and jsData is left as it was. Data is copied in
	 * 1024-byte blocks.
	 */
	public void loadJS(IFileResolver oIO) throws Throwable
	{
		if (this.JSFile == null || this.JSFile.isEmpty()) return ;
		if(oIO != null) {
			oIO.setIgnoreException(true);//配置中可能没有JS文件
			
			InputStream in = oIO.getInputStream(this.TableType.toString()+"_"+this.Key+".js",0);
			if(in!=null)
			{
			   ByteArrayOutputStream out = new ByteArrayOutputStream();		
			   byte[] block = new byte[1024];
			   int readLen = -1;
			   for (readLen = in.read(block); readLen != -1; readLen = in.read(block)) {
					out.write(block, 0, readLen);
			   } 
			   this.jsData = out.toByteArray();
			}
			oIO.setIgnoreException(false);
		}		
	}
	
	/**
	 * Tests whether the table's comma-separated column list contains the column.
	 */
	private boolean exitsColumn(int tableIndex,String column)
	{
		String stmp = this.getAllDBColumns(tableIndex);
		return StringUtil.instr(stmp, column, ",");
	}

	/**
	 * When the parent metadata uses number versions, each updatable physical table of a bill or
	 * dictionary lacking a Version_Number column gets an int field defaulting to 0. The key joins
	 * the name, Key and index, for example "Version_NumberSO2".
	 */
	private void pCreateVersionNumber()
	{
		if(this.getParentMetaData().UseNumberVersion && (this.TableType == EBillTableType.ebttBill || this.TableType == EBillTableType.ebttDictionary))
		{
			BillMetaField newField ;
			BillMetaTablePropItem propItem = null;
			for(int tableIndex = 1;tableIndex <=this.GetTableCount();tableIndex++ )
			{
				propItem  = this.PropItems.Item(tableIndex);
				if(propItem.ForUpdateDB && 
						 !this.exitsColumn(tableIndex,"Version_Number") )
				{
					newField = new BillMetaField();
					newField.Key = "Version_Number"+ this.Key+ tableIndex;
					newField.isAutoGenerate = true;
					newField.GridIndex = -1;
					newField.setDBLocation(tableIndex);
					newField.DBColumnName = "Version_Number";
					newField.FieldType = EBillFieldType.ebftInt;
					newField.DefaultValue = "0";
					newField.HasDefaultValue = true;
					this.MetaFields.Add(newField);
				}
			}
		}
	}

	/**
	 * Bills and dictionaries get a WorkFlow_InstanceID int field defaulting to -1 in the BillID
	 * table, when that table is updatable and lacks the column.
	 */
	private void pCreateInstanceID()
	{
		if(this.TableType != EBillTableType.ebttBill && this.TableType != EBillTableType.ebttDictionary) return;
		
		BillMetaField newField ;
		int tableIndex = this.getBillIDTableIndex();
		BillMetaTablePropItem propItem  = this.PropItems.Item(tableIndex);
		if(propItem != null && propItem.ForUpdateDB &&
				 !this.exitsColumn(tableIndex,"WorkFlow_InstanceID") )
		{
			newField = new BillMetaField();
			newField.Key = "WorkFlow_InstanceID";
			newField.isAutoGenerate = true;
			newField.GridIndex = -1;
			newField.setDBLocation(tableIndex);
			newField.DBColumnName = "WorkFlow_InstanceID";
			newField.FieldType = EBillFieldType.ebftInt;
			newField.DefaultValue = String.valueOf(-1);
			newField.HasDefaultValue = true;
			this.MetaFields.Add(newField);
		}
	}
	
	//存在vest时添加SystemVestKey字段
	private void pCreateSystemVestKey()
	{
		// Only a bill that is not itself a vest, and that has vests in the parent metadata, gets
		// one SystemVestKey varchar(255) field, placed in the first updatable table and kept off
		// the UI.
		if(this.TableType != EBillTableType.ebttBill 
				|| this.isVest()
				|| !this.getParentMetaData().hasVest(this.Key)) 
			return;

		BillMetaField vestSystemField ;
		BillMetaTablePropItem propItem  = null;
		for(int tableIndex = 1;tableIndex<=this.GetTableCount();tableIndex++ )
		{
			propItem  = this.PropItems.Item(tableIndex);
			if(propItem.ForUpdateDB && !this.MetaFields.exists("SystemVestKey"))
			{
				vestSystemField = new BillMetaField();
				vestSystemField.Key="SystemVestKey";
				vestSystemField.FieldType = EBillFieldType.ebftVarchar;
				vestSystemField.CharLen =255;
				vestSystemField.DBColumnName = "SystemVestKey";
				vestSystemField.setDBLocation(tableIndex);
				vestSystemField.setUILocation(EBillFieldLocation.ebflNone);
				this.MetaFields.Add(vestSystemField);
				break;
			}
		}
	}
	
	public boolean isColumnRowTable(int tableIndex)
	{
		// Column-row tables are type 2. Indexes outside the physical range give false.
		if(tableIndex > 0 && tableIndex <= this.GetTableCount())
			return this.getTablePropItem(tableIndex).TableType == 2;
		return false;
	}
	
	public boolean isDimensionTable(int tableIndex)//维度表
	{
		// Dimension tables are type 3. Index 0 is virtual and gives false.
		if(0 == tableIndex)
			return false;
		
		return this.getTablePropItem(tableIndex).TableType == 3;
	}
	
	public boolean isDimensionOrColumnRowTable(int tableIndex)//维度表或纵横表
	{
		if(0 == tableIndex)
			return false;
		
		// Exceptions from the lookup are printed and treated as not a dimension or column-row
		// table.
		int tableType = -1;
		try {
			BillMetaTablePropItem item = this.getTablePropItem(tableIndex);
			if(null != item)
				tableType = item.TableType;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return ( tableType == 3 || tableType == 2);
	}
	
	/**
	 * True when the field's column-row table cell sits in a fixed row that appends new lines.
	 * Fields not in a column-row table, or not found in any row, give false.
	 */
	public boolean isColumnRowFieldInAppendNewFixLine(BillMetaField metaField){
		if(!this.isColumnRowTable(metaField.getDBLocation())) return false;
		BillMetaUIGrid metaGrid = this.getUIGrid(metaField.GridIndex);
		int rowCount = metaGrid.rows.Count();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			BillMetaUIGridRow metaRow = metaGrid.rows.Item(rowIndex);
			if(metaRow.containsField(metaField)){
				return metaRow.isFixedRow() && ((BillMetaUIGridFixRow)metaRow).isAppendNewLine();
			}
		}		
		return false;
	}

	@Override
	public String getKey() {
		return this.Key;
	}
	
	public void clearDicTreeField() {
		this._dicTreeField = null;
	}
	
	public boolean TemplateReplaced = false;

	private BillMetaUIOptCollection allCanUseUIOpts;
	public BillMetaUIOptCollection getUIOptCollection(){
	    return _metaUIOptCollection;
	}

	public int getMetaTablePropItemIndexByAlias(String tableAlias){
		// Unlike the 1-based lookups above, this returns the 0-based position in iteration order;
		// -1 means no alias matched.
		int tableIndex  = -1 ;
		int index = -1;
		BillMetaTablePropItem tmpPropItem = null;
		for (Iterator<BillMetaTablePropItem> it = this.PropItems.iterator(); it.hasNext();) {
			tmpPropItem = it.next();
			index++;
			if(tableAlias.equalsIgnoreCase(tmpPropItem.TableNameAlias)){
				tableIndex = index;
				break;
			}
		}
		return tableIndex;
	}
	
	/**
	 * True when any table has a non-empty name and is flagged for database update.
	 */
	public boolean hasUpdateTable(){
		BillMetaTablePropItem item;
		for(int i = 1; i <= this.PropItems.Count(); i++)
		{
			item  = this.PropItems.Item(i);
			if (item.TableName != null
					 && item.TableName.length() != 0
					 && item.ForUpdateDB)
				return true;
		}
		return false;
	}
	
	/**
	 * This table's own operation wins over the parent's operation with the same key.
	 */
	public BillMetaUIOpt getUIOpt(String uiOptKey){
		BillMetaUIOptCollection opts = getUIOptCollection();
		if(opts.exists(uiOptKey))
			return opts.Item(uiOptKey);
		return this.getParentMetaData().getUIOptCollection().Item(uiOptKey);
	}
	
	public BillMetaUIOptCollection getAllCanUseUIOpts(){
		// Cached on first call. With no local collection the parent's collection is used directly;
		// otherwise local operations are added first, then the parent's.
		if(allCanUseUIOpts == null){
			BillMetaUIOptCollection opts = getUIOptCollection();
			BillMetaUIOptCollection metaDataOpts = this.getParentMetaData().getUIOptCollection();
			if (opts == null) {
				allCanUseUIOpts = metaDataOpts;
			}else{
				allCanUseUIOpts = new BillMetaUIOptCollection(this);
				allCanUseUIOpts.add(opts);
				allCanUseUIOpts.add(metaDataOpts);
			}
		}
		return allCanUseUIOpts;
	}
	
	
	/**
	 * Falls back to Key when no source key is set.
	 */
	public String getSourceKey(){
		return this.sourceKey == null ? this.Key : this.sourceKey;
	}
	public String getItemBodyPanelKey(){
		return this.Key+"_body_panel";
	}
	
	private Boolean isConditionMultiBill = null;
	/**
	 * Cached on first call: a multi-bill whose Key starts with "Cond_", ignoring case.
	 */
	public boolean isCondtionMultiBill(){
		if(isConditionMultiBill == null){
			isConditionMultiBill = this.TableType == EBillTableType.ebttMultiBill
					&& org.apache.commons.lang.StringUtils.startsWithIgnoreCase(this.Key, "Cond_");
		}
		return isConditionMultiBill;
	}
	
	/**
	 * 是否是虚体单
	 * @return 
	 */
	public boolean isVest(){
		// Any non-report table with a non-empty source key counts as a vest.
		return this.TableType != EBillTableType.ebttReport && this.sourceKey != null && this.sourceKey.length() > 0;
	}

	public boolean isFieldFilterWhereClauseCalcDepend;
	
	//单据是否被配置了关系配置
	private Boolean isBillHasMapEdge;
	/**
	 * Cached on first call: true when any edge in the parent metadata has this table's Key as
	 * source or target bill, ignoring case.
	 */
	public boolean getBillHasMapEdge(){
		if(this.isBillHasMapEdge == null){
			BillMetaData metaData = this.getParentMetaData();
			for (BillMetaEdge edge : metaData.MetaEdgeCollection.values()) {
				if(this.Key.equalsIgnoreCase(edge.SrcBillKey) || this.Key.equalsIgnoreCase(edge.TgtBillKey)){
					this.isBillHasMapEdge = true;
					break;
				}
			}
			if(this.isBillHasMapEdge == null) this.isBillHasMapEdge = false;
		}
		return this.isBillHasMapEdge;
	}
}
