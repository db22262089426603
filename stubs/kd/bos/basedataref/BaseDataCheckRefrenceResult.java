/* Stand-in for the hosting platform: whether a base-data record is referenced, and by which entity. */
package kd.bos.basedataref;

public class BaseDataCheckRefrenceResult {

    private final String refEntity;

    public BaseDataCheckRefrenceResult(String refEntity) {
        this.refEntity = refEntity;
    }

    public boolean isRefence() {
        return refEntity != null;
    }
}
