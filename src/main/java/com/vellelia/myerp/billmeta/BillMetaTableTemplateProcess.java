/*
 * Expands template embeds in a bill's linked table. doProccess walks the panel tree, and at each
 * panel flagged EmbedConfig, processPanel merges the named template table into the host. It first
 * maps the template's tables onto the host's table list, adding any the host lacks, then
 * replaceEmbedPanel grafts a copy of the template's panel tree and renames its panel keys so they
 * stay unique. The template's fields, grids, expression formulas and UI options are then copied or
 * attached, with table indexes and panel keys rewritten through the two maps built in those steps.
 * The _replaced flag records whether any embed happened, so the host's config pass can be rerun
 * once.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.exception.BKException;

import java.util.HashMap;
import java.util.Iterator;

public class BillMetaTableTemplateProcess {

	private BillMetaData _metaData = null;
	private BillMetaLinkedTable _metaTable = null;
	/**
	 * Set by processPanel when any panel embeds a template, and read by doProccess once the whole
	 * walk is done.
	 */
	private boolean _replaced = false;
	
	
	public BillMetaTableTemplateProcess(BillMetaData metaData, BillMetaLinkedTable metaTable)
	{
		this._metaData = metaData;
		this._metaTable = metaTable;
	}
	
	public void doProccess() 
	{
		// TemplateReplaced is set below even when nothing was embedded, so a second call on the
		// same table does nothing.
		if(!this._metaTable.TemplateReplaced)
		{
			this.processPanel(this._metaTable.Panel);
			if(this._replaced)
			{
				// Reruns the table's after-read step on the merged configuration, only when at
				// least one embed took place.
				this._metaTable.doAfterReadConfig(false);
			}
		}
		this._metaTable.TemplateReplaced = true;
	}
	
	/**
	 * Makes the host panel templateMetaUIPanel take on the template root's layout. For tabs or a
	 * split, the host adopts the children of a deep clone, so the template's own tree is never
	 * re-parented. For a leaf, the host copies the template root's properties.
	 */
	private void replaceEmbedPanel(BillMetaUIPanel templateMetaUIPanel, BillMetaLinkedTable metaTable,HashMapKeyIgnoreCase<String> mapKey)
	{
		BillMetaUIPanel rootMetaUIPanel = metaTable.Panel; //为从模板修改来的目标的根

		//复制一份，因为后面会有分解操作
		BillMetaUIPanel newRootMetaUIPanel = (BillMetaUIPanel) rootMetaUIPanel.deepClone();
		
		if (newRootMetaUIPanel.isTabs()) { // 如果嵌入模板的根本身为TABS
				// 用模板的页签替换原有的子面板
				templateMetaUIPanel.FirstSonPanel = null;
				templateMetaUIPanel.SecondSonPanel = null;
				templateMetaUIPanel.Tabs = newRootMetaUIPanel.Tabs;
				newRootMetaUIPanel.Tabs.setParentItem(templateMetaUIPanel);
		}else if(!newRootMetaUIPanel.isLeaf()){
			// 嵌入模板的根为左右结构，接管其两个子面板
			
			templateMetaUIPanel.Tabs = null;
			templateMetaUIPanel.FirstSonPanel = newRootMetaUIPanel.FirstSonPanel;
			templateMetaUIPanel.SecondSonPanel = newRootMetaUIPanel.SecondSonPanel;
			
			newRootMetaUIPanel.FirstSonPanel.setParentItem(templateMetaUIPanel);
			newRootMetaUIPanel.SecondSonPanel.setParentItem(templateMetaUIPanel);
		}else{
			//单表情况没那么复杂，复制属性后保留嵌入相关的设置即可。
			
			boolean embedConfig = templateMetaUIPanel.EmbedConfig;
			String embedMetaKey = templateMetaUIPanel.EmbedMetaKey;
			String embedPanelKey = templateMetaUIPanel.EmbedPanelKey;
			float width = templateMetaUIPanel.Width;
			boolean widthLock = templateMetaUIPanel.WidthLock;
			
			
			// Properties come from the template's original root, not the clone. The five values
			// saved above restore the host's embed settings and its width.
			templateMetaUIPanel.cloneProperties(rootMetaUIPanel);
			
			
			templateMetaUIPanel.EmbedConfig = embedConfig;
			templateMetaUIPanel.EmbedMetaKey = embedMetaKey;
			templateMetaUIPanel.EmbedPanelKey = embedPanelKey;
			templateMetaUIPanel.Width = width;
			templateMetaUIPanel.WidthLock = widthLock;
			
		}
		
		// Renames the host panel and every panel now under it, filling mapKey for the field and
		// grid steps that follow.
		replaceSingleEmbedPanelKey(templateMetaUIPanel, mapKey);
	}

	/**
	 * Gives the panel a key unused elsewhere in the host tree, records old key to new key in
	 * mapKey, then recurses into tab panels and both split children.
	 */
	private void replaceSingleEmbedPanelKey(BillMetaUIPanel newMetaUIPanel,HashMapKeyIgnoreCase<String> mapKey) {
		
		// 先把replace的那个标签的key处理一下，顺带处理一下重复
		String baseKey = newMetaUIPanel.EmbedPanelKey;
		if(baseKey == null || baseKey.length() == 0)
		{
			baseKey = newMetaUIPanel.Key;
		}
		String newPanelKey  = baseKey;
		int tmp = 2;
		// Tries EmbedPanelKey (or the panel's own key when it has none), then appends 2, 3, and so
		// on, e.g. "Head" taken gives "Head2", then "Head3".
		while(this.isPanelKeyExist(this._metaTable.Panel, newMetaUIPanel, newPanelKey))
		{
			newPanelKey = baseKey + tmp++; 
		}
		// The map ignores case. Fields and grids copied from the template look up their PanelKey
		// here to find the renamed panel.
		mapKey.put(newMetaUIPanel.Key, newPanelKey);
		
		newMetaUIPanel.Key = newPanelKey;
		
		// 然后处理数据嵌套处理
		if(newMetaUIPanel.isTabs())
		{
			BillMetaUITabs metaTabs = newMetaUIPanel.Tabs;
			int count = metaTabs.Count();
			
			for (int i = 0; i < count; i++) {
				BillMetaUITab metaTab = metaTabs.Item(i);
				replaceSingleEmbedPanelKey(metaTab.Panel,mapKey);
			}
		}
		else if(!newMetaUIPanel.isLeaf())
		{
			replaceSingleEmbedPanelKey(newMetaUIPanel.FirstSonPanel,mapKey);
			replaceSingleEmbedPanelKey(newMetaUIPanel.SecondSonPanel,mapKey);
		}
	}
	
	/**
	 * Depth-first, case-insensitive search of the tree under panel for panelKeyForCheck. Reaching
	 * panelForCheck returns false, so that panel and its subtree are never compared, and a panel
	 * never clashes with its own current key.
	 */
	private boolean isPanelKeyExist(BillMetaUIPanel panel,BillMetaUIPanel panelForCheck,String panelKeyForCheck)
	{
		if(panel == panelForCheck)
		{
			return false;
		}
		
		if(panel.Key.equalsIgnoreCase(panelKeyForCheck))
		{
			return true;
		}
		
		if(panel.isTabs())
		{
			for(BillMetaUITab tab : panel.Tabs.values())
			{
				boolean isExist = this.isPanelKeyExist(tab.Panel, panelForCheck, panelKeyForCheck);
				if(isExist)
				{
					return true;
				}
			}
		}
		else if(!panel.isLeaf())
		{
			boolean isExist = this.isPanelKeyExist(panel.FirstSonPanel, panelForCheck, panelKeyForCheck);
			if(isExist)
			{
				return true;
			}
			isExist = this.isPanelKeyExist(panel.SecondSonPanel, panelForCheck, panelKeyForCheck);
			if(isExist)
			{
				return true;
			}
		}
		return false;
	}
	
	private void processPanel(BillMetaUIPanel metaUIPanel)
	{
		// An embedding panel is handled here and its children are not walked further. Tabs and
		// splits without EmbedConfig only recurse.
		if(metaUIPanel.EmbedConfig)
		{
			this._replaced = true;
			
			//取出要嵌入的模板
			String metaKey = metaUIPanel.EmbedMetaKey;
			BillMetaTable wrapperMetaTable = this._metaData.MetaTables.ItemNotNull(metaKey);
			BillMetaLinkedTable embedMetaTable = wrapperMetaTable.getLinkedTable();//被嵌入的模板表单
			
			//以下处理 tableindex相联部分
			BillMetaTablePropItemCollection origPropItems = this._metaTable.PropItems;
			// Prop items are indexed from 1. For example, a host with 3 tables and a template with
			// 2: template table 1 matches host table 2, and template table 2 matches none, so it
			// is appended as index 4. That gives mapTable {1→2, 2→4}.
			int maxTableIndex = origPropItems.Count(); //最大的Tableindex = 最大的TableCount
			
			HashMap<Integer,Integer> mapTable = new HashMap<>();//key: embedMetaTable里的index value:加入到原表里后的index
			
			BillMetaTablePropItemCollection propItems = embedMetaTable.PropItems;
			for (int i = 1, count = propItems.Count(); i <= count; i++) {
				BillMetaTablePropItem propItem = propItems.Item(i);
				
				boolean found = false;
				
				for (int origTableIndex = 1; origTableIndex <= maxTableIndex; origTableIndex++) {
					BillMetaTablePropItem origPropItem = origPropItems.Item(origTableIndex);
				
					if(isSameTable(propItem,origPropItem))
					{
						mapTable.put(i, origTableIndex);
						found = true;
						break;
					}
				}
				
				if(!found)
				{
					// The new table's Key is its index as text, and the table count grows with it,
					// keeping Count() and the table count in step.
					maxTableIndex++;
					
					//增加一个表出来
					BillMetaTablePropItem newPropItem = (BillMetaTablePropItem) propItem.deepClone();
					
					newPropItem.setParentItem(origPropItems);
					newPropItem.Key = maxTableIndex + "";
					origPropItems.Add(newPropItem);
					
					this._metaTable.SetTableCount(this._metaTable.GetTableCount() + 1);
					
					mapTable.put(i, maxTableIndex);
				}
			}
			
			//替换所有恰当的Panel,导入所有恰当的Field元素			
			//先替换所有恰当的Panel
			
			HashMapKeyIgnoreCase<String> mapKey = new HashMapKeyIgnoreCase<>();
			// Must run before the field and grid loops, because they read the panel keys it
			// records in mapKey.
			this.replaceEmbedPanel(metaUIPanel, embedMetaTable,mapKey);
			
			
			BillMetaFieldCollection fieldCollection = embedMetaTable.MetaFields;
			Iterator<BillMetaField> itField = fieldCollection.iterator();
			BillMetaField metaField = null;
			while(itField.hasNext()) {
				metaField = itField.next();
				
				if (metaField.isAutoGenerate)
					continue;
				
				//重新生成了一个
				BillMetaField newMetaField = (BillMetaField) metaField.deepClone();
				newMetaField.setParentItem(fieldCollection);
				newMetaField.setUILocation(metaField.getUILocation());
				
				int dbLocation = newMetaField.getDBLocation();
				
				// Fields with a positive DBLocation must point at a template table from 1 to its
				// count, so mapTable holds an entry for them. Example: DBLocation 2 becomes 4 with
				// the map above.
				if(dbLocation > 0)
				{
					dbLocation = mapTable.get(dbLocation);
					newMetaField.setDBLocation(dbLocation);
				}
					
				
				//embed表单的控件处理
				BillMetaUICommon metaUICommon = newMetaField.getUICommon();
				if(metaUICommon != null){
					String panelKey = metaUICommon.PanelKey;
					String newPanelKey = mapKey.get(panelKey);
					metaUICommon.PanelKey = newPanelKey;
				}
				// May remove a host ID field, or throw on a key clash. See addEmbedField.
				this.addEmbedField(newMetaField);
			}
			
			//修改网格信息和网格项
			BillMetaUIGridCollection origMetaGrids = this._metaTable.MetaGrids;
			int gridCount = this._metaTable.MetaGrids.Count();
			BillMetaUIGridCollection metaGrids = embedMetaTable.MetaGrids;
			BillMetaUIGrid metaGrid = null;
			Iterator<BillMetaUIGrid> itGrid = metaGrids.iterator();
			while(itGrid.hasNext()) {
				metaGrid = itGrid.next();
				
				//重新生成一个
				BillMetaUIGrid newMetaGrid = (BillMetaUIGrid) metaGrid.deepClone();
				// gridCount starts at the host's grid count, so with 2 existing grids the copies
				// become Grid2_Embed, Grid3_Embed, and so on.
				newMetaGrid.Key = "Grid" + gridCount + "_Embed";
				newMetaGrid.GridKey = newMetaGrid.GridKey;
			
				String panelKey = newMetaGrid.PanelKey;
				String newPanelKey = mapKey.get(panelKey);
				newMetaGrid.PanelKey = newPanelKey;
				
				int tableIndex = metaGrid.TableIndex;
				
				if(tableIndex > 0)
				{
					int newTableIndex = mapTable.get(tableIndex);
					newMetaGrid.TableIndex = newTableIndex;
				}
				
				origMetaGrids.Add(newMetaGrid);
				newMetaGrid.setParentItem(origMetaGrids);
				
				//下面特殊处理rows: 清除行中已关联的字段，只保留列字段键
				BillMetaUIGridRows newMetaGridRows = newMetaGrid.rows;
				
				if(newMetaGridRows != null)
				{
					BillMetaUIGridRow newMetaUIGridRow = null;
					Iterator<BillMetaUIGridRow> itNewRow = newMetaGridRows.iterator();
					while(itNewRow.hasNext())
					{
						newMetaUIGridRow = itNewRow.next();
						String colFieldKeys = newMetaUIGridRow.getColFieldKeys();
						// The column field key string is read before clearFields and then written
						// back, so the row keeps only those keys.
						newMetaUIGridRow.clearFields();
						newMetaUIGridRow.setColFieldKeys(colFieldKeys);
					}
				}
				
				gridCount++;
			}
			
			//对于expFormulas依赖 检查嵌入模板,如果找到新的expF，将其增加进来.
			BillMetaExpFormulaCollection expFormulas = this._metaTable.expFunctions;
			
			// Formulas are added by key only when the host lacks them. The template's own objects
			// are attached and re-parented, not clones.
			if(embedMetaTable.expFunctions != null)
			{
				for(BillMetaExpFormula expF:embedMetaTable.expFunctions.values())
				{
					if(expFormulas == null)
					{
						// Created only on the first template formula, so a template without
						// formulas leaves the host's null collection as it is.
						expFormulas = new BillMetaExpFormulaCollection(this._metaTable);
						this._metaTable.expFunctions = expFormulas;
					}
					
					if(!expFormulas.exists(expF.Key))
					{
						expFormulas.add(expF);
						expF.setParentItem(expFormulas);
					}
				}
			}
			
			//将嵌套进来的模板UIOPT加进来
			BillMetaUIOptCollection uiOpts = this._metaTable.getUIOptCollection();
			
			if(embedMetaTable.getUIOptCollection() != null)
			{
				for(BillMetaUIOpt uiOpt:embedMetaTable.getUIOptCollection().values())
				{
					if(uiOpts == null)
					{
						// Unlike formulas, a host table without a UI option collection is treated
						// as an error as soon as the template has any options.
						throw new RuntimeException("程序错误,uiOpts不应该为空.");
					}
					
					if(!uiOpts.exists(uiOpt.getKey()))
					{
						uiOpts.Add(uiOpt);
						uiOpt.setParentItem(uiOpts);
					}
				}
			}
		}
		else if(metaUIPanel.isTabs())
		{
			BillMetaUITabs metaTabs = metaUIPanel.Tabs;
			int panelCount = metaTabs.Count();
			
			for (int i = 0; i < panelCount; i++) {
				BillMetaUITab metaTab = metaTabs.Item(i);
				processPanel(metaTab.Panel);
			}
		}
		else if(!metaUIPanel.isLeaf())
		{
			processPanel(metaUIPanel.FirstSonPanel);
			processPanel(metaUIPanel.SecondSonPanel);
		}
	}
	
	/**
	 * Tables match when their names are equal ignoring case. Otherwise they match only if the
	 * template's alias is non-empty and equals the host's alias ignoring case. For example,
	 * "A"/"Dtl" matches "B"/"dtl", but an empty template alias never matches.
	 */
	private boolean isSameTable(BillMetaTablePropItem embedTablePropItem,BillMetaTablePropItem hostTablePropItem){
		
		String embedTableName = embedTablePropItem.getTableName();
		String hostTableName = hostTablePropItem.getTableName();
		if(embedTableName.equalsIgnoreCase(hostTableName)){ //如果表名一致，直接返回true
			return true;
		}
		else{ //否则，比较Alias，
			String embedAlias = embedTablePropItem.getAlias();
			String hostAlias = hostTablePropItem.getAlias();

			if(embedAlias != null && embedAlias.length() >0){//embedTablePropItem.getAlias()非空的情况，才有可能相等
			  if(embedAlias.equalsIgnoreCase(hostAlias)){
				  return true;
			  }else{
				  return false;
			  }
			}
			
			return false;
		}
	}
	
	/**
	 * Adds an embedded field to the host's fields. A bill ID or detail ID field first removes the
	 * first host field with the same DBLocation and type, so the embedded one takes its place. A
	 * host field with the same key must share its DBLocation, or a BKException stops the embed.
	 */
	private void addEmbedField(BillMetaField embedField) {
		BillMetaFieldCollection origFieldCollection = this._metaTable.MetaFields;
		
		int embedDBLocation = embedField.getDBLocation();
		//嵌入字段为单据ID或明细ID时，先从原表字段中删除位置和类型相同的那个ID字段
		if(embedDBLocation > 0)
		{
			EBillFieldType embedFieldType = embedField.FieldType;
			
			if(embedFieldType == EBillFieldType.ebftBillID || embedFieldType == EBillFieldType.ebftBillDtlID)
			{
				Iterator<BillMetaField> it = origFieldCollection.iterator();
				
				while(it.hasNext())
				{
					BillMetaField origField = it.next();
					if(origField.getDBLocation() == embedDBLocation && origField.FieldType == embedFieldType)
					{
						it.remove();
						break;
					}
				}
			}
		}
		
		String embedFieldKey = embedField.Key;
		BillMetaField replacedField = origFieldCollection.Item(embedFieldKey);
		if(replacedField != null)
		{
			// Compared after any ID removal above. A same-key ID field that was just removed is no
			// longer found here.
			if(replacedField.getDBLocation() != embedDBLocation)
			{
				//键一致的字段，DBLocation必须一致
				String error = "表单" + this._metaTable.Key + "嵌入模板" + embedField.getParentLinkedTable().Key + "中的字段" + embedField.Key + "时,原有的" + embedField.Key + "字段和新嵌入的字段的DBLocation不同,请修改配置.";
				throw new BKException(error);
			}
		}
		
		origFieldCollection.Add(embedField);
		embedField.setParentItem(origFieldCollection);
	}
}
