/*
 * Reads a text area's horizontal and vertical alignment from its BPMTextAreaNode back into the
 * TextArea model, after the inherited shape save has written the common shape fields.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.bpmnode.BPMTextAreaNode;
import com.vellelia.myerp.workflow.model.enums.NodeTextAlign;
import com.vellelia.myerp.workflow.model.node.TextArea;

public class TextAreaSaveImpl extends BaseShapeSaveImpl {

  private TextArea textAreaModel = null;

  private BPMTextAreaNode bpmTextAreaNode = null;

  public TextAreaSaveImpl(TextArea textAreaModel, BPMTextAreaNode bpmTextAreaNode) {
    super(textAreaModel, bpmTextAreaNode);
    this.textAreaModel = textAreaModel;
    this.bpmTextAreaNode = bpmTextAreaNode;
  }

  @Override
  public void save() {
    super.save();
    // Each value is cast to NodeTextAlign, so the property must hold that enum or null; any other
    // type throws ClassCastException.
    this.textAreaModel.setHorzAlign((NodeTextAlign) this.bpmTextAreaNode.getPropertyValue("HorzAlign"));
    this.textAreaModel.setVertAlign((NodeTextAlign) this.bpmTextAreaNode.getPropertyValue("VertAlign"));
  }
}
