/*
 * Writes a list of strings to a file as UTF-8 text, one per line, and reports progress to an
 * optional callback.
 */
package zf.tools.toolslibrary.file;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import zf.tools.toolslibrary.iinterface.IProgressCallback;

/**
 * CSV files.
 */
public class CSVUtils {
    /**
     * Writes one line per item (UTF-8), reporting progress after each; false when writing fails.
     */
    public static boolean exportCsv(String path, List<String> lines, IProgressCallback callback) {
        BufferedWriter writer = null;
        try {
            // Creates or truncates the file; if the folder does not exist, opening throws an
            // IOException and the method returns false.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(path)), "UTF-8"));
            for (int i = 0; i < lines.size(); i++) {
                writer.write(lines.get(i));
                // The line separator is the platform's own.
                writer.newLine();
                if (callback != null) {
                    // Three lines report (1,3), (2,3) and (3,3); an empty list writes an empty
                    // file, reports nothing and returns true.
                    callback.progress(i + 1, lines.size());
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
