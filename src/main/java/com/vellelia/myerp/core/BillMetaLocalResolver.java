/*
 * Keeps bill metadata, icons and configuration files in a local directory tree under configPath.
 * File operations join configPath, a subfolder chosen from the file type by getPathPostfix and the
 * caller's file name, then pass the result through FilePathIngoreCase.getPath before touching
 * disk. Files with an xml extension are re-encoded through domSortPersist on write, and
 * createNewConfig seeds a new tree from the Config_Empty.zip archive in templatePath.
 * setConfigPath repoints every later call to another root.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.domformat.DomAttributeSortPersist;
import com.vellelia.myerp.common.domformat.W3cDocument;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.struct.PropListItem;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Document;

public class BillMetaLocalResolver implements IMetaResourceResolver{
	private String configPath = null;

    private String templatePath = null;
	
    /**
     * Must be non-null before write is given an xml file name, since write uses it there
     * unconditionally.
     */
    private DomAttributeSortPersist domSortPersist = null;
    
    /**
     * Icon folder relative to configPath, read only by getAllIconName; saveImage and loadImage
     * spell the same folder inline.
     */
    private static String iconDirectory = "Module\\SCM\\Icon\\";

    public BillMetaLocalResolver(String templatePath,String configPath,DomAttributeSortPersist domSortPersist)
    {
      this.configPath = configPath;
      this.templatePath = templatePath;
      this.domSortPersist = domSortPersist;
    }
    
    /**
     * Lowercases the name and omits configPath: with '/' as separator, "Sale" gives
     * /Module/SCM/Bill/sale.
     */
    public static String getModulePath_S(String moduleName) {
    	    String path = File.separator + "Module" + File.separator + "SCM" + File.separator + "Bill" + File.separator + moduleName.toLowerCase();

    	    return path;
    	  }

    @Override
    public String getModulePath(String moduleName)
    {
      return getModulePath_S(moduleName);
    }
    
    @Override
    public String getMapPath(String mapName)
    {
      // The map name is lowercased here too, unlike in the remote resolver's getMapPath.
      String path = File.separator + "Module" + File.separator + "SCM" + File.separator + "Map" + File.separator + mapName.toLowerCase();
      return path;
    }
    
    @Override
    public boolean delete(String fileName, int fileType)
    {
      // File.delete gives false when the file is missing or cannot be removed, and that result is
      // returned as is.
      String path = this.configPath + File.separator + getPathPostfix(fileType) + fileName;
      File file = new File(FilePathIngoreCase.getPath(path));
      return file.delete();
    }
    
    /**
     * Codes 0 to 5 select the BILL, ALLMENU, SUBSYSTEM, SCM, ITEM and DS postfixes from
     * BillMetaRemoteResolver; any other code, such as 6, falls back to the bill postfix.
     */
    private static String getPathPostfix(int fileType)
    {
      String postfix = BillMetaRemoteResolver.BILL_PATH_POSTFIX;
      switch (fileType)
      {
      case 0: 
        postfix = BillMetaRemoteResolver.BILL_PATH_POSTFIX;
        break;
      case 1: 
        postfix = BillMetaRemoteResolver.ALLMENU_PATH_POSTFIX;
        break;
      case 2: 
        postfix = BillMetaRemoteResolver.SUBSYSTEM_PATH_POSTFIX;
        break;
      case 3: 
        postfix = BillMetaRemoteResolver.SCM_PATH_POSTFIX;
        break;
      case 4: 
        postfix = BillMetaRemoteResolver.ITEM_PATH_POSTFIX;
        break;
      case 5: 
        postfix = BillMetaRemoteResolver.DS_PATH_POSTFIX;
        break;
      default: 
      }
      return postfix;
    }
    
    @Override
    public InputStream getInputStream(String fileName, int fileType)
      throws FileNotFoundException
    {
      // A missing file gives null instead of an exception, so callers must check for null; an
      // existing but unreadable file still throws FileNotFoundException.
      String path = this.configPath + "\\" + getPathPostfix(fileType) + fileName;
      
      File file = new File(FilePathIngoreCase.getPath(FilePathIngoreCase.getPath(path)));
      if (!file.exists()) {
        return null;
      }
      FileInputStream stream = new FileInputStream(file);
      return stream;
    }
    
    @Override
    public boolean saveImage(String imageName, byte[] content)
    {
      // Parent folders are created on demand, and any open or write failure is printed and
      // reported as false.
      String path = this.configPath + "/Module/SCM/Icon/" + imageName;
      
      File file = new File(FilePathIngoreCase.getPath(path));
      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      try
      {
        FileOutputStream stream = new FileOutputStream(file);
        
        stream.write(content);
        stream.close();
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
        return false;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        return false;
      }
      return true;
    }
    
    @Override
    public boolean write(String fileName, byte[] content, int fileType)
      throws IOException
    {
      String path = this.configPath + "\\" + getPathPostfix(fileType) + fileName;
      
      // Takes the text after the last dot; with no dot the whole name is compared, so only names
      // ending in xml, in any letter case, are re-encoded.
      String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
      if (extension.equalsIgnoreCase("xml"))
      {
        Document document = UtilXml.XmlByte2Document(content);
        // Files with other extensions are written byte for byte.
        content = this.domSortPersist.toBytes(new W3cDocument(document));
      }
      File file = new File(FilePathIngoreCase.getPath(path));
      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      FileOutputStream stream = new FileOutputStream(file);
      stream.write(content);
      stream.close();
      
      return true;
    }
    
    public void setConfigPath(String configPath)
    {
      this.configPath = configPath;
    }
    
    @Override
    public boolean createNewConfig(String targetPath)
    {
      targetPath = targetPath + File.separator;
      String zipPath = this.templatePath + File.separator + "Config_Empty.zip";
      try
      {
        FileInputStream fileStream = new FileInputStream(FilePathIngoreCase.getPath(zipPath));
        ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(fileStream));
        
        ZipEntry entry = null;
        // Directory entries are recreated with mkdirs and file entries copied in 2048-byte chunks;
        // a file entry whose folder was not created earlier makes the open throw, which ends
        // extraction with false.
        while ((entry = zipStream.getNextEntry()) != null)
        {
          System.out.println("Extracting: " + entry);
          if (entry.isDirectory())
          {
            new File(targetPath + entry.getName()).mkdirs();
          }
          else
          {
            byte[] buffer = new byte[2048];
            
            FileOutputStream outputStream = new FileOutputStream(targetPath + entry.getName());
            BufferedOutputStream bufferedStream = new BufferedOutputStream(outputStream, 2048);
            int read;
            while ((read = zipStream.read(buffer, 0, 2048)) != -1) {
              bufferedStream.write(buffer, 0, read);
            }
            bufferedStream.flush();
            bufferedStream.close();
          }
        }
        zipStream.close();
        
        return true;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return false;
    }
    
    @Override
    public String getConfigURL()
    {
      return this.configPath;
    }
    
    @Override
    public Image loadImage(String imageName)
    {
      String path = this.configPath + "/Module/SCM/Icon/" + imageName;
      
      Image image = ImageLoader.loadLocalImage(path);
      return image;
    }
    
    @Override
    public PropListItem[] getAllIconName()
    {
      ArrayList list = new ArrayList();
      String path = this.configPath + "\\" + iconDirectory;
      
      File directory = new File(FilePathIngoreCase.getPath(path));
      // list() returns null when the icon directory does not exist; that gives an empty result.
      String[] names = directory.list();
      if (names == null) {
        return new PropListItem[0];
      }
      for (int i = 0; i < names.length; i++) {
        // Matching is case-sensitive, so .PNG files are skipped; StringUtil.left removes the
        // four-character extension, so save.png is listed with the values save and save.png.
        if ((names[i].endsWith(".gif")) || (names[i].endsWith(".png"))) {
          list.add(new PropListItem(StringUtil.left(names[i], names[i].length() - 4), names[i]));
        }
      }
      return (PropListItem[])list.toArray(new PropListItem[0]);
    }
    
    // 逐级创建路径中的目录，不创建文件本身
    @Override
    public boolean createNewFile(String fileName, int fileType)
    {
      // The loop runs only while a backslash sits after position 0, so for rest a\b\c.xml it
      // creates configPath\a, then configPath\a\b, and stops; mkdir failures are ignored and true
      // is always returned.
      String rest = getPathPostfix(fileType) + fileName;
      String dirPath = this.configPath;
      while (rest.indexOf("\\") > 0)
      {
        int index = rest.indexOf("\\");
        if (index == -1) {
          dirPath = dirPath + "\\" + rest;
        } else {
          dirPath = dirPath + "\\" + rest.substring(0, index);
        }
        File dir = new File(FilePathIngoreCase.getPath(dirPath));
        if (!dir.exists()) {
          try
          {
            dir.mkdir();
          }
          catch (Exception e) {}
        }
        rest = rest.substring(index + 1);
      }
      return true;
    }

	
	@Override
	public boolean isLocalDesign() {
		return true;
	}

	@Override
	public void setIgnoreException(boolean ignoreException) {
		
	}

}
