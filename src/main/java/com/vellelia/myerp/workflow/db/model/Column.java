/*
 * Model column that sets key, data type and primary-key flag through inherited setters, and
 * optionally a data length.
 */
package com.vellelia.myerp.workflow.db.model;

public class Column extends com.vellelia.myerp.workflow.db.config.Column{
	public Column(String _clmKey,int _clmType,boolean _isPK){
		this.setKey(_clmKey);
		this.setDataType(_clmType);
		this.setPK(_isPK);
	}

    public Column(String _clmKey,int _clmType,boolean _isPK,int _len){
        this(_clmKey, _clmType, _isPK);
        setDataLength(_len);
    }

}
