/*
 * Base for diagram elements: holds key and caption both as fields and as entries in a property
 * holder, and declares drawing, hit-testing, selection and element type for subclasses.
 * setPropertyValue and the setters keep the fields and the properties in step. A single static
 * hover element is shared by all instances.
 */
package com.vellelia.myerp.billform.classicgraph.element;

import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyDescriptor;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billform.prop.PropertyHolderImpl;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.List;

public abstract class BaseElement implements PropertyHolder{
	public final static int ElementType_Node = 0;
	public final static int ElementType_Link = 1;
	public final static int ElementType_Swimline = 2;
	
	protected String key = "";
	protected String caption = "";
	protected PropertyHolderImpl propertyImpl = new PropertyHolderImpl();
	
  	public static Property createProperty(String key, String caption, Integer editorType, PropertyEditorDialogFactory editorDialogClass, String visible, boolean editable,Object items,String group, Object value) {
		@SuppressWarnings("unused")
		PropertyDescriptor pd = new PropertyDescriptor(key, caption, editorType,editorDialogClass, visible, editable,items,group);
		Property p = new Property(key, value);
		return p;
	}
  	
	/**
	 * Registers id as 0, and key and caption with their current empty-string values.
	 */
	public BaseElement() {
		this.initProperties(new Object[][]{
				{"id",0},
				{"key",key},
				{"caption",caption}});
	}

	/**
	 * Casts and unboxes the stored value, so the call throws if the id property holds anything
	 * other than a non-null Integer.
	 */
	public int getID(){
		return (Integer)this.getPropertyValue("id");
	}
	
	public void setID(int ID){
		this.setPropertyValue("id", ID);
	}
	
	public String getCaption() {
		return caption;
	}
	
	public void setCaption(String newCaption) {
		this.setPropertyValue("caption",newCaption);
		caption = newCaption;
	}
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String newKey) {
		this.setPropertyValue("key", newKey);
		key = newKey;
	}

	public void initNewProperty(String key, Object value) {
		Property property = new Property(key, value);
		propertyImpl.add(property);
	}
	
	/**
	 * Each row is a name and a default value. A name that is already present is skipped, so the
	 * first registration wins: a later row named id, key or caption never replaces the values set
	 * by this constructor.
	 */
	public void initProperties(Object[][] vDescriptor) {
        int length = vDescriptor.length;
        for (int i = 0; i < length; i++) {
            Object[] vLine = vDescriptor[i];
            String pKey = (String)vLine[0];
            Object value = vLine[1];    
            Property p = new Property(pKey, value);
            if(!propertyImpl.existProperty(pKey)){
            	propertyImpl.add(p);
            }
        }		
	}
	
	public void removeProperty(String key) {
		propertyImpl.removeProperty(key);
	}
	
	public void setLocalPropertyCaption(String key, String caption) {
		propertyImpl.setLocalPropertyCaption(key,caption);
	}
	
	public List<Property> getHeadProperties() {
		return null;
	}	
	
	public List<Property> getProperties() {
		return propertyImpl.getProperties();
	}
	
	public void setProperties(List<Property> properties){
		propertyImpl.setProperties(properties);
	}

	public Property getProperty(String key) {
		return propertyImpl.getProperty(key);
	}

	public Object getPropertyValue(String key) {
		return propertyImpl.getPropertyValue(this,key);
	}

	/**
	 * Keeps the key and caption fields in step with their properties, and the casts require String
	 * values for those two names. For any other name without a property the call does nothing.
	 */
	public void setPropertyValue(String key,Object value) {
		if(key.equals("key"))
			this.key=(String)value;
		if(key.equals("caption"))
			this.caption=(String)value;
		if(this.getProperty(key)!=null)
			this.getProperty(key).setValue(value);
	}
	
	public boolean existProperty(String key){
		return propertyImpl.existProperty(key);
	}
	
	public abstract void draw(Graphics2D vgo);
	
	public abstract boolean containPoint(Point p);
	
	public abstract void setSelected(boolean b);

	public abstract int getElementType();

	/**
	 * Static, so at most one element in the whole program is hovered at a time, and setHover on
	 * another element replaces it.
	 */
	static private BaseElement g_hoverElement = null;
	
	public void setHover(){
		g_hoverElement = this;
	}
	
	public static void releaseHover(){
		g_hoverElement = null;
	}
	
	public static BaseElement getHover(){
		return g_hoverElement;
	}
}
