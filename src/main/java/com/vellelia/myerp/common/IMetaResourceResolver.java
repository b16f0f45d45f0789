/*
 * Declares a resolver contract on top of IFileResolver: integer codes for kinds of configuration,
 * relative directory suffixes, and operations to create configurations and files, report the
 * configuration URL and local-design state, load and save named images, and list icon names. The
 * suffixes are joined with File.separator, so each one yields forward slashes on Unix and
 * backslashes on Windows.
 */
package com.vellelia.myerp.common;

import com.vellelia.myerp.common.struct.PropListItem;

import java.awt.Image;
import java.io.File;

public abstract interface IMetaResourceResolver
  extends IFileResolver
{
  public static final int BILL_CONFIG = 0;
  public static final int ALL_MENU_DEF = 1;
  public static final int SUB_SYSTEM_DEF = 2;
  public static final int SCM_CONFIG = 3;
  public static final int ITEM_CONFIG = 4;
  public static final int DS_CONFIG = 5;
  public static final int MAP_CONFIG = 6;
  public static final int BPM_CONFIG = 7;
  /**
   * Each suffix ends with a separator so a name can be appended directly, giving
   * Module/SCM/Bill/name on Unix.
   */
  public static final String BILL_PATH_POSTFIX = "Module" + File.separator + "SCM" + File.separator + "Bill" + File.separator;
  public static final String ALLMENU_PATH_POSTFIX = "System" + File.separator + "flash" + File.separator;
  public static final String SUBSYSTEM_PATH_POSTFIX = "SubSystem" + File.separator;
  public static final String SCM_PATH_POSTFIX = "Module" + File.separator + "SCM" + File.separator;
  public static final String BMC_PATH_POSTFIX = SCM_PATH_POSTFIX + "bmc" + File.separator;
  public static final String ITEM_PATH_POSTFIX = "Module" + File.separator + "Item" + File.separator;
  /**
   * Written out in full rather than built from BILL_PATH_POSTFIX, so it equals that suffix plus
   * DataSource only while both literals agree.
   */
  public static final String DS_PATH_POSTFIX = "Module" + File.separator + "SCM" + File.separator + "Bill" + File.separator + "DataSource" + File.separator;
  public static final String MAP_PATH_POSTFIX = "Module" + File.separator + "SCM" + File.separator + "Map" + File.separator;
  public static final String BPM_PATH_POSTFIX = "Module" + File.separator + "SCM" + File.separator + "BPM" + File.separator;
  
  public abstract boolean createNewConfig(String configPath);
  
  public abstract boolean createNewFile(String fileName, int fileType);
  
  public abstract String getConfigURL();
  
  public abstract boolean isLocalDesign();
  
  public abstract Image loadImage(String imageName);
  
  public abstract boolean saveImage(String imageName, byte[] content);
  
  /**
   * Callers must catch or rethrow Throwable.
   */
  public abstract PropListItem[] getAllIconName()
    throws Throwable;
}
