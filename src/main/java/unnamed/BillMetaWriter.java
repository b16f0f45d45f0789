/*
 * Holds a bill metadata object and a file resolver, and save serializes that object through the
 * property-bag XML writer into BillMeta.xml via the resolver given to the constructor.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.IFileResolver;

import java.util.ArrayList;

/**
 * 单据元数据写入类
 */
public final class BillMetaWriter
{
	/**
	 * Object written out by save; nothing in this class assigns it.
	 */
	BillMetaData metaData = null;
	
	/**
	 * 文件回调接口
	 */
	IFileResolver fileResolver = null;
	
	/**
	 * 项目列表
	 */
	public ArrayList items = new ArrayList();
	
	
	public BillMetaWriter(final IFileResolver fileResolver){
		this.fileResolver = fileResolver;
	}
	
	/**
	 * 保存单据元数据到 BillMeta.xml
	 */
	public void save(){
		XMLPropertyBag.writeProperties(fileResolver, 
									   "BillMeta.xml", 
									   "PropertyBag", "BillMetaData", this.metaData, 0, 0);  
	}
}
