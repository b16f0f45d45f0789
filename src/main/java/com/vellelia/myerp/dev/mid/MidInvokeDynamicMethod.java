/*
 * Compiles the custom Java sources found under each module config's source path with the system
 * Java compiler, packs the class files into a dynamic jar, and loads and calls custom action
 * classes by reflection. compiler() drives compileChangedSources, which fingerprints every source
 * file and reuses the stored result when nothing changed; otherwise it runs dynamicCompile and
 * writes the classes directory into the jar. The compile class path is built from the context
 * class loader chain, the JVM class path and jar folders under each config. getClassLoader lazily
 * builds one shared loader over that jar, kept in clzLoader. invokeMethod and callMethod resolve a
 * class and method name, convert the arguments and call the method, directly or through the debug
 * bridge.
 */
package com.vellelia.myerp.dev.mid;

import com.vellelia.myerp.Version;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.billdocument.IRefBillDocument;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.debug.DebugThread;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.dev.IInvokeDynamicMethod;
import com.vellelia.myerp.dev.URLClassLoaderWithTag;
import com.vellelia.myerp.dev.common.InvokeCustomMethod;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.Config;
import com.vellelia.myerp.mid.ConfigManager;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

import unnamed.ClassIndex;
import unnamed.JavaDebugBridge;
import unnamed.LicenseFileFilter2;
import unnamed.FileAbsolutePathComparator;
import unnamed.JarFileFilter2;
import unnamed.StepController;

public class MidInvokeDynamicMethod implements IInvokeDynamicMethod {
   /**
    * Built once by getClassLoader under the class lock; nothing in this class resets it, so every
    * later call gets the first loader back, even after a recompile.
    */
   public static ClassLoader clzLoader;

   /**
    * Returns the marker "success" or an error text. Compilation runs unless the system property
    * compileCustomCode parses as false. Its default is "True", and Boolean.parseBoolean ignores
    * case, so "TRUE" compiles while "yes" or "0" skips. Any throwable from compiling is rethrown
    * through BKException.dealEx.
    */
   public static String compiler() {
      String flag = System.getProperty("compileCustomCode", "True");
      if (!Boolean.parseBoolean(flag)) {
         return "success";
      } else {
         String errorString;
         try {
            errorString = compileChangedSources();
         } catch (Throwable e) {
            throw BKException.dealEx(e);
         }

         // Every named module's own "<name>_map-dynamic.jar" under its javaPath/jar is deleted
         // whether the compile succeeded or not. Configs with a null or empty name are skipped.
         Iterator iterator = ConfigManager.getInstance().iterator();

         while(iterator.hasNext()) {
            Config config = (Config)iterator.next();
            String moduleName = config.name;
            if (moduleName != null && moduleName.length() != 0) {
               File fl = new File(FilePathIngoreCase.getPath(config.javaPath + File.separator + "jar" + File.separator + moduleName + "_map-dynamic.jar"));
               if (fl.exists()) {
                  fl.delete();
               }
            }
         }

         // Only error text gets the fixed heading; the "success" marker passes through unchanged,
         // so callers can compare against it.
         if (!"success".equals(errorString)) {
            errorString = "二次开发编译错误:\n" + errorString;
         }

         return errorString;
      }
   }

   /**
    * Gathers .java files from every config whose source path exists; with none found it returns
    * "success" and touches no files. The fingerprint is a version header line plus one line per
    * file, made of the absolute path, ".", and the hex digest from ByteUtil.security2HexString of
    * the file's text. It is compared with the copy stored in the default config's javaPath.
    */
   private static String compileChangedSources() {
      List<File> javaFiles = new ArrayList();
      Iterator configIterator = ConfigManager.getInstance().iterator();

      List allJavaFiles;
      while(configIterator.hasNext()) {
         Config config = (Config)configIterator.next();
         File srcFile;
         if ((srcFile = new File(config.sourcePath)).exists()) {
            collectJavaFiles(srcFile, javaFiles);
         }
      }

      allJavaFiles = javaFiles;
      if (javaFiles != null && allJavaFiles.size() != 0) {
         String srcFileIds = null;
         // The config under key "" is the default one; its javaPath holds the two marker files,
         // the classes directory and map-dynamic.jar.
         Config config = ConfigManager.getInstance().getConfig("");
         File idFile = new File(config.javaPath, ".lastCompileSrcFilesIDFile");
         File resultFile = new File(config.javaPath, ".lastCompileResult");
         StringBuilder sb;
         (sb = new StringBuilder(1024)).append("Yigo version:").append(Version.getVersion()).append("\n");

         Iterator fileIterator;
         File currentFile;
         String fileContent;
         String fileId;
         try {
            // Sorting by absolute path keeps the fingerprint independent of directory listing
            // order: a/X.java and b/Y.java always give their lines in that order, so an unchanged
            // tree always matches.
            Collections.sort(allJavaFiles, new FileAbsolutePathComparator());
            fileIterator = allJavaFiles.iterator();

            while(fileIterator.hasNext()) {
               currentFile = (File)fileIterator.next();
               fileContent = FileUtils.readFileToString(currentFile, "UTF-8");
               fileId = ByteUtil.security2HexString(fileContent);
               sb.append(currentFile.getAbsolutePath()).append(".").append(fileId).append("\n");
            }

            srcFileIds = sb.toString();
            // Sources unchanged since the last build: reuse the previous result
            String storedResult;
            if (idFile.exists() && resultFile.exists() && srcFileIds.equals(FileUtils.readFileToString(idFile, "UTF-8"))) {
               storedResult = FileUtils.readFileToString(resultFile, "UTF-8");
               // A stored failure is logged and returned without recompiling, so unchanged broken
               // sources report the same error again at no cost.
               if (!"success".equals(storedResult)) {
                  DebugUtil.error(storedResult);
                  return storedResult;
               }

               // A stored success is reused only while the jar still exists; if it was deleted,
               // control falls through to a full compile.
               String jarPath = getDynamicJarPath();
               if (new File(jarPath).exists()) {
                  return storedResult;
               }
            }
         } catch (Throwable e) {
            // A read or hashing error is only logged and handled like a fingerprint mismatch,
            // which leads to a full compile.
            DebugUtil.error(e);
         }

         // The markers are removed before compiling, so a run that stops partway leaves nothing
         // that could match on the next call.
         if (idFile.exists()) {
            idFile.delete();
         }

         if (resultFile.exists()) {
            resultFile.delete();
         }

         String compileResult;
         // Only a successful compile rewrites map-dynamic.jar from the classes directory.
         // dynamicCompile has already deleted the old jar, so after a failure no jar is left.
         if ((compileResult = dynamicCompile(allJavaFiles)).equals("success")) {
            String jarFilePath = getDynamicJarPath();
            Config defaultConfig = ConfigManager.getInstance().getConfig("");
            String classesPath = FilePathIngoreCase.getPath(defaultConfig.javaPath + File.separator + "classes");

            try {
               JarOutputStream jos = new JarOutputStream(new FileOutputStream(jarFilePath));
               addFilesToJar(jos, new File(classesPath), "");
               jos.close();
            } catch (Throwable e) {
               // A jar writing failure is only logged; compileResult stays "success" and is stored
               // as such.
               DebugUtil.error(new RuntimeException("自动编译后生成jar文件出错", e));
            }

            SPM.clearFileID(new File(jarFilePath));
         }

         try {
            // Fingerprint and result are stored for both outcomes, so a failure keeps being
            // returned until some source changes.
            FileUtils.writeStringToFile(idFile, srcFileIds, "UTF-8");
            FileUtils.writeStringToFile(resultFile, compileResult, "UTF-8");
         } catch (Throwable e) {
            DebugUtil.error(e);
         }

         return compileResult;
      } else {
         return "success";
      }
   }

   /**
    * For a directory the collecting is left to LicenseFileFilter2, which gets the list, and the
    * array listFiles returns is discarded. A plain file is added only when stripUtf8Bom accepts
    * it; an I/O error is logged and the file left out.
    */
   public static void collectJavaFiles(File file, List<File> javaFiles) {
      if (file.isDirectory()) {
         file.listFiles(new LicenseFileFilter2(javaFiles));
      } else if (file.isFile()) {
         try {
            if (stripUtf8Bom(file)) {
               javaFiles.add(file);
            }
         } catch (Throwable e) {
            DebugUtil.error(e);
         }
      }

   }

   // Returns whether the file is a .java source; removes a leading UTF-8 BOM from it
   private static boolean stripUtf8Bom(File file) throws IOException {
      // Files not ending in ".java" are rejected and left unread.
      if (!file.getName().endsWith(".java")) {
         return false;
      } else {
         FileInputStream in = null;

         try {
            in = new FileInputStream(file);
            byte[] bom = new byte[3];
            int len;
            // The file is rewritten only when the first read fills all three bytes and they match
            // the signature. For example, a 103-byte file with the mark becomes 100 bytes. Shorter
            // files, or files with other leading bytes, stay as they are.
            if ((len = in.read(bom)) == 3 && bom[0] == -17 && bom[1] == -69 && bom[2] == -65) {
               byte[] data;
               // The whole file is read again from disk; the stream opened above only served to
               // inspect the first three bytes and is closed in the finally block.
               byte[] udata = new byte[(data = FileUtils.readFileToByteArray(file)).length - 3];
               System.arraycopy(data, 3, udata, 0, data.length - 3);
               FileUtils.writeByteArrayToFile(file, udata);
            }
         } finally {
            if (in != null) {
               in.close();
            }

         }

         // Every .java file is accepted, with or without the mark.
         return true;
      }
   }

   /**
    * Returns "success" or the compiler's output text. The old map-dynamic.jar is deleted first, so
    * a failed compile leaves no jar from an earlier build.
    */
   public static String dynamicCompile(List<File> javaFiles) {
      DebugUtil.debug("Start compile...");
      Config config = ConfigManager.getInstance().getConfig("");
      File fl = new File(FilePathIngoreCase.getPath(config.javaPath + File.separator + "jar" + File.separator + "map-dynamic.jar"));
      if (fl.exists()) {
         fl.delete();
      }

      JavaCompiler compiler = null;
      compiler = ToolProvider.getSystemJavaCompiler();
      // getSystemJavaCompiler returns null when the running Java has no compiler, as on a plain
      // JRE; the exception message includes java.home.
      if (compiler == null) {
         String tmp = System.getProperty("java.home");
         throw new RuntimeException("Java自动编译出错，JavaCompiler为null,%JAVA_HOME% 应使用 jdk,而不是jre.当前使用的 java_home 为" + tmp + ",检查在" + tmp + "\\lib目录下是否存在tools.jar");
      } else {
         StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);
         String classPath = getDependClassPath();
         DebugUtil.debug("classPath:" + classPath);
         Iterable<? extends JavaFileObject> boFileIterable = fileManager.getJavaFileObjectsFromFiles(javaFiles);
         // The classes directory is wiped and recreated, so class files from deleted sources
         // cannot end up in the next jar.
         fl = new File(FilePathIngoreCase.getPath(config.javaPath + File.separator + "classes"));
         if (fl.exists()) {
            FileUtil.deleteFile(fl);
         }

         fl.mkdirs();
         // Compiler output is captured here; with no diagnostic listener passed to getTask,
         // diagnostics are written to this writer as well.
         StringWriter sw = new StringWriter();
         List<String> options = new ArrayList();
         options.add("-encoding");
         options.add("UTF-8");
         options.add("-classpath");
         options.add(classPath);
         options.add("-d");
         options.add(fl.getPath());
         // "-g" keeps line, variable and source debug information in the class files.
         options.add("-g");
         // The output is compiled to the 1.8 language level and class format (JDK 17 no longer
         // compiles for 1.6).
         options.add("-source");
         options.add("1.8");
         options.add("-target");
         options.add("1.8");
         // On failure the captured text is printed to stderr, logged together with the class path,
         // and returned as the error.
         if (!compiler.getTask(sw, fileManager, null, options, null, boFileIterable).call().booleanValue()) {
            StringBuffer err = sw.getBuffer();
            System.err.println(err.toString());
            DebugUtil.error("classpath:" + classPath);
            DebugUtil.error(err.toString());
            DebugUtil.error("Java代码自动编译出错");
            return err.toString();
         } else {
            return "success";
         }
      }
   }

   /**
    * Standalone compile with fixed local paths. The ":" class path separator only suits Unix-like
    * systems, and "-sourcepath" lets javac find referenced sources under baseDir.
    */
   public static void main_20130807(String[] args) {
      File baseDir = new File("/home/devuser/src/o9_scm/eapconfig/Module/SCM/Java/source1");
      List<File> javaFiles = new ArrayList();
      collectJavaFiles(baseDir, javaFiles);
      if (javaFiles.size() == 0) {
         return;
      }

      JavaCompiler compiler = null;
      compiler = ToolProvider.getSystemJavaCompiler();
      if (compiler == null) {
         String tmp = System.getProperty("java.home");
         throw new RuntimeException("Java自动编译出错，JavaCompiler为null,%JAVA_HOME% 应使用 jdk,而不是jre.当前使用的 java_home 为" + tmp + ",检查在" + tmp + "\\lib目录下是否存在tools.jar");
      }

      DiagnosticCollector<JavaFileObject> diagnosticCollector = new DiagnosticCollector();
      StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnosticCollector, null, null);
      StringBuilder classPath = new StringBuilder();
      classPath.append("/home/devuser/src/map/MyERP_Core/trunk/trunk_1_6/yigo/bin/map-start.jar");
      classPath.append(":");
      classPath.append("/home/devuser/src/map/MyERP_Core/trunk/trunk_1_6/yigo/WEB-INF/lib/yigo-dev.jar");
      Iterable<? extends JavaFileObject> boFileIterable = fileManager.getJavaFileObjectsFromFiles(javaFiles);
      File classesDirFile = new File("/home/devuser/src/o9_scm/eapconfig/Module/SCM/Java/classes");
      if (classesDirFile.exists()) {
         FileUtil.deleteFile(classesDirFile);
      }

      // mkdir creates only the last directory level, so the parent folders must already exist.
      classesDirFile.mkdir();
      if (!compiler.getTask(null, fileManager, diagnosticCollector, Arrays.asList("-encoding", "UTF-8", "-sourcepath", baseDir.getPath(), "-classpath", classPath.toString(), "-d", classesDirFile.getPath(), "-g"), null, boFileIterable).call()) {
         DebugUtil.error("Java代码自动编译出错");
      }

   }

   /**
    * Standalone compile into a classes folder that is kept between runs. The output folder is set
    * on the file manager instead of with "-d", the dynamic jar is put first on the class path, and
    * on failure each collected diagnostic is printed.
    */
   public static void main(String[] args) throws IOException {
      File baseDir = new File("/home/devuser/src/eap/eapconfig/Module/SCM/Java/source");
      List<File> javaFiles = new ArrayList();
      collectJavaFiles(baseDir, javaFiles);
      if (javaFiles.size() == 0) {
         return;
      }

      JavaCompiler compiler = null;
      compiler = ToolProvider.getSystemJavaCompiler();
      if (compiler == null) {
         String tmp = System.getProperty("java.home");
         throw new RuntimeException("Java自动编译出错，JavaCompiler为null,%JAVA_HOME% 应使用 jdk,而不是jre.当前使用的 java_home 为" + tmp + ",检查在" + tmp + "\\lib目录下是否存在tools.jar");
      }

      DiagnosticCollector<JavaFileObject> diagnosticCollector = new DiagnosticCollector();
      StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnosticCollector, null, null);
      StringBuilder classPath = new StringBuilder();
      classPath.append("/home/devuser/src/trunk_1_6/yigo/bin/map-start.jar");
      classPath.append(":");
      classPath.append("/home/devuser/src/trunk_1_6/yigo/WEB-INF/lib/yigo-dev.jar");
      Iterable<? extends JavaFileObject> boFileIterable = fileManager.getJavaFileObjectsFromFiles(javaFiles);
      File classesDirFile = new File("/home/devuser/src/eap/eapconfig/Module/SCM/Java/classes1");
      if (!classesDirFile.exists()) {
         classesDirFile.mkdir();
      }

      Set<File> fileSet = new HashSet();
      fileSet.add(classesDirFile);
      // Setting CLASS_OUTPUT on the file manager fixes where class files go, so no "-d" option is
      // passed.
      fileManager.setLocation(StandardLocation.CLASS_OUTPUT, fileSet);
      // With the dynamic jar first, javac resolves a class to it before it searches the two other
      // entries.
      StringBuilder temp = new StringBuilder();
      temp.append("/home/devuser/src/eap/eapconfig/Module/SCM/Java/jar/map-dynamic.jar");
      temp.append(":").append(classPath);
      classPath = temp;
      if (!compiler.getTask(null, fileManager, diagnosticCollector, Arrays.asList("-encoding", "UTF-8", "-classpath", classPath.toString(), "-g", "-nowarn"), null, boFileIterable).call()) {
         List<Diagnostic<? extends JavaFileObject>> diagnostics = diagnosticCollector.getDiagnostics();
         Iterator iterator = diagnostics.iterator();

         while(iterator.hasNext()) {
            Diagnostic<?> diagnostic = (Diagnostic)iterator.next();
            System.out.printf("Code: %s%nKind: %s%nPosition: %s%nStart Position: %s%nEnd Position: %s%nSource: %s%nMessage: %s%n", diagnostic.getCode(), diagnostic.getKind(), diagnostic.getPosition(), diagnostic.getStartPosition(), diagnostic.getEndPosition(), diagnostic.getSource(), diagnostic.getMessage(null));
         }

         DebugUtil.error("Java代码自动编译出错");
      } else {
         System.out.println("编译成功");
      }

   }

   /**
    * Puts a separator before every URL path, then drops the first one. For example, "/a.jar" and
    * "/b.jar" with ":" give ":/a.jar:/b.jar" and then "/a.jar:/b.jar". An empty array gives "".
    */
   private static String joinUrlPaths(URL[] urls, String separator) {
      StringBuffer sb = new StringBuffer();

      for(int i = 0; i < urls.length; ++i) {
         sb.append(separator);

         try {
            sb.append(urls[i].getPath());
         } catch (Throwable e) {
            throw BKException.dealEx(e);
         }
      }

      String joined;
      if ((joined = sb.toString()).length() > 0) {
         joined = StringUtil.mid(joined, separator.length());
      }

      return joined;
   }

   /**
    * Walks from the context class loader up to the root, appending the URLs of each
    * URLClassLoader, so a child's entries come before its parent's. Then the JVM class path is
    * added, the leading separator is dropped, and finally the canonical paths of the config and
    * server bin jars are appended.
    */
   public static String getDependClassPath() {
      String separator = File.pathSeparator;
      String classPath = "";
      ClassLoader cl = Thread.currentThread().getContextClassLoader();

      while(cl != null) {
         if (cl instanceof URLClassLoader) {
            classPath = classPath + separator + joinUrlPaths(((URLClassLoader)cl).getURLs(), separator);
         }

         cl = cl.getParent();
      }

      // The JVM's own class path: since Java 9 the application class loader is no URLClassLoader.
      classPath = classPath + separator + System.getProperty("java.class.path");

      if (classPath.length() > 0) {
         classPath = StringUtil.mid(classPath, separator.length());
      }

      // All three jar groups are included for compiling: clientJars, ServerJars and the server bin
      // folder.
      List<File> files = collectDependencyJars(true, true, true);
      String jarPaths;
      // Jars are appended only when at least one was found, so no empty entry is added at the end.
      if ((jarPaths = joinCanonicalPaths(files, separator)).length() > 0) {
         classPath = classPath + separator + jarPaths;
      }

      return classPath;
   }

   /**
    * Same joining scheme as joinUrlPaths but with canonical file paths; an IOException from
    * getCanonicalPath is rethrown through BKException.dealEx.
    */
   private static String joinCanonicalPaths(List<File> files, String separator) {
      StringBuffer sb = new StringBuffer();

      for(int i = 0; i < files.size(); ++i) {
         sb.append(separator);

         try {
            sb.append(files.get(i).getCanonicalPath());
         } catch (Throwable e) {
            throw BKException.dealEx(e);
         }
      }

      String joined;
      if ((joined = sb.toString()).length() > 0) {
         joined = StringUtil.mid(joined, separator.length());
      }

      return joined;
   }

   /**
    * The matching is left to JarFileFilter2, which gets the list; the same list is returned so
    * callers can chain.
    */
   private static List collectJarFiles(File file, List list) {
      file.listFiles(new JarFileFilter2(list));
      return list;
   }

   /**
    * For each config, clientJars are added when load3rd is set, and ServerJars always; the
    * server's bin folder is added when loadBin is set. Order follows config iteration, then bin.
    */
   private static List collectDependencyJars(boolean load3rd, boolean loadSrv, boolean loadBin) {
      List list = new ArrayList();
      Iterator iterator = ConfigManager.getInstance().iterator();

      while(iterator.hasNext()) {
         Config config = (Config)iterator.next();
         list.addAll(collectConfigJars(config, load3rd, true));
      }

      if (loadBin) {
         collectJarFiles(new File(FilePathIngoreCase.getPath(SPM.getServerPath() + File.separator + "bin" + File.separator)), list);
      }

      return list;
   }

   /**
    * Looks in javaPath/jar/clientJars and javaPath/jar/ServerJars of one config; a flag that is
    * false skips its folder.
    */
   private static List collectConfigJars(Config config, boolean load3rd, boolean loadSrv) {
      ArrayList list = new ArrayList();
      if (load3rd) {
         collectJarFiles(new File(FilePathIngoreCase.getPath(config.javaPath + File.separator + "jar" + File.separator + "clientJars")), list);
      }

      if (loadSrv) {
         collectJarFiles(new File(FilePathIngoreCase.getPath(config.javaPath + File.separator + "jar" + File.separator + "ServerJars")), list);
      }

      return list;
   }

   /**
    * Makes sure the default config's javaPath/jar folder exists, creating a single level only, and
    * returns the path of map-dynamic.jar inside it.
    */
   private static String getDynamicJarPath() {
      Config config = ConfigManager.getInstance().getConfig("");
      String dynamicJarsPath = FilePathIngoreCase.getPath(config.javaPath + File.separator + "jar");
      File fl = new File(dynamicJarsPath);
      if (!fl.exists()) {
         fl.mkdir();
      }

      String jarFilePath = FilePathIngoreCase.getPath(dynamicJarsPath + File.separator + "map-dynamic.jar");
      return jarFilePath;
   }

   /**
    * Recurses through the tree, building entry names with "/" on any platform. The root is passed
    * with an empty path, so names have no leading slash: classes/com/a/B.class becomes
    * "com/a/B.class". Directories get no entries of their own.
    */
   private static void addFilesToJar(JarOutputStream out, File fl, String path) throws IOException {
      if (fl.isDirectory()) {
         File[] files = fl.listFiles();
         path = path.length() == 0 ? "" : path + "/";

         for(int i = 0; i < files.length; ++i) {
            addFilesToJar(out, files[i], path + files[i].getName());
         }
      } else {
         out.putNextEntry(new JarEntry(path));
         FileInputStream in = new FileInputStream(fl);

         byte[] buf;
         int len;
         // Copies the file into the current entry in 1024-byte chunks until read returns -1.
         for(buf = new byte[1024]; (len = in.read(buf)) != -1; out.write(buf, 0, len)) {
         }

         in.close();
      }

   }

   /**
    * Synchronized, so concurrent first calls build only one loader. The loader covers
    * map-dynamic.jar plus every config's ServerJars when the jar exists or
    * DEV_ALWAYSLOADSERVERJARS is set. When the URL list stays null, the context class loader
    * itself is used. Its parent is the context class loader of the thread that makes the first
    * call.
    */
   public static synchronized ClassLoader getClassLoader() {
      if (clzLoader == null) {
         RefParameter<ArrayList<URL>> refUrlList = new RefParameter();
         Config config = ConfigManager.getInstance().getConfig("");
         ArrayList<URL> urlList = (ArrayList)refUrlList.getValue();

         try {
            String dynamicJarFilePath = FilePathIngoreCase.getPath(config.javaPath + File.separator + "jar" + File.separator + "map-dynamic.jar");
            File dynamicJarFile = new File(dynamicJarFilePath);
            // With DEV_ALWAYSLOADSERVERJARS set, the jar's URL and the server jars are added even
            // when the jar file is missing.
            if (!dynamicJarFile.exists() && !DataConstant.DEV_ALWAYSLOADSERVERJARS) {
               dynamicJarFile = null;
            }

            if (dynamicJarFile != null) {
               if (urlList == null) {
                  urlList = new ArrayList();
               }

               urlList.add(dynamicJarFile.toURI().toURL());
               List jarFiles;
               // Only ServerJars are added here: no clientJars and nothing from the server bin
               // folder.
               if ((jarFiles = collectDependencyJars(false, true, false)) != null) {
                  for(int i = 0; i < jarFiles.size(); ++i) {
                     urlList.add(((File)jarFiles.get(i)).toURI().toURL());
                  }
               }
            }
         } catch (MalformedURLException e) {
            throw BKException.dealEx(e);
         }

         refUrlList.setValue(urlList);
         ArrayList<URL> loadedUrls;
         if ((loadedUrls = (ArrayList)refUrlList.getValue()) != null) {
            URL[] urls = toUrlArray(loadedUrls);
            DebugUtil.debug(">>>invoke.classpath:" + loadedUrls);
            clzLoader = new URLClassLoaderWithTag(urls, Thread.currentThread().getContextClassLoader());
         } else {
            clzLoader = Thread.currentThread().getContextClassLoader();
         }
      }

      return clzLoader;
   }

   /**
    * Returns null when InvokeCustomMethod.loadClass finds no class. The class is instantiated
    * through its no-arg constructor before the interface check, and each failure becomes a
    * BKError. A matching instance gets a MidContext wrapping the given context. The outer catch
    * hands every throwable to sneakyThrow, so BKError and checked exceptions leave unwrapped.
    */
   public static ICustomContextAction getClsInstance(MBillContext context, String className) {
      Class cls = null;

      try {
         if ((cls = InvokeCustomMethod.loadClass(className, true)) == null) {
            return null;
         } else {
            Object cobj = null;

            try {
               cobj = cls.newInstance();
            } catch (Throwable e) {
               throw new BKError(className + "类创建失败,可能是编译不通过.");
            }

            if (ICustomContextAction.class.isAssignableFrom(cls)) {
               ICustomContextAction bokeObj = (ICustomContextAction)cobj;
               bokeObj.setMidContext(new MidContext(context));
               return bokeObj;
            } else {
               throw new BKError(className + "没有实现ICustomContextAction 接口 或者 继承AbstractCustomContextAction 类，请确认");
            }
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   public static Object invokeMethod(MBillContext context, String methodName, Object[] params) throws IllegalAccessException, InvocationTargetException {
      // Splits at the last occurrence of character code 46. For "com.x.Act.save" the class is
      // "com.x.Act" and the method "save". When the character is absent or only at index 0, the
      // class is found by method name and argument count instead.
      int p = methodName.lastIndexOf(46);
      String className;
      String vmethodName;
      if (p > 0) {
         className = methodName.substring(0, p);
         vmethodName = methodName.substring(p + 1);
      } else {
         className = null;
         // Without a context or bill document, the lookup gets a null meta table.
         BillMetaLinkedTable metaTable = context != null && context.getBillDoc() != null ? context.getBillDoc().getMetaTable() : null;
         className = InvokeCustomMethod.findJavaFile(metaTable, methodName, params.length, true);
         vmethodName = methodName;
      }

      ICustomContextAction cobj = context.getCustomAction(className);
      Method m;
      // BillHelper.getMethod picks the method by name and the given arguments; when it finds none,
      // a BKError names the requested method.
      if ((m = BillHelper.getMethod(cobj.getClass(), vmethodName, params)) == null) {
         throw new BKError(methodName + " 方法不存在!");
      } else {
         // Arguments are converted to the declared parameter types before the call, so callers can
         // pass loosely typed values.
         Object[] values = VariantConvertor.toParameterTypes(params, m.getParameterTypes());
         Object ret = null;
         DebugThread debugThread;
         // Under the new designer, calls into indexed classes run through the debugger when a debug thread is active
         if (DataConstant.isNewDesigner && ClassIndex.instance.hasClass(m.getDeclaringClass().getName()) && (debugThread = DebugThreadManager.instance.getDebugThread()) != null) {
            ret = JavaDebugBridge.invokeInJavaFrame(getClassLoader(), m, cobj, values, StepController.stopAll);
         } else {
            // An exception thrown by the target method arrives wrapped in
            // InvocationTargetException and propagates to the caller.
            ret = m.invoke(cobj, values);
         }

         return ret;
      }
   }

   /**
    * With genBillData, the target's document is loaded into the context; a new BillDocumentArray
    * holding it at slot 0 is created only when the context has none. With refreshBillData,
    * whatever document the context holds after the call is written back to targetRef. A result
    * identical to Exp.getNull() is replaced by its special string form.
    */
   public static Object callMethod(MBillContext context, IRefBillDocument targetRef, String commandKey, boolean genBillData, boolean refreshBillData, Object[] variants) throws Throwable {
      if (genBillData) {
         BillDocument doc = targetRef.getBillDocument(context.getEnv());
         context.setBillDoc(doc);
         if (context.getBillDocArray() == null) {
            BillDocumentArray billDocArray = new BillDocumentArray(context.getEnv());
            billDocArray.setDocument(0, doc);
            context.setBillDocArray(billDocArray);
         }
      }

      Object retVal = invokeMethod(context, commandKey, variants);
      if (refreshBillData) {
         targetRef.setBillDocument(context.getBillDoc());
      }

      if (Exp.getNull() == retVal) {
         retVal = Exp.getNull().toSpecialString();
      }

      return retVal;
   }

   /**
    * Collects every config's clientJars paths, relative to that config's path, into one array;
    * returns an empty array when there are none.
    */
   public static String[] getDynamicThirdClientJarNames() {
      List thirdClientJarnames = new ArrayList();
      Iterator iterator = ConfigManager.getInstance().iterator();

      while(iterator.hasNext()) {
         Config config = (Config)iterator.next();
         String[] relativeJarPaths = getRelativeThirdJarPaths(config);
         if (relativeJarPaths != null) {
            for(int i = 0; i < relativeJarPaths.length; ++i) {
               thirdClientJarnames.add(relativeJarPaths[i]);
            }
         }
      }

      return (String[])thirdClientJarnames.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
   }

   /**
    * Each jar must lie under config.path, or a BKError is thrown. The prefix is cut off as is:
    * path "/cfg" and jar "/cfg/Java/jar/clientJars/x.jar" give "/Java/jar/clientJars/x.jar".
    */
   private static String[] getRelativeThirdJarPaths(Config config) {
      List list = collectConfigJars(config, true, false);
      String[] retVals = null;
      if (list != null) {
         retVals = new String[list.size()];
         String path = config.path;

         for(int i = 0; i < list.size(); ++i) {
            String absPath = ((File)list.get(i)).getAbsolutePath();
            if (!StringUtils.startsWith(absPath, path)) {
               throw new BKError("第三方jar路径" + absPath + "不在配置目录" + path + "中.");
            }

            String relativePath = absPath.substring(path.length());
            retVals[i] = relativePath;
         }
      }

      return retVals;
   }

   /**
    * Copies the list into a URL array of the same size and order.
    */
   private static URL[] toUrlArray(ArrayList list) {
      URL[] array = new URL[list.size()];

      for(int i = 0; i < list.size(); ++i) {
         array[i] = (URL)list.get(i);
      }

      return array;
   }

   // Rethrows any throwable unchanged without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so the throwable passes the compiler without being
      // declared; the RuntimeException return type lets callers write "throw sneakyThrow(e)".
      throw (T) thrown;
   }
}
