/*
 * Pairs a rights item ID with its rights value, both as public mutable fields.
 */
package com.vellelia.myerp.mid.DataUp;

/**
*所属模块：数据升级 
*描述：权限项
*/

class DBRightItem {
		//构造函数
		public DBRightItem(int id,int rv){
			ID = id;
			rightValue = rv;
		}
		
		public int ID = -1;
		public int rightValue = 1;
}
