package com.tms.android.lib;

import java.net.HttpURLConnection;

/**
 * Methods to help determine if a request should be resent or not.
 */
public class ResendUtil {

    /**
     * Based on the http response code.
     * Only request timeouts (408) and server errors from 502 upwards (except 9999) are retried.
     *
     * @return true if the request should be retried, false if it shouldn't be retried
     */
    public static boolean shouldRetryRequest(int httpResponseCode) {
        // For example, 200 gives false, 404 false, 408 true, 500 false, 503 true, 9999 false and
        // 600 true. Negative codes fall under the first test and are never retried.
        if (httpResponseCode < 400) {
            // Request was successful, so there isn't a reason to retry
            return false;
        } else if (httpResponseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            // Request timeout
            return true;
        } else if (httpResponseCode < 502) {
            // Other 4xx statuses as well as 500 and 501 are not retried
            return false;
        } else if (httpResponseCode == 9999) {
            // Status 9999 is never retried
            return false;
        } else {
            // Remaining server errors will be tried again
            return true;
        }
    }
}
