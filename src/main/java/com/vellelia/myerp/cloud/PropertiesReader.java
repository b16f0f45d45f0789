/*
 * Serves properties per DSN from a local cache. Each DSN's Properties is loaded once through
 * getCloudProperties, using a check, then a lock, then a second check. The main method and the
 * test print three sample keys for the DSN TEST.
 */
package com.vellelia.myerp.cloud;

import com.vellelia.myerp.common.midproxy.DevEnv;
import com.vellelia.myerp.common.midproxy.Env;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class PropertiesReader extends AbstractPropertiesReader {

    public static void main(String[] args) throws Throwable {
	PropertiesReader t = new PropertiesReader();
	t.init();
	t.testPropertiesObject();
    }

    @Test
    public void testPropertiesObject() throws Throwable {
	Env env = new DevEnv();
	env.setDSN("TEST");
	System.err.println(this.getProperties(env, "server.config"));
	System.err.println(this.getProperties(env, "server.db.TEST.url"));
	System.err.println(this.getProperties(env, "server.db.TEST.user"));
    }
    
    /**
     * Static, so the loaded properties are shared by all readers until clear runs.
     */
    private final static Map<String, Properties> localProps = new HashMap<String, Properties>();

    @Override
    protected String loadProperty(Env env, String key, String DSN) throws Throwable {
	// The second check inside the lock stops two threads from both loading the same DSN. The first
	// call for TEST loads, and later calls read the cache.
	if (!localProps.containsKey(DSN)) {
	    synchronized (localProps) {
		if (!localProps.containsKey(DSN)) {
		    Properties props = getCloudProperties(env, DSN);
		    localProps.put(DSN, props);
		}
	    }
	}
	Properties props = localProps.get(DSN);
	// A key absent from the DSN's properties yields null.
	return props.getProperty(key);
    }
    
    
    @Override
    public boolean clear() throws Throwable {
	// Empties the local cache before the superclass clears its own state.
	localProps.clear();

	return super.clear();
    }
}
