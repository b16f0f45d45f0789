/*
 * Three layer display kinds with a string round trip, where parse accepts only the exact uppercase
 * names and toString returns them.
 */
package com.vellelia.myerp.billmeta.layer.type;

public enum ELayerShowType {
    NORMAL, NOTREE, PARTTREE;
    
    public static ELayerShowType parse(String s){
    	// Unmatched or null text returns null rather than NORMAL, so a caller wanting a fallback
    	// must supply its own.
    	ELayerShowType e = null;
    	if("NORMAL".equals(s)){
    		e = NORMAL;
        }else if("NOTREE".equals(s)){
        	e = NOTREE;
        }else if("PARTTREE".equals(s)){
        	e = PARTTREE;
        }
    	return e;
	}
    
    public static String toString(ELayerShowType e){
    	// A null constant gives an empty string, and parse maps that back to null.
    	String s = "";
    	
    	if(e != null){
			switch (e) {
				case NORMAL:
					s = "NORMAL";
					break;
				case NOTREE:
					s = "NOTREE";
					break;
				case PARTTREE:
					s = "PARTTREE";
					break;
				default:
					break;
			}
    	}
    	
    	return s;
	}
}
