/*
 * Callback for a row's check state changing, given the row index and new state.
 */
package com.vellelia.myerp.billform.grid2;

public interface IGridListener
{
    public void fireRowCheckChanged(int row,boolean checked);
}
