/* Stand-in for the hosting platform: a kind of form model, known by name. */
package kd.bos.metadata.domainmodel;

public class DomainModelType {

    private final String name;

    private DomainModelType(String name) {
        this.name = name;
    }

    public static DomainModelType getDomainModelType(String name, boolean load) {
        return new DomainModelType(name);
    }

    public String getName() {
        return name;
    }
}
