/*
 * Holds image data in two fields, an Image and a byte array, with a getter for the image alone.
 */
package com.vellelia.myerp.billform.tool;

import java.awt.Image;

/**
 * 图片组件数据
 *
 */
public class ImageComponentData {

    /**
     * 图片图像
     */
    Image image = null;

    /**
     * 字节数组
     */
    byte[] imageBytes = null;

    public Image getImage() {
        return image;
    }

}
