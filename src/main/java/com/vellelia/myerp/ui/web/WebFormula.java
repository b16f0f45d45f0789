package com.vellelia.myerp.ui.web;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.exception.BKException;

import java.util.TreeMap;

import unnamed.AttachmentFunction;
import unnamed.ContextParamFunction;
import unnamed.SetContextAttributeFunction;
import unnamed.ContextAttributeFormula;
import unnamed.DicListFunction;
import unnamed.SetParentValueFunction;
import unnamed.GenNewIdFunction;
import unnamed.LoginCheckFunction;
import unnamed.ShowMessageFunction;
import unnamed.ResetOptStackFunction;
import unnamed.BaseNameFunction;
import unnamed.UnitDictQueryFunction;
import unnamed.RemoveIndexFunction;
import unnamed.VariableFunction;
import unnamed.AddBillIndexFunction;
import unnamed.ContextParameterFunction;
import unnamed.NewWebUIFunction;
import unnamed.SearchFunction;
import unnamed.CancelOptFunction;
import unnamed.DictionaryLogFunction;
import unnamed.GetParameterValuesFunction;
import unnamed.DicImportFunction;
import unnamed.ShowParentBillFunction;
import unnamed.ExportWebDicFunction;
import unnamed.WebBillExportFunction;
import unnamed.SetParentVariable;
import unnamed.AutoCreateRoleFunction;
import unnamed.IsWXFunction;
import unnamed.WebSaveAttachmentFunction;
import unnamed.RefreshDictionaryFunction;
import unnamed.ParentEvalFunction;
import unnamed.AttachmentDownloadFunction2;
import unnamed.OpenOfficeFunction;
import unnamed.WriteFileFunction;
import unnamed.IsWebMidFunction;
import unnamed.DeleteLoginSessionFunction2;
import unnamed.ReadFileFunction;
import unnamed.AttachmentFunction2;
import unnamed.CacheExportFunction;
import unnamed.WebShellFunction2;
import unnamed.MobileCheckFunction2;
import unnamed.WebShellCommandFunction;
import unnamed.DictionaryLoadFunction;
import unnamed.AddAttachmentFunction;
import unnamed.LoadObjectFunction3;
import unnamed.AttachmentIndexFunction;

/**
 * Maps formula function names to their implementations, and eval looks names up
 * case-insensitively.
 */
public class WebFormula implements IUIFunction {

	/**
	 * The map is static, so every WebFormula shares it. Each construction puts every entry again,
	 * leaving each name bound to functions created with the latest instance. Keys must be
	 * lowercase, because eval lowercases the name before lookup.
	 */
	private static TreeMap functionsByName = new TreeMap();

	public WebFormula() {
		// Each function is given this instance, so it is tied to the WebFormula that created it.
		GenNewIdFunction genNewIdFunction = new GenNewIdFunction(this);
		functionsByName.put("webnewbillid", genNewIdFunction);

		WebBillExportFunction webBillExportFunction = new WebBillExportFunction(this);
		functionsByName.put("webbillexport", webBillExportFunction);

		DictionaryLoadFunction dictionaryLoadFunction = new DictionaryLoadFunction(this);
		// Mixed-case names are lowercased when stored so they match eval's lowercased lookup.
		functionsByName.put("WebGetBillItem".toLowerCase(), dictionaryLoadFunction);

		ShowMessageFunction showMessageFunction = new ShowMessageFunction(this);
		functionsByName.put("newmsgbox", showMessageFunction);

		WriteFileFunction writeFileFunction = new WriteFileFunction(this);
		functionsByName.put("WriteFileBytes".toLowerCase(), writeFileFunction);

		ReadFileFunction readFileFunction = new ReadFileFunction(this);
		functionsByName.put("GetFileBytes".toLowerCase(), readFileFunction);

		AttachmentFunction attachmentFunction = new AttachmentFunction(this);
		functionsByName.put("WebOpenFileAndUploadBytes".toLowerCase(), attachmentFunction);

		UnitDictQueryFunction unitDictQueryFunction = new UnitDictQueryFunction(this);
		functionsByName.put("LoadChainDicData".toLowerCase(), unitDictQueryFunction);

		ParentEvalFunction parentEvalFunction = new ParentEvalFunction(this);
		functionsByName.put("ParentEvalExp".toLowerCase(), parentEvalFunction);

		SetParentVariable setParentVariable = new SetParentVariable(this);
		// One instance serves both names, and the function receives whichever lowercased name was
		// called.
		functionsByName.put("SetParentVariable".toLowerCase(), setParentVariable);
		functionsByName.put("ParentSetVariable".toLowerCase(), setParentVariable);

		SetParentValueFunction setParentValueFunction = new SetParentValueFunction(this);
		functionsByName.put("SetParentValue".toLowerCase(), setParentValueFunction);
		functionsByName.put("ParentSetValue".toLowerCase(), setParentValueFunction);

		functionsByName.put("ParentLoadObject".toLowerCase(), new LoadObjectFunction3(this));

		functionsByName.put("ParentShowBill".toLowerCase(), new ShowParentBillFunction(this));

		functionsByName.put("webfileupload", new AttachmentFunction2(this));

		functionsByName.put("webshell", new WebShellFunction2(this));

		WebShellCommandFunction webShellCommandFunction = new WebShellCommandFunction(this);
		functionsByName.put("webshellcommand", webShellCommandFunction);
		// webshellcommand and webjs share one instance, as do several other alias pairs here, so
		// replacing the instance changes both names.
		functionsByName.put("webjs", webShellCommandFunction);

		IsWebMidFunction isWebMidFunction = new IsWebMidFunction(this);
		functionsByName.put("iswebmid", isWebMidFunction);
		functionsByName.put("isweb", isWebMidFunction);

		functionsByName.put("isnewwebui", new NewWebUIFunction(this));

		functionsByName.put("ismobile", new MobileCheckFunction2(this));

		functionsByName.put("iswx", new IsWXFunction(this));

		functionsByName.put("isweblogin", new LoginCheckFunction(this));

		functionsByName.put("getfilename", new BaseNameFunction(this));

		functionsByName.put("webunittest", new DictionaryLogFunction(this));

		functionsByName.put("AutoCreateRole".toLowerCase(), new AutoCreateRoleFunction(this));

		functionsByName.put("DealCancelStackOpt".toLowerCase(), new CancelOptFunction(this));

		functionsByName.put("ResetCancelStackOpt".toLowerCase(), new ResetOptStackFunction(this));

		functionsByName.put("WebCacheJson".toLowerCase(), new CacheExportFunction(this));

		functionsByName.put("WebGetVariable".toLowerCase(), new VariableFunction(this));

		functionsByName.put("WebGetDicIEcmb".toLowerCase(), new DicListFunction(this));

		functionsByName.put("WebDicIESelectTrigger".toLowerCase(), new RefreshDictionaryFunction(this));

		functionsByName.put("WebDicExport".toLowerCase(), new ExportWebDicFunction(this));

		functionsByName.put("WebDicImport".toLowerCase(), new DicImportFunction(this));

		functionsByName.put("AddAttachmentIndex".toLowerCase(), new AddAttachmentFunction(this));

		functionsByName.put("AddIndepAttachmentIndex".toLowerCase(), new AttachmentIndexFunction(this));

		functionsByName.put("AddSearchIndex".toLowerCase(), new AddBillIndexFunction(this));

		functionsByName.put("RemoveSearchIndex".toLowerCase(), new RemoveIndexFunction(this));

		functionsByName.put("QuerySearchIndex".toLowerCase(), new SearchFunction(this));

		functionsByName.put("DeleteLogin".toLowerCase(), new DeleteLoginSessionFunction2(this));

		functionsByName.put("websetpara", new SetContextAttributeFunction(this));

		ContextParameterFunction contextParameterFunction = new ContextParameterFunction(this);
		functionsByName.put("webgetpara", contextParameterFunction);
		functionsByName.put("webgetvalue", contextParameterFunction);

		functionsByName.put("webgetparaobject", new ContextParamFunction(this));

		GetParameterValuesFunction getParameterValuesFunction = new GetParameterValuesFunction(this);
		functionsByName.put("webgetparas", getParameterValuesFunction);
		functionsByName.put("webgetvalues", getParameterValuesFunction);

		functionsByName.put("webgetattribute", new ContextAttributeFormula(this));

		functionsByName.put("webshowopen", new AttachmentFunction2(this));

		functionsByName.put("websaveattachment", new WebSaveAttachmentFunction(this));

		functionsByName.put("webloadattachment", new AttachmentDownloadFunction2(this));
		
		functionsByName.put("webopenofficefile", new OpenOfficeFunction(this));
	}

	public String[] getNames() {
		// Names come back lowercase and in sorted order, since the map is a TreeMap. The array is
		// empty until a WebFormula has been constructed.
		return (String[]) functionsByName.keySet().toArray(new String[0]);
	}

	@SuppressWarnings("all")
	@Override
	public Object eval(BillViewer viewer, String name, Object[] args)  {
		try {
			// A null name throws NullPointerException here, which the catch below passes to
			// BKException.dealEx like any other failure.
			name = name.toLowerCase();
			// A value that is not an IUIFunctionImpl fails here with ClassCastException, which the
			// catch also routes to dealEx.
			IUIFunctionImpl f = (IUIFunctionImpl) functionsByName.get(name);
			if (f == null) {
				// Unknown names are reported through the same catch, so callers see whatever
				// dealEx makes of this RuntimeException.
				throw new RuntimeException("unkown function:" + name);
			} else {
				return f.eval(viewer, name, args);
			}
		} catch (Throwable ex) {
			// This catches Throwable, so Errors thrown by a function implementation are also
			// handed to dealEx, and its result is thrown.
			throw BKException.dealEx(ex);
		}
	}
}
