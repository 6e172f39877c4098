/*
 * Builds request parameters for OkHttp from string maps, either as a form body for POST or as a
 * URL-encoded query suffix for GET. Null values become empty strings in both.
 */
package zf.tools.toolslibrary.connection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Turns parameter maps into OkHttp form bodies and query strings.
 */
public class OKHttpTools {

    public static RequestBody disposePostParams(Map<String, String> row) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : row.entrySet()) {
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.build();
    }

    /**
     * The query suffix for url: starts with "?", or "&" when url already has a query.
     */
    public static String disposeGetParams(String url, Map<String, String> row) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : row.entrySet()) {
            sb.append(sb.length() == 0 && !url.contains("?") ? "?" : "&");
            try {
                // Keys and values are form-encoded, so a space becomes "+".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
