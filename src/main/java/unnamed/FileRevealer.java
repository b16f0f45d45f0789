/*
 * Shows a file in the desktop file manager. On Windows, explorer.exe is started with the file
 * selected. On Linux, nautilus or else konqueror is opened on the path, whichever is found first
 * through which. Missing files and other systems are ignored, and launch failures are only
 * printed.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class FileRevealer {
    public static void reveal(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        String osName;
        // The check uses the upper-cased os.name, so differences in case don't matter.
        if ((osName = System.getProperty("os.name").toUpperCase()).contains("WINDOWS")) {
            // The /select, switch makes Explorer open the parent folder with this file
            // highlighted.
            try {
                (new ProcessBuilder(new String[]{"explorer.exe", "/select," + file})).start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (osName.contains("LINUX")) {
            try {
                // pass the path as its own argument so paths with spaces stay intact
                if (findExecutable("nautilus") != null) {
                    Runtime.getRuntime().exec(new String[]{findExecutable("nautilus"), file.getAbsolutePath()});
                } else if (findExecutable("konqueror") != null) {
                    Runtime.getRuntime().exec(new String[]{findExecutable("konqueror"), file.getAbsolutePath()});
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Resolves a program through "which"; returns null if it is not installed.
    private static String findExecutable(String program) throws IOException {
        // Reads at most the first 1024 bytes of the output of which. A blank result, or a path
        // that does not exist, gives null.
        byte[] buffer = new byte[1024];
        Process process = Runtime.getRuntime().exec("/usr/bin/which " + program);
        InputStream inputStream = process.getInputStream();
        inputStream.read(buffer);
        inputStream.close();
        String path;
        if ((path = (new String(buffer)).trim()).length() > 0 && (new File(path)).exists()) {
            return path;
        }
        return null;
    }
}
