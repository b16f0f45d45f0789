/*
 * Rewrites the stored rights of each role with an ID above 1 by reading its existing menu,
 * operation, field and dictionary rights and writing back rights derived mostly from what those
 * old rights lack. createMeta drives one fixed sequence per role: load meta rights into
 * oldRightDataSet, load dictionary rights, build the new set in _rightDataSet from dictionaries
 * and then menus, and save. The menu list in moExtends is built once and reused for all roles.
 * oldRightDataSet is cleared per role in loadMetaRight, and _rightDataSet is cleared after each
 * save. Two static row sets loaded at construction are the containers handed to
 * CRights.saveRoleRights.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.ChineseGB2312Collator;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StrListKeyIgnoreCase;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.sql.SQLException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class DataUpgrade {

	/**
	 * Static, so shared by every instance and reloaded by init on each construction; removeRowSet
	 * deletes their rows before each role is written.
	 */
	private static BKRowSet currMetaRight = null;
	private static BKRowSet currDBRights = null;
	/**
	 * New rights built for the role being processed; save clears it after writing.
	 */
	private RightDataSet _rightDataSet = new RightDataSet();
	/**
	 * Rights read from the database for the current role; cleared at the start of loadMetaRight.
	 */
	private RightDataSet oldRightDataSet = new RightDataSet();
	/**
	 * Menu entries as comma-separated strings with the subsystem code first; stays null until
	 * setAllmenu runs, after which setAllmenu does not rebuild it.
	 */
	private ArrayList<String> moExtends = null;
	private Env env = null;
	
	public DataUpgrade(Env _env){
		env = _env;
		init();
	}
	
	/**
	 * The per-role calls must keep this order. loadMetaRight clears and refills oldRightDataSet,
	 * and takeDBRight and takeMenu create the role's entry in _rightDataSet. takeOptRight and
	 * takeFieldRight later fetch that entry without creating it, and save clears _rightDataSet for
	 * the next role.
	 */
	public void createMeta() throws Throwable {
		setAllmenu();
		String sql = "select ID from GP_Roles where ID>0";
		BKRowSet row = BillMidLib.MBillContext_DBQuery(sql, env);
		row.bkBeforeFirst();
		while(row.bkNext()){
			int roleID = row.bkGetInt("ID");
			// 不处理超级用户
			if (roleID == 1) {
				continue;
			}
			loadMetaRight(roleID);
			loadDBRight(roleID);
			takeDBRight(roleID);
			takeMenu(roleID);
			save(roleID);
		}
		row.close();
	}
	
	private void init(){
		// The role filters only decide the rows these containers start with, since removeRowSet
		// deletes their rows before each save.
		currMetaRight = CRights.loadMetaRight(env, -1, "META_NR_ROLE=1");
		currDBRights = CRights.loadDBRight(env, -1, "USERID=1");
	}
	
	/**
	 * 按标题对表排序
	 */
	private Comparator<Object> tblComparator = new Comparator<Object>() {

		private RuleBasedCollator GB2312Collator = ChineseGB2312Collator.getFixedGB2312Collator();

		@Override
		public int compare(Object o1, Object o2) {
			String caption1 = null;
			String caption2 = null;
			if (o1 != null) {
				caption1 = ((BillMetaTable) o1).Caption;
			}
			if (o2 != null) {
				caption2 = ((BillMetaTable) o2).Caption;
			}
			caption1 = caption1 == null ? "" : caption1;
			caption2 = caption2 == null ? "" : caption2;
			try {
				return GB2312Collator.compare(caption1, caption2);
			}
			catch (Throwable ex) {
				return 0;
			}
		}

	};

	/**
	 * 处理基础资料权限
	 */
	@SuppressWarnings("rawtypes")
	private void takeDBRight(int roleID) {
		BillMetaTableCollection tables = BillUIHelp.getBillMetaData().MetaTables;
		ArrayList<BillMetaTable> list = new ArrayList<BillMetaTable>();
		Iterator it = tables.values().iterator();
		RoleRightData data = oldRightDataSet.getRoleRightData(roleID, true);
		RoleRightData rightDataSet= _rightDataSet.getRoleRightData(roleID, true);
		while (it.hasNext()) {
			BillMetaTable tbl = (BillMetaTable) it.next();
			list.add(tbl);
		}
		// Sorting by caption fixes the order in which dictionaries are added to the new set.
		Collections.sort(list, tblComparator);
		RightSetConfig rightSetConfig = RightSetConfig.getInstance();
		Iterator itList = list.iterator();
		while (itList.hasNext()) {
			BillMetaTable tbl = (BillMetaTable) itList.next();
			// 如果不是字典直接过滤
			if (tbl.TableType != EBillTableType.ebttDictionary)
				continue;
			// Dictionaries listed in RightSetConfig get no entry in the new set at all.
			if (rightSetConfig.existsDict(tbl.Key))
				continue;
			// With old rows for this dictionary, the new set gets the IDs the old set lacks;
			// without them, the new entry is marked as having all rights.
			if (data.dicRightDataSet.exists(tbl.Key)) {
				getItemID(tbl.Key, data.dicRightDataSet.getDicData(tbl.Key),
						rightDataSet.dicRightDataSet);
			}else{
				DicRightData dicData = rightDataSet.dicRightDataSet.addDicData(tbl.Key);
				dicData.setAllRight(true);
			}
		}
	}

	/**
	 * Fills dbRightDataSet with every ID cached by the dictionary that dicRightData does not hold,
	 * each with value 1. Example: cache 3;5;8 and old IDs {5} give new IDs 3 and 8. If the old IDs
	 * were {3,5,8}, nothing is added and the dictionary entry is removed again.
	 */
	private void getItemID(String ItemKey, DicRightData dicRightData, DicRightDataSet dbRightDataSet) {
		IDictionary dic = BKDictionarys.INSTANCE
				.getDictionaryInstance(env, ItemKey);
		try {
			// A wildcard query on Code runs before the cache is read; a failure is only logged,
			// and processing continues with whatever the cache holds.
			dic.blurQuery("%", "Code", true);
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
		String ItemKeys = dic.getAllCacheID();
		// 找出所有即全部可选数据
		String[] Keys = ItemKeys.split(";");
		// Created before the loop so removeDicData below can undo it when no ID was added.
		DicRightData dbRightData = dbRightDataSet.addDicData(ItemKey);
		boolean allNoSelect = true;
		for (int i = 0; i < Keys.length; i++) {
			int id = VariantConvertor.toInt(Keys[i]);
			if (!dicRightData.exists(id)) {
				dbRightData.addID(id, 1);
				allNoSelect = false;
			}
		}
		// 所有数据都已存在时，此字典的所有基础资料数据都应该有权限
		if (allNoSelect) {
			dbRightDataSet.removeDicData(ItemKey);
		}
	}

	/**
	 * Lets RoleRightData.toDataObject parse each SCM_DBRIGHTS row of the role into
	 * oldRightDataSet. roleID is overwritten with each row's USERID, which the where clause makes
	 * equal to the requested role.
	 */
	private void loadDBRight(int roleID) throws SQLException {
		// 查出数据权限
		String sql = "Select * from SCM_DBRIGHTS where userid=";
		sql += roleID;
		// 查询所有权限
		BKRowSet rstDBRights = BillMidLib.MBillContext_DBQuery(sql, env);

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
	 * 清除当前RowSet中的数据
	 */
	private void removeRowSet(){
		try {
			currDBRights.bkFirst();
			while(!currDBRights.bkIsAfterLast()){
				currDBRights.bkDeleteRow();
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
			// Errors are printed and swallowed, so save goes on with whatever rows remain in the
			// containers.
			e.printStackTrace();
		}
	}
	
	/**
	 * The container row sets are emptied and the role's existing rows in scm_metarights and
	 * SCM_DBRIGHTS are deleted before the new set is copied in and saved. Clearing _rightDataSet
	 * at the end keeps one role's rights from carrying into the next.
	 */
	private void save(int roleID){
		removeRowSet();
		deleteOperatorID(roleID);
		deleteDBRight(roleID);
		//数据权限向RowSet传递数据
		if (roleID>0){
			_rightDataSet.toRowSet(currMetaRight, currDBRights);
		}
		
		CRights.saveRoleRights(roleID,currMetaRight,currDBRights, env);

		_rightDataSet.removeAll();
	}
	
	/**
	 * 菜单功能
	 * @throws Throwable 
	 */
	private void setAllmenu() throws Throwable {
		// Builds moExtends from every key of moCommandPath. A key's first comma field must look
		// like CODE:Level1\Level2: the text before the colon is upper-cased as the subsystem and
		// the rest is split on backslashes, so a key without a colon throws. Example:
		// ab:Sales\Orders with command X|p on a table that is not a view gives AB,Sales and
		// AB,Sales,Orders,X|p.
		if (moExtends != null)
			return;
		
		moExtends = new ArrayList<String>();
		// 一级菜单路径
		String pathValue = "";
		// 二级菜单命令字符串
		String strValue = "";
		// 菜单文本
		String sText = "";
		// 菜单命令
		String commandString = "";
		// 单据表Key
		String tableKey = "";
		// 当前菜单下是否有子菜单
		boolean bHasSub = false;
		// 菜单Key
		String[] keys = null;
		String[] texts = null;
		String[] commands = null;

		HashMapKeyIgnoreCase<String> moCommandPath = BillUIHelp
				.getBillMetaData().MetaAllMenuData.moCommandPath;
		HashMapKeyIgnoreCase<String> moCommandStr = BillUIHelp
				.getBillMetaData().MetaAllMenuData.moCommandStr;
		BillMetaTableCollection oMetaTables = BillUIHelp.getBillMetaData().MetaTables;

		Iterator<String> moCommandPath_keys = moCommandPath.getKeys()
				.iterator();

		while (moCommandPath_keys.hasNext()) {
			// Reset per key so a key without a command does not reuse the previous key's command,
			// table or view flag.
			commandString = "";
			tableKey = "";
			bHasSub = false;
			String key = moCommandPath_keys.next();
			pathValue = moCommandPath.get(key);
			
			keys = key.split(",");
			key = keys[0];
			sText = key.substring(0, key.indexOf(":")).toUpperCase();
			texts = key.substring(key.indexOf(":") + 1).split("\\\\");
			
			if(pathValue != null){
				strValue = moCommandStr.get(pathValue);
				if (strValue != null) {
					commands = strValue.split("€");
					// Only the last €-separated part is used as the command, and only when there
					// are at least two parts.
					if (commands.length > 1) {
						commandString = commands[commands.length - 1];
					}
				}
			}

			TableKeyItem item = getTableKey(commandString);
			if (oMetaTables.exists(item.tableKey)) {

				EBillTableType tblType = oMetaTables
						.Item(item.tableKey).TableType;
				// 如果是视图单据，那么取其单据相关属性
				if (tblType == EBillTableType.ebttView) {
					bHasSub = true;
					tableKey = item.tableKey;
				}
			}

			for (int i = 0; i < texts.length; i++) {
				String text = "";
				if (i == 0) {
					text = sText + "," + texts[i];
				}
				else {
					// Levels after the first hold only the parent and current captions, not the
					// full path.
					text = sText + "," + texts[i - 1] + "," + texts[i];
				}
				// Text already in moExtends is skipped, so a parent level shared by several keys
				// appears once.
				if (moExtends.indexOf(text) <= -1) {
					if (i == texts.length - 1) {
						if (bHasSub) {

                            moExtends.add(text + "," + commandString); // 视图单据
                            text = sText + "," + texts[i] + "," + texts[i];
                            // The bill entry drops the last four characters of the view's table
                            // key and appends the item's parameter, so that key must have at least
                            // four characters.
                            String bill = text + "单据" + "," + tableKey.substring(0, tableKey.length() - 4) + item.getParameter(); // 单据
                            String view = text + "序时簿" + "," + commandString; // 序时簿
                            if (moExtends.indexOf(bill) < 0 && moExtends.indexOf(view) < 0) {
                                // 序时簿与单据都加入
                                moExtends.add(view);//序时簿
                                moExtends.add(bill);
                            }
						}
						else {
							if (commandString != "") {
								text += "," + commandString;
							}
							moExtends.add(text);
						}

					}
					else {
						moExtends.add(text);
					}
					
				}
			}
		}
	}

	/**
	 * Starts the new menu set with every entry in moExtends, then removes each entry the old set
	 * holds under the same subsystem, leaving the entries the old rights lacked. Operation rights
	 * are computed for tables of both removed and remaining entries, and field rights only for
	 * remaining ones. loadMetaRight must run first, since the old role entry is fetched without
	 * creating it.
	 */
	private void takeMenu(int roleID) throws Throwable{
		RoleRightData rightData = _rightDataSet.getRoleRightData(roleID, true);
		MenuRightDataSet menuRightDataSet = rightData.menuRightDataSet;
		
		RoleRightData oldRightData = oldRightDataSet.getRoleRightData(roleID, false);
		MenuRightDataSet oldMenuRightDataSet = oldRightData.menuRightDataSet;

		for (String menu : moExtends) {
			// Sets subSysCode and mapEntry, which the getters below read.
			getMetaKey(menu);
			
			// 一个用户的一个功能模块下的功能
			if (menuRightDataSet.exists(getSubSysCode())) {
				menuRightDataSet.getMenuRightData(getSubSysCode())
						.addEntry(getEntry());
			}
			else {
				menuRightDataSet.addMenuRightData(getSubSysCode())
						.addEntry(getEntry());
			}
		}
		
		for (MenuRightData oldMenuRight : oldMenuRightDataSet.getAllMenuRightData()){
			// Old subsystems with no matching subsystem in the new set are ignored.
			if (menuRightDataSet.exists(oldMenuRight.getSubSysCode())) {
				MenuRightData menuRightData = menuRightDataSet.getMenuRightData(oldMenuRight.getSubSysCode());
				String tableKey = null;
				String entry = null;  
				Iterator<String> itEntry = oldMenuRight.iterator();
				while (itEntry.hasNext()) {
					
					entry = itEntry.next();
					menuRightData.removeEntry(entry);
					// The table key is the text after the last comma, possibly with |-separated
					// extras that getTableKey splits off.
					tableKey = entry.substring(entry.lastIndexOf(",") + 1);
					TableKeyItem item = getTableKey(tableKey);
					BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(item.tableKey);
					if (metaTable != null) 
						takeOptRight(metaTable, tableKey, roleID);
				}
			}
		}
		
		
		ArrayList<MenuRightData> menuRightDatas = menuRightDataSet.getAllMenuRightData();
		for (MenuRightData menuRightData : menuRightDatas){
			String tableKey = null;
			String entry = null;
			Iterator<String> it = menuRightData.iterator();
			while (it.hasNext()) {
				entry = it.next();
				tableKey = entry.substring(entry.lastIndexOf(",") + 1);
				TableKeyItem item = getTableKey(tableKey);
				BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(item.tableKey);
				if (metaTable != null){
					takeOptRight(metaTable, tableKey, roleID);
					takeFieldRight(metaTable, tableKey, roleID);
				}
			}	
		}
	}
	
	/**
	 * Splits on | into up to three parts, padding missing ones with empty strings and ignoring
	 * parts past the third. Example: BILL|P1 gives BILL, P1 and an empty third part. A | at
	 * position 0, or no | at all, keeps the whole string as the table key.
	 */
	private static TableKeyItem getTableKey(String tableKey) {
		TableKeyItem item = null;

		// 判断tableKey是否包含"|"
		int pos = tableKey.indexOf("|");
		if (pos > 0) {
			String[] splits = tableKey.split("\\|");
			if (splits.length > 2) {
				item = new TableKeyItem(splits[0],splits[1], splits[2]);
			}else if (splits.length == 2) {
				item = new TableKeyItem(splits[0],splits[1], "");
			}else{
				item = new TableKeyItem(splits[0],"","");
			}
		}
		else {
			item = new TableKeyItem(tableKey,"","");
		}
		return item;
	}
	

	/**
	 * Scratch state written by getMetaKey and read through the two getters below; only meaningful
	 * right after a getMetaKey call.
	 */
	private String subSysCode = "";
	private String mapEntry = "";
	
	private String getSubSysCode(){
		return subSysCode;
	}
	
	private String getEntry(){
		return mapEntry;
	}
	
	/**
	 * Example: AB,Sales,Orders sets subSysCode to AB and mapEntry to Sales,Orders; a string
	 * without a comma leaves mapEntry empty.
	 */
	private void getMetaKey(String key){
		String[] keys = key.split(",");
		
		subSysCode = keys[0];
		
		String metaKey = "";
		for (int i = 1; i < keys.length; i++) {
			if (metaKey.equals(""))
				metaKey = keys[i];
			else
				metaKey += "," + keys[i];
		}
		
		mapEntry = metaKey;
	}
	
	private void loadMetaRight(int roleID) throws Throwable{
		// Clearing first limits oldRightDataSet to this role before loadDBRight adds the
		// dictionary rows.
		oldRightDataSet.removeAll();
		String sql = "Select * from scm_metarights where meta_nr_role=";
		sql += roleID;
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sql, env);
		String metaType = null;
		String metaKey = null;
		String metaNoRightRole = null;
		
		RoleRightData oldRightData = oldRightDataSet.getRoleRightData(roleID, true);
		rst.bkBeforeFirst();
		while (rst.bkNext()) {
			metaType = rst.bkGetString("META_TYPE");
			metaKey = rst.bkGetString("META_KEY");
			metaNoRightRole = "" + roleID;
			pSetValue(oldRightData, metaType, metaKey, metaNoRightRole);
		}
		rst.close();
	}

	/**
	 * 按权限类型将一条权限记录放入角色权限数据
	 */
	private void pSetValue(RoleRightData oldRightDataSet, String metaType, String metaKey, String metaNoRightRole) {
		// The parameter oldRightDataSet is one role's RoleRightData and hides the field of the
		// same name.
		String subSysCode;
		String entry;
		
		if ("AllMenuRight".equalsIgnoreCase(metaType)) {
			// Same split as getMetaKey: the first field is the subsystem, and the remaining fields
			// rejoined with commas form the entry.
			String[] metaKeys = metaKey.split(",");
			MenuRightDataSet menuRightDataSet = oldRightDataSet.menuRightDataSet;
			
			subSysCode = metaKeys[0];
			entry = "";
			for (int i = 1; i < metaKeys.length; i++) {
				if (entry.equals(""))
					entry = metaKeys[i];
				else
					entry += "," + metaKeys[i];
			}

			// 一个用户的一个功能模块下的功能
			if (menuRightDataSet.exists(subSysCode)) {
				menuRightDataSet.getMenuRightData(subSysCode).addEntry(entry);
			}
			else {
				menuRightDataSet.addMenuRightData(subSysCode).addEntry(entry);
			}
		}
		else if ("ExtendRight".equalsIgnoreCase(metaType)) {
			// 扩展权限不处理
		}
		else if ("OperationRight".equalsIgnoreCase(metaType)) {
			
			String billKey = null;
			String optKey = null;
			OperationRightDataSet optRightDataSet = oldRightDataSet.optRightDataSet;
			// Splits at the first comma only, so the operation key may itself contain commas; a
			// key with no comma, or with a leading comma, is dropped.
			int commaPos = metaKey.indexOf(',');
			if (commaPos > 0) {
				billKey = metaKey.substring(0, commaPos);
				optKey = metaKey.substring(commaPos + 1);
				if (optRightDataSet.exists(billKey)) {
					optRightDataSet.getOptRightData(billKey).addOpt(optKey);
				}
				else {
					optRightDataSet.addOptRightData(billKey).addOpt(optKey);
				}
			}
		}
		else if ("FieldRight_Enable".equalsIgnoreCase(metaType)) {
			
			// 供程序使用的变量
			String billKey = null;
			String fieldKey = null;
			OperationRightDataSet optRightDataSet = oldRightDataSet.optRightDataSet;
			
			// 效验数据的正确性
			int commaPos = metaKey.indexOf(',');
			// Keys without a comma after position 0 are dropped; the field key keeps any further
			// commas.
			if (commaPos > 0) {
				billKey = metaKey.substring(0, commaPos);
				fieldKey = metaKey.substring(commaPos + 1);
				
				if (optRightDataSet.exists(billKey)) {
					optRightDataSet.getOptRightData(billKey).addEnableField(
							fieldKey);
				}
				else {
					optRightDataSet.addOptRightData(billKey).addEnableField(
							fieldKey);
				}
			}
		}
		else if ("FieldRight_Visible".equalsIgnoreCase(metaType)) {
			
			// 供程序使用的变量
			String billKey = null;
			String fieldKey = null;
			OperationRightDataSet optRightDataSet = oldRightDataSet.optRightDataSet;
			
			// 效验数据的正确性
			int commaPos = metaKey.indexOf(',');
			if (commaPos > 0) {
				
				billKey = metaKey.substring(0, commaPos);
				fieldKey = metaKey.substring(commaPos + 1);
				
				if (optRightDataSet.exists(billKey)) {
					optRightDataSet.getOptRightData(billKey).addVisibleField(fieldKey);
				}
				else {
					optRightDataSet.addOptRightData(billKey).addVisibleField(fieldKey);
				}
			}
		}
	}
	
	private void deleteOperatorID(int roleID) {
		// save runs this and deleteDBRight before the new rows are written for the role.
		String sql = "delete from scm_metarights where meta_nr_role =";
		sql = sql + roleID;
		BillMidLib.MBillContext_DBQuery(sql, env);
	}

	private void deleteDBRight(int roleID) {
		String sql = "delete from SCM_DBRIGHTS where USERID =";
		sql = sql + roleID;
		BillMidLib.MBillContext_DBQuery(sql, env);
	}

	/**
	 * Under the menu's table key, adds each workflow or UI operation of the table that the old set
	 * lacks. When the old set has no record for that key, adds -1 for each processed operation
	 * instead. Operations missing from uiOptCol, listed in RightSetConfig or already seen via
	 * keyCheckList are skipped, so an operation that is both a workflow step and a UI option is
	 * handled once, in the workflow pass.
	 */
	private void takeOptRight(BillMetaTable metaTable, String key, int roleID ) {
		RoleRightData rightData = _rightDataSet.getRoleRightData(roleID, false);
		OperationRightDataSet optRightData = rightData.optRightDataSet;
		
		RoleRightData oldRightData = oldRightDataSet.getRoleRightData(roleID, false);
		OperationRightDataSet oldOptRightDataSet = oldRightData.optRightDataSet;
		if (metaTable != null) {
			BillMetaLinkedTable oTbl = metaTable.getLinkedTable();
			RightSetConfig rightSetConfig = RightSetConfig.getInstance();
			// 为防止相同权限生成相同权限出现需要做一次判断
			StrListKeyIgnoreCase<String> keyCheckList = new StrListKeyIgnoreCase<String>();
			BillMetaUIOptCollection uiOptCol = oTbl.getParentMetaData().getUIOptCollection();
			// 工作流权限
			if (oTbl != null && oTbl.MetaWorkFlow != null) {
				for (BillMetaWorkFlowItem oItem : oTbl.MetaWorkFlow.values()) {
					BillMetaUIOpt opt = uiOptCol.Item(oItem.OptKey);
					if (opt == null)
						continue;
					if (rightSetConfig.existsOpt(opt.Key))
						continue;
					if (keyCheckList.contains(opt.Key))
						continue;
					keyCheckList.add(opt.Key);
					// 老权限中拥有单据权限
					if (oldOptRightDataSet.exists(key)) {
						//判断是否存在权限，如果不存在则要去除
						if (!oldOptRightDataSet.getOptRightData(key).exists(oItem.OptKey)) {
							if (!optRightData.exists(key)) {
								optRightData.addOptRightData(key)
										.addOpt(oItem.OptKey);
							}
							else {
								optRightData.getOptRightData(key).addOpt(
										oItem.OptKey);
							}
						}
						// 预留权限
						if (opt.CanBeReserve && !oldOptRightDataSet.getOptRightData(key).exists(oItem.OptKey + "-R")) {
							if (!optRightData.exists(key)) {
								optRightData.addOptRightData(key).addOpt(
										oItem.OptKey + "-R");
							}
							else {
								optRightData.getOptRightData(key).addOpt(
										oItem.OptKey + "-R");
							}
						}
					}
					else {
						if (!optRightData.exists(key)) {
							optRightData.addOptRightData(key).addOpt("-1");
						}
						else {
							optRightData.getOptRightData(key).addOpt("-1");
						}
					}
				}
			}
			// 一般权限
			Iterator it = oTbl.getUIOptKeys().iterator();
			while (it.hasNext()) {
				String optKey = (String) it.next();
				BillMetaUIOpt opt = uiOptCol.Item(optKey);
				if (opt == null)
					continue;
				if (rightSetConfig.existsOpt(opt.Key))
					continue;
				if (keyCheckList.contains(opt.Key))
					continue;
				keyCheckList.add(opt.Key);
				// 老权限中拥有单据权限
				if (oldOptRightDataSet.exists(key)) {
					if (!oldOptRightDataSet.getOptRightData(key).exists(optKey)) {
						// 操作权限
						if (!optRightData.exists(key)) {
							optRightData.addOptRightData(key).addOpt(optKey);
						}
						else {
							optRightData.getOptRightData(key).addOpt(optKey);
						}
					}
				}
				else {
					if (!optRightData.exists(key)) {
						optRightData.addOptRightData(key).addOpt("-1");
					}
					else {
						optRightData.getOptRightData(key).addOpt("-1");
					}
				}
			}
		}
	}

	/**
	 * Unlike operations, field rights are copied unchanged: every enable and visible field the old
	 * set holds for the key is added to the new entry, which is created if absent. Nothing happens
	 * when the old set has no record for the key.
	 */
	private void takeFieldRight(BillMetaTable metaTable, String key, int roleID) {
		RoleRightData rightData = _rightDataSet.getRoleRightData(roleID, false);
		OperationRightDataSet fieldRightDataSet = rightData.optRightDataSet;
		
		RoleRightData oldRightData = oldRightDataSet.getRoleRightData(roleID, false);
		OperationRightDataSet oldOptRightDataSet = oldRightData.optRightDataSet;
		
		if (oldOptRightDataSet.exists(key)) {
			// 有单据权限
			OperationRightData fieldRightData;
			if (fieldRightDataSet.exists(key)) {
				fieldRightData = fieldRightDataSet.getOptRightData(key);
			}
			else {
				fieldRightData = fieldRightDataSet.addOptRightData(key);
			}
			OperationRightData optData = oldOptRightDataSet.getOptRightData(key);
			Iterator<String> itEnable = optData.iteratorEnable();
			String enable = null;
			while (itEnable.hasNext()) {
				enable = itEnable.next();
				fieldRightData.addEnableField(enable);
			}
			Iterator<String> itVisible = optData.iteratorVisible();
			String visible = null;
			while (itVisible.hasNext()) {
				visible = itVisible.next();
				fieldRightData.addVisibleField(visible);
			}
		}
	}
}
