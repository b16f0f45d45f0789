package com.vellelia.myerp.mid;

import com.vellelia.myerp.billmeta.BillMetaClientConfig;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaGlobalSetting;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaSettingItem;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.Ref;
import com.vellelia.myerp.common.intf.IBillMetaMgr;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.ItemValidProps;
import com.vellelia.myerp.mid.BillMidLib.BillMetaMidResourceResolver;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.Externalizable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ConfigXMLtoBMC {
  private static boolean hasProcess = false;

  private static final String STR_LastConfigFile = ".lastConfig";

  /**
   * Runs at most once per process unless configXMLtoBMCAgain resets the flag. The flag is set
   * before the work runs, so a later call returns at once even if this one threw. The outer lock
   * is the one getBillMetaData holds when it calls here, so another thread waits until the work
   * is done, and the same thread coming back from getBillMetaData returns at once.
   */
  public static void configXMLtoBMC() throws Throwable {
    synchronized (MBillMetaData.class) {
      synchronized (ConfigXMLtoBMC.class) {
        if (!hasProcess) {
          hasProcess = true;
          boolean metaDataChanged = processXMLToBMC();

          File itemValidPropsFile =
              new File(
                  ConfigManager.getInstance().getConfig("").bmcDir + File.separator + "itemValidPropKeys.ini");
          ItemValidProps itemValidProps = new ItemValidProps();
          // metaDataChanged is true only when processXMLToBMC regenerated the files; a missing ini
          // file also forces the keys to be rebuilt from the metadata.
          if (metaDataChanged || !itemValidPropsFile.exists()) {
            // 元数据有变化或itemValidPropsFile文件不存在时，重新获取字段并保存
            BillMetaData metaData = MBillMetaData.getBillMetaData();
            itemValidProps.getItemValidPropKeys(metaData);
            String itemValidPropsContent = itemValidProps.writeToString();
            FileUtils.writeStringToFile(itemValidPropsFile, itemValidPropsContent, "UTF-8");
          } else {
            String content = FileUtils.readFileToString(itemValidPropsFile);
            itemValidProps.readFromString(content);
          }
          ItemValidProps.instance = itemValidProps;
        }
      }
    }
  }

  /**
   * 配置被修改后可调用此方法重新生成BMC文件。
   * @throws Throwable
   */
  public static void configXMLtoBMCAgain() throws Throwable {
    // Clearing the flag only lets the guarded block run again. Files are still regenerated only if
    // the fingerprint check in processXMLToBMC finds a difference or a missing BillMeta.bmc.
    hasProcess = false;
    configXMLtoBMC();
  }

  public static File getBMCFile(Config config, BillMetaTable metaTable) {
    // A table whose TableType prints as T and whose Key is K maps to T_K.bmc in the
    // configuration's bmc directory.
    String fileName = metaTable.TableType.toString() + "_" + metaTable.Key + ".bmc";
    return new File(config.bmcDir, fileName);
  }
  
  public static String getBMCFile(String configName, BillMetaTable metaTable) {
    String fileName = metaTable.TableType.toString() + "_" + metaTable.Key + ".bmc";
    // Gives the same file name as the File overload, prefixed with BMC_PATH_POSTFIX instead of
    // resolved under bmcDir.
    return IMetaResourceResolver.BMC_PATH_POSTFIX + fileName;
  }

  public final static String Str_MetaDataBMCFilePath = IMetaResourceResolver.BMC_PATH_POSTFIX + "BillMeta.bmc";

  private static boolean processXMLToBMC() throws Throwable {

    String curConfigMd5s = getCurConfigMd5s();
    Config mainConfig = ConfigManager.getInstance().getConfig("");
    File bmcDir = mainConfig.bmcDir;
    File lastConfigFile = new File(bmcDir, STR_LastConfigFile);
    // Both conditions are needed: a matching fingerprint does not skip regeneration when any
    // configuration's BillMeta.bmc is missing.
    if (lastConfigFile.exists() && isBMCExists()) {
      String lastConfigMd5s = FileUtils.readFileToString(lastConfigFile, "UTF-8");
      if (lastConfigMd5s.equals(curConfigMd5s)) {
        return false;
      }
    }

    // 主配置
    BillMetaMidResourceResolver resolver = new BillMetaMidResourceResolver(mainConfig.path);
    BillMetaData metaData = new BillMetaData(resolver);
    metaData.isAdditionalMetaData = false;
    metaData.configName = "";
    // Temporarily registers a manager that serves the metadata being built, so tables can be
    // loaded while generation runs. The previously registered manager is put back after all files
    // are written, and the operations this run has no use for throw BKError.
    IBillMetaMgr oldBillMetaMgr = BillMetaUtil.register(new IBillMetaMgr() {

      @Override
      public void saveSourceBefore(final String projectName) throws Throwable {
        throw new BKError("不支持");
      }

      @Override
      public void saveSourceAfter(final String projectName) throws Throwable {
        throw new BKError("不支持");
      }

      @Override
      public void deployConfig() throws Throwable {
        throw new BKError("不支持");
      }

      @Override
      public BillMetaData getBillMetaData() throws Throwable {
        return metaData;
      }

      @Override
      public BillMetaLinkedTable getMetaTable(final String metaKey) throws Throwable {
        return metaData.getLinkedTable(metaKey, false);
      }

      @Override
      public void loadLinkedTable(Ref<BillMetaLinkedTable> ref, String sKey, IFileResolver resolver)
          throws Throwable {
        ref.setValue(MBillMetaData.loadMetaTable(metaData, sKey));
      }

      @Override
      public String getCacheMD5(String configName, String linkedTableFile) throws Throwable {
        throw new BKError("不支持");
      }

      @Override
      public String getCacheMD5(String linkedTableFile) throws Throwable {
        throw new BKError("不支持");
      }

      @Override
      public File getBMCacheFile(String filePath) throws Throwable {
        throw new BKError("不支持");
      }
    });
    MBillMetaData.initMetaData(metaData, mainConfig.path, resolver);

    // 获取所有的BillMetaData
    metaData.additionalMetaMap = new LinkedHashMap<String, BillMetaData>();
    Iterator<Config> it = ConfigManager.getInstance().iterator();
    while (it.hasNext()) {
      Config config = it.next();
      // The main configuration is skipped because metaData already holds its data. Each additional
      // configuration gets its own BillMetaData, flagged as additional and stored under its name.
      if (config.isMainConfig()) {
        continue;
      }
      BillMetaMidResourceResolver subResolver = new BillMetaMidResourceResolver(config.path);
      BillMetaData subMetaData = new BillMetaData(subResolver);
      subMetaData.isAdditionalMetaData = true;
      subMetaData.configName = config.name;
      MBillMetaData.initMetaData(subMetaData, config.path, subResolver);
      // A null private table map is reported as an unreadable BillMeta.xml and stops the whole run
      // before any file is written.
      if (subMetaData.getPrivateMetaTables() == null) {
        throw new BKError("子配置" + config.name + "的BillMeta.xml读取错误，请检查配置及路径。");
      }
      metaData.additionalMetaMap.put(config.name, subMetaData);
    }
    // Merging starts only after every additional configuration has been loaded.
    metaData.unionAdditionalMetaData();

    // 处理GlobalClientSetting
    BillMetaGlobalSetting clientGlobalSetting = metaData.readSetting(resolver, "GlobalClientSetting.xml", false);
    if (clientGlobalSetting != null) {
      BillMetaSettingItem item = clientGlobalSetting.Item("DefaultInvalidChars");
      if (item != null) {
        // This is a static field, so the value applies process-wide.
        BillMetaClientConfig.DefaultInvalidChars = item.Value;
      }
    }

    // 为各配置生成BMC文件
    it = ConfigManager.getInstance().iterator();
    while (it.hasNext()) {
      Config config = it.next();
      // The design configuration gets no bmc files; isBMCExists and getFileMd5s skip it too.
      if (config.isDesignConfig()) {
        continue;
      }
      BillMetaData configMetaData = metaData.getMetaDataByConfigName(config.name);

      processXMLToBMC_(config, configMetaData, metaData);
    }

    BillMetaUtil.register(oldBillMetaMgr);

    // 保存当前的Md5
    FileUtils.writeStringToFile(lastConfigFile, curConfigMd5s, "UTF-8");

    return true;
  }

  private static boolean isBMCExists() {
    Iterator<Config> it = ConfigManager.getInstance().iterator();
    while (it.hasNext()) {
      Config config = it.next();
      if (config.isDesignConfig()) {
        continue;
      }

      String billPath = config.path + File.separator + Str_MetaDataBMCFilePath;
      billPath = FilePathIngoreCase.getPath(billPath);
      File file = new File(billPath);
      if (!file.exists()) {
        return false;
      }
    }
    return true;
  }

  private static void processXMLToBMC_(Config config, BillMetaData configMetaData, BillMetaData mainMetaData)
      throws Throwable {
    File bmcDir = config.bmcDir;
    for (BillMetaTable metaTable : configMetaData.getPrivateMetaTables().values()) {
      File metaTableBMC = getBMCFile(config, metaTable);
      try {
        // Each private table is loaded through the merged main metadata, not through the
        // configuration's own metadata.
        BillMetaLinkedTable linkedTable = MBillMetaData.loadMetaTable(mainMetaData, metaTable.Key);
        // A loaded table whose key differs from the one requested counts as a failed read, and its
        // previous bmc file is deleted instead of being left in place.
        if (metaTable.Key.equalsIgnoreCase(linkedTable.Key)) {
          writeBMCFile(metaTableBMC, linkedTable);
        } else {
          DebugUtil.error("配置" + config.name + "中表单" + metaTable.Key + "读取失败.");
          FileUtils.deleteQuietly(metaTableBMC);
        }
      } catch (Throwable e) {
        // A failure in one table is logged and skipped, so the remaining tables and BillMeta.bmc
        // are still written.
        DebugUtil.error(e);
      }
    }

    // 写出BillMeta.bmc
    File billMetaBM = new File(bmcDir, "BillMeta.bmc");
    writeBMCFile(billMetaBM, configMetaData);
  }

  private static String getCurConfigMd5s() throws Throwable {
    List<FileMd5> fileMd5s = getFileMd5s();
    // Sorting by absolute path makes the fingerprint independent of the order listFiles returns.
    Collections.sort(fileMd5s, new Comparator<FileMd5>() {

      @Override
      public int compare(FileMd5 o1, FileMd5 o2) {
        return o1.file.getAbsolutePath().compareTo(o2.file.getAbsolutePath());
      }
    });
    StringBuilder sb = new StringBuilder(1024 * 4);
    // The two version lines are part of the fingerprint, so changing either constant forces
    // regeneration even when no XML file changed. Each file then adds a line of the form absolute
    // path, colon, hex digest.
    sb.append("META_VERSION:").append(0.519).append("\n");
    sb.append("SerializeVersion:").append("208").append("\n");
    for (FileMd5 fileMd5 : fileMd5s) {
      sb.append(fileMd5.file.getAbsolutePath()).append(":").append(fileMd5.md5).append("\n");
    }

    return sb.toString();
  }

  private static List<FileMd5> getFileMd5s() {
    final List<FileMd5> result = new ArrayList<FileMd5>();
    Iterator<Config> it = ConfigManager.getInstance().iterator();
    while (it.hasNext()) {
      Config config = it.next();
      if (config.isDesignConfig()) {
        continue;
      }

      String billPath =
          config.path + File.separator + "Module" + File.separator + "SCM" + File.separator + "Bill";

      billPath = FilePathIngoreCase.getPath(billPath);
      File file = new File(billPath);
      // 过滤器只用于收集各xml文件的md5，不返回任何文件
      file.listFiles(new FileFilter() {

        @Override
        public boolean accept(File file) {
          if (file.isDirectory()) {
            return false;
          }
          String fileName = file.getName();
          if (!fileName.endsWith(".xml")) {
            return false;
          }
          String md5 = null;
          try {
            byte[] bytes = FileUtils.readFileToByteArray(file);
            md5 = ByteUtil.security2HexString(bytes);
          } catch (Throwable e) {
            // A read failure is rethrown from inside the filter and aborts the whole fingerprint.
            throw BKException.dealEx("读取文件" + file.getAbsolutePath() + "的md5失败.", e);
          }
          FileMd5 fileMd5 = new FileMd5(file, md5);
          result.add(fileMd5);

          return false;
        }
      });
    }
    return result;
  }

  private static void writeBMCFile(File file, Externalizable data) throws Throwable {
    ObjectOutputStream os = null;
    try {
      os = new ObjectOutputStream(new FileOutputStream(file));
      // The data writes itself through writeExternal, so no class header is written and a reader
      // must call readExternal on a matching type.
      data.writeExternal(os);
    } finally {
      if (os != null) {
        os.close();
      }
      os = null;
    }
    // The file IDs the clients compare their cache with may have been read before this write.
    SPM.clearFileID(file);
  }
}
