/*
 * Keeps forms in one shared TreeMap keyed by the lowercased key, so "Sales" and "sales" reach the
 * same entry. callback stores a form, and get hands it out once by removing it, so a second get
 * with that key returns null.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.BillForm;

import java.util.TreeMap;

/**
 * 按key（忽略大小写）缓存单据表单，取出时将其从缓存中移除
 */
public class BillFormCache {

    private static boolean useCache = true;
    
    private static BillFormCache instance = new BillFormCache();
    
    private TreeMap cache = new TreeMap();

    public static BillFormCache getInstance() {
        return instance;
    }
    
    /**
     * A null key throws NullPointerException from toLowerCase, and a repeated key replaces the
     * form stored earlier.
     */
    public void callback(String key, BillForm form) {
        key = key.toLowerCase();
        cache.put(key, form);
    }
    
    public BillForm get(String key) {
        key = key.toLowerCase();
        BillForm form = (BillForm) cache.get(key);
        if (form != null) {
            cache.remove(key);
        }
        return form;
    }

    public boolean isUseCache() {
        return useCache;
    }
    
    public void releaseAll() {
        if (this.cache != null) {
            this.cache.clear();
        }
    }

}
