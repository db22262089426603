/* Stand-in for the hosting platform: a field value change fired by the model. */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class PropertyChangedArgs {
    private final DynamicProperty property;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(String key, ChangeData[] changeSet) {
        this.property = new DynamicProperty(key, null);
        this.changeSet = changeSet;
    }

    public DynamicProperty getProperty() { return property; }
    public ChangeData[] getChangeSet() { return changeSet; }
}
