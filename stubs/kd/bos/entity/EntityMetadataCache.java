/* Stand-in for the hosting platform's metadata cache: entity types built from the in-memory store. */
package kd.bos.entity;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entity) {
        return new BasedataEntityType(entity);
    }
}
