/*
 * Text block shape for the workflow chart that adds horizontal and vertical alignment to the Shape
 * base. readProfile and writeProperties call the base first and then handle the HorzAlign and
 * VertAlign enum attributes, which default to Left and Top.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.workflow.model.enums.NodeTextAlign;
import com.vellelia.myerp.workflow.model.enums.ShapeType;
import com.vellelia.myerp.workflow.model.enums.WFEnumDomHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TextArea
  extends Shape
{
  private static final long serialVersionUID = 1L;
  /**
   * These initial values match the fallbacks in readProfile and writeProperties, so an element
   * without alignment attributes reads back as Left and Top.
   */
  private NodeTextAlign horzAlign = NodeTextAlign.Left;
  private NodeTextAlign vertAlign = NodeTextAlign.Top;
  
  public String getTagName()
  {
    return "TextArea";
  }
  
  public ShapeType getShapeType()
  {
    return ShapeType.TextArea;
  }
  
  public void setHorzAlign(NodeTextAlign horzAlign)
  {
    this.horzAlign = horzAlign;
  }
  
  public NodeTextAlign getHorzAlign()
  {
    return this.horzAlign;
  }
  
  public void setVertAlign(NodeTextAlign vertAlign)
  {
    this.vertAlign = vertAlign;
  }
  
  public NodeTextAlign getVertAlign()
  {
    return this.vertAlign;
  }
  
  public void readProfile(Document doc, Element shapeEle)
  {
    super.readProfile(doc, shapeEle);
    
    this.horzAlign = WFEnumDomHelper.readAttribute(shapeEle, "HorzAlign", NodeTextAlign.Left);
    this.vertAlign = WFEnumDomHelper.readAttribute(shapeEle, "VertAlign", NodeTextAlign.Top);
  }
  
  public void writeProperties(Document doc, Element shapeEle)
  {
    super.writeProperties(doc, shapeEle);
    
    // Written after the base attributes with the same defaults used when reading, so writing and
    // then reading keeps both alignments.
    WFEnumDomHelper.writeAttribute(shapeEle, "HorzAlign", this.horzAlign, NodeTextAlign.Left, false);
    WFEnumDomHelper.writeAttribute(shapeEle, "VertAlign", this.vertAlign, NodeTextAlign.Top, false);
  }
}
