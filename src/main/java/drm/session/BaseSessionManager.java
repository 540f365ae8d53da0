/*
 * Abstract base that implements SessionManager without adding any members of its own.
 */
package drm.session;

public abstract class BaseSessionManager implements SessionManager {
}
