/* Stand-in for the hosting platform: a kind of form model, known by name. */
package kd.bos.metadata.domainmodel;

public class DomainModelType {

    private DomainModelType() {
    }

    public static DomainModelType getDomainModelType(String name, boolean load) {
        return new DomainModelType();
    }
}
