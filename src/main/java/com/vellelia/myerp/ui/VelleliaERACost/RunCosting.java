/*
 * Runs period-end costing, or reverses it, for the current corporation account wrap and period
 * taken from UIGlobal. Start runs the pre-checks, then loads the materials and carries the
 * previous period's balances into the current one. It then clears and refreshes stock-in costs and
 * costs each material with the strategy that matches its cost type. Finally it submits the
 * balances, updates stock moves, moves the wrap to the next period and unlocks. UnStart uses a
 * different set of checks, then reloads, clears, resubmits balances and restores costs before the
 * same period update. GetAllItems must run before the clear and update steps because they use the
 * _Stock table it creates.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;

import java.util.ArrayList;

public class RunCosting {
	/**
	 * State shared between the steps of one run, replaced each time GetAllItems runs.
	 */
	protected Progress _Progress;
	protected IMaterials _Materials;
	protected BalanceTable _Balance;
	protected StockTable _Stock;

	/**
	 * Kept from the constructor and used only by GetAllItems to build the tables; the other
	 * methods use the env passed to them.
	 */
	private Env env;

	public RunCosting(Env env) {
		this.env = env;
	}

	public void Start(Env env, Progress oProg) throws Throwable {
		try {
			_Progress = oProg;
			DataCheck(env);
			CorpAw oCorpAw = UIGlobal.getCurrentCorpAw();
			int iCorpAwID = oCorpAw.getID();
			int iPeriodId = UIGlobal.getCurrentPeriodId();
			// Four Update calls follow, one for each preparation step, matching the range 0..4.
			_Progress.PrepareProgress(4);
			_Progress.Update("获取所有待计算的物料");
			GetAllItems(iPeriodId, iCorpAwID);
			_Progress.Update("准备计算当前成本数据");
			ClearCostData(env, iPeriodId, iCorpAwID);
			_Progress.Update("更新采购类型单据的入库成本");
			UpdateStockInData(env, iPeriodId, iCorpAwID);
			_Progress.Update("更新其他类型单据的入库成本");
			UpdateOtherStockInData(iPeriodId, iCorpAwID);
			// One instance per cost type, created once and reused for every material.
			Costing oFirstInFirstOut = new CostingFirstInFirstOut(env);
			Costing oByBatchNo = new CostingByBatchNo(env);
			Costing oPeriodAverage = new CostingPeriodAverage(env);
			// The range resets to the material count, so each material advances the bar by one.
			_Progress.PrepareProgress(_Materials.ToDoList().size());
			for (int iId : _Materials.ToDoList()) {
				Material oMaterial = _Materials.getMaterial(iId);
				_Progress.Update(UIGlobal.stringFormat("业务核算物料：{0} {1}", oMaterial.getCode(), oMaterial.getName()));
				// Loads this material's stock rows first, because every costing call below reads
				// _Stock.Data().
				_Stock.Load(iId, iPeriodId, iCorpAwID);
				Costing oCost;
				// Any cost type other than these three stops the whole run with BKError, after the
				// materials before it have already been committed.
				if (oMaterial.getCostType() == CostType.ectFirstInFirstOut) {
					oCost = oFirstInFirstOut;
				} else if (oMaterial.getCostType() == CostType.ectByBatchNo) {
					oCost = oByBatchNo;
				} else if (oMaterial.getCostType() == CostType.ectPeriodAverage) {
					oCost = oPeriodAverage;
				} else {
					throw new BKError("unknown cost type");
				}
				oCost.UpdateMoneyAdjustData(_Stock.Data(), _Balance, iCorpAwID);
				oCost.BalanceMigrate(_Stock.Data(), _Balance, iCorpAwID);
				oCost.UpdateAdjustData(_Balance, iId, iPeriodId, iCorpAwID);
				oCost.Calculate(_Stock.Data(), _Balance, iId, iCorpAwID);
				// Each material's SQL from Commit runs right after its calculation, before the
				// next material is loaded.
				UIGlobal.Execute(env, oCost.Commit());
			}
			_Progress.PrepareProgress(3);
			_Progress.Update(UIGlobal.stringFormat("更新成本余额表"));
			// Writes the balances for the current period, carried forward to the next period id.
			UIGlobal.Execute(env, _Balance.Submit(iPeriodId, UIGlobal.getNextPeriodId(), iCorpAwID));
			_Progress.Update(UIGlobal.stringFormat("更新移仓调拨"));
			_Stock.UpdateStockMove(env);
			_Progress.Update(UIGlobal.stringFormat("更新会计期，封帐日期"));
			// Moves the wrap to the next period and stores the closure flag as 1 or 0 together
			// with the closure date text.
			String sSQL = UIGlobal
					.stringFormat(
							"update CP_CorporationAccountWrap set CurrentPeriodId={0},AccountClosure={1},AccountClosureDate='{2}' where ID={4}",
							UIGlobal.getNextPeriodId(), UIGlobal.getIsAccountClosure() ? 1 : 0,
							UIGlobal.getAccountClosureDateToString(), UIGlobal.getCorpId(), iCorpAwID);
			UIGlobal.Execute(env, sSQL);
			// Unlock is reached only when every step succeeds; any exception leaves through the
			// catch before it.
			CostingLock.Unlock(env);
		} catch (Throwable ex) {
			throw ex;
		}
	}

	public void UnStart(Env env, Progress oProg) throws Throwable {
		try {
			_Progress = oProg;
			UnDataCheck(env);
			CorpAw oCorpAw = UIGlobal.getCurrentCorpAw();
			int iCorpAwID = oCorpAw.getID();
			int iPeriodId = UIGlobal.getCurrentPeriodId();
			// Five Update calls follow, one for each step below.
			_Progress.PrepareProgress(5);
			_Progress.Update("获取所有待计算的物料");
			GetAllItems(iPeriodId, iCorpAwID);
			_Progress.Update("准备计算当前成本数据");
			ClearCostData(env, iPeriodId, iCorpAwID);
			_Progress.Update(UIGlobal.stringFormat("更新成本余额表"));
			UIGlobal.Execute(env, _Balance.Submit(iPeriodId, UIGlobal.getNextPeriodId(), iCorpAwID));
			_Progress.Update(UIGlobal.stringFormat("恢复成本数据"));
			_Stock.ComeBackCost(env);
			_Progress.Update(UIGlobal.stringFormat("更新会计期，封帐日期"));
			String sSQL = UIGlobal
					.stringFormat(
							"update CP_CorporationAccountWrap set CurrentPeriodId={0},AccountClosure={1},AccountClosureDate='{2}' where ID={4}",
							UIGlobal.getNextPeriodId(), UIGlobal.getIsAccountClosure() ? 1 : 0,
							UIGlobal.getAccountClosureDateToString(), UIGlobal.getCorpId(), iCorpAwID);
			UIGlobal.Execute(env, sSQL);
			CostingLock.Unlock(env);
		} catch (Throwable ex) {
			throw ex;
		}
	}

	public void DataCheck(Env env) throws Throwable {
		String sNowKey;
		// Picks the SQL expression for the current time by database type code: codes 2 and 5 share
		// getdate(), while code 1 and unknown codes throw.
		switch (UIGlobal.getDBType()) {
		case 0:
			sNowKey = "current timestamp";
			break;
		case 1:
			throw new BKError("暂不支持Oracle数据库");
		case 2:
		case 5:
			sNowKey = "getdate()";
			break;
		case 3:
			sNowKey = "now()";
			break;
		default:
			throw new BKError("未知的数据库类型");
		}
		// Checks run in list order, and the first one that fails stops the run with its ErrResult,
		// so later checks are skipped.
		ArrayList<IDataCheck> sProp = new ArrayList<IDataCheck>();
		sProp.add(new CheckOtherProcess(env));
		sProp.add(new CheckIsUser(env));
		sProp.add(new CheckAdjust(env));
		sProp.add(new CheckMoneyAdjust(env));
		sProp.add(new CheckEstimation(env));
		sProp.add(new CheckProductComplete(env));
		_Progress.PrepareProgress(sProp.size());
		for (IDataCheck oChecker : sProp) {
			_Progress.Update("核算前的检查:" + oChecker.CheckTitle());
			if (!oChecker.CheckRule(env, sNowKey)) {
				_Progress.Stop();
				throw new BKError("检查不通过：\r\n" + oChecker.ErrResult());
			}
		}
	}

	public void UnDataCheck(Env env) throws Throwable {
		String sNowKey;
		switch (UIGlobal.getDBType()) {
		case 0:
			sNowKey = "current timestamp";
			break;
		case 1:
			throw new BKError("暂不支持Oracle数据库");
		case 2:
		case 5:
			sNowKey = "getdate()";
			break;
		case 3:
			sNowKey = "now()";
			break;
		default:
			throw new BKError("未知的数据库类型");
		}
		ArrayList<IDataCheck> sProp = new ArrayList<IDataCheck>();
		// The first three checks match DataCheck's, and the last three are specific to reversing.
		sProp.add(new CheckOtherProcess(env));
		sProp.add(new CheckIsUser(env));
		sProp.add(new CheckAdjust(env));
		sProp.add(new CheckBillToVoucher(env));
		sProp.add(new CheckEstimationBill(env));
		sProp.add(new CheckMoneyAdjustBill(env));

		_Progress.PrepareProgress(sProp.size());
		for (IDataCheck oChecker : sProp) {
			_Progress.Update("核算前的检查:" + oChecker.CheckTitle());
			if (!oChecker.CheckRule(env, sNowKey)) {
				_Progress.Stop();
				throw new BKError("检查不通过：\r\n" + oChecker.ErrResult());
			}
		}
	}

	public void GetAllItems(int iPeriod, int iCorpAwID) throws Throwable {
		// The materials to cost are loaded for the given period.
		_Materials = new Materials(env);
		_Materials.Load(iPeriod, iCorpAwID);
		_Balance = new BalanceTable(env);
		// Balances come from the previous period and are then carried into the current one, which
		// is what Submit later writes.
		_Balance.Load(UIGlobal.getPreivousPeriodId(), iCorpAwID); // load previous period balance
		_Balance.CarryOverData(UIGlobal.getCurrentPeriodId(), iCorpAwID); // carry over into current period
		// The stock table starts empty and is loaded material by material in Start.
		_Stock = new StockTable(env);
	}

	public void ClearCostData(Env env, int iPeriod, int iCorpAwID) throws Throwable {
		// Runs SQL built by _Stock, so GetAllItems must have run first.
		UIGlobal.Execute(env, _Stock.ClearDataSQL(UIGlobal.getCurrentPeriodId(), iCorpAwID));
	}

	public void UpdateStockInData(Env env, int iPeriod, int iCorpAwID) throws Throwable {
		UIGlobal.Execute(env, _Stock.UpdateStockInDataSQL(UIGlobal.getCurrentPeriodId(), iCorpAwID));
	}

	public void UpdateOtherStockInData(int iPeriod, int iCorpAwID) {
	}
}
