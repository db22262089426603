/* Stand-in for the hosting platform's parent reference of a tree base-data entity. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ParentBasedataProp extends DynamicProperty {

    public ParentBasedataProp(String name, IDataEntityType parent) {
        super(name, parent);
    }

    public String getLongNumberDLM() {
        return ".";
    }
}
