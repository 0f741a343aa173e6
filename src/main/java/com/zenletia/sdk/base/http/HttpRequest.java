/*
 * Runs one configured POST and keeps a local copy of its answer. The setters chain; execute starts
 * a thread that sends config.params as a form, reads the body and parses it to Json. For a 2xx
 * answer it saves the body to BaseDbHelper's cache and then posts onSuccess to the main looper;
 * other statuses, IO errors and parse errors post onFailure. getCachedResponse reads the same
 * cache row, keyed by url, an empty extKey and defaultData, and can fall back to the bundled
 * asset, so both calls need the same url and defaultData.
 */
package com.zenletia.sdk.base.http;

import android.os.Handler;
import android.os.Looper;

import com.zenletia.internal.sdk.base.BaseDbHelper;
import com.zenletia.sdk.base.bean.HttpApiCache;
import com.zenletia.sdk.base.util.Json;
import com.zenletia.sdk.base.util.TextFileReader;

import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts its config's params form-encoded on a background thread and calls back on the main
 * thread. With the cache on, a good answer is saved under the url and the default data name.
 */
public class HttpRequest {

    protected final RequestConfig config;
    private String url;
    private boolean cacheEnabled;
    /**
     * Gives an answer's version for its cache row, and its preferNewer decides between cache and
     * asset; with no reader, every version is 0.
     */
    private VersionReader versionReader;
    private String defaultData;
    private HttpCallback callback;

    public HttpRequest(RequestConfig config) {
        this.config = config;
    }

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    public HttpRequest setVersionReader(VersionReader versionReader) {
        this.versionReader = versionReader;
        return this;
    }

    /**
     * The asset path of the answer to use when nothing is cached.
     */
    public HttpRequest setDefaultData(String defaultData) {
        this.defaultData = defaultData;
        return this;
    }

    public HttpRequest setCallback(HttpCallback callback) {
        this.callback = callback;
        return this;
    }

    public void execute() {
        // Built on the main looper, so the callbacks run there whatever thread execute was called
        // from.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpError error;
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Ten seconds each for connecting and for reading.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        // Writing the body also sends the request; the stream is closed before the
                        // status is read.
                        out.write(form().getBytes(StandardCharsets.UTF_8));
                    }
                    int status = connection.getResponseCode();
                    // Below 300 the normal stream is read; for an error status getInputStream
                    // would throw, so the error stream is read instead, and when it is null the
                    // detail is null.
                    InputStream in = status < 300 ? connection.getInputStream() : connection.getErrorStream();
                    body = in == null ? null : new TextFileReader().read(in);
                    // Anything outside 200 to 299 is a failure with the body as its detail; a 404,
                    // for example, gives "http status 404".
                    if (status < 200 || status >= 300) {
                        error = new HttpError("http status " + status, body, null);
                    } else {
                        // Json.parse may throw JSONException, which lands in the catch below with
                        // the body kept as the detail.
                        final HttpResponse response = new HttpResponse(Json.parse(body), body);
                        if (cacheEnabled) {
                            // Written on the worker thread before the callback is posted, so
                            // getCachedResponse already sees the new answer when onSuccess runs.
                            saveCache(response);
                        }
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(HttpRequest.this, response);
                            }
                        });
                        // Returns so that the failure post below is skipped.
                        return;
                    }
                } catch (IOException e) {
                    error = new HttpError("network error: " + e, null, e);
                } catch (JSONException e) {
                    error = new HttpError("invalid response: " + e.getMessage(), body, e);
                }
                // Copied to a final local so that the posted Runnable can capture it.
                final HttpError failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(HttpRequest.this, failure);
                    }
                });
            }
        }).start();
    }

    /**
     * Joins the params as key=value pairs with "&", each side URL-encoded as UTF-8, in the map's
     * iteration order; a map holding a=1 and b="x y" gives a=1&b=x+y. Values go through
     * String.valueOf, so a null value is sent as "null".
     */
    private String form() throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> param : config.params.entrySet()) {
            form.append(form.length() > 0 ? "&" : "")
                    .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return form.toString();
    }

    private int readVersion(Json data) {
        // With no reader the version is 0; otherwise the reader's value is narrowed to int by the
        // cast.
        return versionReader == null ? 0 : (int) versionReader.readVersion(data);
    }

    private void saveCache(HttpResponse response) {
        BaseDbHelper db = BaseDbHelper.getInstance();
        // The same key that getCachedResponse uses, so there is one row per url and default asset,
        // updated in place rather than added again.
        HttpApiCache cache = db.queryHttpApiCache(url, "", defaultData);
        if (cache != null) {
            // An update keeps the row's keys and rewrites only its version and its body.
            db.updateHttpApiCache(cache.id, readVersion(response.data), response.raw);
        } else {
            cache = new HttpApiCache();
            cache.mainKey = url;
            cache.extKey = "";
            cache.assetName = defaultData;
            cache.version = readVersion(response.data);
            cache.data = response.raw;
            db.saveHttpApiCache(cache);
        }
    }

    /**
     * The cached answer, else the default data; null when there is neither. Where both exist and
     * the version reader prefers newer, the one with the higher version is used.
     */
    public HttpResponse getCachedResponse() {
        Json cached = null;
        Json asset = null;
        // With the cache off, the row is not looked up at all, so only the asset can answer.
        HttpApiCache cache = cacheEnabled ? BaseDbHelper.getInstance().queryHttpApiCache(url, "", defaultData) : null;
        try {
            if (cache != null) {
                cached = Json.parse(cache.data);
            }
        } catch (JSONException e) {
            // an unreadable row counts as none
        }
        try {
            if (defaultData != null) {
                asset = Json.parse(new TextFileReader().read(HttpApi.getInstance().getContext().getAssets().open(defaultData)));
            }
        } catch (IOException | JSONException e) {
            // a missing or unreadable asset counts as none
        }
        // The asset replaces the cached answer when there is none, or when the reader sets
        // preferNewer and the asset's version is strictly higher. A cache at version 3 and an
        // asset at 5 picks the asset; at 5 and 5 the cache stays.
        if (cached == null || (asset != null && versionReader != null && versionReader.preferNewer
                && readVersion(asset) > readVersion(cached))) {
            cached = asset;
        }
        // raw is null here, since no body text came from a server.
        return cached == null ? null : new HttpResponse(cached, null);
    }
}
