/*
 * Stand-in for a server of the maker: the rental property data upgrade service, which the dispatch
 * service (kd.bos.servicehelper.DispatchServiceHelper) calls by name. It upgrades nothing: it prints
 * the call it got.
 */
package kd.bos.host;

import java.util.Arrays;

public final class FcsByHireRentalUpgradeService {

    private FcsByHireRentalUpgradeService() {
    }

    public static Object beforeExecuteSqlWithResult(Object[] params) {
        System.out.println("service FcsByHireRentalUpgradeService.beforeExecuteSqlWithResult: " + Arrays.toString(params));
        return null;
    }
}
