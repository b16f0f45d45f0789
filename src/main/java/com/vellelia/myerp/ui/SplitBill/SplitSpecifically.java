/*
 * Splits money into pieces of a fixed size, given as a single value. pSplitBill_DO stores that
 * size. pApportionMoney rounds the size and the money to lDecScale, sets Count to how many pieces
 * are needed, and returns either one full piece or all the remaining money. Total is not assigned
 * in this class, so getTotal returns null.
 */
package com.vellelia.myerp.ui.SplitBill;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

import java.math.BigDecimal;
import java.math.RoundingMode;

// 指定数量值拆分
public class SplitSpecifically implements ISplitBill {
	private Integer Count = 0; // 总条目数量
	private BigDecimal[] alPart = null;// 各条目对应的数量进行拆分;
	private BigDecimal Total = null;// 拆分比条目

	@Override
	public int getCount() {

		return this.Count.intValue();
	}

	@Override
	public void pSplitBill_DO(String[] asPart) {

		BigDecimal dPart;// 拆分值
		// Exactly one value is accepted; any other count throws.
		if (asPart.length == 1) {
			// Non-numeric text throws NumberFormatException from the BigDecimal constructor.
			dPart = new BigDecimal(asPart[0]);
			this.alPart = new BigDecimal[1];
			this.alPart[0] = dPart;
		} else {
			throw new BKError(12345, "", App.t("参数错误,方案3的拆分方式错误,请修正!"));
		}

	}

	@Override
	public BigDecimal[] getParts() {
		return this.alPart;
	}

	@Override
	public BigDecimal getTotal() {
		return this.Total;
	}

	@Override
	public BigDecimal pApportionMoney(BigDecimal dSrcAmount, BigDecimal dSrcMoney, int amount, Integer lDecScale,
			SplitBillObject splObject, int l) {

		BigDecimal dResult;
		dResult = BigDecimal.ZERO;
		// The piece size is rounded to the field scale; a size such as 0.004 at scale 2 becomes
		// 0.00 and throws at the else branch.
		BigDecimal dTgtAmount = this.getParts()[0].setScale(lDecScale, RoundingMode.HALF_UP);// 获取每份的数量
															// 参数1
		dSrcMoney = dSrcMoney.setScale(lDecScale, RoundingMode.HALF_UP);
		// 参数5不符合字段精度
		if (dTgtAmount.compareTo(BigDecimal.ZERO) != 0) {
			if (splObject.getsSplitType() > 1) {
				// Pieces needed are the money divided by the size, rounded up, so 25 ÷ 10 gives 3;
				// a split type above 1 caps Count at that type.
				BigDecimal dAmount = dSrcMoney.divide(dTgtAmount, 0, RoundingMode.CEILING);
				if (dAmount.intValue() < splObject.getsSplitType()) {
					this.Count = dAmount.intValue();
				} else {
					this.Count = splObject.getsSplitType();
				}
			} else {
				BigDecimal dAmount = dSrcMoney.divide(dTgtAmount, 0, RoundingMode.CEILING);
				this.Count = dAmount.intValue();
			}
			// 判断是否是最后一个金额,最后一个金额特殊处理
			if (dSrcMoney.compareTo(BigDecimal.ZERO) != 0 && dSrcMoney.compareTo(dTgtAmount) > 0
					&& (splObject.getsSplitType() == 1 || splObject.getsSplitType() != amount + 1)) {
				dResult = dTgtAmount.setScale(lDecScale, RoundingMode.HALF_UP);
			} else {
				dResult = dSrcMoney;
			}
		} else {
			throw new BKError(12345, "", App.t("参数5不符合字段精度,请修正!"));
		}
		return dResult;
	}

	@Override
	public void clear() {

		// Only Count is reset; the stored size remains.
		this.Count = 0;
	}
}
