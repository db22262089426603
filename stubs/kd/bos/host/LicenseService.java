/* Stand-in for the hosting platform: the licence service. No licence can be had here, so every check is refused. */
package kd.bos.host;

public final class LicenseService {

    private LicenseService() {
    }

    /** Whether a licence covers the given app, form or feature: never. */
    public static boolean check(Object... keys) {
        return false;
    }
}
