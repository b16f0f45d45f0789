/*
 * Holds one exception-handling rule: the exception type it matches, an action string and a route
 * number. readProperties delegates to readProfile, which reads the Type, Action and Route
 * attributes with fallbacks of All, an empty string and -1. writeProperties writes them back with
 * the same defaults. The element's tag is "Entry", not the class name.
 */
package com.vellelia.myerp.workflow.model.attribute;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.enums.ExceptionType;
import com.vellelia.myerp.workflow.model.enums.WFEnumDomHelper;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExceptionEntry implements WFElement, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as null, unlike the read fallback of All, so only an object built in code and not yet
	 * read or set has no type.
	 */
	private ExceptionType type = null;
	private String action = "";
	/**
	 * -1 is the initial value, the read fallback and the write default for the route.
	 */
	private int route = -1;

	@Override
	public void readProfile(Document doc, Element element)
	{
		this.type = WFEnumDomHelper.readAttribute(element, "Type", ExceptionType.All);
		this.action = DomHelper.readAttribute(element, "Action", "");
		this.route = DomHelper.readAttribute(element, "Route", -1);
	}

	@Override
	public void readCollection(Document doc, Element element)
	{
	}

	@Override
	public void readProperties(Document doc, Element element)
	{
		this.readProfile(doc, element);
	}

	@Override
	public void writeProperties(Document doc, Element element)
	{
		// A null type, as in a never-read object, is passed to the writer as is; the default given
		// is All, matching readProfile's fallback.
		WFEnumDomHelper.writeAttribute(element, "Type", this.type, ExceptionType.All, true);
		DomHelper.writeAttribute(element, "Action", this.action, "", true);
		DomHelper.writeAttribute(element, "Route", this.route, -1, true);
	}

	public ExceptionType getType()
	{
		return this.type;
	}

	public void setType(ExceptionType type)
	{
		this.type = type;
	}

	public void setAction(String newAction)
	{
		action = newAction;
	}

	public String getAction()
	{
		return action;
	}

	public void setRoute(int newRoute)
	{
		route = newRoute;
	}

	public int getRoute()
	{
		return route;
	}

	@Override
	public String toString()
	{
		// Joins the three fields with commas. A fresh object prints "null,,-1": the null type, an
		// empty action and route -1.
		return this.type + "," + this.action + "," + this.route;
	}

	@Override
	public void doGenerateUI(INodeUIFacade movenodeuifacade)
	{

	}

	@Override
	public void doModifyBeforeSave()
	{

	}

	@Override
	public String getTagName()
	{
		// The tag is "Entry" rather than the class name, so code that matches this element by tag
		// must use that string.
		return "Entry";
	}

}
