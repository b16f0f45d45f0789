/*
 * Runs a named JavaScript function against a bill viewer. Each call builds a fresh script engine
 * and exposes the viewer as "ui" and a new BillViewerFormulaWrapper as "formula". It then
 * evaluates the script source, invokes the top-level function given by funcName with no arguments,
 * and returns its result. The static table maps the exposed name "formula" to the wrapper's class
 * name and is published through getInternalObjects.
 */
package com.vellelia.myerp.billui.script;

import com.vellelia.myerp.billui.BillViewer;

import java.util.Hashtable;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class ScriptRunner {
    private static Hashtable<String, String> internalObject = new Hashtable<String, String>();
    static{
        internalObject.put("formula", "com.vellelia.myerp.billui.script.BillViewerFormulaWrapper");
    }
    
    public static Object runScript(BillViewer context, String script, String funcName) throws ScriptException, NoSuchMethodException{
        ScriptEngineManager manager = new ScriptEngineManager();
        ScriptEngine engine = manager.getEngineByName("JavaScript");
        BillViewerFormulaWrapper formulaWrapper = new BillViewerFormulaWrapper(context);
        engine.put("formula", formulaWrapper);
        engine.put("ui", context);
        engine.eval(script);
        Invocable inv = (Invocable)engine;
        Object obj = inv.invokeFunction(funcName);
        return obj;
    }
    
    public static Hashtable<String, String> getInternalObjects(){
        return internalObject;
    }
}
