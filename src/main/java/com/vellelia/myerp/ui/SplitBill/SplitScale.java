/*
 * Splits a source amount and money into parts in proportion to configured weights. pSplitBill_DO
 * parses the weight strings into alPart and sums them into Total. pApportionMoney then gives one
 * part as money × weight ÷ source amount, rounded HALF_UP to lDecScale. srcMoney, srcAmount and
 * resultMap carry over between calls of one split, so the precision checks run once; clear() must
 * reset them before the next split. In split type 2 the rounded source money is cached per key l,
 * so parts with the same key share one base.
 */
package com.vellelia.myerp.ui.SplitBill;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

//按比例拆分
public class SplitScale implements ISplitBill {
	/**
	 * Set only by pSplitBill_DO, so it stays 0 until weights are parsed.
	 */
	private Integer Count = 0; // 总条目数量
	/**
	 * Weights in input order; pApportionMoney reads the entry at index amount.
	 */
	private BigDecimal[] alPart = null;// 各条目对应的拆分密度值;
	private BigDecimal Total = null;// 条目拆分密度总数
	/**
	 * Keyed by l; holds the rounded source money from the first type-2 call for that key.
	 */
	private HashMap<Integer, BigDecimal> resultMap = new HashMap<Integer, BigDecimal>();// 保存补差值结果
	/**
	 * Null until the first type-2 call; later type-2 calls divide by this value instead of their
	 * own dSrcAmount.
	 */
	private BigDecimal srcAmount = null;// 保存原始的拆分数量值
	/**
	 * A non-null value marks that the precision check has run for the current split.
	 */
	private BigDecimal srcMoney = null;// 保存原始的拆分金额值

	@Override
	public int getCount() {
		return this.Count.intValue();
	}

	@Override
	public BigDecimal getTotal() {

		return this.Total;
	}

	@Override
	public BigDecimal[] getParts() {

		return this.alPart;
	}

	@Override
	public void pSplitBill_DO(String[] asPart) {
		BigDecimal dAmount;
		// At least two weights are required; a single value throws.
		if (asPart.length > 1) {

			this.Count = asPart.length;
			this.alPart = new BigDecimal[this.Count.intValue()];
			dAmount = BigDecimal.ZERO;
			for (int lNum = 0; lNum < this.Count.intValue(); lNum++) {
				// Each string passes through a double, so the BigDecimal holds that double's full
				// binary value.
				this.alPart[lNum] = new BigDecimal(VariantConvertor.toDouble(asPart[lNum]));
				if (this.alPart[lNum].compareTo(BigDecimal.ZERO) == 0) {
					throw new BKError(12345, "", App.t("参数设置错误,拆分值不能为0"));
				}
				dAmount = dAmount.add(this.alPart[lNum]);
			}
			// Weights are nonzero one by one, but signed weights can still cancel out, such as 1
			// and -1.
			if (dAmount.compareTo(BigDecimal.ZERO) == 0) {
				throw new BKError(12345, "", App.t("参数设置错误,拆分值不能为0"));
			}
			this.Total = dAmount;
		} else {
			throw new BKError(12345, "", App.t("参数错误,方案1的拆分方式错误,请修正!"));
		}
	}

	@Override
	public BigDecimal pApportionMoney(BigDecimal dSrcAmount, BigDecimal dSrcMoney, int amount, Integer lDecScale,
			SplitBillObject splObject, int l) {
		BigDecimal dResult;
		dResult = BigDecimal.ZERO;
		// An amount outside the weights array throws ArrayIndexOutOfBoundsException.
		BigDecimal dTgtAmount = getParts()[amount];// 参数1
		// When the source amount is zero or equals this weight, the whole money goes to this part,
		// which also avoids dividing by zero.
		if (dSrcAmount.compareTo(BigDecimal.ZERO) == 0 || dSrcAmount.compareTo(dTgtAmount) == 0) {

			dResult = dSrcMoney;
			dTgtAmount = dSrcAmount;
		} else {
			// 当前行拆分方式不是补差
			if (splObject.getsSplitType() != 2) {
				// 计算精确拆分总金额
				if (srcMoney == null) {
					srcMoney = dSrcMoney;
					if (!this.hasSplit(dSrcMoney, dSrcAmount, lDecScale)) {// 精确值判断
						throw new BKError(12345, "", App.t("拆分字段的精确值原因,该值无法进行拆分,请检查!"));
					}
				}
				// Example: money 100, weights 1 and 3, source amount 4, scale 2 gives 100×1÷4 =
				// 25.00 for the first part.
				dResult = dSrcMoney.multiply(dTgtAmount).divide(dSrcAmount, lDecScale.intValue(), RoundingMode.HALF_UP);
			}
			// 当前行拆分方式是补差
			else if (splObject.getsSplitType() == 2) {

				// 计算精确值
				if (srcAmount == null) {
					// Sums every part except the last; the split fails if the last part would get
					// zero or less. Example: money 10, weights 1,1,1, amount 3, scale 2 gives 3.33
					// + 3.33 = 6.66, leaving 3.34.
					BigDecimal sumResult = BigDecimal.ZERO;
					dSrcMoney = dSrcMoney.setScale(lDecScale, RoundingMode.HALF_UP);
					for (int i = 0; i < alPart.length - 1; i++) {
						sumResult = sumResult.add(dSrcMoney.multiply(alPart[i]).divide(dSrcAmount, lDecScale.intValue(),
								RoundingMode.HALF_UP));
					}
					if (dSrcMoney.subtract(sumResult).compareTo(BigDecimal.ZERO) <= 0
							|| sumResult.compareTo(BigDecimal.ZERO) == 0) {
						throw new BKError(12345, "", App.t("拆分字段的精确值原因,该值无法进行补差拆分,请检查!"));
					}
					srcAmount = BigDecimal.ZERO;
					srcAmount = dSrcAmount;
				}

				// An l of -1 bypasses resultMap and uses srcMoney, which is set on the first such
				// call.
				if (l == -1) {
					if (srcMoney == null) {
						srcMoney = BigDecimal.ZERO;
						srcMoney = dSrcMoney.setScale(lDecScale, RoundingMode.HALF_UP);
						return srcMoney.multiply(dTgtAmount).divide(srcAmount, lDecScale, RoundingMode.HALF_UP);
					} else {
						return srcMoney.multiply(dTgtAmount).divide(srcAmount, lDecScale, RoundingMode.HALF_UP);
					}
				}

				// 当前结果是否已经补过差,否则进行补差计算
				if (resultMap.containsKey(l)) {
					// Reuses the cached base for key l, so every part under that key comes from
					// the same money.
					return resultMap.get(l).multiply(dTgtAmount).divide(srcAmount, lDecScale, RoundingMode.HALF_UP);
				} else {
					// 进行补差分配
					dSrcMoney = dSrcMoney.setScale(lDecScale, RoundingMode.HALF_UP);
					// The first call for a key stores its rounded money for later calls.
					resultMap.put(l, dSrcMoney);
				}
				// 拆分结果
				dResult = dSrcMoney.multiply(dTgtAmount).divide(srcAmount, lDecScale, RoundingMode.HALF_UP);
			}
		}
		return dResult;
	}

	/**
	 * 判断是否能完成拆分,即拆分出去的值与原值的比值不能为0,否则此次拆分无效
	 */
	private boolean hasSplit(BigDecimal dSrcMoney, BigDecimal dSrAmount, int lDecScale) {

		// Finds the smallest weight among all but the last; since there are at least two weights,
		// part is non-null afterwards.
		BigDecimal part = null;
		BigDecimal result = null;
		BigDecimal sumResult = BigDecimal.ZERO;
		for (int i = 0; i < alPart.length - 1; i++) {
			if (part == null) {
				part = alPart[i];
			} else {
				if (part.compareTo(alPart[i]) > 0) {// 求较小值
					part = alPart[i];
				}
			}
		}
		// If even the smallest part rounds to zero, the split is refused. Example: money 0.01,
		// weight 1, amount 100, scale 2 gives 0.0001, which rounds to 0.00.
		result = dSrcMoney.multiply(part).divide(dSrAmount, lDecScale, RoundingMode.HALF_UP);
		if (result.compareTo(BigDecimal.ZERO) == 0) {
			return false;
		} else {
			// 是否存在精确值
			for (int i = 0; i < alPart.length - 1; i++) {
				sumResult = sumResult.add(dSrcMoney.multiply(alPart[i]).divide(dSrAmount, lDecScale,
						RoundingMode.HALF_UP));
			}
			// If the parts before the last already reach the money, nothing is left for the last
			// part.
			if (sumResult.compareTo(dSrcMoney) >= 0) {// 存在精确值,暂不支持该方案(此件无办法判断那个是精确值)
				return false;
			}
		}
		return true;
	}

	@Override
	public void clear() {
		// Resets only per-split state; alPart, Count and Total stay for reuse.
		this.srcAmount = null;
		this.resultMap.clear();
		this.srcMoney = null;
	}
}
