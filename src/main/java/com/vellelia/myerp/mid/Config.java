/*
 * Describes one named configuration rooted at a directory and derives its Java, Source and bmc
 * paths from that root, each passed through FilePathIngoreCase.getPath. The constructor rejects
 * the name main and a missing directory, and creates the bmc directory when it is absent. The
 * empty name marks the main configuration, and getNameNoEmtpy shows it as main, so a configuration
 * really named main could not be told apart from it there.
 */
package com.vellelia.myerp.mid;

import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.exception.BKError;

import java.io.File;

public class Config {
  public final String name;
  public final String path;
  public final String sourcePath;
  public final String javaPath;
  public final File bmcDir;

  public Config(String name, final String path) {
    if ("main".equalsIgnoreCase(name)) {
      throw new BKError("配置名称不得使用main,请使用其它词.");
    }

    this.name = name;
    this.path = path;

    File dir = new File(FilePathIngoreCase.getPath(path));
    if (!dir.exists() || !dir.isDirectory()) {
      throw new BKError("配置目录" + path + "不存在,请检查core.properties相关内容.");
    }

    javaPath = FilePathIngoreCase.getPath(
        path + File.separator + "Module" + File.separator + "SCM" + File.separator + "Java");

    sourcePath = FilePathIngoreCase.getPath(javaPath + File.separator + "Source");

    String bmcPath =
        path + File.separator + "Module" + File.separator + "SCM" + File.separator + "bmc"
            + File.separator;
    bmcPath = FilePathIngoreCase.getPath(bmcPath);
    File bmc = new File(bmcPath);
    if (!bmc.exists()) {
      bmc.mkdirs();
    }

    this.bmcDir = bmc;
  }

  public String getJarFilePath() {
    // The jar is always looked up under the main configuration's Java path, whatever this
    // configuration is; the result is null when that file does not exist.
    Config mainConfig = ConfigManager.getInstance().getConfig("");
    String jarFilePath =
        FilePathIngoreCase
            .getPath(mainConfig.javaPath + File.separator + "jar" + File.separator + "map-dynamic.jar");

    if (new File(jarFilePath).isFile()) {
      return jarFilePath;
    } else {
      return null;
    }
  }

  public String getPackagePath(final String packageName) {
    if (packageName == null || packageName.length() == 0) {
      return sourcePath;
    }

    // A null or empty package name gives sourcePath itself; com.a.b becomes sourcePath/com/a/b
    // with a slash separator.
    return FilePathIngoreCase.getPath(sourcePath + File.separator + packageName.replace(".", File.separator));
  }

  public String getClientJarsPath() {
    return FilePathIngoreCase.getPath(javaPath + File.separator + "jar" + File.separator + "clientJars");
  }

  public String getServerJarsPath() {
    return FilePathIngoreCase.getPath(javaPath + File.separator + "jar" + File.separator + "serverJars");
  }

  public boolean isMainConfig() {
    return this.name.length() == 0;
  }

  public boolean isDesignConfig() {
    return "DesignConfig".equalsIgnoreCase(this.name);
  }

  public String getNameNoEmtpy() {
    return this.name.length() == 0 ? "main" : this.name;
  }

  @Override
  public String toString() {
    return this.name;
  }
}
