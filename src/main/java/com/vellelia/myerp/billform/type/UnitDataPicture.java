/*
 * Picture data that extends string data with an in-memory image and a cached file path. Every
 * setter clears cachedFilePath first, so any change to data or captions drops the cached path, and
 * getImageByte returns null while a path is cached. On the web middle tier getCaption reports the
 * cached path instead of the stored caption.
 */
package com.vellelia.myerp.billform.type;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.core.App;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 图片类型数据，继承字符串类型数据的性质
 * 
 * 图片通过ImageIO转换为字节数组，默认格式为jpg
 * 
 * @see UnitDataString
 */
public class UnitDataPicture extends UnitDataString {
	/**
	 * Package-visible; getImageByte encodes it, and none of the setters below clear it.
	 */
	Image image = null;

	/**
	 * Marked transient, so Java serialization leaves it out.
	 */
	private transient String cachedFilePath = null;

	/**
	 * Encodes image with ImageIO in formatName, defaulting to jpg; image must be a RenderedImage
	 * for the cast. An IOException is logged and gives null, and a format with no ImageIO writer
	 * yields an empty array.
	 */
	public byte[] getImageByte(String formatName) {
		if (image == null)
			return null;
		if (cachedFilePath != null)
			return null;// 已经客户端存到缓存了
		// 将图片转换为字节数组

		if (formatName == null)
			formatName = "jpg";

		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			ImageIO.write((RenderedImage) image, formatName, baos);
			return baos.toByteArray();
		} catch (IOException e1) {
			DebugUtil.error(e1);
		} finally {
			CloseUtil.close(baos);
		}

		return null;
	}

	public String getCachedFilePath() {
		return cachedFilePath;
	}

	public void setCachedFilePath(String cachedFilePath) {
		this.cachedFilePath = cachedFilePath;
	}

	@Override
	public String getCaption() {
		// 中间层返回缓存的文件路径
		if (App.isWebMid())
			return VarUtil.toString(cachedFilePath);
		return super.getCaption();
	}

	@Override
	public void setDataString(String dataString) {
		cachedFilePath = null;
		super.setDataString(dataString);
	}

	@Override
	public boolean setData(Object value) {
		cachedFilePath = null;
		return super.setData(value);
	}

	@Override
	public void setCustomData(Object custom) {
		cachedFilePath = null;
		super.setCustomData(custom);
	}

	@Override
	public void setCaption(String caption) {
		cachedFilePath = null;
		super.setCaption(caption);
	}

	@Override
	public void setExtendCaption(String extendCaption) {
		cachedFilePath = null;
		super.setExtendCaption(extendCaption);
	}
}
