/* Stand-in for the base-tax module: the outcome of a base-tax lookup (success flag, data). */
package kd.taxc.bdtaxr.common.dto;

public class TaxResult<T> {

    private final boolean success;
    private final T data;

    public TaxResult(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public static <T> TaxResult<T> success(T data) {
        return new TaxResult<>(true, data);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
