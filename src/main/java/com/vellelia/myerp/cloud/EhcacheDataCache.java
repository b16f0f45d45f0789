/*
 * Implements the data-cache interface with a single Ehcache CacheManager, built lazily from the
 * ehcache.xml file under the server path's WEB-INF folder. Each cache ID maps to an Ehcache region
 * named PREFIX plus the ID. getDataCache creates that region on first use, and every data method
 * goes through it. The "local" and plain set/get/del methods behave the same here, so callers get
 * one in-process store whichever family they call. setServers does nothing.
 */
package com.vellelia.myerp.cloud;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.intf.IDataCache;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayInputStream;
import java.io.File;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

public class EhcacheDataCache implements IDataCache{
	protected CacheManager manager;
	/**
	 * Prepended to every cache ID by getDataCache and removeCache, so ID "orders" names the region
	 * PREFIX+"orders"; both methods must build the name the same way or removeCache would not find
	 * the region.
	 */
	protected String PREFIX="YIGO.CACHE.";
	
	/**
	 * Only prints the temp directory; the manager is not built until initialize or the first cache
	 * access.
	 */
	public EhcacheDataCache() {
		try {
			String path=System.getProperty("java.io.tmpdir");
			System.out.println("#cache.DIR:"+path);
		}catch(Throwable e) {
			throw BKException.dealEx(e);
		}
	}
	
   @Override
	public void setServers(String[] servers) {
		
	}

   @Override
	public void initialize() {
		// Forces the lazy CacheManager creation up front, so a missing or bad config file fails
		// here rather than on the first data call.
		getManager();
	}
	
	private String loadConfigXML() {
		try {
			String normalXML =null;
			if(normalXML==null){
				// The path is built from the server path plus WEB-INF and ehcache.xml, joined with
				// the platform file separator; any read failure is rethrown through
				// BKException.dealEx.
				String fileName=SharedBundle.getServerPath()+File.separator+"WEB-INF"+File.separator+"ehcache.xml";
				DebugUtil.debug("#cache.CONFIG:"+fileName);
				normalXML=FileUtil.File2String(fileName,null);
			}
			return normalXML;
		}catch(Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}
	
	/**
	 * Double-checked creation: the class-level lock keeps two threads from both reading the config
	 * and calling CacheManager.create, and the inner null check lets a thread that waited reuse
	 * the manager already built.
	 */
	private CacheManager getManager() {
		if(manager==null) {
			synchronized(EhcacheDataCache.class){
				if(manager==null) {
					String normalXML =loadConfigXML();
					// The XML text is converted back to bytes with the platform default charset
					// and handed to CacheManager.create as a stream, so the settings come from
					// this file.
					manager = CacheManager.create( new ByteArrayInputStream(normalXML.getBytes()));
				}
			}
		}
		return manager;
	}
	
	public void removeCache(String cacheID) {
		CacheManager manager=getManager();
		manager.removeCache(PREFIX+cacheID);
	}
	
	/**
	 * Returns the region for a cache ID, creating it with the manager's default settings if it is
	 * absent. The second cacheExists check under the manager lock stops two threads from both
	 * calling addCache, which rejects a name that already exists.
	 */
	public Ehcache getDataCache(String cacheID){
		String key=PREFIX+cacheID;
		
		CacheManager manager= getManager();
		
	      if (!manager.cacheExists(key)) {
	            synchronized (manager) {
	            	if (!manager.cacheExists(key)) {
		            	manager.addCache(key);
		            }
	            }
	      }
	
	      Cache cache = manager.getCache(key);
	      return cache;
		}
	
	@Override
	public Object setLocalData(String cacheID,Object key,Object ele){
		Ehcache cache=getDataCache(cacheID);
		// The true flag tells Ehcache not to notify cache replicators of this put; the stored
		// value is returned to the caller unchanged.
		cache.put(new Element(key,ele),true);
		return ele;
	}
	
	@Override
	public Object getLocalData(String cacheID,Object key){
		Ehcache cache=getDataCache(cacheID);
	    // An absent key gives a null Element, which is mapped to a null result, so a stored null
	    // value looks the same as a missing key.
	    Element ele = cache.get(key);
	    if(ele!=null)
	    	return ele.getObjectValue();
	    return null;
	}
 
	/**
	 * Fetches the element first so the removed value can be returned; a key that is not present
	 * returns null and leaves the cache untouched.
	 */
	private Object removeLocalData(Ehcache cache,Object key) {
		Object obj=null;
	    Element  ele=cache.get(key);
	    if(ele!=null) {
	    	obj=ele.getObjectValue();
	    	cache.remove(key);
	    }
	    return obj;
	}
	
	@Override
	public Object delLocalData(String cacheID,Object key) {
		Ehcache cache=getDataCache(cacheID);
		return removeLocalData(cache,key);
	}
	
	@Override
	public Object setData(String cacheID, Object key, Object ele) {
		return setLocalData(cacheID,key,ele);
	}

	@Override
	public Object getData(String cacheID, Object key) {
		return getLocalData(cacheID,key);
	}
	
	@Override
	public Object delData(String cacheID, Object key) {
		return delLocalData(cacheID,key);
	}
	
	@Override
	public void clearData(String cacheID) {
		Ehcache cache=getDataCache(cacheID);
		// Empties the region but keeps it registered with the manager; removeCache is what drops
		// the region itself.
		cache.removeAll();
	}

	@Override
	public boolean isKeyInCache(String cacheID,String key){
		Ehcache cache=getDataCache(cacheID);
		// Answers by key presence through Ehcache's isKeyInCache, without reading the value.
		return cache.isKeyInCache(key);
	}
}
