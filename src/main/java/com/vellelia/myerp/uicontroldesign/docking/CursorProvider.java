package com.vellelia.myerp.uicontroldesign.docking;

import java.awt.Image;

/**
 * 图形群集提供类。
 */
public interface CursorProvider
{
    /** 获取当鼠标位于屏幕南面时，所表现出的图形 */
    Image getSouthImage();

    /** 获取当鼠标位于屏幕西面时，所表现出的图形 */
    Image getWestImage();

    /** 获取当禁止操作时鼠标所表现出的图形 */
    Image getDisallowedImage();
    
    /** 获取当鼠标位于屏幕中心时，所表现出的图形 */
    Image getCenterImage();
    
    /** 获取当鼠标位于屏幕北面时，所表现出的图形 */
    Image getNorthImage();
    
    /** 获取当鼠标位于屏幕东面时，所表现出的图形 */
    Image getEastImage();
}
