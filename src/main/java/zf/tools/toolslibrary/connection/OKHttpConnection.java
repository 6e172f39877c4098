/*
 * Static helpers that build OkHttp calls for GET, form POST and multipart POST. Each has a
 * blocking variant that returns the Response and an asynchronous variant that passes the result to
 * a Callback. String parameters go to OKHttpTools, which turns them into a query suffix for GET or
 * a request body for POST. Multipart parameters become a form-data body. Every path ends in
 * getCallBase, which creates one shared client on first use and wraps a Request around the URL,
 * method and body.
 */
package zf.tools.toolslibrary.connection;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import zf.tools.toolslibrary.log.FLog;

public class OKHttpConnection {
    /**
     * Created on the first getCallBase call and reused by every later request.
     */
    private static OkHttpClient okHttpClient;
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    public static void get(String url, Map<String, String> row, Callback cb) {
        Call call = getCallString(url, METHOD_GET, row);
        // enqueue returns at once; OkHttp runs the request on its dispatcher thread and reports
        // the response or failure to cb.
        call.enqueue(cb);
    }

    public static Response get(String url, Map<String, String> row) throws IOException {
        Call call = getCallString(url, METHOD_GET, row);
        // execute blocks the calling thread until the response arrives and throws IOException on
        // network failure.
        return call.execute();
    }

    public static void post(String url, Map<String, String> row, Callback cb) {
        Call call = getCallString(url, METHOD_POST, row);
        call.enqueue(cb);
    }

    public static Response post(String url, Map<String, String> row) throws IOException {
        Call call = getCallString(url, METHOD_POST, row);
        return call.execute();
    }

    public static void postMultipart(String url, Map<String, MultipartBodyItem> row, Callback cb) {
        Call call = getCallMultipart(url, METHOD_POST, row);
        call.enqueue(cb);
    }

    public static Response postMultipart(String url, Map<String, MultipartBodyItem> row) throws IOException {
        Call call = getCallMultipart(url, METHOD_POST, row);
        return call.execute();
    }

    private static Call getCallMultipart(String url, String method, Map<String, MultipartBodyItem> row) {
        RequestBody requestBody = null;
        // A null row leaves the body null.
        if (row != null) {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, MultipartBodyItem> entry : row.entrySet()) {
                String k = entry.getKey();
                MultipartBodyItem it = entry.getValue();
                // The map key, not item.key, names the part. An empty type gives a text part.
                // Otherwise it.value is the filename, and the body is built from it.file with the
                // media type parsed from it.type.
                if (it.type.equals("")) {
                    multipartBuilder.addFormDataPart(k, it.value);
                } else {
                    multipartBuilder.addFormDataPart(k, it.value, RequestBody.create(MediaType.parse(it.type), it.file));
                }
            }
            requestBody = multipartBuilder.build();
        }
        return getCallBase(url, method, requestBody);
    }

    private static Call getCallString(String url, String method, Map<String, String> row) {
        RequestBody requestBody = null;
        if (row != null) {
            // The method decides where parameters go: a POST gets a body, and a GET gets the
            // returned string appended directly to the URL, keeping a null body.
            if (method.equals(METHOD_POST)) {
                requestBody = OKHttpTools.disposePostParams(row);
            } else if (method.equals(METHOD_GET)) {
                String p = OKHttpTools.disposeGetParams(url, row);
                url = url + p;
            }
        }
        return getCallBase(url, method, requestBody);

    }

    private static Call getCallBase(String url, String method, RequestBody requestBody) {
        // Logs the final URL, including any GET query parameters.
        FLog.i("CallBase:" + url);

        if (okHttpClient == null) {
            // The client does not retry failed connections, waits up to 30 seconds to connect, and
            // keeps at most 20 idle connections for 100 ms each.
            OkHttpClient.Builder builder =
                    new OkHttpClient.Builder()
                            .retryOnConnectionFailure(false)
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .connectionPool(new ConnectionPool(20, 100, TimeUnit.MILLISECONDS));
            okHttpClient = builder.build();
        }

        Request request = new Request.Builder().url(url).method(method, requestBody).build();

        return okHttpClient.newCall(request);
    }
}
