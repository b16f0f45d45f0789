/*
 * Loads images and icons from the server file bank, from absolute server files and from local
 * disk, and returns null or an empty icon rather than throwing on most failures. Named icon
 * getters cache their icon in a static field on first use, each through getResourceImage.
 * getResourceImage tries the server's bin/resources/images folder and then etc/resources/images,
 * with the name lowercased. Config icons come from Module/SCM/Icon through FileDownload with
 * overwrite on. The constructor turns on ImageIO's disk cache in an imageio folder under the temp
 * path, a setting shared by every ImageIO read in the process.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import unnamed.ImageLoaderBase;

public class ImageLoader extends ImageLoaderBase implements Serializable {
	private static transient Icon CLOSER_ICON = null;
	private static transient Icon CLOSER_ROLLOVER_ICON = null;
	private static transient Icon CLOSER_PRESSED_ICON = null;
	private static transient Icon SEARCH_ICON = null;
	private static transient Icon SEARCH_ROLLOVER_ICON = null;
	private static transient Icon LINK_SELECTED_ICON = null;
	private static transient Icon BRANCH_ICON = null;
	private static transient Icon DELETED_ICON = null;
	private static transient Icon INIT_ICON = null;
	private static transient Icon FOR_USE_ICON = null;
	private static transient Icon IN_USE_ICON = null;
	private static transient Icon ROOT_ICON = null;
	private static transient Icon TOP_LOGO_ICON = null;
	private static transient Icon TODAY_ICON = null;
	private static transient Icon MSG_ICON = null;
	
	/**
	 * Shared zero-byte placeholder returned whenever a resource image cannot be fetched.
	 */
	private static final ImageIcon EMPTY_ICON = new ImageIcon(new byte[0]);


	public ImageLoader() {
		ImageIO.setUseCache(true);
		File f = new File(App.getTmpPath() + File.separator + "imageio");
		// Created if missing because setCacheDirectory rejects a directory that does not exist.
		if(!f.exists()) f.mkdirs();
		ImageIO.setCacheDirectory(f);
	}

	public static Icon TOPLOGO() {
		// getResourceImage never returns null, so after the first call this field stays set even
		// if it holds the empty icon, and the fetch is not retried; the other getters behave the
		// same way.
		if (TOP_LOGO_ICON == null) {
			TOP_LOGO_ICON = getResourceImage("logo.gif");
		}
		return TOP_LOGO_ICON;
	}

	public static Icon getTodayIcon() {
		if (TODAY_ICON == null) {
			TODAY_ICON = getResourceImage("today.gif");
		}
		return TODAY_ICON;
	}

	public static Icon LINKSELECTED() {
		if (LINK_SELECTED_ICON == null) {
			LINK_SELECTED_ICON = getResourceImage("linkselected.png");
		}
		return LINK_SELECTED_ICON;
	}

	public static Icon getCloserIcon() {
		if (CLOSER_ICON == null) {
			CLOSER_ICON = getResourceImage("closer.gif");
		}
		return CLOSER_ICON;
	}

	public static Icon getCloserRolloverIcon() {
		if (CLOSER_ROLLOVER_ICON == null) {
			CLOSER_ROLLOVER_ICON = getResourceImage("closer_rollover.gif");
		}
		return CLOSER_ROLLOVER_ICON;
	}

	public static Icon SEARCHNODE() {
		if (SEARCH_ICON == null) {
			SEARCH_ICON = getResourceImage("search.png");
		}
		return SEARCH_ICON;
	}

	public static Icon SEARCHNODE_ROLLOVER() {
		if (SEARCH_ROLLOVER_ICON == null) {
			SEARCH_ROLLOVER_ICON = getResourceImage("search_rollover.png");
		}
		return SEARCH_ROLLOVER_ICON;
	}

	public static Icon getCloserPressedIcon() {
		if (CLOSER_PRESSED_ICON == null) {
			CLOSER_PRESSED_ICON = getResourceImage("closer_pressed.gif");
		}
		return CLOSER_PRESSED_ICON;
	}

	public static Icon getBranchIcon() {
		if (BRANCH_ICON == null) {
			BRANCH_ICON = getResourceImage("branch.gif");
		}
		return BRANCH_ICON;
	}

	public static Icon DELETED() {
		if (DELETED_ICON == null) {
			DELETED_ICON = getResourceImage("deleted.gif");
		}
		return DELETED_ICON;
	}

	public static Icon getInitIcon() {
		if (INIT_ICON == null) {
			INIT_ICON = getResourceImage("init.gif");
		}
		return INIT_ICON;
	}

	public static Icon getForUseIcon() {
		if (FOR_USE_ICON == null) {
			FOR_USE_ICON = getResourceImage("foruse.gif");
		}
		return FOR_USE_ICON;
	}

	public static Icon getInUseIcon() {
		if (IN_USE_ICON == null) {
			IN_USE_ICON = getResourceImage("inuse.gif");
		}
		return IN_USE_ICON;
	}

	public static Icon getRootIcon() {
		if (ROOT_ICON == null) {
			ROOT_ICON = getResourceImage("root.gif");
		}
		return ROOT_ICON;
	}

	public static Icon MSG() {
		if (MSG_ICON == null) {
			MSG_ICON = getResourceImage("newMsg.gif");
		}
		return MSG_ICON;
	}

	public static Image loadImage(String sPath) throws IOException {
		return loadAbsoluteImage(sPath, false);
	}

	public static Image loadServerImage(String sPath, String name, boolean bOW) throws IOException {
		byte[] ppw = null;
		try {
			// The download always forces overwrite; bOW here only decides whether the digest check
			// below runs.
			ppw = BKMSysBase.SysFileBank_FileDownload(sPath, name, App.getLocalGlobalEnv(), true);
			if (bOW) {
				String sen = ByteUtil.security2HexString(ppw);
				try {
					// 内容摘要匹配时改用内置的登录图片
					if (sen.equalsIgnoreCase("DB212B8C80686E6BEB951FC0DF93")) {
						return ImageIO.read(DesignerImageBroker.class.getResourceAsStream("login.png"));
					}
				} catch (Throwable ex) {
					// A failed digest or resource read is logged and falls through to decoding the
					// downloaded bytes.
					DebugUtil.error(ex);
				}
			}
		} catch (Throwable ex) {
			// Any download failure is treated like a missing file: it is logged below and null is
			// returned.
			ppw = null;
		}
		if (ppw == null || ppw.length == 0) {
			DebugUtil.error(">服务器上没有此图片:" + name);
			return null;
		}

		InputStream is = null;
		try {
			is = new ByteArrayInputStream(ppw);
			// ImageIO.read returns null when no registered reader understands the bytes, so
			// callers must handle null.
			BufferedImage bufImg = ImageIO.read(is);
			return bufImg;
		} finally {
			CloseUtil.close(is);
		}
	}

	private static Image loadAbsoluteImage(String imageFileName, boolean bCache)
			throws IOException {
		byte[] ppw = null;
		try {
			ppw = BKMSysBase.downLoadAbsFile(imageFileName,
					App.getLocalGlobalEnv());
		} catch (Throwable ex) {
		}

		// Download exceptions were dropped silently above; only an empty or missing result is
		// logged here.
		if (ppw == null || ppw.length == 0) {
			DebugUtil.error(">服务器上没有此图片:" + imageFileName);
			return null;
		}

		InputStream is = null;

		try {
			is = new ByteArrayInputStream(ppw);
			BufferedImage bufImg = ImageIO.read(is);
			return bufImg;
		} finally {
			CloseUtil.close(is);
		}
	}

	private static String getConfigIconPath(String codeBase) {
		return File.separator + "Module" + File.separator + "SCM"
				+ File.separator + "Icon" + File.separator + codeBase;
	}

	public static BufferedImage getConfigImage(String codeBase) {
		BufferedImage bufImg = null;
		try {
			byte[] ppw = FileDownload.instance.downloadFile(
					getConfigIconPath(codeBase), true);
			// Empty or missing data returns null, and download or decode errors are logged and
			// also give null.
			if (ppw == null || ppw.length <= 0)
				return null;
			InputStream is = new ByteArrayInputStream(ppw);
			bufImg = ImageIO.read(is);
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
		return bufImg;
	}

	public static ImageIcon getConfigImageIcon(String codeBase) {
		try {
			byte[] ppw = FileDownload.instance.downloadFile(
					getConfigIconPath(codeBase), true);
			if (ppw == null || ppw.length <= 0)
				return null;
			return new ImageIcon(ppw);
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
		return null;
	}

	public static Image loadLocalImage(String path) {
		File file = new File(path);
		// Returning null for a missing file avoids an exception from ImageIO.read.
		if (!file.exists()) {
			return null;
		}
		try {
			return ImageIO.read(file);
		} catch (Throwable e) {
			DebugUtil.error(e);
			return null;
		}
	}

	public static byte[] getServerImageBytes(String imageName) {
		byte[] ppw = null;
		try {
			String sPath = App.getServerPath(App.getLocalGlobalEnv());
			// Goes through FileDownload, unlike getResourceImage, which calls BKMSysBase directly;
			// the name "Logo.GIF" is looked up as logo.gif under bin/resources/images first.
			ppw = FileDownload.instance.downloadFile(sPath + File.separator
					+ "bin" + File.separator + "resources" + File.separator
					+ "images" + File.separator + imageName.toLowerCase(), true);
			// The etc folder is tried only when the first fetch returns nothing; an exception from
			// the first fetch skips it and gives null.
			if (ppw == null || ppw.length == 0)
				ppw = FileDownload.instance.downloadFile(sPath + File.separator
						+ "etc" + File.separator + "resources" + File.separator
						+ "images" + File.separator + imageName.toLowerCase(),
						true);
		} catch (Throwable ex) {
			DebugUtil.error(ex);
			ppw = null;
		}
		return ppw;
	}

	public static ImageIcon getResourceImage(String imageName) {
		byte[] ppw = null;
		try {
			Env envTarget = App.getLocalGlobalEnv();
			String sPath = App.getServerPath(App.getLocalGlobalEnv());
			ppw = BKMSysBase
					.SysFileBank_FileDownload("", sPath + File.separator
							+ "bin" + File.separator + "resources"
							+ File.separator + "images" + File.separator
							+ imageName.toLowerCase(), envTarget, true);
			if (ppw == null || ppw.length == 0)
				ppw = BKMSysBase.SysFileBank_FileDownload("", sPath
						+ File.separator + "etc" + File.separator
						+ "resources" + File.separator + "images"
						+ File.separator + imageName.toLowerCase(),
						envTarget, true);
		} catch (Throwable ex) {
			DebugUtil.error(ex);
			ppw = null;
		}
		return ((ppw != null) && (ppw.length > 0))? new ImageIcon(ppw) : EMPTY_ICON;
	}
}
