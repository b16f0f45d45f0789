/*
 * Reads and writes metadata resource files on the server file system. Each relative path first
 * gets a folder prefix chosen by the numeric resource type, then is placed under basePath, or
 * under the server configuration path when basePath is blank, and is normalised with
 * FilePathIngoreCase. Reads load the whole file into a memory stream, fall back to an Update
 * folder under the server configuration path, and return null when neither file exists. delete and
 * the two path queries do nothing and return false or null.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BillMetaMidResourceResolver implements IFileResolver {

  /**
   * Root folder for resolved paths; null or blank means the server configuration path is used
   * instead.
   */
  private String basePath;

  public BillMetaMidResourceResolver() {
  }

  public BillMetaMidResourceResolver(String basePath) {
    this.basePath = basePath;
  }

  @Override
  public String getMapPath(String filename) {
    return null;
  }

  @Override
  public void setIgnoreException(boolean ignoreException) {
  }

  @Override
  public boolean write(String path, byte[] data, int curType) throws IOException {
    // Writes take the configuration root from SPM, while reads take it from SharedBundle.
    path = getPathPostfix(curType) + path;
    String absolutePath = null;
    File file = null;
    if (StringUtil.isBlankOrNull(basePath)) {
      absolutePath = SPM.getServerConfigPath() + File.separator + path;
    } else {
      absolutePath = basePath + File.separator + path;
    }
    absolutePath = FilePathIngoreCase.getPath(absolutePath);
    file = new File(absolutePath);
    FileUtil.writeFile(data, file);
    // Returns true whenever FileUtil.writeFile returns without throwing.
    return true;
  }

  @Override
  public boolean delete(String path, int curType) {
    return false;
  }

  // 按文件类型取路径后缀
  private static String getPathPostfix(int curType) {
    String pathPostfix = IMetaResourceResolver.BILL_PATH_POSTFIX;
    switch (curType) {
      case 0:
        pathPostfix = IMetaResourceResolver.BILL_PATH_POSTFIX;
        break;
      case 1:
        pathPostfix = IMetaResourceResolver.ALLMENU_PATH_POSTFIX;
        break;
      case 2:
        pathPostfix = IMetaResourceResolver.SUBSYSTEM_PATH_POSTFIX;
        break;
      case 3:
        pathPostfix = IMetaResourceResolver.SCM_PATH_POSTFIX;
        break;
      case 4:
        pathPostfix = IMetaResourceResolver.ITEM_PATH_POSTFIX;
        break;
      case 5:
        pathPostfix = IMetaResourceResolver.DS_PATH_POSTFIX;
        break;
      case 6:
        pathPostfix = IMetaResourceResolver.MAP_PATH_POSTFIX;
        break;
      default:
        break;
    }
    return pathPostfix;
  }


  @Override
  public InputStream getInputStream(String path, int curType) throws IOException {
    path = getPathPostfix(curType) + path;
    String absolutePath = null;
    File file = null;
    if (StringUtil.isBlankOrNull(basePath)) {
      absolutePath = SharedBundle.getServerConfigPath() + File.separator + path;
    } else {
      absolutePath = basePath + File.separator + path;
    }
    absolutePath = FilePathIngoreCase.getPath(absolutePath);
    file = new File(absolutePath);
    if (file.exists()) {
      DebugUtil.debug(">Loading.BillMetaResourceResolver=" + absolutePath);
      // The file is read fully into a byte array, so the returned stream holds no open file
      // handle.
      byte[] data = FileUtil.readFile(file);
      InputStream inputStream = new ByteArrayInputStream(data);
      return inputStream;
    } else {
      // Example: with basePath "/x", a type 0 path "a.xml" is first tried as "/x/" plus the bill
      // prefix plus "a.xml"; the fallback is the configuration path plus "/Update", the bill
      // prefix and "a.xml", ignoring basePath.
      path = File.separator + "Update" + path;
      absolutePath = SharedBundle.getServerConfigPath() + path;
      absolutePath = FilePathIngoreCase.getPath(absolutePath);
      file = new File(absolutePath);
      if (file.exists()) {
        DebugUtil.debug(">Loading.BillMetaResourceResolver=" + absolutePath);
        byte[] data = FileUtil.readFile(file);
        InputStream inputStream = new ByteArrayInputStream(data);
        return inputStream;
      } else {
        return null;
      }
    }
  }


  @Override
  public String getModulePath(String filename) {
    return null;
  }

}
