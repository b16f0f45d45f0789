package com.vellelia.myerp.billform.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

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

    /** A typed number keeps its decimal text (0.1, not the double's expansion) and still shows as a caption. */
    @Test
    void aTypedNumberIsStoredAsTypedAndShown() {
        UnitNumText unit = UnitNumText.newInstance();
        UnitDataNum data = new UnitDataNum();
        unit.checkAndSetData(null, "0.1", null, data, true, null, null);
        assertEquals(new BigDecimal("0.1"), data.getData());
        unit.checkAndSetData(null, "10000000", null, data, true, null, null);
        assertEquals(0, new BigDecimal("10000000").compareTo((BigDecimal) data.getData()));
        assertTrue(!data.getCaption().isEmpty(), "caption of 10000000: " + data.getCaption());
    }
}
