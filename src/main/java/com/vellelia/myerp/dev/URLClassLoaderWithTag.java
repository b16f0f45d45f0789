/*
 * URL class loader labelled with a sequential tag, which toString appends to the normal
 * description.
 */
package com.vellelia.myerp.dev;

import java.net.URL;
import java.net.URLClassLoader;

public class URLClassLoaderWithTag extends URLClassLoader {
	
	public final String tag; 

    public URLClassLoaderWithTag(URL[] urls, ClassLoader parent) {
		super(urls, parent);
		
		// The counter is static and shared, so the first loader built gets classLoader0 and the
		// next gets classLoader1.
		tag = "classLoader" + index++;
	}
    
    public static int index = 0;
    
    @Override
    public String toString() {
        return super.toString() + "\ttag=" + tag;
    }
}
