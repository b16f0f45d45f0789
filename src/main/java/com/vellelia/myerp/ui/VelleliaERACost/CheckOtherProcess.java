/*
 * Guards a cost run against a concurrent one. CheckRule asks CostingLock.IsLock for the holder's
 * operator id, lock time and server time through reference holders. It fails with a stored message
 * when a recent lock belongs to another operator; otherwise it takes the lock itself, and any
 * exception text becomes the ErrResult value.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;

import java.util.Date;

public class CheckOtherProcess implements IDataCheck {
	private Env env;
	public CheckOtherProcess(Env env) {
		this.env = env;
	}

	private String errResult = "";
	
	@Override
	public String CheckTitle() {
		return "成本核算加锁检查";
	}

	@Override
	public boolean CheckRule(Env env,String sNowKey) throws Throwable {
		RefParameter<Integer> RefOperatorId = new RefParameter<Integer>();
		RefParameter<Date> RefLockTime = new RefParameter<Date>();
		RefParameter<Date> RefServerTime = new RefParameter<Date>();
		
		if (CostingLock.IsLock(RefOperatorId, RefLockTime, RefServerTime, sNowKey, env))
		{
			int iOperatorId = RefOperatorId.getValue();
			Date dLockTime = RefLockTime.getValue();
			Date dServerTime = RefServerTime.getValue();
			
			long between = (dServerTime.getTime() - dLockTime.getTime()) / 1000;
			
			// Lock age in whole hours of its remainder within a day; 9000 s gives 9000 / 3600 = 2,
			// which still counts as recent.
			long hour = between % (24 * 60 * 60) / (60 * 60);
			
			if (hour <= 2 && iOperatorId != UIGlobal.getOperatorId())
			{
				errResult = UIGlobal.stringFormat("Id为{0}的操作员正在执行成本核算，开始时间为{1}",iOperatorId,VariantConvertor.toString(dLockTime));
				return false;
			}
		}
		
		try {
			// Reached when there is no lock, the lock is older, or the caller holds it.
			CostingLock.Lock(env,sNowKey);
		} catch (Throwable t) {
			errResult = t.getMessage();
			return false;
		};

		return true;
	}

	@Override
	public String ErrResult() {
		return errResult;
	}
}
