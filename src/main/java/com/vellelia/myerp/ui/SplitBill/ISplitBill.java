/*
 * Contract for a splitting strategy: it is loaded with split parts, then asked for the part count,
 * the parts, the total and each apportioned amount.
 */
package com.vellelia.myerp.ui.SplitBill;

import java.math.BigDecimal;

/*
 * 描述:拆单接口
*/
public interface ISplitBill  {
    
    void pSplitBill_DO(String[] sSplit);

    void clear();

    BigDecimal pApportionMoney(BigDecimal dAllMoney, BigDecimal dTotal, int nParts, Integer nScale, SplitBillObject splObject, int nIndex);

    int getCount();

    BigDecimal[] getParts();

    BigDecimal getTotal();

}
