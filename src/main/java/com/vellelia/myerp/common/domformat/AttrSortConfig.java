/*
 * Turns a plain-text config into per-tag attribute orderings that callers look up by tag name. A
 * line containing '[' starts a section, and the text between the brackets is the tag name. Each
 * following non-blank line names one attribute, with indexes counting up from 0.
 */
package com.vellelia.myerp.common.domformat;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AttrSortConfig {
	private HashMapKeyIgnoreCase<AttrSortEntry> mapEntry = null;
	public void read(InputStream in) {
		mapEntry = new HashMapKeyIgnoreCase<AttrSortEntry>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line = null;
			line = br.readLine();
			int idxl = 0, idxr = 0, sortIndex = 0;
			String tagName = null, attrName = null;
			AttrSortEntry entry = null;
			while(line != null) {
				line = line.trim();
				if(!"".equals(line)){
					idxl = line.indexOf('[');
					if(idxl >= 0) {
						idxr = line.indexOf(']');
						tagName = line.substring(idxl+1, idxr);
						entry = new AttrSortEntry(tagName);
						// A repeated section header replaces the earlier entry for that tag, and
						// indexing restarts at 0.
						mapEntry.put(tagName, entry);
						sortIndex = 0;
					}else{
						attrName = line;
						// Attribute lines that come before any section header are ignored.
						if(entry != null){
							entry.addAttr(attrName, sortIndex);
							sortIndex++;
						}
					}
				}	
				line = br.readLine();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns null if read has not run yet, or if the tag has no section.
	 */
	public AttrSortEntry getEntry(String tagName) {
		if(mapEntry!=null){
			return mapEntry.get(tagName);
		}else{
			return null;
		}
	}
	
}
