/*
 * Strategy that picks the next focus cell from the current one, in either direction.
 */
package com.vellelia.myerp.billform.grid2;

/**
 * BillForm控制单元格焦点跳转(当用户按回车或方向键时)的策略。
 */
public interface IBillFormTransferFocusCellPolicy2
{
    public CellID getTransferFocusCell(int currentRow, int currentColumn, boolean clockWise );
    
    public boolean isNavToLastCell();
}
