/* Stand-in for the hosting platform: binds serialized metadata to a form model type. */
package kd.bos.metadata.domainmodel;

public class DomainModelBinder {

    public DomainModelBinder(DomainModelType modelType) {
    }
}
