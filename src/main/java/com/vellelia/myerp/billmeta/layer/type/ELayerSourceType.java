/*
 * Three layer data-source kinds with a string round trip, where parse accepts only the exact
 * uppercase names and toString returns them.
 */
package com.vellelia.myerp.billmeta.layer.type;

public enum ELayerSourceType {
    DICT, SQL, CONST;
    
    public static ELayerSourceType parse(String s){
    	// Comparison is case-sensitive, so "sql" or null gives null.
    	ELayerSourceType e = null;    	
    	if("DICT".equals(s)){
    		e = DICT;
        }else if("SQL".equals(s)){
        	e = SQL;
        }else if("CONST".equals(s)){
        	e = CONST;
        }   	
    	return e;
	}
    
    public static String toString(ELayerSourceType e){
    	// A null constant gives an empty string, and parse maps that back to null.
    	String s = "";
    	
    	if(e != null){
			switch (e) {
				case DICT:
					s = "DICT";
					break;
				case SQL:
					s = "SQL";
					break;
				case CONST:
					s = "CONST";
					break;
				default:
					break;
			}
    	}
    	
    	return s;
	}
}
