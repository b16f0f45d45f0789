/*
 * Static numeric helpers for the planning model: Euclid-based gcd, lcm and fraction reduction in
 * int and BigDecimal form, fraction addition, min and max, rounding a quantity down or up to a
 * lot-size multiple, and a smoothing pass over daily quantities. The BigDecimal helpers divide to
 * I_DecScale decimals. Reduction and lcm reuse the gcd helpers, and AlgoDailySmooth builds on
 * AlgoBatchL and AlgoBatchU. Values passed as RefParameter are read and overwritten in place
 * through refValue.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;

import java.math.BigDecimal;

public class GAlgoMath {
	//////////////////////////////////////////////////////////////////////////////
	//1 整数辗转相除法求最大公约数
	/////////////////////////////////////////////////////////////////////////////
	public static int AlgoGcd(int n1, int n2)
	{
		while((n1 != 0) && (n2 != 0))
		{
			if(n1 > n2)
			{
				n1 %= n2;
			}
			else
			{
				n2 %= n1;
			}
		}
		
		return (n1 + n2);  
	}
	
	/**
	 * The same loop with BigDecimal remainder, so it also works on decimals. For 1.5 and 0.6: 1.5
	 * % 0.6 = 0.3, then 0.6 % 0.3 = 0.0, result 0.3.
	 */
	public static BigDecimal AlgoGcdY(BigDecimal c1,BigDecimal c2)
	{
		while((c1.compareTo(new BigDecimal(0)) != 0) && (c2.compareTo(new BigDecimal(0)) != 0))
		{
			if(c1.compareTo(c2) == 1)
			{
				c1 = c1.remainder(c2);
			}
			else
			{
				c2 = c2.remainder(c1);
			}
		}
		
		return c1.add(c2);
	}

	//////////////////////////////////////////////////////////////////////////////
	//2 整数辗转相除法求最小公倍数
	/////////////////////////////////////////////////////////////////////////////
	public static int AlgoLcd(int n1, int n2)
	{
		int n = AlgoGcd(n1, n2);
		n = n1/n;

		return (n*n2);
	}
	
	/**
	 * Passed to divide both as the scale and as the rounding-mode argument. As a rounding mode, 4
	 * is BigDecimal.ROUND_HALF_UP, so quotients round half up to 4 decimals.
	 */
	public static final int I_DecScale = 4;
	/**
	 * For 1.5 and 0.6: gcd 0.3, 1.5 / 0.3 = 5.0000, and 5.0000 * 0.6 = 3.00000.
	 */
	public static BigDecimal AlgoLcdY(BigDecimal c1, BigDecimal c2)
	{
		BigDecimal c = AlgoGcdY(c1,c2);
		c = c1.divide(c,I_DecScale,I_DecScale);
		
		return c.multiply(c2);
	}
	
	//////////////////////////////////////////////////////////////////////////////
	//3 整数分子分母通分
	/////////////////////////////////////////////////////////////////////////////
	//将分子分母同时约减，返回约减倍数
	public static int AlgoReduce(RefParameter<Integer> n1, RefParameter<Integer> n2)
	{
		int n = AlgoGcd(n1.refValue, n2.refValue);
		n1.refValue = n1.refValue / n;
		n2.refValue = n2.refValue / n;
		
		return n;
	}
	
	/**
	 * Decimal form of AlgoReduce, with quotients rounded half up to 4 decimals. 1.5 and 0.6 become
	 * 5.0000 and 2.0000, and 0.3 is returned.
	 */
	public static BigDecimal AlgoReduceY(RefParameter<BigDecimal> c1, RefParameter<BigDecimal> c2)
	{
		BigDecimal c = AlgoGcdY(c1.refValue, c2.refValue);
		c1.refValue = c1.refValue.divide(c, I_DecScale, I_DecScale);
		c2.refValue = c2.refValue.divide(c, I_DecScale, I_DecScale);
	
		return c;
	}

	
	//////////////////////////////////////////////////////////////////////////////
	//4 分式相加
	/////////////////////////////////////////////////////////////////////////////
	//((p1/q1) + (p2/q2) = p3/q3), 	return (p1/q1) + (p2/q2)
	public static BigDecimal AlgoRAdd(BigDecimal p1, BigDecimal q1, BigDecimal p2, BigDecimal q2,
							   RefParameter<BigDecimal> p3, RefParameter<BigDecimal> q3) throws Throwable
	{
		try {
			p3.refValue = p1.multiply(q2).add(p2.multiply(q1));
			q3.refValue = q1.multiply(q2);		
			AlgoReduceY(p3, q3);

			return (p3.refValue.divide(q3.refValue, I_DecScale, I_DecScale));
		} catch (Throwable t) {
			try {
				BigDecimal c3 = p1.divide(q1, I_DecScale, I_DecScale).add(p2.divide(q2, I_DecScale, I_DecScale));
				p3.refValue = c3;
				q3.refValue = new BigDecimal(1);
				
				return c3;
			} catch(Throwable e) {
				throw e;
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	//5 求最大值
	/////////////////////////////////////////////////////////////////////////////
	public static int AlgoMaxI(int n1, int n2)
	{
		if(n1 < n2)
		{
			return n2;
		}
		else
		{
			return n1;
		}
	}
	
	/**
	 * Scans from element 0 and does not change the array. An empty array throws
	 * ArrayIndexOutOfBoundsException on the first read.
	 */
	public static int AlgoMaxAI(RefParameter<int[]> aValues)
	{
		int nMax = aValues.refValue[0];

		for(int i = 0; i < aValues.refValue.length; ++i)
		{
			if(aValues.refValue[i] > nMax)
			{
				nMax = aValues.refValue[i];
			}

		}
		return nMax;
	}
	
	/**
	 * On equal values, including 2.0 against 2.00 since compareTo ignores scale, c1 is returned.
	 * AlgoMinC behaves the same way.
	 */
	public static BigDecimal AlgoMaxC(BigDecimal c1, BigDecimal c2)
	{
		if(c1.compareTo(c2) == -1)
		{
			return c2;
		}
		else
		{
			return c1;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	//6 求最小值
	/////////////////////////////////////////////////////////////////////////////
	public static int AlgoMinI(int n1, int n2)
	{
		if(n1 > n2)
		{
			return n2;
		}
		else
		{
			return n1;
		}
	}
	
	public static int AlgoMinAI(RefParameter<int[]> aValues)
	{
		int nMin = aValues.refValue[0];

		for(int i = 0; i < aValues.refValue.length; ++i)
		{
			if(aValues.refValue[i] < nMin)
			{
				nMin = aValues.refValue[i];
			}
		}
		
		return nMin;
	}
	
	public static BigDecimal AlgoMinC(BigDecimal c1, BigDecimal c2)
	{
		if(c1.compareTo(c2) == 1)
		{
			return c2;
		}
		else
		{
			return c1;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	//7 按批量结整
	/////////////////////////////////////////////////////////////////////////////
	//注意：当cBatch=0或者cValue=0时，均返回0， 不作处理
	//返回值：按批量结整后的倍数（取绝对值）
	//cValue: 输入的原始值
	//       输出的结整值
	public static int AlgoBatchL(BigDecimal cBatch, RefParameter<BigDecimal> cValue) throws Throwable
	{
		try
		{
			DebugUtil.asert(cBatch.compareTo(new BigDecimal(0)) != -1);

			if(cBatch.compareTo(new BigDecimal(0)) == 0)
			{
				return 0;
			}
			
			// The quotient is first rounded half up to a whole number, then stepped down until the
			// product no longer exceeds the input, which rounds the value down to a lot multiple.
			// Lot 10, value 37: 3.7 rounds to 4, and 40 > 37 gives 30, returning 3. Value -37:
			// -3.7 rounds to -4 and -40 stays, returning 4. A zero lot leaves cValue unchanged.
			int nBatch = cValue.refValue.divide(cBatch, 0, I_DecScale).intValue();
			
			BigDecimal cNew = cBatch.multiply(new BigDecimal(nBatch));
			while (cNew.compareTo(cValue.refValue) > 0)
			{
				cNew = cNew.subtract(cBatch);
				nBatch--;
			}
			cValue.refValue = cNew;
			
			if(nBatch < 0)
			{
				nBatch = -nBatch;
			}
			
			return nBatch;
		}catch(Throwable t)
		{
			throw t;
		}
	}
	
	public static int AlgoBatchU(BigDecimal cBatch, RefParameter<BigDecimal> cValue) throws Throwable
	{
		try
		{
			DebugUtil.asert(cBatch.compareTo(new BigDecimal(0)) != -1);
		
			if(cBatch.compareTo(new BigDecimal(0)) == 0)
			{
				return 0;
			}
			
			// Starts the same way, then steps up until the product reaches the input, which rounds
			// up to a lot multiple. Lot 10, value 31: 3.1 rounds to 3, and 30 < 31 gives 40,
			// returning 4. Value 35 rounds straight to 4, and 40 is kept. A zero lot returns 0 and
			// leaves cValue unchanged.
			int nBatch = cValue.refValue.divide(cBatch, 0, I_DecScale).intValue();
			
			BigDecimal cNew = cBatch.multiply(new BigDecimal(nBatch));
			while (cNew.compareTo(cValue.refValue) < 0)
			{
				cNew = cNew.add(cBatch);
				nBatch++;
			}
			cValue.refValue = cNew;
			
			if(nBatch < 0)
			{
				nBatch = -nBatch;
			}
			
			return nBatch;
		}catch(Throwable t)
		{
			throw t;
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	//8 消削数量
	/////////////////////////////////////////////////////////////////////////////
	public static void AlgoDailySmooth(RefParameter<BigDecimal>[] cQa, BigDecimal cLotSize, int nSDate, int nEDate, 
	                             boolean bResidueFirst) throws Throwable
	{
		try
		{
			BigDecimal cQuantity = new BigDecimal(0);
			RefParameter<BigDecimal> cBatchQuantity = new RefParameter<BigDecimal>();
			if(cLotSize.compareTo(new BigDecimal(0)) == -1)
			{
				cQuantity = new BigDecimal(0);
			}

			// The first pass turns the days into running totals rounded up to the lot size, while
			// cQuantity keeps the unrounded sum. A zero day repeats the previous day's stored
			// total, or 0 on the first day. With lot 10, days [5, 0, 12] become [10, 10, 20].
			int nIndex = nSDate;
			while(nIndex < nEDate)
			{
				if(cQa[nIndex].refValue.compareTo(new BigDecimal(0)) == 0)
				{
					if(nIndex == nSDate)
					{
						cQa[nIndex].refValue = new BigDecimal(0);
					}
					else
					{
						cQa[nIndex].refValue = cQa[nIndex - 1].refValue;
					}
				}
				else
				{
					cQuantity = cQuantity.add(cQa[nIndex].refValue);
					cQa[nIndex].refValue = cQuantity;
				
					if(AlgoBatchU(cLotSize, cQa[nIndex]) < 0)
					{
						return;
					}
				}
				
				nIndex++;
			}
			
			BigDecimal cPrevQuantity = new BigDecimal(0);
			
			// From each start day, the second pass finds the day where the average daily increase
			// over the last reached total is largest. It spreads that rate over the days before
			// that day and gives the day itself the rest. In the example, with bResidueFirst true:
			// day 0's rate of 10 beats 10/2 and 20/3, so day 0 becomes 10. From day 1 the rates
			// are 0 and (20-10)/2 = 5, so day 1 gets 5 and day 2 gets 20-15 = 5, giving [10, 5,
			// 5].
			int nNDate = nSDate;
			while(nNDate < nEDate)
			{
				int nMaxIndex = nNDate;
				BigDecimal cMaxRate = cQa[nNDate].refValue.subtract(cPrevQuantity);
				
				// 找出平均增长率最大的位置
				for(int i = nNDate + 1; i < nEDate; ++i)
				{
					BigDecimal cNRate = cQa[i].refValue.subtract(cPrevQuantity).divide(new BigDecimal(i-nNDate + 1), I_DecScale, I_DecScale);
					// A rate equal to the best so far also wins, so ties move the peak to the
					// later day.
					if(cNRate.compareTo(cMaxRate) != -1)
					{
						nMaxIndex = i;
						cMaxRate = cNRate;
					}
				}
				
				cQuantity = cPrevQuantity;
				for(int i = nNDate ; i < nMaxIndex; ++i)
				{
					cQuantity = cQuantity.add(cMaxRate);
					cBatchQuantity.refValue = cQuantity;
					
					// When bResidueFirst is false, each spread total is rounded down to a lot
					// multiple; rounding a multiple up again leaves it unchanged. Fractions are
					// thus pushed onto the peak day. In the example, day 1's total of 15 rounds to
					// 10, so day 1 gets 10 - 10 = 0 and day 2 gets the full 10.
					if(!bResidueFirst)
					{
						if(AlgoBatchL(cLotSize, cBatchQuantity) < 0)
						{
							return;
						}
						
						if(AlgoBatchU (cLotSize, cBatchQuantity) < 0)
						{
							return;
						}
					}
					
					cQa[i].refValue = cBatchQuantity.refValue.subtract(cPrevQuantity);
					cPrevQuantity = cBatchQuantity.refValue;
				}

				// The peak day takes its first-pass total minus what the spread days used, and the
				// next round starts on the day after it.
				cQuantity = cQa[nMaxIndex].refValue;
				cQa[nMaxIndex].refValue = cQuantity.subtract(cPrevQuantity);
				cPrevQuantity = cQuantity;
				
				nNDate = nMaxIndex + 1;
			}
			
			return;
			
		}catch(Throwable t)
		{
			throw t;
		}
	}
}
