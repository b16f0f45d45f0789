/*
 * Factory contract for building IUnitType instances from a control type plus flags. The
 * newUnitType overloads also take a bill field type and a trailing object argument, and the longer
 * one adds the mayBeDoubleDuty and isNeverModifyCombox flags. The newUnitType2 overloads take only
 * the control type and flags, and the longer one adds isNeverModifyCombox and ismap. How each flag
 * shapes the built type is left to implementations.
 */
package com.vellelia.myerp.billform.type;

import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;

public interface IUnitFactory {

    IUnitType newUnitType(final EControlType etControlType,
                          final EBillFieldType billFieldType,
                          final boolean isAutoToken,
                          final boolean isTextAutoSearch,
                          final Object asType);

    IUnitType newUnitType(final EControlType etControlType,
                          final EBillFieldType billFieldType,
                          final boolean isAutoToken,
                          final boolean isTextAutoSearch,
                          final boolean mayBeDoubleDuty,
                          final boolean isNeverModifyCombox,
                          final Object asObj);

    IUnitType newUnitType2(final EControlType etControl,
                               final boolean istextauto,
                               final boolean mayBeDoubleDuty);

    IUnitType newUnitType2(final EControlType etControl,
                               final boolean istextauto,
                               final boolean mayBeDoubleDuty,
                               final boolean isNeverModifyCombox,
                               final boolean ismap
                               );

}
