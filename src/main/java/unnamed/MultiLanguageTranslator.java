/*
 * Per-language text translator that loads its dictionary once, when the instance is first built,
 * from XML files under Module/SCM/MultiLanguage. Instances are cached by language id in a shared
 * static map. Building one reads LangConfig.xml, orders the listed files by their Priority
 * attribute and merges each file's source/translation pairs into a lower-cased lookup map. Lookups
 * ignore case and return the input unchanged when no translation is known. Files come from the
 * local config path when App.isWebMid() is true and are downloaded otherwise.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.FileDownload;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class MultiLanguageTranslator {
    /**
     * Keys are the language id as a string, so id 2 is stored under "2".
     */
    private static ConcurrentHashMap instances = new ConcurrentHashMap();
    private int languageId;
    private HashMap translations;
    /**
     * When false, new instances skip loading, so translate returns every input unchanged.
     */
    public static boolean loadEnabled = true;

    /**
     * Returns the cached instance for the id, building and loading one on the first call. A null
     * id throws from toString.
     */
    public static MultiLanguageTranslator getInstance(Integer languageId) {
        String key = languageId.toString();
        if (!instances.containsKey(key)) {
            MultiLanguageTranslator translator = new MultiLanguageTranslator(languageId);
            instances.put(key, translator);
            return translator;
        }
        return (MultiLanguageTranslator)instances.get(key);
    }

    private MultiLanguageTranslator(Integer languageId) {
        this.languageId = languageId;
        this.translations = new HashMap();
        this.loadConfig();
    }

    public final String translate(String text) {
        String result = text;
        if (this.translations != null && text != null) {
            // Keys are stored lower-cased, so "Save" and "SAVE" find the same entry.
            if (this.translations.containsKey(text.toLowerCase())) {
                String translated;
                // An empty stored value falls back to the original text.
                if ((translated = (String)this.translations.get(text.toLowerCase())).isEmpty()) {
                    translated = text;
                }

                result = translated;
            } else if (App.getLoginUI() != null && VarUtil.toBoolean(App.getLoginUI().getValue("Login", "ShowNotTranslate"))) {
                DebugUtil.error("文本[" + text + "] 未查询到匹配的翻译词条。");
            }
        }

        return result;
    }

    // Reads LangConfig.xml and loads the listed language files in priority order.
    private void loadConfig() {
        try {
            if (!loadEnabled) {
                return;
            }

            byte[] data;
            if (App.isWebMid()) {
                data = FileUtil.readFile(new File(App.getConfigPath() + File.separator + "Module" + File.separator + "SCM" + File.separator + "MultiLanguage" + File.separator + "LangConfig.xml"));
            } else {
                data = FileDownload.instance.downloadFile("/Module/SCM/MultiLanguage/LangConfig.xml", true);
            }

            if (data != null) {
                Node document = UtilXml.getDomNode(data);
                Node root = null;

                int i;
                // The loop stops at the first element child, which becomes the configuration root.
                for(i = 0; i < document.getChildNodes().getLength() && !((root = document.getChildNodes().item(i)) instanceof Element); ++i) {
                }

                TreeMap filesByPriority = new TreeMap();

                for(i = 0; i < root.getChildNodes().getLength(); ++i) {
                    Node child;
                    if ((child = root.getChildNodes().item(i)) instanceof Element) {
                        Element entry = (Element)child;
                        // Integer.decode also accepts hex such as "0x0A" and treats a leading zero
                        // as octal ("010" is 8). Equal priorities overwrite, so only the last file
                        // listed with a given priority is kept. A missing Priority throws and ends
                        // the load.
                        filesByPriority.put(Integer.decode(entry.getAttribute("Priority")), entry.getAttribute("FileName"));
                    }
                }

                // TreeMap iterates in ascending priority, so a file with a higher number loads
                // later and overwrites the same source text from earlier files.
                Iterator iterator = filesByPriority.values().iterator();

                while(iterator.hasNext()) {
                    String fileName = (String)iterator.next();
                    this.loadLanguageFile(fileName, this.languageId);
                }
            }
        } catch (Throwable e) {
            // Any failure is printed and keeps the entries already merged.
            e.printStackTrace();
        }
    }

    /**
     * Merges one language file into translations. An exception or a null parse result skips the
     * file.
     */
    private void loadLanguageFile(String fileName, int languageId) {
        Node document;
        try {
            byte[] data;
            if (App.isWebMid()) {
                data = FileUtil.readFile(new File(App.getConfigPath() + File.separator + "Module" + File.separator + "SCM" + File.separator + "MultiLanguage" + File.separator + fileName));
            } else {
                data = FileDownload.instance.downloadFile("/Module/SCM/MultiLanguage/" + fileName, true);
            }

            if ((document = UtilXml.getDomNode(data)) == null) {
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }

        NodeList children = document.getChildNodes();
        int childCount = children.getLength();
        Node root = null;

        for(int i = 0; i < childCount && !((root = children.item(i)) instanceof Element); ++i) {
        }

        NodeList entries = root.getChildNodes();
        int entryCount = entries.getLength();
        // Attribute L1 holds the source text, L<languageId> its translation.
        String languageColumn = "L" + languageId;

        for(int i = 0; i < entryCount; ++i) {
            Node child;
            if ((child = entries.item(i)) instanceof Element) {
                Element entry;
                String source = (entry = (Element)child).getAttribute("L1");
                String translated = entry.getAttribute(languageColumn);
                // Pairs whose translation is blank or identical to the source are skipped, so
                // translate falls back to the input for them; for example L1="OK" with L2="OK"
                // adds nothing.
                if (!source.equals(translated) && !StringUtil.isBlankOrNull(translated)) {
                    this.translations.put(source.toLowerCase(), translated);
                }
            }
        }
    }
}
