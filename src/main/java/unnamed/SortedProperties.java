/*
 * Properties subclass whose store writes the entries sorted by key, in UTF-8. It calls the private
 * Properties helpers writeComments and saveConvert through reflection to format comments and
 * escape text.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

public final class SortedProperties extends Properties {
	@Override
	public final void store(OutputStream out, String comments) throws IOException {  
        // UTF-8 is used in place of the ISO-8859-1 encoding that Properties.store(OutputStream)
        // uses.
        BufferedWriter awriter = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));  
        if (comments != null) {  
            // If reflection fails, the comments are skipped, the stack trace is printed and
            // storing goes on.
            try {
            	Method writeComments = Properties.class.getDeclaredMethod("writeComments", new Class[] { BufferedWriter.class, String.class });
                writeComments.setAccessible(true);
                writeComments.invoke(this, new Object[] { awriter, comments });
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }  
        awriter.write("#" + new Date().toString());  
        awriter.newLine();  
        try {
        	// saveConvert(text, escapeSpace, escapeUnicode) escapes each key and value. Both flags
        	// are true, so spaces and non-ASCII characters are escaped.
        	Method method = Properties.class.getDeclaredMethod("saveConvert", new Class[] { String.class, boolean.class, boolean.class });
        	method.setAccessible(true);   		
    		// Holding this map's lock keeps the entries stable between collecting the keys and
    		// writing them.
    		synchronized (this) {
    			ArrayList<String> keyList = new ArrayList<String>();
    			for (Enumeration<Object> e = keys(); e.hasMoreElements();) {
    				// Each key and value must be a String. Otherwise the cast fails and surfaces
    				// as an IOException.
    				String key = (String) e.nextElement();
    				keyList.add(key);
    			}
    			Collections.sort(keyList);
    			for (String key : keyList) {
    				String val = (String) get(key);
        			String key1 = (String) method.invoke(this, key, true, true);
        			String val1 = (String) method.invoke(this, val, true, true);
        			awriter.write(key1 + "=" + val1);
                    awriter.newLine();  
    			}
    		}
        } catch (Exception e) {
        	// Reflection and cast errors are wrapped in an IOException. The writer is flushed only
        	// on success and is never closed, so out stays open.
        	throw new IOException(e);
        }
        awriter.flush();  
    }  
}
