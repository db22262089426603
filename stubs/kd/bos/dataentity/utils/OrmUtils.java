/* Stand-in for the hosting platform: the entity type of a plain Java class, for DcJsonSerializer. */
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class OrmUtils {

    public static IDataEntityType getDataEntityType(Class<?> cls) {
        return new ClassEntityType(cls);
    }

    /** An entity type named after its class, holding the class. */
    public static final class ClassEntityType implements IDataEntityType {
        private final Class<?> cls;

        ClassEntityType(Class<?> cls) {
            this.cls = cls;
        }

        public Class<?> getJavaType() {
            return cls;
        }

        @Override
        public String getName() {
            return cls.getSimpleName();
        }

        @Override
        public DataEntityPropertyCollection getProperties() {
            return new DataEntityPropertyCollection();
        }
    }
}
