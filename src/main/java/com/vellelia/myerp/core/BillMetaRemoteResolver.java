/*
 * Performs the same metadata, icon and configuration operations against the server file bank of
 * one named configuration instead of local disk. Paths are a file-type postfix plus the file name;
 * reads go through FileDownload, uploads and deletes through BKMSysBase with an environment taken
 * from App, and each successful upload is followed by App.reloadServerFileIDs for that file.
 * Creating files or configurations is not supported and returns false.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.domformat.DomAttributeSortPersist;
import com.vellelia.myerp.common.domformat.W3cDocument;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.struct.PropListItem;
import com.vellelia.myerp.exception.BKException;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;

public class BillMetaRemoteResolver implements IMetaResourceResolver
{
  private DomAttributeSortPersist domSortPersist = null;
  /**
   * Names the server configuration in every file-bank call; the two shorter constructors set it to
   * an empty string.
   */
  private String configName;

  public BillMetaRemoteResolver(String configName, DomAttributeSortPersist domSortPersist) {
    this.domSortPersist = domSortPersist;
    this.configName = configName;
  }

  public static String getModulePath_S(String moduleName) {
    String path = File.separator + 
      "Module" + 
      File.separator + 
      "SCM" + 
      File.separator + 
      "Bill" + 
      File.separator + 
      moduleName.toLowerCase();

    return path;
  }

  @Override
  public String getModulePath(String moduleName) {
    String path = getModulePath_S(moduleName);
    return path;
  }

  @Override
  public String getMapPath(String mapName) {
    // The map name keeps its letter case here, unlike getModulePath, which lowercases.
    String path = File.separator + 
      "Module" + 
      File.separator + 
      "SCM" + 
      File.separator + 
      "Map" + 
      File.separator + mapName;
    return path;
  }

  public BillMetaRemoteResolver(DomAttributeSortPersist domSortPersist)
  {
    this.domSortPersist = domSortPersist;
    this.configName = "";
  }

  /**
   * Leaves domSortPersist null, so write uploads XML bytes unchanged.
   */
  public BillMetaRemoteResolver() {
    this.domSortPersist = null;
    this.configName = "";
  }

  /**
   * Uses the same mapping as the local resolver for codes 0 to 5, plus 6 for MAP_PATH_POSTFIX and
   * 7 for BPM_PATH_POSTFIX; unknown codes fall back to the bill postfix.
   */
  private static String getPathPostfix(int fileType) {
    String postfix = BILL_PATH_POSTFIX;
    switch (fileType) {
    case 0:
    	postfix = BILL_PATH_POSTFIX;
      break;
    case 1:
    	postfix = ALLMENU_PATH_POSTFIX;
      break;
    case 2:
    	postfix = SUBSYSTEM_PATH_POSTFIX;
      break;
    case 3:
    	postfix = SCM_PATH_POSTFIX;
      break;
    case 4:
    	postfix = ITEM_PATH_POSTFIX;
      break;
    case 5:
    	postfix = DS_PATH_POSTFIX;
      break;
    case 6:
    	postfix =MAP_PATH_POSTFIX;
    	break;
    case 7:
    	postfix= BPM_PATH_POSTFIX;
    	  break;
    }

    return postfix;
  }

  @Override
  public boolean delete(String fileName, int fileType) {
    fileName = getPathPostfix(fileType) + fileName;

    // True is returned whenever deleteFile returns without throwing.
    BKMSysBase.deleteFile(this.configName, fileName, App.getLocalGlobalEnv());
    return true;
  }

  @Override
  public InputStream getInputStream(String fileName, int fileType) {
    try {
      fileName = getPathPostfix(fileType) + fileName;

      // Both a null and a zero-length download count as missing and give null; any throwable is
      // rethrown through BKException.dealEx.
      byte[] content = FileDownload.instance.fetchFile(this.configName, fileName, true);
      if ((content == null) || (content.length == 0)) {
        return null;
      }
      ByteArrayInputStream stream = new ByteArrayInputStream(content);
      return stream;
    } catch (Throwable e) {
      throw BKException.dealEx(e);
    }
  }

  @Override
  public boolean saveImage(String imageName, byte[] content)
  {
    imageName = "/Module/SCM/Icon/" + imageName;
    try
    {
      Env env = App.getLocalGlobalEnv();
      // Upload failures are printed and give false; on success the file IDs are reloaded and true
      // is returned.
      BKMSysBase.SysFileBank_FileUpload(this.configName, imageName, content, env.getServer(), env);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      return false;
    }

    App.reloadServerFileIDs(imageName, this.configName);
    return true;
  }

  @Override
  public boolean write(String fileName, byte[] content, int fileType)
    throws Throwable
  {
    fileName = getPathPostfix(fileType) + fileName;

    String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
    // XML is re-encoded only when a serializer was supplied. Exceptions from parsing or upload
    // reach the caller, so reloadServerFileIDs runs only after the upload returns without
    // throwing.
    if ((extension.equalsIgnoreCase("xml")) && (this.domSortPersist != null))
    {
      Document document = UtilXml.XmlByte2Document(content);
      content = this.domSortPersist.toBytes(new W3cDocument(document));
    }
    Env env = App.getLocalGlobalEnv();
    BKMSysBase.SysFileBank_FileUpload(this.configName, fileName, content, env.getServer(), env);

    App.reloadServerFileIDs(fileName, this.configName);

    return true;
  }

  @Override
  public String getConfigURL()
  {
    // Returns the server value of the global environment, not the configuration name.
    Env env = App.getGlobalEnv();
    return env.getServer();
  }

  @Override
  public Image loadImage(String imageName)
  {
    Image image = null;
    try {
      // Any failure while resolving the config path or loading the icon is swallowed, so the
      // caller gets null.
      String configPath = BillUIHelp.getConfigPathByConfigName(this.configName);
      image = ImageLoader.loadImage(configPath + 
        "/Module/SCM/Icon/" + imageName);
    } catch (Throwable e) {
    }
    return image;
  }

  @Override
  public PropListItem[] getAllIconName() throws Throwable
  {
    Env env = App.getGlobalEnv();
    ArrayList list = new ArrayList();
    String path = BillUIHelp.getConfigPathByConfigName(this.configName);
    path = path + "/Module/SCM/Icon/";
    // A null listing gives an empty array; only .gif and .png names are kept, with their last four
    // characters removed for the first value.
    String[] fileList = BKMSysBase.getFileList(path, env);
    if (fileList == null) {
      return new PropListItem[0];
    }
    for (int i = 0; i < fileList.length; i++) {
      if ((fileList[i].endsWith(".gif")) || (fileList[i].endsWith(".png")))
        list.add(new PropListItem(StringUtil.left(fileList[i], fileList[i].length() - 4), fileList[i]));
    }
    return (PropListItem[])list.toArray(new PropListItem[0]);
  }

  @Override
  public boolean createNewFile(String fileName, int fileType) {
    return false;
  }

	
	@Override
	public boolean isLocalDesign() {
		return false;
	}

	@Override
	public void setIgnoreException(boolean ignoreException) {
		
	}
	
	@Override
	public boolean createNewConfig(String configPath) {
		return false;
	}
}
