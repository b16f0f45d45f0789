/*
 * Keeps Editor entries in a keyed collection whose XML child elements are named Editor. Its binary
 * form is an int count followed by each editor's own two-string form. readExternal creates each
 * editor with this collection as parent and then adds it.
 */
package com.vellelia.myerp.billui.bpm.dev;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class EditorCollection extends GenericKeyCollection<Editor> implements Externalizable {

	@Override
	public String getMetaName() {
		return DevConstDefine.EditorCollection;
	}
	
	public EditorCollection() {
		super(Editor.class, DevConstDefine.Editor);
	}
	
	public EditorCollection(XMLPropertyBagBaseObject parentItem) {
		super(Editor.class, DevConstDefine.Editor);
		setParentItem(parentItem);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The count written by writeExternal sets how many editors follow. Entries are added to
		// whatever is already held; nothing is cleared first.
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			Editor editor = new Editor(this);
			editor.readExternal(in);
			this.Add(editor);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The count is written before any editor so that readExternal knows how many to read;
		// Count and the values iteration must agree.
		out.writeInt(this.Count());
		for (Editor editor : this.values()) {
			editor.writeExternal(out);
		}
	}

}
