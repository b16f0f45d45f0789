/*
 * Swing focus-traversal policy whose five lookups go to a hooked policy while one is set and
 * useHook is true, and otherwise to the default policy given to the constructor. A caller can hook
 * a policy to take over traversal order and unhook it afterwards to fall back.
 */
package com.vellelia.myerp.billui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

import javax.swing.LayoutFocusTraversalPolicy;

public class RootFocusTraversalPolicy extends LayoutFocusTraversalPolicy
{
	private FocusTraversalPolicy defaultPolicy = null;
	private FocusTraversalPolicy hookPolicy = null;
	private boolean useHook = true;
	
	/**
	 * defaultPolicy must not be null, since every lookup falls back to it when no hook applies.
	 */
	public RootFocusTraversalPolicy(FocusTraversalPolicy defaultPolicy){
		this.defaultPolicy = defaultPolicy;
	}
	/**
	 * Only one hook is held; a new one replaces the old.
	 */
	public void hookFocusTraversalPolicy(FocusTraversalPolicy hookPolicy){
		this.hookPolicy = hookPolicy;
	}
	public boolean isUseHook(){
		return useHook;
	}
	/**
	 * null clears any hook. A policy other than the current hook leaves the current hook in place.
	 */
	public void unhookFocusTraversalPolicy(FocusTraversalPolicy hookPolicy){
		if(hookPolicy == null){
			this.hookPolicy = null;
			return;
		}
		if(hookPolicy == this.hookPolicy){
			this.hookPolicy = null;
			return;
		}
	}
	@Override
	public Component getComponentAfter(Container root, Component component)
	{
		if(hookPolicy!=null && useHook){
			return hookPolicy.getComponentAfter(root, component);
		}else{
			return defaultPolicy.getComponentAfter(root, component);
		}
	}

	@Override
	public Component getComponentBefore(Container root, Component component)
	{
		if(hookPolicy!=null && useHook){
			return hookPolicy.getComponentBefore(root, component);
		}else{
			return defaultPolicy.getComponentBefore(root, component);
		}
	}

	@Override
	public Component getFirstComponent(Container root)
	{
		if(hookPolicy!=null && useHook){
			return hookPolicy.getFirstComponent(root);
		}else{
			return defaultPolicy.getFirstComponent(root);
		}
	}

	@Override
	public Component getLastComponent(Container root)
	{
		if(hookPolicy!=null && useHook){
			return hookPolicy.getLastComponent(root);
		}else{
			return defaultPolicy.getLastComponent(root);
		}
	}

	@Override
	public Component getDefaultComponent(Container root)
	{
		if(hookPolicy!=null && useHook){
			return hookPolicy.getDefaultComponent(root);
		}else{
			return defaultPolicy.getDefaultComponent(root);
		}
	}

}
