/*
 * Decides whether a failed stream load is retried, cutting retries short for certain HTTP statuses
 * and otherwise deferring to the base policy. getRetryDelayMsFor searches the failure's cause chain for
 * an InvalidResponseCodeException and stops retrying once the failure count reaches 2 for a fixed set of
 * status codes.
 */
package app.player;

import androidx.media3.common.C;
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException;

import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy.LoadErrorInfo;

import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

public final class StreamRetryPolicy extends DefaultLoadErrorHandlingPolicy {

    public StreamRetryPolicy(int minLoadableRetryCount) {
        super(minLoadableRetryCount);
    }

    @Override
    public final long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
        // Look for an HTTP status error at most 10 causes deep
        Throwable cause = loadErrorInfo.exception;
        InvalidResponseCodeException http = null;
        for (int depth = 0; cause != null && depth < 10; depth++) {
            if (cause instanceof InvalidResponseCodeException) {
                http = (InvalidResponseCodeException) cause;
                break;
            }
            cause = cause.getCause();
        }
        // With no HTTP error in the chain the code is 0, which matches none of the listed
        // statuses, so the base policy decides.
        int code = http == null ? 0 : http.responseCode;
        // A first 503 is still handed to the base policy, while a second one stops here; the range
        // 520 to 530 is inclusive.
        if (loadErrorInfo.errorCount >= 2 && (code == 401 || code == 403 || code == 429
                || code == 500 || code == 502 || code == 503 || (code >= 520 && code < 531))) {
            // stop retrying and report the error
            return C.TIME_UNSET;
        }
        return super.getRetryDelayMsFor(loadErrorInfo);
    }

    @Override
    public final int getMinimumLoadableRetryCount(int loadTaskId) {
        // The result is always 2, whatever the task id or the count passed to the constructor.
        return 2;
    }
}
