/*
 * Three layer reference kinds with a string round trip, where parse accepts only the exact
 * uppercase names and toString returns them.
 */
package com.vellelia.myerp.billmeta.layer.type;

public enum ELayerReferType {
    NONE, POINT, CONTAINED;
    
    public static ELayerReferType parse(String s){
    	// Unmatched or null text returns null, not NONE, so callers must tell a missing value
    	// apart from the NONE constant.
    	ELayerReferType e = null;
    	if("NONE".equals(s)){
    		e = NONE;
        }else if("POINT".equals(s)){
        	e = POINT;
        }else if("CONTAINED".equals(s)){
        	e = CONTAINED;
        }
    	return e;
	}
    public static String toString(ELayerReferType e){
    	// A null constant gives an empty string, and parse turns that back into null.
    	String s = "";
    	
    	if(e != null){
			switch (e) {
				case NONE:
					s = "NONE";
					break;
				case POINT:
					s = "POINT";
					break;
				case CONTAINED:
					s = "CONTAINED";
					break;
				default:
					break;
			}
    	}
    	
    	return s;
	}
}
