/* Stand-in for the hosting platform: a business error shown to the user. */
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
