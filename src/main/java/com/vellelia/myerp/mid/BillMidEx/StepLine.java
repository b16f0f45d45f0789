/*
 * Holds one tier of a stepped price rule: a price type, a quantity range, an amount range and a
 * money value. Tiers sort by their lower quantity bound.
 */
package com.vellelia.myerp.mid.BillMidEx;

import java.math.BigDecimal;

/**
 * 阶梯线
 * 
 *  
 */
class StepLine implements Comparable<StepLine> {
	public int priceType; // 折扣类型
	public BigDecimal money;
	public BigDecimal minNumber;
	public BigDecimal maxNumber;
	public BigDecimal minMoney;
	public BigDecimal maxMoney;

	/**
	 * 
	 * @param priceType
	 * @param minNumber
	 * @param maxNumber
	 * @param money
	 * @param minMoney
	 * @param maxMoney
	 */
	public StepLine(int priceType, BigDecimal minNumber, BigDecimal maxNumber, BigDecimal money, BigDecimal minMoney, BigDecimal maxMoney) {
		this.priceType = priceType;
		this.minNumber = minNumber;
		this.maxNumber = maxNumber;
		this.money = money;
		this.minMoney = minMoney;
		this.maxMoney = maxMoney;
	}

	@Override
	public int compareTo(StepLine line) {
		// Orders tiers by minNumber alone, so tiers with equal lower bounds compare as 0, and a
		// null minNumber on either side throws NullPointerException.
		return this.minNumber.compareTo(line.minNumber);
	}
}
