/*
 * Answers the debugger's questions about custom source classes by looking each class name up in
 * the shared class index. Path queries return null when the class is unknown. For backup and class
 * files they also return null when no regular file exists at the computed path. It further reports
 * which lines of a class carry enabled breakpoints, read from the shared breakpoint list.
 */
package unnamed;

import com.vellelia.myerp.common.IntArrayList;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.dev.mid.MidInvokeDynamicMethod;
import com.vellelia.myerp.exp.debug.BreakPoints;
import com.vellelia.myerp.uicontroldesign.debug.pub.ISourceClassProvider;

import java.io.File;
import java.util.Iterator;

final class SourceClassProvider
        implements ISourceClassProvider {
    SourceClassProvider(JavaDebugBridge bridge) {
    }

    public final String getBackupFilePathExist(String className) {
        SourceFileInfo sourceFile;
        if ((sourceFile = ClassIndex.instance.findClass(className)) != null) {
            String backupPath = sourceFile.getBackupSourcePath();
            // Only an existing regular file counts, so a directory or a missing path gives null.
            if (new File(backupPath).isFile())
                return backupPath;
        }
        return null;
    }

    public final String getFilePath(String className) {
        SourceFileInfo sourceFile;
        if ((sourceFile = ClassIndex.instance.findClass(className)) == null)
            return null;
        return sourceFile.filePath;
    }

    public final String getClassPath(String className) {
        SourceFileInfo sourceFile;
        if ((sourceFile = ClassIndex.instance.findClass(className)) == null)
            return null;
        String jarFilePath = sourceFile.config.getJarFilePath();
        String dependClassPath = MidInvokeDynamicMethod.getDependClassPath();
        String separator = File.pathSeparator;
        // Dependencies come first, then the class's own jar, joined by the platform path
        // separator, for example "deps.jar:app.jar" on Unix.
        return dependClassPath + separator + jarFilePath;
    }

    public final String getClassFilePath(String className) {
        SourceFileInfo sourceFile;
        String classFile;
        if ((sourceFile = ClassIndex.instance.findClass(className)) != null) {
            String separator = File.separator;
            // For class "a.b.C" this builds the config path followed by Module, SCM, Java, classes
            // and a, b, C.class, joined with the platform file separator.
            classFile = sourceFile.config.path + separator + "Module" + separator + "SCM" + separator + "Java" + separator + "classes" + separator + sourceFile.className.replace(".", separator) + ".class";
            String path = FilePathIngoreCase.getPath(classFile);
            if (new File(path).isFile())
                return path;
        }
        return null;
    }

    public final boolean hasClassSource(String className) {
        return ClassIndex.instance.hasClass(className);
    }

    public final String[] getAllEntryClassName() {
        return ClassIndex.instance.findCustomActionClassNames();
    }

    public final int[] getClassNameBreakPointLine(String className) {
        // With skip-all on, the method returns null rather than an empty array.
        if (BreakPoints.getInstance().skipAll)
            return null;
        IntArrayList lines = new IntArrayList();
        String packageName = SourceFileInfo.getPackageName(className);
        Iterator iterator = BreakPoints.getInstance().breakPoints.iterator();
        while (iterator.hasNext()) {
            AbstractConfigItem item = (AbstractConfigItem) iterator.next();
            // Disabled breakpoints and config items that are not Java source breakpoints are
            // skipped.
            if ((item.enabled) && ((item instanceof JavaSourceBreakPoint))) {
                JavaSourceBreakPoint breakPoint = (JavaSourceBreakPoint) item;
                String breakPointClass = breakPoint.className;
                if (breakPointClass.equals(className)) {
                    lines.add(breakPoint.lineNumber);
                } else if (SourceFileInfo.getPackageName(breakPointClass).equals(packageName)) {
                    String foundClass = breakPoint.findClassName();
                    if (foundClass.equals(className)) {
                        lines.add(breakPoint.lineNumber);
                    }
                }
            }
        }
        return lines.toIntArray();
    }
}
