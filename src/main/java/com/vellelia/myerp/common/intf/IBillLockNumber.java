package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billmeta.BillDocument;

/**
 * Every method here declares Throwable, so callers must catch Throwable rather than only
 * SQLException.
 */
public interface IBillLockNumber
{
	/**
	 * loadLockNum
	 * <li>初始化单据锁号或版本号（或两者）
	 * <li>在加载单据时，将原始数据的锁号或版本号读入，用于与保存时的数据进行比较，判断锁号或版本号是否相同.
	 * @param pCtx : 上下文
	 * @param pBillDoc : 单据
	 * @throws Throwable
	 */
	public void loadLockNum(IContext pCtx, BillDocument pBillDoc) throws Throwable;

	/**
	 * pSaveLockNum
	 * <li>存储锁号
	 * @param pCtx : 上下文
	 * @param pBillDoc : 单据
	 * @param pExpectedLockNum : 期望的锁号
	 * @throws Throwable
	 */
	public void pSaveLockNum(IContext pCtx, BillDocument pBillDoc,
			Integer pExpectedLockNum) throws Throwable;

	/**
	 * pSaveVersionNum
	 * <li>檢查版本號，與鎖號類似
	 * @param pCtx : 上下文
	 * @param pBillDoc : 单据
	 * @throws Throwable
	 */
	public void pSaveVersionNum(IContext pCtx, BillDocument pBillDoc)
			throws Throwable;

	/**
	 * 删除指定的版本号记录（锁号即为版本号）
	 * @param pCtx
	 * @param pVersionSolutionID
	 * @throws Throwable
	 */
	public void deleteLockNum(IContext pCtx, int pVersionSolutionID) throws Throwable;

	/**
	 * 往预存用的map变量里面放Lock Num
	 * @param ctx
	 * @param billDoc
	 * @throws Throwable
	 */
	public void loadLockNumMap(IContext ctx, BillDocument billDoc) throws Throwable;

	/**
	 * Counterpart of loadLockNumMap. Unlike pSaveLockNum, it takes no expected lock number.
	 */
	public void pSaveLockNumMap(IContext ctx, BillDocument billDoc)
			throws Throwable;
	
}
