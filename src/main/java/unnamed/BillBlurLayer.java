/*
 * Shows a bill viewer's form panel inside a JXLayer whose LockableUI blurs and locks it on
 * request. Config-change notices only set a flag. Subclasses rebuild their content through
 * updateContent when refreshIfChanged sees that flag. release detaches the viewer and the layer.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;

import java.awt.Component;
import java.awt.image.BufferedImageOp;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.effect.BufferedImageOpEffect;
import org.jdesktop.jxlayer.plaf.effect.LayerEffect;
import org.jdesktop.jxlayer.plaf.ext.LockableUI;

public abstract class BillBlurLayer
  implements IConfigChangedListener
{
	public BillViewer billViewer;
	protected JXLayer layer;
	/**
	 * Built once in the constructor and shared by setLocked and the layer, so locking works even
	 * before getLayerComponent has created the layer.
	 */
	protected LockableUI lockUI = null;
	/**
	 * Set by configChanged and cleared only after updateContent returns, so an exception in
	 * updateContent leaves the refresh pending.
	 */
	protected boolean needsRefresh = false;

	public BillBlurLayer() {
		try {
			// The blur filter is created reflectively from its class name. Any failure, such as
			// the class being absent, is turned into the exception from BKException.dealEx, so
			// construction never yields a half-built layer.
			LayerEffect blurEffect = new BufferedImageOpEffect((BufferedImageOp)RttiUtil.instance("com.jhlabs.image.BlurFilter"));
			this.lockUI = new LockableUI(new LayerEffect[] { blurEffect });
		} catch (Throwable throwable) {
			throw BKException.dealEx(throwable);
		}
	}

	public BillBlurLayer(BillViewer billViewer) {
		this();
		this.billViewer = billViewer;
	}

	public final void setLocked(boolean locked)
	{
		this.lockUI.setLocked(locked);
	}

	public void configChanged()
	{
		this.needsRefresh = true;
	}

	public final void refreshIfChanged() {
		if (this.needsRefresh) {
			updateContent();
			this.needsRefresh = false;
		}
	}

	protected abstract void updateContent();

	public Component getLayerComponent()
	{
		// Created lazily on first call and then reused. billViewer must be set by then, because
		// its form panel becomes the layer's view.
		if (this.layer == null) {
			this.layer = new JXLayer(this.billViewer.getBillUIForm().getPanel());
			this.layer.setUI(this.lockUI);
		}
		return this.layer;
	}

	public final void release() {
		if (this.billViewer != null) {
			this.billViewer.clear();
			this.billViewer = null;
		}
		if (this.layer != null) {
			// Clearing the UI first detaches the LockableUI, so the shared lockUI is not left
			// bound to a discarded layer.
			this.layer.setUI(null);
			this.layer = null;
		}
	}
}
