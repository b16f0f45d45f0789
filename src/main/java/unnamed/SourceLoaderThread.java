/*
 * Background thread that opens a Java source file in a LoadingEditorPanel. It builds a classpath,
 * then sets NbSourceEditor's static settings and creates the editor under a class-wide lock. It
 * loads the file as UTF-8, wires breakpoint and document listeners, and queues the UI work on the
 * Swing event thread.
 */
package unnamed;

import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.dev.mid.MidInvokeDynamicMethod;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.uicontroldesign.debug.editor.NbSourceEditor;

import java.io.File;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

/**
 * 源码加载线程
 */
final class SourceLoaderThread extends Thread {

    private LoadingEditorPanel editor;

    SourceLoaderThread(LoadingEditorPanel editor) {
        super();
        this.editor = editor;
    }

    @Override
    public final void run() {
        LoadingEditorPanel loadingPanel = this.editor;
        String depends = MidInvokeDynamicMethod.getDependClassPath();
        String sourceDir = "Module" + File.separator + "Scm" + File.separator + "Java" + File.separator + "source";
        String classesDir = "Module" + File.separator + "Scm" + File.separator + "Java" + File.separator + "classes";
        // Gathers one classes folder for each configuration that has the source folder, each
        // prefixed with the path separator so it can be appended directly.
        String extraClassPath = "";
        String sourcePath = FilePathIngoreCase.getPath(SPM.getConfigPath("") + File.separator + sourceDir);
        File sourceFolder = new File(sourcePath);
        if (sourceFolder.exists()) {
            extraClassPath = extraClassPath + File.pathSeparator + FilePathIngoreCase.getPath(SPM.getConfigPath("") + File.separator + classesDir);
        }

        // 附加配置中存在源码目录时，同时加入其编译输出目录
        for (String configKey : SPM.getAdditionalConfigMap().keySet()) {
            String extraSourcePath = FilePathIngoreCase.getPath(SPM.getConfigPath(configKey) + File.separator + sourceDir);
            File extraSourceFolder = new File(extraSourcePath);
            if (extraSourceFolder.exists()) {
                extraClassPath = extraClassPath + File.pathSeparator + FilePathIngoreCase.getPath(SPM.getConfigPath(configKey) + File.separator + classesDir);
            }
        }

        // If no configuration has a source folder the list stays empty and depends is used
        // unchanged; otherwise, on Unix, "a.jar" becomes "a.jar:<config>/Module/Scm/Java/classes".
        if (extraClassPath.length() > 0) {
            depends = depends + extraClassPath;
        }

        // Locking on LoadingEditorPanel.class keeps the two static setters and the constructor
        // together, so another thread holding the same lock cannot change the settings in between.
        synchronized(LoadingEditorPanel.class) {
             NbSourceEditor.setLibPath(depends);
            NbSourceEditor.setSrcBaseDir(loadingPanel.sourceInfo.config.sourcePath);
            loadingPanel.sourceEditor = new NbSourceEditor(this.editor.sourceInfo.filePath);
        }

        JEditorPane editorPane = loadingPanel.sourceEditor.getEditorPane();
        try {
            editorPane.setText(FileUtil.File2String(loadingPanel.sourceInfo.filePath, "UTF-8"));
            editorPane.setCaretPosition(0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        loadingPanel.editorTab.setEditorPane(editorPane);
        loadingPanel.editorTab.setSourceEditor(loadingPanel.sourceEditor);
        // The panel swap is queued on the event thread, and this thread goes on without waiting
        // for it.
        SwingUtilities.invokeLater(new EditorPanelRefresher(loadingPanel));
        loadingPanel.sourceEditor.discardAllEdits();
        loadingPanel.sourceEditor.removeAllBreakPoints();
        loadingPanel.sourceEditor.addBreakPointChangeListener(new BreakPointListener(loadingPanel));
        // Added after setText, so loading the file fires no event to this listener.
        editorPane.getDocument().addDocumentListener(new EditorDocumentListener(loadingPanel));
        SwingUtilities.invokeLater(new ServiceStopTask(loadingPanel));
    }
}
