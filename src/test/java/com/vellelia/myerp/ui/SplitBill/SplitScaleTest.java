package com.vellelia.myerp.ui.SplitBill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/**
 * The split by scale that SplitBillEx applies to a line's quantity (proposal 1, as the stock
 * bill's 拆分 uses it): the first part stays on the line, the rest goes to the new line.
 */
class SplitScaleTest {

    @Test
    void splitsAQuantityByScale() {
        SplitScale split = new SplitScale();
        split.pSplitBill_DO(new String[] { "3", "7" });
        SplitBillObject how = new SplitBillObject(new Object[] { "Qty", "", "true", 1, "3:7", 0 });
        // as SplitBillEx does for each line and split field
        split.clear();
        BigDecimal total = split.getTotal();
        BigDecimal qty = new BigDecimal("10.0000");
        BigDecimal first = split.pApportionMoney(total, qty, 0, 4, how, 0);
        BigDecimal second = split.pApportionMoney(total.subtract(split.getParts()[0]), qty.subtract(first), 1, 4, how, 0);
        assertEquals(0, new BigDecimal(3).compareTo(first), first.toString());
        assertEquals(0, new BigDecimal(7).compareTo(second), second.toString());
    }
}
