/*
 * Holds one bill key's rights for a role: a set of allowed operation keys and two sets of field
 * keys, one for visible fields and one for editable fields. Each set has an all flag that replaces
 * it. Keys passed to the add, remove and exists methods are upper-cased, and the value -1 sets the
 * matching all flag instead of being stored. toRowSet turns the three groups into OperationRight,
 * FieldRight_Visible and FieldRight_Enable rows keyed billKey,item, writing a single billKey,-1
 * row for any group whose flag is set.
 */
package com.vellelia.myerp.mid.DataUp;

import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.HashSet;
import java.util.Iterator;

	/**
	*所属模块：数据升级 
	*描述：当前用户被选择的流程项,和数据字典类似，以增量方式加载对应的流程项
	*/

	public class OperationRightData {
		//构造函数
		public OperationRightData(String key){
			billKey = key.toUpperCase();
		}
		
		//流程键值
		private String billKey = "";
		public String getBillKey(){
			return billKey;
		}
		
		//流程项Map
		private HashSet<String> mapOpt = new HashSet<String>();
		
		//添加流程项
		public  void addOpt(String opt){
			// Unlike the field adders, a normal operation clears allOpt: adding -1 and then PRINT
			// leaves allOpt false with PRINT in the set, while PRINT and then -1 leaves allOpt
			// true.
			opt = opt.toUpperCase();
			
			//设置所有流程权限
			if (opt.equals("-1")){
				allOpt = true;
			}
			else{
			  mapOpt.add(opt);
			  allOpt = false;
			}
		}
		
		//删除流程项
		public  void removeOpt(String opt){
			opt = opt.toUpperCase();
			mapOpt.remove(opt);
		}
		
		//判断是否存在该流程项
		public boolean exists(String opt){
			opt = opt.toUpperCase();
			return mapOpt.contains(opt);
		}
		
		//删除所有流程项
		public void removeAll(){
			// Clears the operation set only; allOpt keeps its value.
			mapOpt.clear();
		}
		
		//删除所有可见性和可编辑性字段项
		public void removeField(){
			// Clears both field sets but leaves the two all-field flags as they are.
			mapVisibleField.clear();
			mapEnableField.clear();
		}
		
		//得到迭代器
		public Iterator<String> iterator(){
			return mapOpt.iterator();
		}
		
		//填充流程项
		public void fillOpt(HashSet<String> dataSet){
			// Copies the keys as given, without upper-casing them.
			mapOpt.addAll(dataSet);
		}
		
		//填充一个行集对象
		public boolean toRowSet(BKRowSet rst,int roleID){
			try{						
				Iterator<String> itOpt = mapOpt.iterator();
				String optKey = null;
				
				//所有流程的权限
				if (allOpt){
					//存储流程所有权限数据
					rst.bkInsertRow();
					// With allOpt set, the stored operations are ignored: for billKey B1, one row
					// with META_KEY B1,-1 is written.
					rst.bkUpdateString("META_TYPE","OperationRight");
					rst.bkUpdateString("META_KEY", billKey + "," + "-1");
					rst.bkUpdateInt("META_NR_ROLE", roleID);
				}else{
					while(itOpt.hasNext()){
						optKey = itOpt.next();
						
						//存储流程权限数据
					    rst.bkInsertRow();
					    rst.bkUpdateString("META_TYPE","OperationRight");
					    rst.bkUpdateString("META_KEY", billKey + "," + optKey);
					    rst.bkUpdateInt("META_NR_ROLE", roleID);
					}
				}
				
				//是否显示所有字段
				if (allFieldVisible) {
					//存储所有字段可见权限数据
					rst.bkInsertRow();
					// The visible and editable groups follow the same rule, each independent of
					// the operation flag and of each other.
					rst.bkUpdateString("META_TYPE","FieldRight_Visible");
					rst.bkUpdateString("META_KEY", billKey + "," + "-1");
					rst.bkUpdateInt("META_NR_ROLE", roleID);
				} else {
					String visibleField = null;
					Iterator<String> itVisibleField = mapVisibleField.iterator();
					while (itVisibleField.hasNext()) {
						visibleField = itVisibleField.next();

						// 存储可见字段数据
						rst.bkInsertRow();
						rst.bkUpdateString(
										"META_TYPE",
										"FieldRight_Visible");
						rst.bkUpdateString("META_KEY",
								billKey + "," + visibleField);
						rst.bkUpdateInt("META_NR_ROLE", roleID);
					}
				}
				
				//是否所有字段可编辑
				if (allFieldEnable) {
					//存储所有字段可编辑权限数据
					rst.bkInsertRow();
					rst.bkUpdateString("META_TYPE","FieldRight_Enable");
					rst.bkUpdateString("META_KEY", billKey + "," + "-1");
					rst.bkUpdateInt("META_NR_ROLE", roleID);
				} else {
					String enableField = null;
					Iterator<String> itEnableField = mapEnableField.iterator();
					while (itEnableField.hasNext()) {
						enableField = itEnableField.next();

						// 存储可编字段数据
						rst.bkInsertRow();
						rst.bkUpdateString(
										"META_TYPE",
										"FieldRight_Enable");
						rst.bkUpdateString("META_KEY",
								billKey + "," + enableField);
						rst.bkUpdateInt("META_NR_ROLE", roleID);
					}
				}
												
				return true;
			}catch(Throwable e){
				// Rows inserted before a failure remain in the row set.
				e.printStackTrace();
				return false;
			}
		}
		
		//克隆
		@Override
		public OperationRightData clone(){
			OperationRightData newData = new OperationRightData(this.billKey);
			// When a flag is set, its set is not copied, so the clone has the flag and an empty
			// set; because toRowSet ignores the set in that case, the clone writes the same rows.
			if (!allOpt){
				newData.fillOpt(this.mapOpt);
			}
			else{
				newData.allOpt = true;
			}
			if (!allFieldVisible){
				newData.fillVisibleField(this.mapVisibleField);
			}
			else{
				newData.allFieldVisible = true;
			}
			if (!allFieldEnable){
				newData.fillEnableField(this.mapEnableField);
			}
			else{
				newData.allFieldEnable = true;
			}
			
			return newData;
		}

		//字段可见性Map
		private HashSet<String> mapVisibleField = new HashSet<String>();
		//字段可编辑性Map
		private HashSet<String> mapEnableField = new HashSet<String>();
		
		//填充可见字段
		public void fillVisibleField(HashSet<String> dataSet){
			// Adds the keys as given, without upper-casing them.
			mapVisibleField.addAll(dataSet);
		}
		//填充可编辑字段
		public void fillEnableField(HashSet<String> dataSet){
			mapEnableField.addAll(dataSet);
		}
		
		//添加可见字段权限项
		public  void addVisibleField(String fieldKey){
			fieldKey = fieldKey.toUpperCase();
			
			//设置所有字段可见
			if (fieldKey.equals("-1")){
				// -1 sets the flag, but unlike addOpt, adding a normal field never clears it.
				allFieldVisible = true;
			}
			else{
			  mapVisibleField.add(fieldKey);
			}
		}
		
		//删除字段权限项
		public  void removeVisibleField(String fieldKey){
			fieldKey = fieldKey.toUpperCase();
			mapVisibleField.remove(fieldKey);
		}
		
		//判断是否存在该可见字段
		public boolean existsVisibleField(String fieldKey){
			fieldKey = fieldKey.toUpperCase();
			return mapVisibleField.contains(fieldKey);
		}
		
		//添加可编辑字段权限项
		public  void addEnableField(String fieldKey){
			fieldKey = fieldKey.toUpperCase();
			
			//设置所有字段可编辑
			if (fieldKey.equals("-1")){
				allFieldEnable = true;
			}
			else{
			  mapEnableField.add(fieldKey);
			}
		}
		
		//删除字段权限项
		public  void removeEnableField(String fieldKey){
			fieldKey = fieldKey.toUpperCase();
			mapEnableField.remove(fieldKey);
		}
		
		//判断是否存在该可编辑字段
		public boolean existsEnableField(String fieldKey){
			fieldKey = fieldKey.toUpperCase();
			return mapEnableField.contains(fieldKey);
		}
		
		//删除所有可见字段权限项
		public void clearAllVisibleField(){
			mapVisibleField.clear();
		}
		
		//删除所有可编辑字段权限项
		public void clearAllEnableField(){
			mapEnableField.clear();
		}
		
		//是否拥有所有字段可见、可编辑及所有流程权限
		private boolean allFieldVisible = false;	
		private boolean allFieldEnable = false;
		private boolean allOpt = false;		
		//设置所有流程权限
		public void setAllOpt(boolean b){
			// Setting a flag directly leaves its set untouched.
			allOpt = b;
		}	
		//是否拥有所有流程权限
		public boolean isAllOpt(){
			return allOpt;
		}
		//设置所有字段可见性权限
		public void setAllFieldVisible(boolean b){
			allFieldVisible = b;
		}	
		//是否拥有所有字段可见性权限
		public boolean isAllFieldVisible(){
			return allFieldVisible;
		}
		//设置所有字段可编辑性权限
		public void setAllFieldEnable(boolean b){
			allFieldEnable = b;
		}	
		//是否拥有所有字段可编辑性权限
		public boolean isAllFieldEnable(){
			return allFieldEnable;
		}
		
		//得到字段可见性迭代器
		public Iterator<String> iteratorVisible(){
			return mapVisibleField.iterator();
		}
		//得到字段可编辑性迭代器
		public Iterator<String> iteratorEnable(){
			return mapEnableField.iterator();
		}
	}
