/*
 * Holds one step line: a price type, a number range with its money value, and a money range. Lines
 * order by minNumber, so a sorted list of them runs from the lowest lower bound up.
 */
package com.vellelia.myerp.ui.BillUIEx;

class StepLine implements Comparable<StepLine> {
	public int priceType ; 
	public double money;
	public double minNumber;
	public double maxNumber;
	public double minMoney;
	public double maxMoney;
	
	public StepLine(int priceType, double minNumber, double maxNumber, double money, double minMoney, double maxMoney){
		this.priceType = priceType;
		this.minNumber = minNumber;
		this.maxNumber =maxNumber;
		this.money = money;
		this.minMoney = minMoney;
		this.maxMoney = maxMoney;
		
	}

	@Override
	public int compareTo(StepLine line) {
		// Lines with equal minNumber compare as 0 whatever their other fields hold, and a NaN
		// minNumber compares as 0 against any line.
		if (this.minNumber < line.minNumber ) {
			return -1;
		}
		if (this.minNumber > line.minNumber ) {
			return 1;
		}
		return 0;
	}
	
	
	
}
