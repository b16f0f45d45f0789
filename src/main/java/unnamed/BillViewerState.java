/*
 * Snapshots a bill viewer as a streamable bean holding the UI model JSON, the bill document as
 * bytes, six display flags, a client ID and the UI variables. The viewer constructor fills every
 * field from a BillViewer. writeExternal and readExternal move the values through an object stream
 * in one fixed order, carrying the JSON and the variables as strings. The no-arg constructor lets
 * Externalizable create an empty instance before calling readExternal.
 */
package unnamed;

import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.intf.IWebBillFormModelBean;
import com.vellelia.myerp.common.ui.IBillViewer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import net.sf.json.JSONObject;

public final class BillViewerState implements IWebBillFormModelBean, Externalizable {

	private transient JSONObject uiModel;

	private transient byte[] dataModel;

	private transient Boolean mbShowed;

	private transient Boolean mbModal;

	private transient Boolean mbShowInnerParent;

	private transient Boolean canShow;

	private transient Boolean willBeModalWin;

	private transient Boolean unloaded;

	private transient String clientId;

	private transient ParaCollection mbDicUIVariable;

	public BillViewerState() {
	}

	/**
	 * Requires the viewer to be a BillViewer, so any other IBillViewer fails the cast. When the
	 * viewer has no original JSON yet, one holding only metaKey and __viewID is built and stored
	 * back on the viewer, so the viewer and this state share that JSONObject.
	 */
	public BillViewerState(IBillViewer viewer) {
		BillViewer billViewer = (BillViewer) viewer;

		if (billViewer.getOrgJson() == null) {
			JSONObject json = new JSONObject();
			json.put("metaKey", billViewer.getMetaKey());
			json.put("__viewID", billViewer.getViewID());
			billViewer.setOrgJson(json);
		}
		this.uiModel = billViewer.getOrgJson();
		// The document is switched to write-all before it is serialized on the next line, and
		// nothing here sets it back.
		if (billViewer.getBillDoc() != null) {
			billViewer.getBillDoc().setWriteAll(true);
		}
		// A viewer without a document yields an empty array, so dataModel is never null after this
		// constructor.
		this.dataModel = (billViewer.getBillDoc() == null ? new byte[0] : SerializeUtil.writeObjectNotNull(billViewer.getBillDoc()));

		this.mbModal = Boolean.valueOf(billViewer.isMbModal());
		this.mbShowed = Boolean.valueOf(billViewer.isMbShowed());
		this.mbShowInnerParent = Boolean.valueOf(billViewer.isMbShowInnerParent());
		this.mbDicUIVariable = billViewer.getUIVariable();

		this.unloaded = Boolean.valueOf(billViewer.isUnloaded());
		this.canShow = Boolean.valueOf(billViewer.getCanShow());
		// clientId is set only here and is not streamed, so it is null after readExternal and is
		// used only in the save log line.
		this.clientId = billViewer.getClientID();
		this.willBeModalWin = Boolean.valueOf(billViewer.isWillBeModalWin());
	}

	@Override
	public final JSONObject getUiModel() {
		return this.uiModel;
	}

	/**
	 * The is* getters unbox the Boolean fields, so they throw NullPointerException on an instance
	 * that was cleared, or created empty and never read.
	 */
	@Override
	public final boolean isMbShowed() {
		return this.mbShowed.booleanValue();
	}

	@Override
	public final byte[] getDataModel() {
		return this.dataModel;
	}

	@Override
	public final boolean isMbModal() {
		return this.mbModal.booleanValue();
	}

	@Override
	public final boolean isMbShowInnerParent() {
		return this.mbShowInnerParent.booleanValue();
	}

	@Override
	public final boolean isCanShow() {
		return this.canShow.booleanValue();
	}

	@Override
	public final boolean isWillBeModalWin() {
		return this.willBeModalWin.booleanValue();
	}

	@Override
	public final boolean isUnloaded() {
		return this.unloaded.booleanValue();
	}

	@Override
	public final ParaCollection getMbDicUIVariable() {
		return this.mbDicUIVariable;
	}

	/**
	 * Writes the UI model as a JSON string, then the document bytes, then the flags showed, modal,
	 * showInnerParent, canShow, willBeModalWin and unloaded, then the UI variables as a string.
	 * readExternal reads this exact sequence, so any change here must be mirrored there.
	 */
	@Override
	public final void writeExternal(ObjectOutput output) throws IOException {
		System.out.println("Saving...................");
		output.writeObject(this.uiModel.toString());
		output.writeObject(this.dataModel);
		output.writeBoolean(this.mbShowed.booleanValue());
		output.writeBoolean(this.mbModal.booleanValue());
		output.writeBoolean(this.mbShowInnerParent.booleanValue());
		output.writeBoolean(this.canShow.booleanValue());
		output.writeBoolean(this.willBeModalWin.booleanValue());
		output.writeBoolean(this.unloaded.booleanValue());
		output.writeObject(ParaCollection.saveToString(this.mbDicUIVariable));

		if ((this.uiModel != null) && (this.uiModel.containsKey("metaKey"))) {
			String str = ">>MetaKey:" + this.uiModel.get("metaKey") + ",超时写入. ClientID:" + this.clientId;
			if ((this.uiModel != null) && (this.uiModel.containsKey("__viewID")))
				str = str + " ViewID:" + this.uiModel.get("__viewID");
			System.out.println(str);
		} else {
			System.out.println(">>MetaKey:null,读取的MetaKey");
		}
	}

	@Override
	public final void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		System.out.println("Loading*******************");
		// The model comes back as a new object parsed from the string.
		this.uiModel = JSONObject.fromObject((String) input.readObject());
		this.dataModel = ((byte[]) input.readObject());
		this.mbShowed = Boolean.valueOf(input.readBoolean());
		this.mbModal = Boolean.valueOf(input.readBoolean());
		this.mbShowInnerParent = Boolean.valueOf(input.readBoolean());
		this.canShow = Boolean.valueOf(input.readBoolean());
		this.willBeModalWin = Boolean.valueOf(input.readBoolean());
		this.unloaded = Boolean.valueOf(input.readBoolean());
		this.mbDicUIVariable = ParaCollection.loadFromString((String) input.readObject());

		if ((this.uiModel != null) && (this.uiModel.containsKey("metaKey"))) {
			String str = ">>MetaKey:" + this.uiModel.getString("metaKey") + ",读取完成.";
			if ((this.uiModel != null) && (this.uiModel.containsKey("__viewID")))
				str = str + " ViewID:" + this.uiModel.get("__viewID");
			System.out.println(str);
		} else {
			System.out.println(">>MetaKey:null,读取的MetaKey为空.");
		}
	}

	/**
	 * Nulls the model and the flags but keeps mbDicUIVariable and clientId.
	 */
	@Override
	public final void clear() {
		this.uiModel = null;
		this.dataModel = null;
		this.mbShowed = null;
		this.mbModal = null;
		this.mbShowInnerParent = null;
		this.canShow = null;
		this.willBeModalWin = null;
		this.unloaded = null;
	}
}
