package resource.core;

import java.io.IOException;

/**
 * 网络异常提示
 */
public final class HttpException extends IOException {
    /**
     * Sentinel status code for when no real code is known; the deprecated message-only constructor
     * uses it.
     */
    public static final int UNKNOWN = -1;

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    /**
     * Constructs a new {@code HttpException} with a default detail message,
     * the given status code and a cause of {@code null}.
     */
    public HttpException(int serverCode) {
        this("Http request failed", serverCode);
    }

    /**
     * Constructs a new {@code HttpException} with the given detail message, a
     * status code of {@link #UNKNOWN} and a cause of {@code null}.
     *
     * @see #HttpException(String, int)
     */
    @Deprecated
    public HttpException(String message) {
        this(message, UNKNOWN);
    }

    /**
     * Constructs a new {@code HttpException} with the provided detail message,
     * {@code statusCode} and a cause of {@code null}.
     */
    public HttpException(String message, int statusCode) {
        this(message, statusCode, null);
    }

    /**
     * Constructs a new {@code HttpException} with the provided detail message,
     * {@code statusCode} and {@code cause}.
     */
    public HttpException(String message, int statusCode, Throwable cause) {
        // The status code is appended to the message, so code 404 gives a message ending in ",
        // status code: 404" for every constructor.
        super(message + ", status code: " + statusCode, cause);
        this.statusCode = statusCode;
    }

    /**
     * Returns the status code associated with this exception or {@link #UNKNOWN}
     * if none was provided.
     */
    public int getStatusCode() {
        return statusCode;
    }
}
