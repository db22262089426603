/* Stand-in for the hosting platform: binds serialized metadata to a form model type. */
package kd.bos.metadata.domainmodel;

public class DomainModelBinder {

    private final DomainModelType modelType;

    public DomainModelBinder(DomainModelType modelType) {
        this.modelType = modelType;
    }

    public DomainModelType getModelType() {
        return modelType;
    }
}
