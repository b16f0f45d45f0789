package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * getKey2ID: reads back one key range setting ("StartValue" or "EndValue") that saveKey2IDProp
 * stored in YIGODesigner.properties for the current configuration. A missing file or setting
 * gives "".
 */
public final class PropertyLookupFunction implements IUIFunctionImpl {

	private PropertyLookupFunction(DesignerFormula f) {

	}

	public PropertyLookupFunction(DesignerFormula f, byte tag) {
		this(f);
	}

	@Override
	public final Object eval(BillViewer viewer, String args, Object[] pars) {

		// The same key prefix as SaveKeyRangeFunction: the config URL with ':' dropped and '\' and
		// '/' turned into '.'.
		String configURL = BillDesignSetting.getResolverByConfigName("").getConfigURL();
		String key1 = configURL.replaceAll(":", "");
		String key2 = key1.replaceAll("\\\\", ".");
		String key3 = key2.replaceAll("/", ".");

		String settingsFile = DesignerUtil.getAppPath() + "/YIGODesigner.properties";
		Properties properties = new Properties();
		FileInputStream in = null;
		try {
			in = new FileInputStream(FilePathIngoreCase.getPath(settingsFile));
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return properties.getProperty(key3 + "." + VariantConvertor.toString(pars[0]), "");
	}
}
