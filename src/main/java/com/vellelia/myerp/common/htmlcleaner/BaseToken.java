package com.vellelia.myerp.common.htmlcleaner;

import java.io.IOException;
import java.io.Writer;

/**
 * A token of a cleaned HTML document that can write itself as HTML.
 */
public interface BaseToken {

	public void serialize(Serializer serializer, Writer writer) throws IOException;
}
