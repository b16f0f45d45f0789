/*
 * Extension hook that adds its own text to a copy buffer and applies pasted input at a target
 * cell.
 */
package com.vellelia.myerp.billform.grid2;

public interface IGridClipboardExtend
{
    
    public static final String Clipboard_Extend_Separator = "\nSPI\nSPI'";
    
    /**
     * 添加要复制的数据
     */
    public void copy(CellSpan2 span,StringBuilder sb);
    
    /**
     * 粘贴复制的数据
     */
    public void paste(CellID cellId,final String input);
    
}
