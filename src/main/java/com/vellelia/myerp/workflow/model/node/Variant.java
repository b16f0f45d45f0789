/*
 * Workflow node of kind Variant that adds an AssistOptModelKey string and an AssistOptModelEnable
 * flag to the Node base. readProfile and writeProperties call the base first and then handle these
 * two attributes.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.enums.NodeType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Variant
  extends Node
{
  private static final long serialVersionUID = 1L;
  private String assistOptModelKey;
  private boolean assistOptModelEnable;
  
  /**
   * The defaults, an empty key and a false flag, match the fallbacks used in readProfile and
   * writeProperties.
   */
  public Variant()
  {
    this.assistOptModelKey = "";
    this.assistOptModelEnable = false;
  }
  
  public void readProfile(Document doc, Element nodeEle)
  {
    super.readProfile(doc, nodeEle);
    
    // Runs after the base read, so only these two fields are set here.
    this.assistOptModelKey = DomHelper.readAttribute(nodeEle, "AssistOptModelKey", "");
    this.assistOptModelEnable = DomHelper.readAttribute(nodeEle, "AssistOptModelEnable", false);
  }
  
  public void writeProperties(Document doc, Element nodeEle)
  {
    super.writeProperties(doc, nodeEle);
    
    DomHelper.writeAttribute(nodeEle, "AssistOptModelKey", this.assistOptModelKey, "", true);
    DomHelper.writeAttribute(nodeEle, "AssistOptModelEnable", this.assistOptModelEnable, false, true);
  }
  
  /**
   * Element tag name that pairs with NodeType.Variant from getNodeType.
   */
  public String getTagName()
  {
    return "Variant";
  }
  
  public NodeType getNodeType()
  {
    return NodeType.Variant;
  }
  
  public void setAssistOptModelKey(String assistOptModelKey)
  {
    this.assistOptModelKey = assistOptModelKey;
  }
  
  public String getAssistOptModelKey()
  {
    return this.assistOptModelKey;
  }
  
  public void setAssistOptModelEnable(boolean assistOptModelEnable)
  {
    this.assistOptModelEnable = assistOptModelEnable;
  }
  
  public boolean getAssistOptModelEnable()
  {
    return this.assistOptModelEnable;
  }
}
