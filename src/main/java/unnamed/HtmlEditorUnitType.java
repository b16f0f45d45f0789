/*
 * Defines a bill-form unit type that shows a browser control, loading either a URL or HTML
 * content. Cells render through one shared label and no inplace editor is offered. The real
 * control is a single EditorBrowser that newHeavyComponent creates lazily and reuses.
 * checkAndSetData stores an incoming string in the unit data and pushes it to the owning browser.
 * setURL, setHtml and their getters fall back to stored fields or the unit data caption while no
 * browser exists.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.EControlFieldType;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitEditorPane;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.EditorBrowser;
import com.vellelia.myerp.billform.type.CommonFitWidth;
import com.vellelia.myerp.billform.type.UnitDataString;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.skin.ISkin;
import com.vellelia.myerp.ui.impl.EditorBrowserImpl;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComponent;

public final class HtmlEditorUnitType implements IUnitEditorPane, IUnitType {
    private int horizontalAlignment;
    private int verticalAlignment;
    private EnumAlignment enumHorizontalAlignment;
    private EnumAlignment enumVerticalAlignment;
    private boolean lite;
    private boolean webBrowser;
    
    private boolean sharedType;
    
    /**
     * Last unit data given to checkAndSetData; getURL uses its caption while no browser exists.
     */
    private IUnitData unitData;
    /**
     * Null until the first newHeavyComponent call and reused afterwards; while null, setURL and
     * setHtml only store their argument.
     */
    private EditorBrowser browser;
    /**
     * Fallback values returned by getHtml and getURL while no browser exists.
     */
    private String html;
    private String url;

    
    
    /**
     * Defaults: centered enum alignments with int alignments 0, browser mode on, not lite, not
     * shared.
     */
    public HtmlEditorUnitType() {
        super();
        this.horizontalAlignment = 0;
        this.verticalAlignment = 0;
        this.enumHorizontalAlignment = EnumAlignment.eaCENTER;
        this.enumVerticalAlignment = EnumAlignment.eaCENTER;
        this.lite = false;
        this.webBrowser = true;
        this.sharedType = false;
        this.browser = null;
    }

    /**
     * Every cell gets the same shared BrowserLabel component, whatever the data or context.
     */
    @Override
    public final JComponent getRendererComponent(final IUnitData unitData, final IRendererContext context, final ISkin skin) {
        return BrowserLabel.instance;
    }

    @Override
    public final void setLite(final boolean lite) {
        this.lite = lite;
    }

    @Override
    public final boolean isLite() {
        return this.lite;
    }

    @Override
    public final void setIsWebBrowser(final boolean webBrowser) {
        this.webBrowser = webBrowser;
    }
    
    @Override
    public final boolean isWebBrowser() {
        return this.webBrowser;
    }

    /**
     * Returns null, so this type provides no inplace editor.
     */
    @Override
    public final IInplaceComponent newInplaceEditor(final String caption, final IUnitData unitData, final IRendererContext context, final IUnitListener listener, final JComponent component, final IUnitFocusListener focusListener, final boolean validateOnFocus, final boolean viewMode) {
        return null;
    }

    /**
     * checkAndSetData casts unit data to UnitDataString, so unit data for this type should come
     * from here.
     */
    @Override
    public final IUnitData newUnitData() {
        return new UnitDataString();
    }

    @Override
    public final void clearRef() {
    }

    @Override
    public final int getTypeEnumValue() {
        return 26;
    }

    @Override
    public final EControlType getControlType() {
        return EControlType.etHTMLPAGE;
    }

    @Override
    public final boolean isDisableType() {
        return false;
    }

    @Override
    public final void setHorizontalAlignment(final int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    @Override
    public final int getHorizontalAlignment() {
        return this.horizontalAlignment;
    }

    @Override
    public final void setVerticalAlignment(final int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    @Override
    public final int getVerticalAlignment() {
        return this.verticalAlignment;
    }

    /**
     * Also derives the Swing int alignment from the enum so both forms agree; the plain int setter
     * leaves the enum unchanged.
     */
    @Override
    public final void setEnumHorizontalAlignment(final EnumAlignment enumHorizontalAlignment) {
        this.enumHorizontalAlignment = enumHorizontalAlignment;
        this.horizontalAlignment = enumHorizontalAlignment.getSwingHorizontalAlignment();
    }

    @Override
    public final EnumAlignment getEnumHorizontalAlignment() {
        return this.enumHorizontalAlignment;
    }

    @Override
    public final void setEnumVerticalAlignment(final EnumAlignment verticalAlignment) {
        this.enumVerticalAlignment = verticalAlignment;
        this.verticalAlignment = verticalAlignment.getSwingVerticalAlignment();
    }

    @Override
    public final EnumAlignment getEnumVerticalAlignment() {
        return this.enumVerticalAlignment;
    }

    @Override
    public final boolean isSharedType() {
        return this.sharedType;
    }

    @Override
    public final void setSharedType(final boolean sharedType) {
        this.sharedType = sharedType;
    }

    /**
     * Stores unitData, then for String data sets it as data and caption and sends it to the owner,
     * cast to EditorBrowserImpl. Null or non-String data changes nothing more. Returns false in
     * every case.
     */
    @Override
    public final boolean checkAndSetData(final IUnitListener lister, final Object data, final String caption, final IUnitData unitData, final boolean validateOnFocus, final JComponent owner, final Object component) {
        this.unitData = unitData;
        
        // In browser mode the string is a URL that is loaded unconditionally; any failure,
        // including a failed cast, is logged rather than thrown.
        if(webBrowser){
        	if (data != null && data instanceof String) {
            	try {
            		((UnitDataString) unitData).setData(data);
            		((UnitDataString) unitData).setCaption((String) data);
            		
                    if (owner != null) {
                    	((EditorBrowserImpl)owner).getDelegate().setUrl((String)data);
                    }
            	} catch (final Throwable e) {
                    DebugUtil.error(e);
                }
        	}
        	
        }
        else{
        	if (data != null && data instanceof String) {
            	((UnitDataString) unitData).setData(data);
            	((UnitDataString) unitData).setCaption((String) data);
            	
            	try {
                    if (owner != null) {
                    	// Otherwise the string is HTML content; when App.isWebMid() is true it is
                    	// handed over through setHtml.
                    	if (App.isWebMid()) {
                    		((EditorBrowserImpl)owner).getDelegate().setHtml((String)data);
                    	} else {
                    		((EditorBrowserImpl)owner).getDelegate().htmlJs = "getEncodedHtmlContent()";
                       	    // On the other path, htmlJs is set to getEncodedHtmlContent(), an
                       	    // empty string loads rich/RichEditor.html, and any other value is used
                       	    // as the page URL. The page is reloaded only when it differs, ignoring
                       	    // case, from the browser's current URL.
                       	    String url = ("".equals(data) ? "rich/RichEditor.html" : (String) data);
                       	    if (!url.equalsIgnoreCase(browser.getUrl())) {
                           	    ((EditorBrowserImpl)owner).getDelegate().setUrl(url);
                       	    }
                    	}
                    }
                       
            	} catch (final Throwable e) {
                    DebugUtil.error(e);
                }
        	}
        	
        }
        
        return false;
    }

    @Override
    public final boolean isOnceEditType() {
        return false;
    }

    @Override
    public final void setVerticalText(final boolean verticalText) {
    }

    @Override
    public final boolean isAutoDropDown() {
        return false;
    }

    @Override
    public final Color getDefaultBackColor() {
        return null;
    }

    @Override
    public final Color getDefaultForeColor() {
        return null;
    }

    @Override
    public final Font getDefaultFont() {
        return null;
    }

    @Override
    public final boolean isFocusableType() {
        return false;
    }

    @Override
    public final void setInitCaption(final String caption, final IUnitData unitData, final JComponent owner) {
    }

    @Override
    public final IHostComponent newHeavyComponent(final String metaMlkey, final IUnitData unitData, final IUnitListener listener, final IUnitFocusListener focusListener, final JComponent parent) {
        // One browser per unit type: the first call creates it with this parent and wires the
        // listener. Later calls return it unchanged, ignoring their parent and listener.
        if (this.browser == null) {
        	this.browser = new EditorBrowser(parent);
        	if (this.browser.browserImpl != null) {
        		this.browser.browserImpl.setUnitListener(listener);
        	}	
        }
        return this.browser;
    }

    /**
     * Loads the URL in the browser when one exists, logging any IOException, and always records it
     * in url for getURL's fallback.
     */
    @Override
    public final void setURL(String url) {
    	if(this.browser != null){
    		try {
    			browser.setUrl(url);
    		} catch (final IOException e) {
    			DebugUtil.error(e);
    		}
    	}
        this.url = url;
    }

    /**
     * Precedence: the live browser's URL, then the caption of the last unit data, then the stored
     * url.
     */
    @Override
    public final String getURL() {
    	if(this.browser != null){
    		return this.browser.getUrl();
    	} else if(this.unitData != null) {
    		return this.unitData.getCaption();
    	}else{
    		return url;
    	}
        
    }

    @Override
    public final boolean isLabel() {
        return false;
    }

    @Override
    public final boolean isVerticalText() {
        return false;
    }

    @Override
    public final void setCaption(final String caption, final IUnitData unitData, final JComponent parent) {
    }

    @Override
    public final void setUnderline(final JComponent parent, final boolean underline) {
    }

    @Override
    public final boolean isWantRecall() {
        return false;
    }

    /**
     * The copy gets lite, both alignments and sharedType. Other fields come from the constructor,
     * so it starts with browser mode on and no browser or data.
     */
    @Override
    public final IUnitType cloneType() {
        final HtmlEditorUnitType unitType = new HtmlEditorUnitType();
        unitType.lite = this.lite;
        unitType.horizontalAlignment = this.enumHorizontalAlignment.getSwingHorizontalAlignment();
        unitType.verticalAlignment = this.enumVerticalAlignment.getSwingVerticalAlignment();
        unitType.setEnumHorizontalAlignment(this.enumHorizontalAlignment);
        unitType.setEnumVerticalAlignment(this.enumVerticalAlignment);
        unitType.sharedType = this.sharedType;
        return unitType;
    }

    @Override
    public final boolean isSupportInnerLabel() {
        return false;
    }

    /**
     * Returns a shared static list, so a caller that modifies it changes it for every user of that
     * list.
     */
    @Override
    public final ArrayList getControlProperties(final boolean isWebRun, final boolean isFollowMetaMlk) {
        return EControlProperty.dbLocationPropertyList;
    }

    @Override
    public final ArrayList getControlFieldType() {
        return EControlFieldType.labelFieldTypes;
    }

    @Override
    public final String getDesignInitCaption() {
        return "浏览控件";
    }

    @Override
    public final void flushSetting(final JComponent component, final IRendererContext context, final IUnitData unitData) {
    }

    @Override
    public final void rebuild(final IUnitData unitData) {
    }

    @Override
    public final Color getPrefForeColor(final IUnitData unitData) {
        return null;
    }

    @Override
    public final boolean isIgnoreEnable() {
        return false;
    }

    @Override
    public final boolean isFocusInDisable() {
        return false;
    }

    @Override
    public final boolean isDynamic4Cell() {
        return false;
    }

    /**
     * Null or the empty string count as empty; any other object, whitespace included, does not.
     */
    @Override
    public final boolean isEmptyData(final Object data) {
        return data == null || "".equals(data);
    }

    @Override
    public final boolean isTooltipDisabled() {
        return false;
    }

    @Override
    public final void setFocusPolicy(final int focusPolicy) {
    }

    @Override
    public final int getFitWidth(final JComponent c, final String caption, final boolean isNeedWarp) {
        return CommonFitWidth.getFitWidth(c, caption, isNeedWarp);
    }

    @Override
    public final void rebuildData(final IUnitData unitData) {
    }

    @Override
    public final String toHTML(final IBillViewer viewer, final IBillFormControl billFormControl, final boolean showValue) {
        return null;
    }

	@Override
	public final IInplaceComponent newModelInplaceEditor(String caption,
			IUnitData unitData, IRendererContext context,
			IUnitListener listener, JComponent component, IUnitFocusListener focusListener, boolean validateOnFocus,
			boolean viewMode) {
		return null;
	}

	@Override
	public final void prepareEnv(IUnitListener listener) {
		
	}

	/**
	 * Prefers the browser implementation's HTML, then the browser's own html field when it has no
	 * implementation, then the value stored by setHtml.
	 */
	@Override
	public final String getHtml() {
		if (this.browser != null) {
			return (this.browser.browserImpl != null ? this.browser.browserImpl.getHtml() : this.browser.html);
		} else {
			return this.html;
		}
	}

	/**
	 * Pushes HTML to the browser when one exists and always stores it for getHtml's fallback.
	 */
	@Override
	public final void setHtml(String html) {
    	if(this.browser != null){
    		this.browser.setHtml(html);
    	}
    	this.html = html;
	}

	/**
	 * No model component is built; newHeavyComponent is where the browser is created.
	 */
	@Override
	public final IHostComponent newModelComponent(String metaMlkey,
			IUnitData unitData, IUnitListener listener,
			IUnitFocusListener focusListener, JComponent parent) {
		return null;
	}
}
