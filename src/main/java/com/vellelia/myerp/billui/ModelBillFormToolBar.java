/*
 * Toolbar model with no visible component: it records buttons and separators in order, and buttons
 * and menu items by operation key, so callers can find them by index or key. Layout, painting and
 * visibility calls do nothing here.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.common.ui.IBillFormToolBar;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.TreeMap;

public class ModelBillFormToolBar implements IBillFormToolBar {

	/**
	 * Buttons and separators in insertion order; a separator is stored as null, so
	 * getUIOptButtonAtIndex can return null and getUIOptButtonCount counts separators too.
	 */
	private ArrayList buttons = new ArrayList();

	/**
	 * Keyed by the lower-cased operation key, so lookups ignore case; a repeated key replaces the
	 * earlier entry here while both stay in the list. A null key throws when lower-cased.
	 */
	private TreeMap buttonMap = new TreeMap();

	@Override
	public Component addButton(IUIOptComponent button) {
		buttonMap.put(button.getOptKey().toLowerCase(), button);
		buttons.add(button);
		return null;
	}

	/**
	 * Registers the item for key lookup only, so menu items never appear in the index-based
	 * methods.
	 */
	@Override
	public void addMenuItem(IUIOptComponent button) {
		buttonMap.put(button.getOptKey().toLowerCase(), button);
	}

	@Override
	public void addSeparator() {
		buttons.add(null);
	}

	@Override
	public void doLayout() {

	}

	@Override
	public IUIOptComponent getButton(String optKey) {
		return (IUIOptComponent) buttonMap.get(optKey.toLowerCase());
	}

	@Override
	public void handleChevron() {

	}

	@Override
	public boolean isButtonEnabled(String optKey) {
		return false;
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void removeAll() {
		buttons.clear();
		buttonMap.clear();
	}

	@Override
	public void repaint() {

	}

	@Override
	public void revalidate() {

	}

	/**
	 * An unknown key is ignored instead of raising an error.
	 */
	@Override
	public void setButtonEnable(String optKey, boolean enabled) {
		IUIOptComponent button;
		if ((button = getButton(optKey)) == null) {
			return;
		}
		button.setEnabled(enabled);
	}

	@Override
	public void setFloatable(boolean b) {

	}

	@Override
	public void setVisible(boolean b) {

	}

	@Override
	public Component toComponent() {

		return null;
	}

	@Override
	public void validate() {

	}

	@Override
	public IUIOptComponent getUIOptButtonAtIndex(int index) {
		return (IUIOptComponent) buttons.get(index);
	}

	@Override
	public int getUIOptButtonCount() {
		return buttons.size();
	}

	@Override
	public void setBackColor(Color backColor) {
		
	}

}
