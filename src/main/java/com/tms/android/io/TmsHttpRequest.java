/*
 * Wraps the HttpRequest library to call a server whose base URL, auth token and company id come
 * from default shared preferences, keyed by the current pin. Most entry points build the URL from
 * getBaseUrl plus the path, apply setDefaultHeaders, optionally send an XML body, and call code()
 * so the request runs before it is returned to the caller. getWithCaching adds a disk cache and a
 * preference-stored refresh deadline on top of get. File downloads flow from getFileWithExt
 * through getFile, which writes the bytes with FileUtil, to getFileToUri, which maps the file to a
 * MediaStore content URI.
 */
package com.tms.android.io;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.FileUtil;
import com.tms.android.lib.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields; shared preferences carry all state between calls, so changing the current pin
 * changes the URL, token and company header of every later request.
 */
public class TmsHttpRequest {

    /**
     * Non-null data entries are appended as query parameters by HttpRequest.append. A non-empty
     * body is sent with content type application/xml, whatever its name suggests. The returned
     * request already has its response, so callers read body() or code() from it directly.
     */
    public static HttpRequest get(Context context, String path, Map<String, ?> data, String jsonObjectString) {
        String url = null;
        if (data == null) {
            url = HttpRequest.append(getBaseUrl(context) + path);
        } else {
            url = HttpRequest.append(getBaseUrl(context) + path, data);
        }
        Log.d(Util.getTag(context), "URL: " + url);
        HttpRequest request = new HttpRequest(url, "GET");
        setDefaultHeaders(context, request);
        if (!Util.isEmptyString(jsonObjectString)) {
            Log.d(Util.getTag(context), jsonObjectString);
            request.contentType("application/xml");
            request.send(jsonObjectString);
        }
        // Calling code() makes the request run and blocks until the status arrives. Only codes
        // above 300 go to the error log, so a 300 itself is logged at debug level.
        int httpCode = request.code();
        if (httpCode > 300) {
            Log.e(Util.getTag(), "get: HTTP " + httpCode + ": " + request.message());
        } else {
            Log.d(Util.getTag(), "get: HTTP " + httpCode + ": " + request.message());
        }
        return request;
    }

    /**
     * Same as the four-argument get with no request body.
     */
    public static HttpRequest get(Context context, String path, Map<String, ?> data) {

        return get(context, path, data, null);
    }

    // Fetches data over the network and caches it; falls back to the cache when offline,
    // while the cache refresh window is still open, or when the request throws
    public static String getWithCaching(final Context context, Handler handler, String path, Map<String, String>
            data, String jsonObjectString, Integer cacheTimeoutMS) {

        // A null context returns null before any cache or network work, the same result a 401
        // produces later.
        if (context == null) {
            return null;
        }

        // try to get from cache, key of Url
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        // One disk cache serves every URL, with entries keyed by the full request URL.
        Cache cache = DiskBasedCache.getInstance(context);

        boolean useCache = false;

        // no network, so go straight to the cache
        if (!Util.isNetworkConnected(context)) {
            useCache = true;
        }

        // The key includes the base URL and query, so the same path with other parameters, or
        // under another pin's base URL, uses a separate cache entry.
        String cacheKeyFromUrl = HttpRequest.append(getBaseUrl(context) + path, data);
        Log.d(Util.getTag(), "cacheKeyFromUrl: " + cacheKeyFromUrl);

        if (!useCache) {
            // let's make sure our cache is valid
            long cacheDateTimeLong = shared.getLong("CacheRefreshDateTime." + cacheKeyFromUrl, 0);
            if (cacheDateTimeLong != 0) {

                Calendar cacheExpiryTime = new GregorianCalendar();
                cacheExpiryTime.setTimeInMillis(cacheDateTimeLong);
                if (new Date().before(cacheExpiryTime.getTime())) {
                    //still valid
                    useCache = true;
                } else {
                    //clear date
                    shared.edit().remove("CacheRefreshDateTime." + cacheKeyFromUrl).apply();
                }

            }
        }

        if (!useCache) {
            try {
                // The deadline is stored before the request runs, so a request that then fails
                // still keeps later calls on the cache until it expires.
                if (cacheTimeoutMS != null) {
                    Calendar expiryTime = new GregorianCalendar();
                    expiryTime.add(Calendar.MILLISECOND, cacheTimeoutMS);
                    shared.edit().putLong("CacheRefreshDateTime." + cacheKeyFromUrl, expiryTime.getTime().getTime
                            ()).apply();
                }
                // call the request
                HttpRequest request = get(context, path, data, jsonObjectString);

                // body() consumes the response stream, so the message and body are captured once
                // here and reused below.
                int httpCode = request.code();
                String errorResponse = request.message();
                String response = request.body();

                // Success needs a non-empty body and a code below 400, so a 3xx reply with a body
                // is also cached and returned. The body is stored as a new cache entry replacing
                // the old one.
                if (!request.isBodyEmpty() && httpCode < 400) {
                    cache.put(cacheKeyFromUrl,
                            DiskBasedCache.createCacheEntry(response));
                    return response;
                } else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    cache.clear();
                    return null;
                } else {
                    String message = HttpUtilKt.buildHttpCodeMessage(null, httpCode, errorResponse, response);
                    Log.e(Util.getTag(), message);
                    displayHttpFailureDialog(new WeakReference<>(context), handler, message);
                    // Falls through to the cached entry below.
                }

            } catch (HttpRequest.HttpRequestException e) {
                Log.e(Util.getTag(context), "Unable to get data. Attempting to use cache. ", e);
            }
        }
        // use cached data - no expiry required
        Cache.Entry entry = cache.get(cacheKeyFromUrl);
        if (entry != null) {
            try {
                Log.d(Util.getTag(), "getWithCaching(): Network or server unavailable, using cached data");
                // The error strings returned below come back in place of a response body, so
                // callers get text rather than null when nothing is cached.
                return new String(entry.data, "UTF8");
            } catch (UnsupportedEncodingException e) {
                Log.e(Util.getTag(), "Unable to decode cached data.", e);
                final String error = "Unable to decode cached data.";
                displayCacheWarning(context, handler, error);
                return error;
            }
        } else {
            final String error = "Unable to get data and cached data unavailable.";
            displayCacheWarning(context, handler, error);
            return error;
        }
    }

    /**
     * The Toast is posted 500 ms later on the handler's thread instead of the calling network
     * thread; without a handler nothing is shown.
     */
    private static void displayCacheWarning(final Context context, Handler handler, final String error) {
        if (handler != null) {
            handler
                    .postDelayed(new Runnable() {
                        public void run() {
                            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                        }
                    }, 500);
        }
    }

    /**
     * The weak reference lets the pending runnable avoid holding the context; by the time it runs,
     * context.get() may already be null.
     */
    private static void displayHttpFailureDialog(WeakReference<Context> context, Handler handler, final String
            message) {
        if (handler != null) {
            handler.postDelayed(() -> Util.showDialogError(
                    context.get(),
                    message + "\n\nWill now attempt to use cached data."), 500);
        }
    }

    /**
     * No timeout is passed, so no refresh deadline is stored and every call made while connected
     * goes to the network.
     */
    public static String getWithCaching(final Context context, Handler handler, String path, Map<String, String>
            data) {

        return getWithCaching(context, handler, path, data, null, null);
    }

    /**
     * Passes no file name and no body; the GET response is saved under a generated tmp name.
     */
    @Deprecated
    public static File getFile(Context context, String path, Map<String, String> data, String ext) {

        return getFile(context, path, data, null, ext, null, "GET");
    }

    /**
     * Unlike get, the HTTP method is supplied by the caller. The Accept header follows ext,
     * matched case-sensitively, so "PNG" or any unlisted extension adds no Accept header.
     */
    public static HttpRequest getFileWithExt(Context context, String path, Map<String, String> data, String ext, String
            jsonObjectString, String method) {
        String url = null;
        if (data == null) {
            url = HttpRequest.append(getBaseUrl(context) + path);
        } else {
            url = HttpRequest.append(getBaseUrl(context) + path, data);
        }
        Log.d(Util.getTag(context), "URL: " + url);
        HttpRequest request = new HttpRequest(url, method);
        setDefaultHeaders(context, request);
        if ("png".equals(ext)) {
            request.header("Accept", "image/png");
        }
        if ("jpg".equals(ext)) {
            request.header("Accept", "image/jpeg");
        }
        if ("tiff".equals(ext)) {
            request.header("Accept", "image/tiff");
        }
        if ("gif".equals(ext)) {
            request.header("Accept", "image/gif");
        }
        if ("bmp".equals(ext)) {
            request.header("Accept", "image/bmp");
        }
        if ("pdf".equals(ext)) {
            request.header("Accept", "application/pdf");
        }
        // A non-empty body is sent as application/xml, as in get.
        if (!Util.isEmptyString(jsonObjectString)) {
            Log.d(Util.getTag(context), jsonObjectString);
            request.contentType("application/xml");
            request.send(jsonObjectString);
        }
        int httpCode = request.code();
        if (httpCode > 300) {
            Log.e(Util.getTag(), "getFileWithExt: HTTP " + httpCode + ": " + request.message());
        } else {
            Log.d(Util.getTag(), "getFileWithExt: HTTP " + httpCode + ": " + request.message());
        }
        return request;
    }

    public static Uri getFileToUri(Context context, String path, Map<String, String> data, String fileName)
            throws Exception {
        return getFileToUri(context, path, data, null, fileName, null, "GET");
    }

    /**
     * Uses GET and returns null when the download fails rather than throwing for an error status.
     */
    public static Uri getFileToUri(Context context, String path, Map<String, String> data, String fileName, String
            ext, String body) throws Exception {
        return getFileToUri(context, path, data, fileName, ext, body, "GET");
    }

    /**
     * Same as the full overload with throwError false, so an error status gives a null URI.
     */
    public static Uri getFileToUri(Context context, String path, Map<String, String> data, String fileName, String
            ext, String body, String method) throws Exception {
        return getFileToUri(context, path, data, fileName, ext, body, method, false);
    }

    /**
     * A library HttpRequestException from the download is rethrown wrapped in a checked Exception.
     * A null file, for example after an error status, gives a null URI.
     */
    public static Uri getFileToUri(Context context, String path, Map<String, String> data, String fileName, String
            ext, String body, String method, boolean throwError) throws Exception {
        File file;
        try {
            file = getFile(context, path, data, fileName, ext, body, method, throwError);
        } catch (HttpRequest.HttpRequestException e) {
            Log.e(Util.getTag(), "Caught HttpRequest.HttpRequestException, rethrowing", e);
            throw new Exception(e);
        }

        return getContentUriForFile(context, file);
    }

    /**
     * Looks the file up in the external MediaStore Files table by absolute path. If a row exists
     * its id is appended to the table URI, otherwise a new row holding the path is inserted and
     * its URI is returned.
     */
    private static Uri getContentUriForFile(Context context, File file) {
        Log.v(Util.getTag(), "getContentUriForFile: " + file);

        if (file == null) {
            return null;
        }

        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + "=? ",
                new String[]{filePath}, null);
        Uri fileContentUri;
        if (cursor != null && cursor.moveToFirst()) {
            // The id is read as an int from the first matching row only.
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            fileContentUri = Uri.withAppendedPath(
                    MediaStore.Files.getContentUri("external"), Integer.toString(id));
        } else if (!filePath.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DATA, filePath);
            fileContentUri = context.getContentResolver().insert(
                    MediaStore.Files.getContentUri("external"), values);
        } else {
            fileContentUri = null;
        }
        // The cursor is closed after both branches, including the insert path.
        if (cursor != null) {
            cursor.close();
        }
        return fileContentUri;
    }

    /**
     * Chains to the full getFile with GET and no error throwing.
     */
    @Deprecated
    public static File getFile(Context context, String path, Map<String, String> data, String fileName, String ext,
                               String body) {
        return getFile(context, path, data, fileName, ext, body, "GET");
    }

    /**
     * Same as the full getFile with throwError false.
     */
    @Deprecated
    public static File getFile(Context context, String path, Map<String, String> data, String fileName, String ext,
                               String body, String method) {
        return getFile(context, path, data, fileName, ext, body, method, false);
    }

    /**
     * Codes of 400 or more return null, or throw FileDownloadException carrying the response body
     * when throwError is set. Codes below 400, including 3xx, continue to the write. Any
     * IOException, including a failure to create the directory, is logged and leaves the result
     * null.
     */
    @Deprecated
    public static File getFile(Context context, String path, Map<String, String> data, String fileName, String ext,
                               String body, String method, boolean throwError) {
        File file = null;
        try {
            HttpRequest request = getFileWithExt(context, path, data, ext, body, method);

            int httpCode = request.code();
            if (httpCode > 300) {
                Log.e(Util.getTag(), "getFile: HTTP " + httpCode + ": " + request.message());
            } else {
                Log.d(Util.getTag(), "getFile: HTTP " + httpCode + ": " + request.message());
            }

            if (httpCode >= 400) {
                Log.d(Util.getTag(context), "Unable to download file.");
                if (throwError) {
                    throw new FileDownloadException(request.body());
                }
                return null;
            }

            // save the response to the file system
            FileUtil docsFileUtil = new FileUtil(context);
            boolean fileExists = docsFileUtil.verifyFileDirectoryExists();
            if (!fileExists) {
                throw new IOException("Unable to create directory for: " + docsFileUtil.getFILEPATH());
            }

            // Without an extension the response Content-Type decides: "image/svg+xml" contains
            // "svg" and gives svg, while anything else, even application/pdf, gives png.
            if (ext == null || ext.isEmpty()) {
                String responseContentType = request.contentType();
                if (responseContentType.contains("svg")) {
                    ext = "svg";
                } else {
                    ext = "png";
                }
            }
            // The whole response is read into memory before the output stream is created and
            // written.
            byte[] byteArray = request.bytes();
            FileOutputStream outputStream = docsFileUtil.createFileOutputStream(ext);

            docsFileUtil.writeToFileOutputStream(byteArray, outputStream);

            // The extension is appended with no separator, so a generated name ends in "." and
            // becomes tmp<datetime>.png. A caller-supplied name must carry its own dot, for
            // example "invoice." plus "pdf".
            if (Util.isEmptyString(fileName)) {
                fileName = "tmp" + docsFileUtil.getDatetimeString() + ".";
            }
            // The returned File is whatever FileUtil builds from that name, and the bytes have
            // already been written through the stream above.
            file = docsFileUtil.createFileFromFilePath(fileName + ext);

        } catch (IOException ex) {
            Log.i(Util.getTag(context), "Unable to download file");
            Log.i(Util.getTag(context), ((ex != null && ex.getMessage() != null) ? ex.getMessage() : "ex" +
                    ".getMessage() is null"));
        }

        return file;
    }

    /**
     * Builds its URL with buildUrl rather than HttpRequest.append, so Date and Boolean values are
     * formatted and null values dropped. Any code of 300 or more throws with the body decoded as
     * UTF-8 as the message. On success the PDF always overwrites the same report.pdf in the
     * FileUtil directory, and its content URI is returned.
     */
    public static Uri getReport(Context context, String path, Map<String, ?> data) throws Exception {

        String url = buildUrl(context, path, data);
        Log.d(Util.getTag(context), "url=" + url);
        HttpRequest request = new HttpRequest(url, "GET");
        setDefaultHeaders(context, request);
        request.header("Accept", "application/pdf");

        if (request.code() >= 300) {
            String errorMessage = request.body(StandardCharsets.UTF_8.toString());
            throw new Exception(errorMessage);
        } else {
            // save the response to the file system
            FileUtil docsFileUtil = new FileUtil(context);
            boolean fileExists = docsFileUtil.verifyFileDirectoryExists();
            if (!fileExists) {
                throw new IOException("Unable to create directory for: " + docsFileUtil.getFILEPATH());
            }

            File file = new File(docsFileUtil.getFILEPATH(), "report.pdf");
            byte[] byteArray = request.bytes();
            FileOutputStream outputStream = new FileOutputStream(file);

            docsFileUtil.writeToFileOutputStream(byteArray, outputStream);
            return getContentUriForFile(context, file);
        }
    }

    /**
     * Appends base URL and path unencoded, then each non-null entry as key=value, with "?" before
     * the first written pair and "&" before the rest. Skipped nulls do not use up the "?". For
     * example, {active=true, name="a b"} gives path?active=Y&name=a+b, in map iteration order.
     */
    public static String buildUrl(Context context, String path, Map<String, ?> query)
            throws Exception {


        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl(context));
        builder.append(path);
        if (query == null || query.isEmpty()) {
            return builder.toString();
        } else {
            boolean isFirst = true;
            for (Map.Entry<String, ?> entry : query.entrySet()) {
                Object value = entry.getValue();
                if (value == null) {
                    continue;
                }
                builder.append(isFirst ? '?' : '&');
                isFirst = false;
                builder
                        .append(urlEncode(entry.getKey()))
                        .append('=');
                // Dates use DataFormatter.dateXmlConvert, Booleans become Y or N, and other values
                // use toString.
                if (value instanceof Date) {
                    value = DataFormatter.dateXmlConvert((Date) value);
                } else if (value instanceof Boolean) {
                    value = ((boolean) value) ? "Y" : "N";
                }

                builder.append(urlEncode(value.toString()));
            }
        }

        return builder.toString();
    }

    /**
     * URLEncoder applies form encoding in UTF-8, so spaces become "+" and reserved characters are
     * percent-escaped.
     */
    private static String urlEncode(String value) throws UnsupportedEncodingException {

        return URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
    }


    /**
     * Sends PUT with no query string; a non-empty body goes as application/xml and code() runs the
     * request before it is returned.
     */
    public static HttpRequest put(Context context, String path, String jsonObjectString) {

        String url = HttpRequest.append(getBaseUrl(context) + path);
        Log.d(Util.getTag(context), "URL: " + url);
        HttpRequest request = new HttpRequest(url, "PUT");
        setDefaultHeaders(context, request);
        if (!Util.isEmptyString(jsonObjectString)) {
            request.contentType("application/xml");
            request.send(jsonObjectString);
        }
        int httpCode = request.code();
        if (httpCode > 300) {
            Log.e(Util.getTag(), "put: HTTP " + httpCode + ": " + request.message());
        } else {
            Log.d(Util.getTag(), "put: HTTP " + httpCode + ": " + request.message());
        }
        return request;
    }

    /**
     * Same as the three-argument put, but the data entries are appended to the URL as query
     * parameters.
     */
    public static HttpRequest put(Context context, String path, Map<String, String> data, String jsonObjectString) {

        String url = HttpRequest.append(getBaseUrl(context) + path, data);
        Log.d(Util.getTag(context), "URL: " + url);
        HttpRequest request = new HttpRequest(url, "PUT");
        setDefaultHeaders(context, request);
        if (!Util.isEmptyString(jsonObjectString)) {
            request.contentType("application/xml");
            request.send(jsonObjectString);
        }
        int httpCode = request.code();
        if (httpCode > 300) {
            Log.e(Util.getTag(), "put: HTTP " + httpCode + ": " + request.message());
        } else {
            Log.d(Util.getTag(), "put: HTTP " + httpCode + ": " + request.message());
        }
        return request;
    }

    /**
     * POSTs to the fixed /users/login path with no body. basic() sets the Authorization header
     * after setDefaultHeaders, so the Basic credentials of carrier id and pin replace any stored
     * token header.
     */
    public static HttpRequest login(Context context, String carrierId, String pin) {

        String url = getBaseUrl(context) + "/users/login";
        HttpRequest request = new HttpRequest(url, "POST");
        setDefaultHeaders(context, request);
        request.basic(carrierId, pin);
        int httpCode = request.code();
        if (httpCode > 300) {
            Log.e(Util.getTag(), "login: HTTP " + httpCode + ": " + request.message());
        } else {
            Log.d(Util.getTag(), "login: HTTP " + httpCode + ": " + request.message());
        }
        return request;
    }

    /**
     * Same as the four-argument post with no query parameters.
     */
    public static HttpRequest post(Context context, String path, String jsonObjectString) {

        return post(context, path, null, jsonObjectString);
    }

    /**
     * Unlike get and put, this does not call code() or log the status, so the response is read
     * only when the caller first asks for it.
     */
    public static HttpRequest post(Context context, String path, Map<String, String> data, String jsonObjectString) {

        String url = null;
        if (data == null) {
            url = HttpRequest.append(getBaseUrl(context) + path);
        } else {
            url = HttpRequest.append(getBaseUrl(context) + path, data);
        }
        Log.d(Util.getTag(context), "URL: " + url);
        HttpRequest request = new HttpRequest(url, "POST");
        setDefaultHeaders(context, request);
        if (!Util.isEmptyString(jsonObjectString)) {
            request.contentType("application/xml");
            request.send(jsonObjectString);


        }
        return request;
    }

    /**
     * Null image bytes fall back to a plain post with no body. An empty array sends nothing, while
     * non-empty bytes are always sent as image/tiff, whatever the real format.
     */
    public static HttpRequest postImage(Context context, String path, HashMap<String, String> getData, byte[]
            sendData) {
        if (sendData == null) {
            return post(context, path, getData, null);
        }
        String url = null;
        if (getData == null) {
            url = HttpRequest.append(getBaseUrl(context) + path);
        } else {
            url = HttpRequest.append(getBaseUrl(context) + path, getData);
        }
        Log.d(Util.getTag(context), "URL: " + url);
        HttpRequest request = new HttpRequest(url, "POST");
        setDefaultHeaders(context, request);
        if (sendData.length > 0) {
            request.contentType("image/tiff");
            request.send(sendData);
        }
        int httpCode = request.code();
        if (httpCode > 300) {
            Log.e(Util.getTag(), "postImage: HTTP " + httpCode + ": " + request.message());
        } else {
            Log.d(Util.getTag(), "postImage: HTTP " + httpCode + ": " + request.message());
        }
        return request;
    }

    /**
     * Same as postImage without query parameters; sendData must be non-null because its length is
     * read directly.
     */
    public static HttpRequest postNewImage(Context context, String path, byte[] sendData) {

        String url = HttpRequest.append(getBaseUrl(context) + path);
        Log.d(Util.getTag(context), "URL: " + url);
        HttpRequest request = new HttpRequest(url, "POST");
        setDefaultHeaders(context, request);
        if (sendData.length > 0) {
            request.contentType("image/tiff");
            request.send(sendData);
        }
        int httpCode = request.code();
        if (httpCode > 300) {
            Log.e(Util.getTag(), "postNewImage: HTTP " + httpCode + ": " + request.message());
        } else {
            Log.d(Util.getTag(), "postNewImage: HTTP " + httpCode + ": " + request.message());
        }
        return request;
    }

    /**
     * The timeout is stored as a string in milliseconds with a default of "30000"; a non-numeric
     * value makes parseInt throw NumberFormatException. It is applied only as the connect timeout.
     */
    public static int getTimeout(Context context) {

        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(shared.getString("timeout", "30000"));
    }

    /**
     * With no current pin the lookup key becomes "MISSING.url". An empty per-pin URL falls back to
     * the global "url" preference, which may itself be null.
     */
    public static String getBaseUrl(Context context) {

        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        // get the current pin
        String pin = shared.getString("carrierdriver.current_pin", "MISSING");
        String val = shared.getString(pin + ".url", "");

        if (val.isEmpty()) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("url", null);
        } else {
            return val;
        }
    }

    /**
     * Any saved current pin hands off to the pin overload and returns its result, so the company
     * header then comes from that pin's preferences. Without a pin, the "deviceId" value is sent
     * as a token only when it is UUID-shaped.
     */
    public static HttpRequest setDefaultHeaders(Context context, HttpRequest request) {

        Map headers = new HashMap();
        request.acceptGzipEncoding().uncompress(true);
        request.connectTimeout(TmsHttpRequest.getTimeout(context));
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        String pin = shared.getString("carrierdriver.current_pin", "");
        if (!pin.isEmpty()) {
            return TmsHttpRequest.setDefaultHeaders(pin, context, request);
        } else {
            String token = shared.getString("deviceId", "");
            if (!Util.isEmptyString(token) && Util.isUUID(token)) {
                request.authorization("Token " + token);
            }
        }
        Log.d(Util.getTag(), "setDefaultHeaders: user-agent:[" + getUserAgent(context) + "], company:[" + Util
                .getCompanyId(context) + "]");
        headers.put("User-Agent", getUserAgent(context));
        headers.put("X-com.mcleodsoftware.CompanyID", Util.getCompanyId(context));
        request.headers(headers);
        return request;
    }

    /**
     * The token is read from "<pin>.auth_token" and sent as "Token <token>" when non-empty. The
     * company header comes from "<pin>.cust_company_id" and defaults to an empty string.
     */
    public static HttpRequest setDefaultHeaders(String pin, Context context, HttpRequest request) {

        Map headers = new HashMap();
        request.acceptGzipEncoding().uncompress(true);
        request.connectTimeout(TmsHttpRequest.getTimeout(context));
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        String token = shared.getString(pin + ".auth_token", "");
        if (!Util.isEmptyString(token)) {
            request.authorization("Token " + token);
        }

        Log.d(Util.getTag(), "setDefaultHeaders: user-agent:[" + getUserAgent(context) + "], company:[" + shared
                .getString(pin + "" + ".cust_company_id", "") + "]");
        headers.put("User-Agent", getUserAgent(context));
        headers.put("X-com.mcleodsoftware.CompanyID", shared.getString(pin + ".cust_company_id", ""));
        request.headers(headers);
        return request;
    }

    /**
     * Builds the user agent string from the app name, version and device information.
     * Pattern: &lt;app name&gt;/&lt;version name&gt;.&lt;version code&gt; (&lt;device codename&gt;; &lt;model
     * name&gt;; Android &lt;SDK version&gt;;)
     *
     * @return the user agent string
     */
    public static String getUserAgent(Context context) {

        PackageInfo pInfo;
        String version = "";
        int verCode = 0;
        String userAgent = "";

        // If the package lookup fails, version stays "" and verCode 0, giving for example "App/.0
        // (…)".
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager
                    .GET_META_DATA);
            verCode = pInfo.versionCode;
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();
        String applicationName = context.getResources().getString(R.string.user_agent_name);
        // Any listed character in the configured name swaps it for "stopgap": "Driver App"
        // contains a space and yields "stopgap/2.1.45 (device; model; Android 30;)" for version
        // 2.1, code 45. Later passes find no listed character in "stopgap".
        String[] invalidChars = new String[]{",", ".", " ", ":", "-", "'", "\"", ";", "!", "/"};
        for (String invalidChar : invalidChars) {
            if (applicationName.contains(invalidChar)) {
                Log.e(Util.getTag(context), "The string [" + applicationName + "] cannot be used as a user agent" +
                        ". Defaulting to 'stopgap'.");
                applicationName = "stopgap";
            }
        }

        userAgent = sb
                .append(applicationName)
                .append("/")
                // the version name
                .append(version)
                //the version code
                .append(".")
                .append(verCode)
                .append(" (")
                // the device codename
                .append(Build.DEVICE)
                .append("; ")
                // the model name
                .append(Build.MODEL)
                .append("; ")
                // the android SDK version
                .append("Android ")
                .append(Build.VERSION.SDK_INT)
                .append(";)")
                .toString();
        return userAgent;
    }

    /**
     * Sends DELETE with optional query parameters and no body; code() runs it before return.
     */
    public static HttpRequest delete(Context context, String path, HashMap<String, String> data) {
        String url = null;
        if (data == null) {
            url = HttpRequest.append(getBaseUrl(context) + path);
        } else {
            url = HttpRequest.append(getBaseUrl(context) + path, data);
        }
        Log.d(Util.getTag(context), "URL: " + url);
        HttpRequest request = new HttpRequest(url, "DELETE");
        setDefaultHeaders(context, request);
        int httpCode = request.code();
        if (httpCode > 300) {
            Log.e(Util.getTag(), "delete: HTTP " + httpCode + ": " + request.message());
        } else {
            Log.d(Util.getTag(), "delete: HTTP " + httpCode + ": " + request.message());
        }
        return request;
    }

    /**
     * The marker "<b>root cause</b> <pre>" is 23 characters, so start points just past it and the
     * text up to the next newline is kept. If no newline follows, stop is -1 and substring throws
     * StringIndexOutOfBoundsException; null input throws at contains.
     */
    public static String cleanErrorResponse(String errorResponse) {
        Log.d(Util.getTag(ContextWrapper.CONTEXT), errorResponse);
        if (errorResponse.contains("<b>root cause</b> <pre>")) {
            int start = errorResponse.indexOf("<b>root cause</b> <pre>") + 23;
            int stop = errorResponse.indexOf("\n", start);
            errorResponse = errorResponse.substring(start, stop);
        }
        return errorResponse;
    }
}
