/*
 * Loads and saves a FormulaCollection kept in an XML file, "Formula.xml" unless another name is
 * given. load runs at most once: it reads through the resolver and, if that yields nothing,
 * retries with a BillDesignerLocalConfigResolver rooted at the directory that holds this class's
 * class file or jar. getFormula and getFormulaCollection call load first. loadLocal and flushLocal
 * use the local-file variants and ignore the resolver.
 */
package com.vellelia.myerp.billui.itemui.ExpressionInput;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.core.BillDesignerLocalConfigResolver;
import com.vellelia.myerp.exception.BKException;

import java.net.URL;
import java.net.URLDecoder;

public class FormulaData
{
	private String              fileName	= "Formula.xml";
	private IFileResolver		resolver	= null;
	private FormulaCollection 	formulas	= new FormulaCollection();
	/**
	 * Set after the first load even when both reads found nothing, so later calls never retry.
	 */
	private boolean				loaded		= false;
	
	FormulaData()
	{
		super();
	}
	
	public FormulaData(String fileName)
	{
		super();
		this.fileName = fileName;
	}
	
	public FormulaData(IFileResolver resolver,String fileName)
	{
		super();
		this.fileName = fileName;
		this.resolver = resolver;
	}
	
	public void load()
	{
		if(!loaded)
		{
			formulas.Clear();
			XMLPropertyBag.readProperties(this.resolver,fileName, "PropertyBag", formulas.getMetaName(), formulas, 1, 0);
			if(formulas.Count()<=0)
			{
				String appPath = this.getAppPath(FormulaData.class);
				BillDesignerLocalConfigResolver resolver = new BillDesignerLocalConfigResolver(appPath);
				XMLPropertyBag.readProperties(resolver, fileName, "PropertyBag", formulas.getMetaName(), formulas, 1, 0);
			}
			loaded			= true;
		}
	}
	/**
	 * Does not set loaded, so a later getFormula or getFormulaCollection still runs load, which
	 * clears and replaces what was read here.
	 */
	public boolean loadLocal()
	{
		formulas.Clear();
		if(!XMLPropertyBag.readLocalProperties(this.fileName, "PropertyBag", formulas.getMetaName(), formulas, 1))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	public void flushLocal()
	{
		XMLPropertyBag.writeLocalProperties(this.fileName, "PropertyBag", formulas.getMetaName(), formulas, 0);
	}
	
	public void flush()
	{
		XMLPropertyBag.writeProperties(this.resolver,this.fileName, "PropertyBag", formulas.getMetaName(), formulas, 0, 3);
	}
	
	/**
	 * Returns the first case-insensitive match on Name, or null.
	 */
	public Formula getFormula(String formulaName)
	{
		load();
		
		Formula ret = null;
		for(int i=0;i<formulas.Count();i++)
		{
			if(((Formula)formulas.Item(i)).Name.equalsIgnoreCase(formulaName))
			{
				ret		= (Formula)formulas.Item(i);
				break;
			}
		}
		return ret;
	}
	
	public FormulaCollection getFormulaCollection()
	{
		load();
		return formulas;
	}
	
	/**
	 * Example: for a jar, the resource path ".../lib/app.jar!/com/.../FormulaData.class" loses
	 * "file:" and is cut before the package path to ".../lib/app.jar!". The "!" ending then drops
	 * the jar name, leaving ".../lib". For a class directory,
	 * ".../classes/com/.../FormulaData.class" becomes ".../classes". The result is then
	 * URL-decoded as UTF-8.
	 */
	public String getAppPath(Class cls) 
    {  
        ClassLoader loader = cls.getClassLoader();  
        String clsName = cls.getName() + ".class";  
        Package pack = cls.getPackage();  
        
        String path = "";  
     // 如果不是匿名包，将包名转化为路径  
        if (pack != null) {  
            String packName = pack.getName();  
            
            // Removes the package name and its dot, leaving for example "FormulaData.class".
            clsName = clsName.substring(packName.length() + 1);  
            
            if (packName.indexOf(".") < 0)  
                path = packName + "/"; 
            else
            {
            	int start = 0, end = 0;  
            	end = packName.indexOf(".");  
            	// Turns each dot-separated segment into a directory, so "a.b.c" becomes "a/b/c/".
            	while (end != -1) { 
            		path = path + packName.substring(start, end) + "/";  
            		start = end + 1; 
            		end = packName.indexOf(".", start); 
            	} 
            	path = path + packName.substring(start) + "/"; 
            }
        }
        URL url = loader.getResource(path + clsName);  
        String realPath = url.getPath();  
        
     // 去掉路径中的"file:"前缀  
        int pos = realPath.indexOf("file:");  
        if (pos > -1)  
            realPath = realPath.substring(pos + 5);  
        
     // 如果类文件被打包到JAR等文件中时，去掉对应的JAR等打包文件名
        pos = realPath.indexOf(path + clsName);  
        // pos - 1 also drops the slash before the package path.
        realPath = realPath.substring(0, pos - 1);  
        if (realPath.endsWith("!"))  
            realPath = realPath.substring(0, realPath.lastIndexOf("/"));  
     
        // 对路径进行utf-8解码，还原中文或空格等字符  
            try { 
				realPath = URLDecoder.decode(realPath, "utf-8");
            } catch (Exception e) {
				throw BKException.dealEx(e);
			}
     
            return realPath;  
        } 
}
