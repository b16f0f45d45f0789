package com.vellelia.myerp.billform.type;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;

import org.junit.jupiter.api.Test;

/**
 * A head text box of an Int field (StockBill 地点, WageInput 期间) is a number box, configured by the
 * form's number-box branch, so the text box's maximum length (CharLen, which an Int field does not carry)
 * never limits what is typed into it.
 */
class UnitFactoryTest {

    @Test
    void anIntTextBoxIsANumberBox() {
        assertTrue(UnitFactory.getInstance().newUnitType(EControlType.etTEXTBOX, EBillFieldType.ebftInt, false, false, null) instanceof UnitNumText);
    }
}
