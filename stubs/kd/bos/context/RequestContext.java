/* Stand-in for the hosting platform: the context of the current request (user, login org); the host sets it. */
package kd.bos.context;

public class RequestContext {

    private static RequestContext current = new RequestContext(0L, 0L, "");
    private static String contextPath = "";

    private final long userId;
    private final long orgId;
    private final String userName;

    private RequestContext(long userId, long orgId, String userName) {
        this.userId = userId;
        this.orgId = orgId;
        this.userName = userName;
    }

    public static RequestContext get() {
        return current;
    }

    /** Sets the user, login org and user name of the requests that follow. */
    public static void set(long userId, long orgId, String userName) {
        current = new RequestContext(userId, orgId, userName);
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

    public String getUserName() {
        return userName;
    }

    /** Base of the host's links, e.g. "http://localhost:8080/ierp"; set with setClientFullContextPath. */
    public String getClientFullContextPath() {
        return contextPath;
    }

    public static void setClientFullContextPath(String path) {
        contextPath = path;
    }
}
