/* Stand-in for the hosting platform: the outcome of a service call (its data). */
package kd.bos.entity.api;

public class ApiResult {

    private Object data;

    public static ApiResult success(Object data) {
        ApiResult r = new ApiResult();
        r.data = data;
        return r;
    }

    public Object getData() {
        return data;
    }
}
