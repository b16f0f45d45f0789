/*
 * Builds a Lucene document for a file. Its last-modified time at minute resolution and its path
 * are stored but not indexed, and its content is read through a reader to be indexed but not
 * stored. Checked exceptions, such as a missing file, escape unwrapped.
 */
package com.vellelia.myerp.mid.web.util;

import java.io.File;
import java.io.FileReader;

import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

public class FileDocument {

  public static Document Document(File f) {
	try {  
    Document doc = new Document();

    doc.add(new Field("modified",
                      DateTools.timeToString(f.lastModified(),
                                             DateTools.Resolution.MINUTE),
                                      Field.Store.YES, Field.Index.NO));

    doc.add(new Field("url", f.getPath(), Field.Store.YES, Field.Index.NO));

    doc.add(new Field("content", new FileReader(f)));

    return doc;
	} catch(Throwable e) {
	    throw sneakyThrow(e); 
	}
  }

  private FileDocument() {}

private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	throw (T)t;
} 
}
