/*
 * Finds the dog file, reads its type number and returns the license code registered for that type,
 * or an empty string when no entry is found.
 */
package com.vellelia.myerp.mid.license;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import unnamed.LicenseInfo3;
import unnamed.LicenseInfoRegistry;

public class MapDogUtil
{
  private static int readDogType()
  {
    // The system property takes priority; when it is blank, the file is "dog" under the server
    // path.
    String dogFilePath = System.getProperty("yigo.dog.file");
    if (StringUtil.isBlankOrNull(dogFilePath)) {
      dogFilePath = SPM.getServerPath() + File.separator + "dog";
    }
    File file = new File(dogFilePath);
    if ((!file.exists()) && (!file.isFile())) {
      return -1;
    }
    String fileContents = null;
    try {
      fileContents = FileUtils.readFileToString(file, "utf-8");
    } catch (IOException e) {
      throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
    }
    // The marker must match exactly, with CRLF between the two lines, and the rest of the file
    // must be one integer. For example, "[Type]\r\ntype=2" gives 2, while a trailing newline makes
    // parseInt fail and raises the generic error.
    String key = "[Type]\r\ntype=";
    int valuePos = fileContents.indexOf(key);
    if (valuePos == -1) {
      throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
    }
    try {
      return Integer.parseInt(fileContents.substring(valuePos + key.length()));
    } catch (Throwable t) {
      throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
    }
  }

  public static String getMapDogNo() {
    LicenseInfo3 config = LicenseInfoRegistry.forType(readDogType());
    if (config != null) {
      return config.licenseCode;
    }
    return "";
  }
}
