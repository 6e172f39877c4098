/*
 * Holds one multipart form field: a key, a text value, and an optional media type and file.
 * OKHttpConnection sends the field as a text part when type is empty, and as a file part
 * otherwise.
 */
package zf.tools.toolslibrary.connection;

import java.io.File;

public class MultipartBodyItem {
    public String key = "";
    public String value = "";
    public String type = "";
    public File file = null;

    public MultipartBodyItem(String key, String value, String type, File file) {
        this.key = key;
        this.value = value;
        this.type = type;
        this.file = file;
    }

    public MultipartBodyItem(String key, String value) {
        this(key, value, "", null);
    }

    /**
     * Yields an empty key and type, so the item is sent as a text part.
     */
    public MultipartBodyItem(String value) {
        this("", value, "", null);
    }
}
