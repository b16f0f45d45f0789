/*
 * Loads icons and images for one configuration from its Module, SCM, Icon folder through
 * FileDownload, caching each result by file name per instance. A shared instance with an empty
 * configuration name serves as the default, and BillUIHelp keeps one helper per configuration
 * name.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.FileDownload;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import unnamed.NamedImageIcon;

@SuppressWarnings({"rawtypes", "unchecked"})
public class BillUIIconHelper  {
	private String configName;
	private static final BillUIIconHelper defaultInstance = new BillUIIconHelper("");
	// Keyed by the normalized file name. Values can be null after a failed load, so a missing file
	// is not fetched again.
	private Map iconCache = new HashMap();
	private Map imageCache = new HashMap();
	
	
	public BillUIIconHelper(String configName)
	{
		this.configName = configName;
	}
	
	public ImageIcon getIcon(String fileName)
	{
		return loadIcon(fileName, true);
	}
		
	public static String getIconPath(String configName, String fileName)
	{
		// Builds a full path under the configuration directory from SharedBundle. loadIcon and
		// getImage instead pass only the relative part, together with the config name, to
		// fetchFile.
		String cfgName = SharedBundle.getConfigPath(configName);
		return cfgName + File.separator + "Module" + File.separator + "SCM" + File.separator + "Icon" + File.separator + fileName;
		
	}
	
	public final ImageIcon loadIcon(String fileName, boolean cache)
	{
		if(StringUtil.isBlankOrNull(fileName)) return null;
		// Outside web-mid mode names are lowercased, so "Save.PNG" and "save.png" share one cache
		// entry and one fetch.
		if(!App.isWebMid())
			fileName = fileName.toLowerCase();		
		
		if(iconCache.containsKey(fileName))
			return (ImageIcon)iconCache.get(fileName);
		byte[] bytes;		
		try {
			bytes = FileDownload.instance.fetchFile(configName, File.separator + "Module" + File.separator + "SCM" + File.separator + "Icon" + File.separator + fileName, true);
		} catch (Throwable e) {
			// A failed download yields null rather than an exception, and with cache true that
			// null is stored too.
			bytes = null;
		}			
		
		NamedImageIcon icon = null;
		if(bytes != null)
		{
			icon = new NamedImageIcon(bytes);
			// The description drops the last extension, so "save.png" becomes "x-save-icon"; a
			// name with no dot, such as "save", also gives "x-save-icon".
			if(fileName.indexOf(".") >= 0) {
				String UID = "x-" + fileName.substring(0, fileName.lastIndexOf(".")) + "-icon";
				NamedImageIcon nIcon = icon;
				nIcon.description = UID;
			}else {
				String UID = "x-" + fileName + "-icon";
				icon.description = UID;
			}
		}
		if(cache) iconCache.put(fileName, icon);
		return icon;
	}
	
	public Image getImage(String fileName)
	{
		if(StringUtil.isBlankOrNull(fileName)) return null;
		if(!App.isWebMid())
			fileName = fileName.toLowerCase();		
		
		if(imageCache.containsKey(fileName))
			return (Image)imageCache.get(fileName);
		byte[] bytes;
		try {
			bytes = FileDownload.instance.fetchFile(configName, File.separator + "Module" + File.separator + "SCM" + File.separator + "Icon" + File.separator + fileName, true);
		} catch (Throwable e) {
			bytes = null;
		}
		BufferedImage image = null;
		if(bytes != null)
		{
			ByteArrayInputStream bais = null;
			try {
				// ImageIO.read returns null for data in no readable format, and that null is
				// cached like a failed download. The stream is closed in finally either way.
				image = ImageIO.read(bais = new ByteArrayInputStream(bytes));
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				CloseUtil.close(bais);
			}				
		}
		imageCache.put(fileName, image);
		return image;		
	}
	
	public static BillUIIconHelper getInstance()
	{
		return defaultInstance;
	}
}
