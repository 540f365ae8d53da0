/*
 * An IOException that wraps a cause and carries a numeric error code in a public final field.
 */
package drm.session;

import java.io.IOException;

public final class ErrorCodeException extends IOException {
    public final int errorCode;

    public ErrorCodeException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }
}
