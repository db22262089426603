/* Stand-in for the hosting platform: the context of the current request (user, login org); the host sets it. */
package kd.bos.context;

public class RequestContext {

    private static RequestContext current = new RequestContext(0L, 0L);

    private final long userId;
    private final long orgId;

    private RequestContext(long userId, long orgId) {
        this.userId = userId;
        this.orgId = orgId;
    }

    public static RequestContext get() {
        return current;
    }

    /** Sets the user and login org of the requests that follow. */
    public static void set(long userId, long orgId) {
        current = new RequestContext(userId, orgId);
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getOrgId() {
        return orgId;
    }

    /** Base of the host's links: the stand-in serves them from its root. */
    public String getClientFullContextPath() {
        return "";
    }
}
