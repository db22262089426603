/* Stand-in for the hosting platform's transactions over the in-memory store. */
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }
}
