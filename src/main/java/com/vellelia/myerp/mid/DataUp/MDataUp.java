/*
 * Converts role rights from an older stored form into a newer one, using temporary tables as the
 * staging area. createMeta drives the work: it builds the full menu list from AllMenus.xml, then
 * for each role reads the old rows into oldRightDataSet, derives new menu, dictionary, operation
 * and field rights into _rightDataSet, and writes them to SCM_TEMPORARY_METARIGHTS and
 * SCM_TEMPORARY_DBRIGHTS through two shared static rowsets. New menu, dictionary and operation
 * data is built from what the old lists leave out, while field rights are copied as they are. Only
 * after every role is staged does loadMeta replace the live rights tables and drop the temporary
 * ones.
 */
package com.vellelia.myerp.mid.DataUp;

import com.vellelia.myerp.billmeta.BillMetaAllMenuData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.ChineseGB2312Collator;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.StrListKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class MDataUp {

	/**
	 * Comma-joined menu texts built by setAllmenu; null until the first build, after which later
	 * calls keep the same list. takeMenu grants each of them before removing the old-listed ones.
	 */
	private ArrayList<String> moExtends = null;
	/**
	 * New rights of the role being converted; save writes it out and then empties it, so it holds
	 * one role at a time.
	 */
	private RightDataSet _rightDataSet = new RightDataSet();
	/**
	 * Old rights of the role being converted; loadMetaRight empties it before reading, so it holds
	 * one role at a time.
	 */
	private RightDataSet oldRightDataSet = new RightDataSet();
	public HashMap<Integer, ArrayList<String>> sMenu = new HashMap<Integer, ArrayList<String>>();
	public HashMap<Integer, ArrayList<String>> nHasMenu = new HashMap<Integer, ArrayList<String>>();

	public ArrayList<String> sMenuKeys = new ArrayList<String>();
	public ArrayList<String> sOptKeys = new ArrayList<String>();
	public ArrayList<String> sFieldVisbleKeys = new ArrayList<String>();
	public ArrayList<String> sFieldEnableKeys = new ArrayList<String>();
	/**
	 * Static scratch rowsets set by init and reused by save for each role: emptied, refilled from
	 * _rightDataSet, then turned into insert statements.
	 */
	private static BKRowSet currMetaRight;
	private static BKRowSet currDBRights;

	/**
	 * Converts the stored rights of every role (except role 1) into the new
	 * rights format and replaces the rights tables with the result.
	 *
	 * @param context
	 */
	public void createMeta(MBillContext context) {
		// Any Throwable from the steps below, database errors included, surfaces only as BKError
		// 12345 with a translated message; the cause is not passed to it.
		try {
			setAllmenu(context);

			String sql = "select ID from GP_Roles where ID>0";
			BKRowSet row = ((context.getDBM()).getResultSet(sql));
			// init must run before the loop because save reads and clears the static rowsets it
			// fills.
			init(context);
			row.bkBeforeFirst();
			while (row.bkNext()) {
				int roleID=row.bkGetInt("ID");
				// Role 1 is never converted; its rows are read only by init.
				if(roleID==1){
					continue;
		
				}
				// Order matters: loadMetaRight clears oldRightDataSet, loadDBRight adds to it,
				// takeDBRight and takeMenu derive _rightDataSet from it, and save writes and then
				// clears _rightDataSet.
				loadMetaRight(roleID, context);
				 loadDBRight(roleID, context);
				 takeDBRight(roleID, context);
				takeMenu(roleID, context);
				save(roleID, context);		

			}
			row.close();
			// Runs once after every role is staged; if an earlier step throws, this replacement is
			// not reached.
			loadMeta(context);
		} catch (Throwable e) {
			throw new BKError(12345, "", context.T("数据升级发生错误,请联系Acme!"));
		}

	}
	/**
	 * Replaces the live rights tables wholesale: both are emptied, refilled from the temporary
	 * tables, and the temporary tables are dropped, with setComplete after each statement. The
	 * temporary tables must already exist when createMeta starts, since save inserts into them and
	 * this method drops them.
	 */
	private void loadMeta(MBillContext context) throws Throwable{
		String sql="delete from SCM_METARIGHTS";
		context.getDBM().executeUpdate(sql);
		context.getDBM().setComplete();
		sql="delete from SCM_DBRIGHTS";
		context.getDBM().executeUpdate(sql);
		context.getDBM().setComplete();
		
		sql="insert into SCM_METARIGHTS(META_TYPE,META_KEY,META_NR_ROLE) select META_TYPE,META_KEY,META_NR_ROLE from SCM_TEMPORARY_METARIGHTS";
		context.getDBM().executeUpdate(sql);
		context.getDBM().setComplete();
		sql="insert into SCM_DBRIGHTS(ITEMID,USERID,RIGHTSVALUE,ITEMKEY) select ITEMID,USERID,RIGHTSVALUE,ITEMKEY from SCM_TEMPORARY_DBRIGHTS";
		context.getDBM().executeUpdate(sql);
		context.getDBM().setComplete();
		sql="drop table SCM_TEMPORARY_DBRIGHTS";
		context.getDBM().executeUpdate(sql);
		context.getDBM().setComplete();
		sql="drop table SCM_TEMPORARY_METARIGHTS";
		context.getDBM().executeUpdate(sql);
		context.getDBM().setComplete();
	}
	

	/**
	 * Fills the shared rowsets with role 1's rows from both rights tables plus a constant USED
	 * column; removeRowSet deletes those rows from the rowsets before the first role is staged.
	 */
	private void init(MBillContext context) throws Throwable{
		String sql= "select META_TYPE,META_KEY,META_NR_ROLE,1 as USED  from SCM_METARIGHTS where 1=1 and  META_NR_ROLE=1";
		currMetaRight  = context.getDBM().getResultSet(sql);
		sql= "select ITEMID,USERID,RIGHTSVALUE,ITEMKEY,1 as USED  from SCM_DBRIGHTS where 1=1 and USERID=1";
		currDBRights = context.getDBM().getResultSet(sql);
		 
	}
	
	/* Loads AllMenus.xml and builds the list of all menu entries once. */
	private void setAllmenu(MBillContext context) throws Throwable {
		// The menu file is read from System/flash under the configuration path; the menu data is
		// reloaded on every call even though moExtends is built only once.
		final String  serverConfigPath = SysFileBank.GetConfigPath(context);
		String sPath = serverConfigPath + File.separator + "System"
				+ File.separator + "flash" + File.separator + "AllMenus.xml";
		File file = new File(sPath);
		byte[] bytes = FileUtil.readFile(file);
		context.getBillMetaData().MetaAllMenuData.menuRoot = UtilXml
				.XmlByte2Element(bytes);
		// read-only resolver that loads referenced files from the config path
		context.getBillMetaData().MetaAllMenuData.load(new IFileResolver() {
			
			@Override
			public InputStream getInputStream(String strFileName, int nFileType) {
				try
				{
					// Joins the config path and the requested name with no separator, turns each
					// forward slash into a backslash, then collapses doubled backslashes:
					// "C:\cfg\" plus "/System/a.xml" becomes "C:\cfg\\System\a.xml" and then
					// "C:\cfg\System\a.xml".
					String filePath=serverConfigPath+strFileName.replaceAll("/", "\\\\");
					filePath=filePath.replaceAll("\\\\\\\\", "\\\\");
					byte[] bytes = FileUtil.readFile(new File(filePath));
					return new ByteArrayInputStream(bytes);
				}
				catch (Throwable e)
				{
					// Read errors are rethrown through BKException.dealEx, so a missing referenced
					// file stops the menu load.
					throw BKException.dealEx(e);
				}

			}
			
			// Delete and write do nothing and report false, and the path helpers return null; the
			// resolver is used only for reading.
			@Override
			public boolean delete(String strFileName, int nFileType) {
				return false;
			}
			
			@Override
			public boolean write(String strFileName, byte[] buf, int nFileType)
					throws Throwable {
				return false;
			}
			
			@Override
			public void setIgnoreException(boolean ingnoreException) {
				
			}
			
			@Override
			public String getMapPath(String localPath) {
				return null;
			}
			
			@Override
			public String getModulePath(String localPath) {
				return null;
			}
		});
		BillMetaAllMenuData metaAllMenuData=context.getBillMetaData().MetaAllMenuData;
		// On later calls the method returns here, after the menu data has been reloaded.
		if (moExtends != null) {
			return;
		}
		moExtends = new ArrayList<String>();
		String pathValue = "";
		String strValue = "";
		String sText = "";
		HashMapKeyIgnoreCase<String> moCommandPath=metaAllMenuData.moCommandPath;
		HashMapKeyIgnoreCase<String> moCommandStr=metaAllMenuData.moCommandStr;
		BillMetaTableCollection oMetaTables=context.getBillMetaData().MetaTables;
		for (String key : moCommandPath.getKeys()) {
			String commandString = "";
			String tableKey = "";
			boolean bHasSub=false;
			pathValue = moCommandPath.get(key);
			// Only the part before the first comma is used. The text before the colon,
			// upper-cased, is the subsystem code and the rest is a backslash-separated path; a key
			// with no colon makes substring throw. Example: "sys:A\B\C" gives "SYS" and [A, B, C].
			String[] keys=key.split(",");
			key = keys[0];
			sText = key.substring(0, key.indexOf(":")).toUpperCase();
			String[] texts = key.substring(key.indexOf(":") + 1).split("\\\\");
			if (pathValue != null) {
				strValue = moCommandStr.get(pathValue);
				if (strValue != null) {
					// The command is the last piece after splitting on the escaped separator
					// character; it stays empty when there is only one piece or no command is
					// mapped.
					String[] commands = strValue.split("\u20ac");
					if (commands.length > 1) {
						commandString = commands[commands.length - 1];
					}
				}
			}
			// A command whose table key names a view table marks the entry as having sub-entries,
			// which adds a bill entry and a list entry at the leaf.
			TableKeyItem item=getTableKey(commandString);
			if(oMetaTables.exists(item.tableKey))
			{
				 EBillTableType tblType = oMetaTables.Item(item.tableKey).TableType;
				 if(tblType==EBillTableType.ebttView)
				 {
					bHasSub=true;
					tableKey=item.tableKey;
				 }
			}
			
			// Each level is stored with its parent only, not the full path: for [A, B, C] under
			// SYS the texts are "SYS,A", "SYS,A,B" and "SYS,B,C". A text already in the list is
			// skipped, so shared parents appear once.
			for (int i = 0; i < texts.length; i++) {
				String text="";
				if (i == 0) {
					text = sText + "," + texts[i];
				} else {
					text = sText + "," + texts[i-1] + "," + texts[i];
				}
				if (moExtends.indexOf(text) > -1) {
					continue;
				}
				// Only the leaf level carries the command.
				if (i == texts.length - 1) {
					if(bHasSub){
						// a view entry also gets a bill entry and a list entry
						moExtends.add(text + "," + commandString);
						text = sText + "," + texts[i] + "," + texts[i];
						// The bill entry uses the view's table key without its last four
						// characters, plus the item's parameter, so that key must be at least four
						// characters long. With leaf C and command X the list entry is "SYS,C,C"
						// plus the list suffix and ",X".
						String bill=text + "单据" + "," + tableKey.substring(0,tableKey.length()-4)+item.getParameter();
						String view=text + "序时簿" + "," + commandString;
						// If either derived entry already exists, neither is added again, while
						// the view text with its command has already been added above.
						if(moExtends.indexOf(bill)>=0||moExtends.indexOf(view)>=0){
							continue;
						}
						moExtends.add(view);
						moExtends.add(bill);
					}
					else{
						// A leaf with no command is stored as its path text alone.
						if(commandString!=""){
						    text = text + "," + commandString;
						}
						moExtends.add(text);
					}
					
				}else{
					moExtends.add(text);
				}
				
			}

		}

	}

		

	/**
	 * Reads every SCM_METARIGHTS row of the role into a freshly emptied oldRightDataSet, so data
	 * from the previous role is not mixed in.
	 */
	private void loadMetaRight(int roleID, MBillContext context)
			throws Throwable {
		oldRightDataSet.removeAll();
		String sql = "Select * from scm_metarights where meta_nr_role="+roleID;
		BKRowSet rst = context.getDBM().getResultSet(sql);
		RoleRightData oldRightData = oldRightDataSet.getRoleRightData(roleID, true);
		rst.bkBeforeFirst();
		while(rst.bkNext()){
			String metaType=rst.bkGetString("META_TYPE");
			String metaKey=rst.bkGetString("META_KEY");
			String metaNoRightRole="" + roleID;
			pSetValue(oldRightData, metaType, metaKey, metaNoRightRole);
		}
		rst.close();
		
		
	}
		
	/**
	 * Routes one old row by META_TYPE into the role's menu or operation data; ExtendRight rows and
	 * unknown types add nothing. For AllMenuRight the first comma part is the subsystem code and
	 * the rest is rejoined as the entry.
	 */
	private void pSetValue(RoleRightData oldRightDataSet, String metaType,
			String metaKey, String metaNoRightRole) {
		if ("AllMenuRight".equalsIgnoreCase(metaType)) {
			String[] metaKeys = metaKey.split(",");
			MenuRightDataSet menuRightDataSet = oldRightDataSet.menuRightDataSet;
			String subSysCode = metaKeys[0];
			String entry="";
			for(int i=1;i<metaKeys.length;i++){
				// A fixed escaped text inside any entry part is replaced by another before the
				// entry is rebuilt.
				if (StringUtil.instr(metaKeys[i],"\u53d9\u4e8b\u7c3f",""))
				{
					metaKeys[i]=StringUtil.replaceAll(metaKeys[i],"\u53d9\u4e8b\u7c3f","\u5e8f\u65f6\u7c3f");
				}
				if(entry.equals("")){
					entry=metaKeys[i];
				}else{
					entry+=","+metaKeys[i];
				}
			}
			// The rejoined entry goes through getTableKey and getMetaKey, the same mapping
			// getMetaKey applies to moExtends texts, so takeMenu can later remove it by equal
			// text.
			TableKeyItem item=getTableKey(entry);
			String key=item.getMetaKey();
			if (menuRightDataSet.exists(subSysCode)) {
				menuRightDataSet.getMenuRightData(subSysCode).addEntry(key);
			} else {
				menuRightDataSet.addMenuRightData(subSysCode).addEntry(key);
			}
		}
		else if("ExtendRight".equalsIgnoreCase(metaType))
		{
			// extend rights are not carried over
			
		}
		else if ("OperationRight".equalsIgnoreCase(metaType))
		{
			String billKey = null;
			String optKey = null;
			OperationRightDataSet optRightDataSet = oldRightDataSet.optRightDataSet;
			// The bill key is everything before the first comma and the rest is the operation key,
			// so "B1,Save,X" gives bill "B1" and operation "Save,X"; a key with no comma, or
			// starting with one, is dropped. The two field branches below split the same way.
			int commaPos = metaKey.indexOf(',');
			if(commaPos > 0)
			{
				billKey = metaKey.substring(0,commaPos);
				optKey = metaKey.substring(commaPos+1);
				if (optRightDataSet.exists(billKey) ){
					optRightDataSet.getOptRightData(billKey).addOpt(optKey);
				}
				else
				{
					optRightDataSet.addOptRightData(billKey).addOpt(optKey);
				}
			}
			
		}
		else if ("FieldRight_Enable".equalsIgnoreCase(metaType))
		{
			String billKey = null;
			String fieldKey = null;
			OperationRightDataSet optRightDataSet = oldRightDataSet.optRightDataSet;
			int commaPos = metaKey.indexOf(',');
			if(commaPos > 0)
			{
				billKey = metaKey.substring(0,commaPos);
				fieldKey = metaKey.substring(commaPos+1);
				if (optRightDataSet.exists(billKey) ){
					optRightDataSet.getOptRightData(billKey).addEnableField(fieldKey);
				}
				else
				{
					optRightDataSet.addOptRightData(billKey).addEnableField(fieldKey);
				}
			}
		}
		else if ("FieldRight_Visible".equalsIgnoreCase(metaType))
		{
			String billKey = null;
			String fieldKey = null;
			OperationRightDataSet optRightDataSet = oldRightDataSet.optRightDataSet;
			int commaPos = metaKey.indexOf(',');
			if(commaPos > 0)
			{
				billKey = metaKey.substring(0,commaPos);
				fieldKey = metaKey.substring(commaPos+1);
				if (optRightDataSet.exists(billKey) ){
					optRightDataSet.getOptRightData(billKey).addVisibleField(fieldKey);
				}
				else
				{
					optRightDataSet.addOptRightData(billKey).addVisibleField(fieldKey);
				}
			}
		}
		
	
		
	}
	/**
	 * Adds every SCM_DBRIGHTS row of the role to oldRightDataSet through toDataObject, after
	 * loadMetaRight has emptied and refilled the set; the role used for each row is that row's
	 * USERID.
	 */
	private void loadDBRight(int roleID, MBillContext context)
			throws Throwable {
		String sql = "Select * from SCM_DBRIGHTS where userid="+roleID;
		BKRowSet rstDBRights = context.getDBM().getResultSet(sql);
		RoleRightData data = null;
		rstDBRights.bkFirst();
		while (!rstDBRights.bkIsAfterLast()) {
			roleID = rstDBRights.bkGetInt("USERID");
			data = oldRightDataSet.getRoleRightData(roleID, true);
			if (data == null) {
				data = oldRightDataSet.addRoleRightData(roleID);
			}
			data.toDataObject(rstDBRights);
			rstDBRights.bkNext();
		}		
	}

	/**
	 * Orders tables by caption using GB2312 collation.
	 */
	private Comparator tblComparator = new Comparator() {

		// Null tables and null captions compare as empty text, and any collator failure counts as
		// equal.
		private RuleBasedCollator GB2312Collator = ChineseGB2312Collator
		.getFixedGB2312Collator();
		public int compare(Object o1, Object o2) {
			String a1 = null;
			String a2 = null;
			if (o1 != null) {
				a1 = ((BillMetaTable) o1).Caption;
			}
			if (o2 != null) {
				a2 = ((BillMetaTable) o2).Caption;
			}
			a1 = a1 == null ? "" : a1;
			a2 = a2 == null ? "" : a2;
			try {
				return GB2312Collator.compare(a1, a2);
			} catch (Throwable ex) {
				return 0;
			}
		}
	};
	/**
	 * Builds the role's new dictionary rights. Tables are visited in caption order and only
	 * dictionary tables not listed by RightSetConfig.existsDict are handled. A dictionary the old
	 * data names gets only the IDs it did not list; one it does not name gets full right.
	 */
	public void takeDBRight(int roleID, MBillContext context) throws Throwable{
		BillMetaTableCollection tables =context.getBillMetaData().MetaTables;
		
		ArrayList<BillMetaTable> list=new ArrayList<BillMetaTable>();
		
		
		RoleRightData data=oldRightDataSet.getRoleRightData(roleID, true);
		RoleRightData rightDataSet=_rightDataSet.getRoleRightData(roleID, true);
		for(BillMetaTable tbl: tables.values()){
			list.add(tbl);
		}
		Collections.sort(list,tblComparator);
		RightSetConfig rightSetConfig = RightSetConfig.getInstance(context);
		for(BillMetaTable tbl:list){
			if(tbl.TableType==EBillTableType.ebttDictionary && !rightSetConfig.existsDict(tbl.Key)){
				if(data.dicRightDataSet.exists(tbl.Key)){
					try {
						getItemID(context,tbl.Key,data.dicRightDataSet.getDicData(tbl.Key),rightDataSet.dicRightDataSet);
					} catch (Throwable e) {
						e.printStackTrace();

					}
					continue;
				}
				rightDataSet.dicRightDataSet.addDicData(tbl.Key).setAllRight(true);

			}
		}
		
	}
	
	/**
	 * Reads every id from the table of the dictionary's first property item and records each id
	 * missing from the old data with value 1. For ids 1, 2, 3 with old data listing 2, the new
	 * entry holds 1 and 3; if the old data lists all of them, or the table is empty, the entry is
	 * removed again and the dictionary has no entry at all.
	 */
	private void getItemID(MBillContext context,String ItemKey,DicRightData dicRightData,DicRightDataSet dicRightDataSet) throws Throwable{
		// grants every dictionary ID that the old data did not list
		BillMetaLinkedTable moTable=context.getMetaTable(ItemKey);
		String sql="select id from "+ moTable.PropItems.Item(1).TableName;
		
		BKRowSet rst=context.getDBM().getResultSet(sql);
		DicRightData dbRightData=dicRightDataSet.addDicData(ItemKey);
		boolean  allNoSelect = true;
		rst.bkFirst();
		while(!rst.bkIsAfterLast()){
			int id=rst.bkGetInt("id");
			if(dicRightData.exists(id)){
				
			}else{
				dbRightData.addID(id, 1);
				allNoSelect=false;
			}
			rst.bkNext();
		}
		if(allNoSelect)
		{
			
			dicRightDataSet.removeDicData(ItemKey);
		}
			
		
	}

	/**
	 * Output of getMetaKey, read back through getSubSysCode and getEntry; they hold only the last
	 * key parsed, so each read must follow its own getMetaKey call.
	 */
	private String subSysCode = "";
	private String mapEntry = "";

	/**
	 * Splits a moExtends text at commas: the first part becomes subSysCode, the rest is rejoined
	 * and mapped through getTableKey and getMetaKey into mapEntry. Example: "SYS,B,C,X" sets
	 * subSysCode "SYS" and maps "B,C,X".
	 */
	private void getMetaKey(String key) {
		String[] keys = key.split(",");
		subSysCode = keys[0];
		String metaKey = "";
		for (int i = 1; i < keys.length; i++) {
			if (metaKey.equals("")) {
				metaKey = keys[i];
			} else {
				metaKey += "," + keys[i];
			}
		}
		TableKeyItem item = getTableKey(metaKey);
		mapEntry = item.getMetaKey();
	}

	private String getSubSysCode() {
		return subSysCode;
	}

	private String getEntry() {
		return mapEntry;
	}
	
	@SuppressWarnings("unused")
	private void takeMenu(int roleID, MBillContext context) throws Throwable {
		// Grants every moExtends entry, removes those the old data listed, then derives operation
		// and field rights for the bills behind the entries.
		RoleRightData rightData = _rightDataSet.getRoleRightData(roleID, true);
		MenuRightDataSet menuRightDataSet = rightData.menuRightDataSet;
		RoleRightData oldRightData = oldRightDataSet.getRoleRightData(roleID, false);
		MenuRightDataSet oldMenuRightDataSet=oldRightData.menuRightDataSet;

		
		for(String menu:  moExtends){
			getMetaKey(menu);
			if (menuRightDataSet.exists(getSubSysCode())) {
				menuRightDataSet.getMenuRightData(getSubSysCode()).addEntry(
						getEntry());
			} else {
				menuRightDataSet.addMenuRightData(getSubSysCode()).addEntry(
						getEntry());
			}
		}
		// entries listed in the old data are removed from the new menu rights
		for(MenuRightData oldMenuRight : oldMenuRightDataSet.getAllMenuRightData() )
		{
			if(menuRightDataSet.exists(oldMenuRight.getSubSysCode()))
			{
				MenuRightData menuRightData = menuRightDataSet.getMenuRightData(oldMenuRight.getSubSysCode());
				Iterator<String> itEntry = oldMenuRight.iterator();
				String entry = null;
				while(itEntry.hasNext())
				{
					entry = itEntry.next();
					menuRightData.removeEntry(entry);
					// The table key is the text after the last comma: "SYS,B,C,T|p" gives "T|p",
					// the table is looked up by "T", and takeOptRight receives "T|p" as its key.
					// Operation rights are derived for removed entries too.
					String tableKey = entry.substring(entry.lastIndexOf(",")+1);
					TableKeyItem item=getTableKey(tableKey);
					BillMetaTable metaTable=context.getBillMetaData().MetaTables.Item(item.tableKey);
					if(metaTable!=null){
						takeOptRight(metaTable, tableKey, roleID, context);
					}
					
				}
				
			}
		}
		// Every entry still granted gets operation rights and a copy of its old field rights;
		// entries whose table is not in the metadata are passed over.
		ArrayList<MenuRightData> menuRightDatas=menuRightDataSet.getAllMenuRightData();
		for(MenuRightData menuRightData:menuRightDatas)
		{
			String entry = null;
			Iterator<String> it = menuRightData.iterator();
			while (it.hasNext()) {
				entry = it.next();
				String tableKey = entry.substring(entry.lastIndexOf(",") + 1);
				TableKeyItem item=getTableKey(tableKey);
				BillMetaTable metaTable=context.getBillMetaData().MetaTables.Item(item.tableKey);
				if(metaTable!=null){
					takeOptRight(metaTable, tableKey, roleID, context);
					takeFieldRight(metaTable, tableKey, roleID);
				}
			}
		}
		
	}

	

	/**
	 * Copies the old enable and visible field rights of a bill into the new data.
	 */  
	private void takeFieldRight(BillMetaTable metaTable, String key, int roleID){
		// Nothing happens when the old data has no entry for the bill key; otherwise the new entry
		// is created if needed and the old field lists are added unchanged, not inverted as
		// operations are.
		RoleRightData rightData = _rightDataSet.getRoleRightData(roleID, false);
		OperationRightDataSet fieldRightDataSet = rightData.optRightDataSet;
		RoleRightData oldRightData	= this.oldRightDataSet.getRoleRightData(roleID, false);
		OperationRightDataSet oldOptRightDataSet = oldRightData.optRightDataSet;
		if(oldOptRightDataSet.exists(key))
		{
			OperationRightData fieldRightData;
			if(fieldRightDataSet.exists(key))
			{
				fieldRightData=fieldRightDataSet.getOptRightData(key);
			}else{
				fieldRightData=fieldRightDataSet.addOptRightData(key);	
			}
			OperationRightData optData=oldOptRightDataSet.getOptRightData(key);
			Iterator<String> itEnable=optData.iteratorEnable();
			String enable=null;
			while(itEnable.hasNext()){
				enable=itEnable.next();
				fieldRightData.addEnableField(enable);
			}
			Iterator<String> itVisible=optData.iteratorVisible();
			String visible=null;
			while(itVisible.hasNext()){
				visible=itVisible.next();
				fieldRightData.addVisibleField(visible);
			}
		}
	}

	/**
	 * Derives new operation rights for one bill key. Workflow operations are checked first, then
	 * the table's UI operations; keyCheckList makes an operation handled in the first pass skip
	 * the second, and operations listed by RightSetConfig.existsOpt are never granted. With no
	 * linked table nothing is added.
	 */
	private void takeOptRight(BillMetaTable metaTable, String key, int roleID, MBillContext context) throws Throwable
	{
		RoleRightData rightData = _rightDataSet.getRoleRightData(roleID, false);
		OperationRightDataSet optRightData = rightData.optRightDataSet;
		RoleRightData oldRightData	= this.oldRightDataSet.getRoleRightData(roleID, false);
		OperationRightDataSet oldOptRightDataSet = oldRightData.optRightDataSet;
		if (metaTable != null) {
			BillMetaLinkedTable oTbl = metaTable.getLinkedTable();	
			RightSetConfig rightSetConfig = RightSetConfig.getInstance(context);
			StrListKeyIgnoreCase<String> keyCheckList = new StrListKeyIgnoreCase<String>();
			BillMetaUIOptCollection uiOptCol = metaTable.getParentMetaData().getUIOptCollection();
			// workflow operations first, then the remaining UI operations
			if (oTbl != null && oTbl.MetaWorkFlow != null) {
				for (BillMetaWorkFlowItem oItem : oTbl.MetaWorkFlow.values()) {					
					BillMetaUIOpt opt = uiOptCol.Item(oItem.OptKey); 
					if (opt != null && !rightSetConfig.existsOpt(opt.Key) && !keyCheckList.contains(opt.Key)) {
						keyCheckList.add(opt.Key); 
						// When the old data has an entry for the bill, each operation it did not
						// list is granted: old ["Save"] with operations Save and Audit grants only
						// Audit.
						if(oldOptRightDataSet.exists(key))
						{
							if (!oldOptRightDataSet.getOptRightData(key).exists(oItem.OptKey))
							{
								if(!optRightData.exists(key))
								{
									optRightData.addOptRightData(key).addOpt(oItem.OptKey);
								}
								else
								{
									optRightData.getOptRightData(key).addOpt(oItem.OptKey);
								}
							}
							// Operations marked CanBeReserve also get their "-R" key granted when
							// the old data did not list it; only the workflow pass does this.
							if(opt.CanBeReserve)
							{
								// reverse operation is stored with the "-R" suffix
								if (!oldOptRightDataSet.getOptRightData(key).exists(oItem.OptKey + "-R"))
								{
									if(!optRightData.exists(key))
									{
										optRightData.addOptRightData(key).addOpt(oItem.OptKey + "-R");
									}
									else
									{
										optRightData.getOptRightData(key).addOpt(oItem.OptKey + "-R");
									}
								}
							}
						}
						else
						{
							// When the old data has no entry for the bill, "-1" is added for each
							// eligible operation instead of the operation's own key.
							if(!optRightData.exists(key))
							{
								optRightData.addOptRightData(key).addOpt("-1");
							}
							else
							{
								optRightData.getOptRightData(key).addOpt("-1");
							}
						}
					}
				}
			}
			if (oTbl == null) {
				return;
			}
			for (String optKey : oTbl.getUIOptKeys()) {
				BillMetaUIOpt opt = uiOptCol.Item(optKey); 
				if (opt != null && !rightSetConfig.existsOpt(opt.Key) && !keyCheckList.contains(opt.Key)) {
					keyCheckList.add(opt.Key); 
					if(oldOptRightDataSet.exists(key))
					{
						if (!oldOptRightDataSet.getOptRightData(key).exists(optKey)) {
							if(!optRightData.exists(key))
							{
								optRightData.addOptRightData(key).addOpt(optKey);
							}
							else
							{
								optRightData.getOptRightData(key).addOpt(optKey);
							}
						}
					}
					else
					{
						if(!optRightData.exists(key))
						{
							optRightData.addOptRightData(key).addOpt("-1");
						}
						else
						{
							optRightData.getOptRightData(key).addOpt("-1");
						}
					}
					
					
				}
			}	
			

			
		}
		
		
	}

	

	/**
	 * Splits a key at "|" into the table key and up to two more parts, ignoring any beyond the
	 * third. "T|a|b" gives (T, a, b), "T|a" gives (T, a, ""), and "T|" gives (T, "", "") because
	 * split drops trailing empty parts. A key with no "|", or starting with one, is kept whole as
	 * the table key.
	 */
	public static TableKeyItem getTableKey(String tableKey) {
		TableKeyItem item = null;
		int pos = tableKey.indexOf("|");
		if (pos > 0) {
			String[] splits = tableKey.split("\\|");
			if (splits.length > 2) {
				item = new TableKeyItem(splits[0], splits[1], splits[2]);
			} else if (splits.length == 2) {
				item = new TableKeyItem(splits[0], splits[1], "");
			} else {
				item = new TableKeyItem(splits[0], "", "");
			}
		} else {
			item = new TableKeyItem(tableKey, "", "");
		}
		return item;
	}


	/**
	 * Writes the converted rights of a role into the temporary tables.
	 * @param roleID
	 * @param context
	 * @throws Throwable
	 */
	
	private void save(int roleID, MBillContext context) throws Throwable
	{
		// Empties the shared rowsets, fills them from _rightDataSet, writes them as inserts, then
		// clears _rightDataSet for the next role.
		this.removeRowSet();
		if(roleID>0){
			this._rightDataSet.toRowSet(context, this.currMetaRight, this.currDBRights);
		}
		
		this.upDataRoleRights(context,roleID,this.currMetaRight, this.currDBRights);
		this._rightDataSet.removeAll();
		
	}
	/**
	 * Marks every row of both shared rowsets deleted and applies each batch; a failure is printed
	 * and save goes on with whatever rows remain.
	 */
	private void removeRowSet(){
		try {
			currDBRights.bkFirst();
			while(!currDBRights.bkIsAfterLast()){
				currDBRights.bkDeleteRow();;
				currDBRights.bkNext();
			}
			currDBRights.bkUpdateBatch();
			currMetaRight.bkFirst();
			while(!currMetaRight.bkIsAfterLast()){
				currMetaRight.bkDeleteRow();
				currMetaRight.bkNext();
			}
			currMetaRight.bkUpdateBatch();
		} catch (Throwable e) {
				e.printStackTrace();
		}
		 
	}
	
	
	/**
	 * Turns each rowset row into an insert into the matching temporary table, always with the
	 * given role ID rather than the row's own role column. Values are formatted into the SQL text,
	 * with quotes doubled by sqlText. Always returns true.
	 */
	public boolean upDataRoleRights(MBillContext context,int roleID, BKRowSet rstMetaRights,
			BKRowSet rstDBRights) throws Throwable {
		DBManager dbm = context.getDBM();
		String sql = "";
		int lDBType = context.getDBType();
		String sDtlDayData = "";

		
		rstMetaRights.bkFirst(); 

		while (!rstMetaRights.bkIsAfterLast()) {
			sql = String
					.format(
							"insert into SCM_TEMPORARY_METARIGHTS(META_TYPE,META_KEY,META_NR_ROLE) values('%s','%s',%s)",
							sqlText(rstMetaRights.bkGetString("META_TYPE")), sqlText(rstMetaRights.bkGetString("META_KEY")),roleID);

			// statements are collected for Oracle and run as one block; other databases run each one at once
			if (lDBType == EnumDBType.edbtOracle_V) {
				if (StringUtil.len(sDtlDayData) > 0) {
					sDtlDayData += ";" + sql;
				} else {
					sDtlDayData = sql;
				}
			} else {
				dbm.executeUpdate(sql);
			}

			rstMetaRights.bkNext();
		}

		rstDBRights.bkFirst();
		while(!rstDBRights.bkIsAfterLast()) {
			sql = String
			.format(
					"insert into SCM_TEMPORARY_DBRIGHTS(ITEMID,USERID,RIGHTSVALUE,ITEMKEY) values(%s,%s,%s,'%s')",
					rstDBRights.bkGetInt("ITEMID"), roleID,
					rstDBRights.bkGetInt("RIGHTSVALUE"), sqlText(rstDBRights
							.bkGetString("ITEMKEY")));
					if (lDBType == EnumDBType.edbtOracle_V) {
						if (StringUtil.len(sDtlDayData) > 0) {
							sDtlDayData += ";" + sql;
						} else {
							sDtlDayData = sql;
						}
					} else {
						dbm.executeUpdate(sql);
					}
					rstDBRights.bkNext();
		}

		// For Oracle, statements s1 and s2 become "begin s1;s2; end;" and run once, followed by
		// setComplete; other databases have already run each insert and skip this.
		if (sDtlDayData != "") {
			sDtlDayData = "begin " + sDtlDayData + "; end;";
			dbm.executeUpdate(sDtlDayData);
			context.getDBM().setComplete();
		}

		return true;
	}

	// doubles single quotes so a value can sit inside a SQL string literal
	private static String sqlText(String value) {
		// For example a'b becomes a''b; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}


}
