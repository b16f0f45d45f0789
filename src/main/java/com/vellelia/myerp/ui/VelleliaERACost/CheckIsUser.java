/*
 * Ensures SCM_StockBillDtl has an IsUser integer column. A failing probe query is taken to mean
 * the column is missing, and the column is then added with default 0, using syntax chosen by
 * UIGlobal.getDBType().
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;

public class CheckIsUser implements IDataCheck{
	private Env env = null;
	
	public CheckIsUser(Env env){
		this.env=env;
	}
	
	private String errResult="";
	
	/**
	 * 检查表头
	 */
	@Override
	public String CheckTitle() {
		return "用户输入标记字段的检查";
	}

	/**
	 * 检查规则
	 */
	@Override
	public boolean CheckRule(Env env, String sNowKey) throws Throwable {
		try {
			// The 1<>1 condition returns no rows, so this only tests that the column can be
			// selected; any failure here leads to the ALTER below.
			UIGlobal.Query("select IsUser from SCM_StockBillDtl where 1<>1",env);
		}catch(Throwable t){
			//如果出错，则增加IsUser标记字段
			try{
				// Type 0 uses the "add column" form and types 2, 3 and 5 use plain "add". Type 1
				// and unlisted types throw BKError, which the inner catch turns into a failed
				// check.
				switch(UIGlobal.getDBType()){
				case 0:
					UIGlobal.Execute(env,"alter table SCM_StockBillDtl add column IsUser integer not null default 0");
					break;
				case 1:
					throw new BKError("暂不支持Oracle数据库");
				case 2:
				case 5:
					UIGlobal.Execute(env,"alter table SCM_StockBillDtl add IsUser integer not null default 0");
					break;
				case 3:
					UIGlobal.Execute(env,"alter table SCM_StockBillDtl add IsUser integer not null default 0");
					break;
				default:
					throw new BKError("未知的数据库类型");
				}				
			}catch(Throwable t2){
				//如果增加IsUser标记字段还出错，则需要创建好该标记字段
				errResult=t2.getMessage();
				return false;
			}
		}
		//如果检查IsUser没有出错，则正常返回
		return true;
	}

	/**
	 * 检查错误
	 */
	@Override
	public String ErrResult() {
		return this.errResult;
	}

}
