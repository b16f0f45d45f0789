/*
 * Converts transition function kinds to and from lower-case text keys.
 */
package com.vellelia.myerp.workflow.model.enums;

/**
 * 转移函数定义
 */
public enum TransitionFunctionType {
	NormalRoute, SignalRoute, Link;
	
	public final static String N_NormalRoute = "normalroute";
	public final static String N_SignalRoute = "signalroute";
	public final static String N_Link = "link";
	
	/**
	 * The literal is the receiver, so a null value returns null instead of throwing; matching
	 * ignores case, so "NormalRoute" yields NormalRoute.
	 */
	public static TransitionFunctionType parse(String value) {
		TransitionFunctionType type = null ;
		if("normalroute".equalsIgnoreCase(value)) {
			type = NormalRoute ;
		}
		else if("signalroute".equalsIgnoreCase(value)) {
			type = SignalRoute ;
		}
		else if("link".equalsIgnoreCase(value)) {
			type = Link ;
		}
		return type ;
	}
	
	/**
	 * Returns the lower-case key, so toString(parse("LINK")) gives "link"; a null type throws
	 * NullPointerException at the switch.
	 */
	public static String toString(TransitionFunctionType type) {
		String value = "" ;
		
		switch(type) {
		case NormalRoute :
			value = N_NormalRoute ;
			break ;
		case SignalRoute :
			value = N_SignalRoute;
			break ;
		case Link :
			value = N_Link ;
			break ;
		}
		return value ;
	}
}
