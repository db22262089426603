/* Stand-in for the hosting platform: the outcome of a service call (success flag, data, message). */
package kd.bos.entity.api;

public class ApiResult {

    private boolean success;
    private Object data;
    private String message;

    public static ApiResult success(Object data) {
        ApiResult r = new ApiResult();
        r.success = true;
        r.data = data;
        return r;
    }

    public static ApiResult fail(String message) {
        ApiResult r = new ApiResult();
        r.message = message;
        return r;
    }

    public boolean getSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
