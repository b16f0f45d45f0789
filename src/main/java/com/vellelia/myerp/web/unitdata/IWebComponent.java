/*
 * Defines the common contract for UI component models: conversion to DOM and to JSON, plus adding
 * child components.
 */
package com.vellelia.myerp.web.unitdata;

import com.vellelia.myerp.web.util.converter.DomConverter;
import com.vellelia.myerp.web.util.json.JSONConverter;

public interface IWebComponent  extends DomConverter, JSONConverter{
	void addComp(IWebComponent comp);	
}
