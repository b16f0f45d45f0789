/*
 * Copies a text area's horizontal and vertical alignment from the TextArea model onto its
 * BPMTextAreaNode, after the inherited shape load has set the common shape properties.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.bpmnode.BPMTextAreaNode;
import com.vellelia.myerp.workflow.model.node.TextArea;

public class TextAreaLoadImpl extends BaseShapeLoadImpl {

  private TextArea textAreaModel = null;

  private BPMTextAreaNode bpmTextAreaNode = null;

  public TextAreaLoadImpl(TextArea textAreaModel, BPMTextAreaNode bpmTextAreaNode) {
    super(textAreaModel, bpmTextAreaNode);
    this.textAreaModel = textAreaModel;
    this.bpmTextAreaNode = bpmTextAreaNode;
  }

  @Override
  public void load() {
    super.load();
    // TextAreaSaveImpl reads these two keys back, so both sides must use the same names.
    this.bpmTextAreaNode.setPropertyValue("HorzAlign", this.textAreaModel.getHorzAlign());
    this.bpmTextAreaNode.setPropertyValue("VertAlign", this.textAreaModel.getVertAlign());
  }
}
