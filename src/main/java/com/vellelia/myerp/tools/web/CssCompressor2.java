package com.vellelia.myerp.tools.web;

import com.yahoo.platform.yui.compressor.CssCompressor;

import java.io.IOException;
import java.io.Reader;

/**
 * The YUI CSS compressor: the CSS is read when constructed, compress writes it minified.
 */
public class CssCompressor2 extends CssCompressor {
	public CssCompressor2(Reader in) throws IOException {
		super(in);
	}
}
