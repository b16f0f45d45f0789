package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.Ref;
import com.vellelia.myerp.common.intf.IBillMetaMgr;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMetaLocalResolver;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;

import java.io.File;

/**
 * 单据元数据访问类<br>
 * 整合单据元数据在DEL端的IO操作
 */
public final class BillMetaManager2 implements IBillMetaMgr {
    
    /**
     * 保存源文件之前
     * @param sources String
     */
	@Override
	public final void saveSourceBefore(String sources) {
	}

    /**
     * 保存源文件之后
     * @param source String
     */    
	@Override
	public final void saveSourceAfter(String source) {
	}
	
	/**
	 * 部署配置文件
	 */
	@Override
	public final void deployConfig(){
	}

    /**
     * 获取数据层元信息
     * @return BillMetaData
     */
	@Override
	public final BillMetaData getBillMetaData() throws Throwable {
		return MBillMetaData.getBillMetaData();
	}

    /**
     * 根据TableKey获得相应的元信息
     * @param tableKey String
     * @return BillMetaLinkedTable
     */
    @Override
    public final BillMetaLinkedTable getMetaTable(String tableKey) throws Throwable {
    	return MBillMetaData.getBillMetaData().getLinkedTable(tableKey, false);
    }

    /**
     * 获取指定文件名的元数据
     * @param sources Ref
     * @param fileName String
     * @param fileResolver IFileResolver
     */
    @Override
    public final void loadLinkedTable(Ref sources, String fileName, IFileResolver fileResolver) throws Throwable {
    	sources.setValue(MBillMetaData.loadMetaTableFromBMC(MBillMetaData.getBillMetaData(), fileName));
    }
    
    /**
     * 获取缓存文件的md5值
     * @param name String
     * @param module String
     * @return String
     */
    @Override
    public final String getCacheMD5(String name, String module) throws Throwable {
    	return App.getCacheFileID(App.getLocalGlobalEnv(), BillMetaLocalResolver.getModulePath_S(module), name);
    }
    
    /**
     * 获取缓存文件的md5值
     * @param name String
     * @return String
     */
    @Override
    public final String getCacheMD5(String name) throws Throwable {
    	return App.getCacheFileID(App.getLocalGlobalEnv(), BillMetaLocalResolver.getModulePath_S(name));
    }
    
    /**
     * 获取缓存文件
     * @param name String
     * @return File
     */
    @Override
    public final File getBMCacheFile(String name) throws Throwable {
    	return App.getBMCacheFile(name);
    }
}
