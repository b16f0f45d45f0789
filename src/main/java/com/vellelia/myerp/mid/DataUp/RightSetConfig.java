/*
 * Loads lists of excluded operations, excluded dictionary items and included dictionary items from
 * OptRight.ini under the config path. Each list is split on ";" and upper-cased into a set.
 * existsOpt reports whether an operation key is excluded. existsDict reports whether a dictionary
 * item is left out, using the include list when it has entries and the exclude list otherwise.
 * getInstance loads one shared copy for the process.
 */
package com.vellelia.myerp.mid.DataUp;

import com.vellelia.myerp.common.IniReader;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashSet;
import java.util.Iterator;

public class RightSetConfig {
    // 操作权限中排除的key
    private HashSet<String> mapExcludedOpt;
    // 字典权限中排除的key
    private HashSet<String> mapExcludedDict;

    // 字典权限中要包含的key
    private HashSet<String> mapIncludedDict;

    public RightSetConfig() {
        mapExcludedOpt = new HashSet<String>();
        mapExcludedDict = new HashSet<String>();
        mapIncludedDict = new HashSet<String>();
    }

    public boolean existsOpt(String optKey) {
        optKey = optKey.toUpperCase();
        // True means the key is excluded, e.g. with NoNeedOpt "Print;Export" both "print" and
        // "EXPORT" return true.
        return mapExcludedOpt.contains(optKey);
    }

    public boolean existsDict(String itemKey) {
        itemKey = itemKey.toUpperCase();
        // 有IncludedDict，就顾IncludedDict的
        if (mapIncludedDict.size() > 0) {
            // Here true means not included: with NeedDict "A;B", existsDict("a") is false and
            // existsDict("c") is true.
            return !mapIncludedDict.contains(itemKey);
        }
        // 没有IncludedDict（为空），就顾ExcludedDict
        else {
            return mapExcludedDict.contains(itemKey);
        }
    }

    public Iterator<String> iteratorOpt() {
        return mapExcludedOpt.iterator();
    }

    public Iterator<String> iteratorDict() {
        // Returns only the exclude set, which is empty after a load that found an include list.
        return mapExcludedDict.iterator();
    }

    public void load(MBillContext context) throws Throwable {
        // A read error or null content returns without error and leaves all three sets empty, so
        // nothing is excluded.
        String fileName = SysFileBank.GetConfigPath(context) + "\\Module\\SCM\\OptRight.ini";
        byte[] contents = null;
        try {
            contents = SysFileBank.DownLoadAbsFile(context, fileName);
        } catch (Throwable e) { // 文件读取失败
            return;
        }
        if (contents == null) { // 没有内容
            return;
        }
        IniReader reader = new IniReader(contents);
        String excludedOpt = reader.getValue("NoBillOpt", "NoNeedOpt");
        String excludedDict = reader.getValue("NoDict", "NoNeedDict");
        String includeDict = reader.getValue("YesDict", "NeedDict");

        String[] splits = null;
        int length = 0;
        int i = 0;

        // A value that is empty but not null splits into one empty string, which is added as an
        // entry; the include list is guarded with isBlankOrNull and gets no such entry.
        if (excludedOpt != null) {
            splits = excludedOpt.split(";");
            length = splits.length;
            for (i = 0; i < length; i++) {
                mapExcludedOpt.add(splits[i].toUpperCase());
            }
        }
        if (excludedDict != null) {
            splits = excludedDict.split(";");
            length = splits.length;
            for (i = 0; i < length; i++) {
                mapExcludedDict.add(splits[i].toUpperCase());
            }
        }
        if (!StringUtil.isBlankOrNull(includeDict)) {
            splits = includeDict.split(";");
            length = splits.length;
            for (i = 0; i < length; i++) {
                mapIncludedDict.add(splits[i].toUpperCase());
            }
        }
        
        // Once an include list exists, the dictionary exclude list is dropped, matching
        // existsDict, which ignores that list in this case.
        if (mapIncludedDict.size() > 0) {
            mapExcludedDict.clear();
        }
    }

    private static RightSetConfig INSTANCE = null;

    /**
     * Loaded once per process, under the class lock, so the context of the first call decides
     * the content. If load throws, INSTANCE stays set, and later calls return it without the
     * error.
     */
    public static synchronized RightSetConfig getInstance(MBillContext context) {
        if (INSTANCE == null) {
            INSTANCE = new RightSetConfig();
            try {
                INSTANCE.load(context);
            } catch (Throwable e) {
                // The caught throwable is not passed on, so callers see only this BKError.
                throw new BKError(12345, "", context.T("缺少OptRight.ini配置!"));
            }
        }

        return INSTANCE;
    }
}
