/* Stand-in for the platform's main entity type: the head level, its entries and its operations. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {

    private final Map<String, Map<String, Object>> operations = new LinkedHashMap<>();

    public MainEntityType(String name, String displayName) {
        super(name, displayName);
    }

    /** This type and every entry and subentry type under it, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        collect(this, entities);
        return entities;
    }

    private static void collect(EntityType type, Map<String, EntityType> entities) {
        entities.put(type.getName(), type);
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                collect(((EntryProp) property).getDynamicCollectionItemPropertyType(), entities);
            }
        }
    }

    /** A field of the head, or else of an entry or subentry. */
    public IDataEntityProperty findProperty(String name) {
        for (EntityType type : getAllEntities().values()) {
            IDataEntityProperty property = type.getProperty(name);
            if (property != null) {
                return property;
            }
        }
        return null;
    }

    /** The operation's metadata: key, type, parameter, plugins and validators; null when none. */
    public Map<String, Object> getOperation(String key) {
        return operations.get(key);
    }

    public void addOperation(String key, Map<String, Object> operation) {
        operations.put(key, operation);
    }
}
