/*
 * Turns bill XML into .bm files in two independent ways. run reads BillMeta.xml and
 * CreateTableSql.xml through the nested Resolver, serializes the metadata and then each registered
 * table into a bm folder under the resolver path, and finally writes a version note. run2 scans
 * configPath itself and writes each .xml file line by line, encrypted by BMEncDecTools, into a bm
 * subfolder. The static initBMCacheDirectory flag is shared across instances, so the bm folder is
 * created at most once per run.
 */
package com.vellelia.myerp.tools.BMCreate;

import com.vellelia.myerp.Version;
import com.vellelia.myerp.billmeta.BillMetaCreateSqlCollection;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.BMEncDecTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Iterator;

public class BMUtil {

	private Resolver _resolver;

	/**
	 * A read-only resolver: it opens files under the extended path, its write and delete return
	 * false, and its map and module paths are null.
	 */
	class Resolver implements IFileResolver {
		
		private final static String PATH_POSTFIX = "\\Module\\SCM\\Bill\\";
		private String _path = null;
		
		public Resolver(String path) {
		    // The suffix is appended directly, so "C:\cfg" becomes "C:\cfg\Module\SCM\Bill\".
		    this._path = path + PATH_POSTFIX;
		}
		
		@Override
		public InputStream getInputStream(String strFileName, int type) throws Throwable {
			InputStream in = null;
			File f = new File(_path + strFileName);
			if (f.exists() == false) {
				// A missing file is reported as a BKError that names the file, not as an I/O
				// exception.
				throw new BKError(12345, null, "缺少文件 #" + strFileName + "# ");
			}
			in = new FileInputStream(f);
			
			// The caller owns the returned stream and must close it.
			return in;
		}
		
		@Override
		public boolean write(String strFileName, byte[] data, int type) throws Throwable {
			return false;
		}
		
		@Override
		public boolean delete(String strFileName, int type) {
			return false;
		}
		
		@Override
		public void setIgnoreException(boolean ignore) {
		}
		
		public String getResolverPath() {
		    return _path;
		}
		
		@Override
		public String getMapPath(String strFileName) {
		    return null;
		}

		@Override
		public String getModulePath(String strFileName) {
		    return null;
		}
	}
	
	/**
	 * Unlike the resolver, run2 uses this raw path as the directory to scan.
	 */
	private String configPath = "";
                                   
	public BMUtil(String path) {
	    configPath = path;
	    _resolver = new Resolver(path);
	}
	
	@SuppressWarnings("deprecation")
	void run() throws Throwable {
	    // Resetting the flag makes getBMCachePath check again that the bm folder exists.
	    initBMCacheDirectory = false;
	    String errinfo = "";
                BillMetaData metaData = new BillMetaData(_resolver);
    		XMLPropertyBag.readProperties(this._resolver, "BillMeta.xml", "PropertyBag", "BillMetaData", metaData, 0, 0);
    		BillMetaCreateSqlCollection metaCreateSqlCollection = new BillMetaCreateSqlCollection(metaData);
    		XMLPropertyBag.readProperties(this._resolver, "CreateTableSql.xml", "PropertyBag", "BillMetaCreateSqlCollection", metaCreateSqlCollection, 0, 0);
    		// The SQL collection is attached before writeBillMetaBM serializes metaData.
    		metaData.MetaCreateSqlCollection = metaCreateSqlCollection;

    		writeBillMetaBM(metaData);
    		
    		App.init4BillDesigner(_resolver);
    		
            BillMetaTableCollection metaTables = metaData.MetaTables;
                // 将分离在不同文件里的“表定义”读入
                Collection<BillMetaTable> col = metaTables.values();
                Iterator<BillMetaTable> it = col.iterator();
                while (it.hasNext()) {
                    	BillMetaTable table = it.next();
                    	
                    	// 如果是虚表，则取其关联表定义
                    	BillMetaLinkedTable linkedTable = new BillMetaLinkedTable(metaTables);
                        // Each table gets a fresh linked table; a virtual detail table uses the
                        // one returned by getLinkedTableEx, which the XML read then fills.
                        if (table.TableType == EBillTableType.ebttDetailVirtual) {
                        	linkedTable = table.getLinkedTableEx(_resolver);
                        }
                        
                        // Only Exceptions are caught here, so one bad table is recorded in errinfo
                        // and the loop goes on; Errors still propagate.
                        try {
                        XMLPropertyBag.readProperties(this._resolver, getFileName(table, false), "PropertyBag",
			    					"BillMetaTable", linkedTable, 0, 0);
                        
                        // Example: for key Order with a type whose text is T, this reads
                        // T_Order.xml and writes bm\t_order.bm, lowercased by getBMCachePath.
                        writeTableBM(getFileName(table, true), linkedTable);
                        } catch (Exception e) {
                        	errinfo += e.getMessage() + "\n";
                        	e.printStackTrace();
						}
                    	
                    }
                	if(!StringUtil.isBlankOrNull(errinfo)){
                		// All collected messages appear together in a single dialog after the
                		// loop.
                		JOptionPaneEx.showMessageDialog(null, errinfo + "可能是BillMeta中注册了但是在Bill下面没有对应的文件请检查！");
                	}
            
            // 生成bm文件的版本信息
            StringBuilder info = new StringBuilder(); 
            // The BillMeta.xml version written here is the fixed literal 208.
            info.append("BM文件生成日期: ").append(DateUtil.getCurrDate()).append("\r\n").
            	append("BillMeta.xml version: ").append("208").append("\r\n").
            	append("map-dev.jar version: ").append(Version.getVersion()).append("\r\n").
            	append("涉及BM文件的BillMeta.xml版本号必须一致，请仔细核对!");
            // The note goes to the resolver path under bm as "bm version.txt".
            FileUtil.String2File(info.toString(), new File(this._resolver.getResolverPath() + "bm" + File.separator + "bm version" + ".txt"));
		System.out.println("BM文件已经生成。");
	}
	
	void run2() throws Throwable
	{
	    File bill = new File(this.configPath);
	    // Only the top-level entries are visited, and createFile skips subdirectories and non-XML
	    // files.
	    if(!bill.isDirectory()) return;
	    File[] files = bill.listFiles();
	    for(File f : files)
	    {
	        f.getName();
	        createFile(f);
	    }
	    
	    System.out.println("BM文件已经生成。");
	}
	
	private static void createFile(File file) throws Throwable
	{
	    if(file.exists() && !file.isDirectory())
	    {
    	    //获取后缀名
    	    String fileType = file.getName().substring(file.getName().lastIndexOf(".")+1);
    	    if(!fileType.equalsIgnoreCase("xml"))
    	    {
    	        return;
    	    }
    	    
    	    System.out.println(file.getName());
    	    
    	    InputStreamReader fr = new InputStreamReader(new FileInputStream(file), "UTF-8");
    	    BufferedReader br = new BufferedReader(fr);
    	    String line = null;
    	    
    	    // Example: "Order.xml" gives "Order.bm".
    	    String bmName = file.getName().substring(0,file.getName().lastIndexOf("."))+".bm";
    	    
    	    // Output goes to a bm folder next to the source file; mkdir creates just that one
    	    // level, since the parent already exists.
    	    File bm = new File(file.getParent()+File.separator+"bm"+File.separator+bmName);
    	    if(!bm.exists())
    	    {
        	    bm.getParentFile().mkdir();
        	    bm.createNewFile();
    	    }
    	    
    	    // Opening the stream truncates any earlier .bm file.
    	    FileOutputStream fos = new FileOutputStream(bm);
    	    OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
    	    
    	    // Input is decoded as UTF-8, and each line is encrypted on its own and followed by
    	    // "\n", so the original line endings are not kept.
    	    while((line = br.readLine()) != null)
    	    {
    	        osw.write(BMEncDecTools.encryptXML(line));
    	        osw.write("\n");
    	    }
    	    
    	    // Flushing pushes buffered characters to fos before fos is closed.
    	    osw.flush();
    	    if(fos!=null)
    	    {
    	        fos.close();
    	    }
    	    
    	    if(osw!=null)
    	    {
    	        osw.close();
    	    }
    	    
	    }
	}
	
	/**
	 * 是否已经初始化BM缓存目录
	 */
	private static boolean initBMCacheDirectory = false;
	
	/**
	 * 获取BM缓存文件路径
	 * @throws Throwable
	 */
	private File getBMCachePath(String fileName) throws Throwable {
	    // The name is lowercased and given a .bm suffix, so "BillMeta" becomes bm\billmeta.bm
	    // under the resolver path.
	    File file = new File(this._resolver.getResolverPath()+"bm"+File.separator+(fileName.toLowerCase() + ".bm"));
	    // Once the flag is set, later calls skip the folder check until run resets it.
	    if(!initBMCacheDirectory){
	        File parentFile = file.getParentFile();
	        if (!parentFile.exists()) {
	            // 创建bm目录；
	            parentFile.mkdirs();
	        }
	        initBMCacheDirectory = true;
	    }
	    return file;
	}
	
	private String getFileName(BillMetaTable table, boolean isBM) throws Throwable {
        // With isBM set the ".xml" suffix is dropped, giving the base name that getBMCachePath
        // extends.
        return table.TableType.toString() + "_" + table.Key + (isBM ? "" : ".xml");
	}
	
	/**
	 * 生成Table Bm文件
	 * @param fileName
	 * @param linkedTable
	 * @throws Throwable
	 */
	private void writeTableBM(String fileName, BillMetaLinkedTable linkedTable) throws Throwable {
	    File file = getBMCachePath(fileName);
	    ObjectOutputStream os = null;
	    try {
            os = new ObjectOutputStream(new FileOutputStream(file));
            // The object stream writes its header first and then the table's writeExternal data;
            // the finally block closes it even when writing fails.
            linkedTable.writeExternal(os);
	    } finally {
	        if(os != null) os.close();
	        os = null;
	    }
	}
	
	
	/**
	 * 生成BillMetaData Bm文件
	 * @param metaData
	 * @throws Throwable
	 */
	private void writeBillMetaBM(BillMetaData metaData) throws Throwable {
	    File file = getBMCachePath("BillMeta");
	    ObjectOutputStream os = null;
	    try {
            os = new ObjectOutputStream(new FileOutputStream(file));
            // Same scheme as writeTableBM, but the target is always billmeta.bm.
            metaData.writeExternal(os);
	    } finally {
	        if(os != null) os.close();
	        os = null;
	    }
	}
	
}
