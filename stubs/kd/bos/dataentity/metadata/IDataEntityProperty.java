/* Stand-in for the hosting platform's entity property. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    IDataEntityType getParent();
}
