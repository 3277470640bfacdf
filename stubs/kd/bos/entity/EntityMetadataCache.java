package kd.bos.entity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform's class of this name: the entity types and operations a caller
 * registered. An unknown entity has no type (null) and no operations.
 */
public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    private static final Map<String, List<Map<String, Object>>> OPERATES = new HashMap<>();

    /**
     * Registers an entity type with its operations (the caller's part): each operation is a map
     * with "key" and "name", the name being a map from language to text.
     */
    public static void register(MainEntityType type, List<Map<String, Object>> operates) {
        TYPES.put(type.getName(), type);
        OPERATES.put(type.getName(), operates);
    }

    public static MainEntityType getDataEntityType(String name) {
        return TYPES.get(name);
    }

    public static List<Map<String, Object>> getDataEntityOperate(String name) {
        return OPERATES.getOrDefault(name, Collections.emptyList());
    }
}
