package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Stand-in for the host platform's class of this name: an entity type and its properties.
 */
public class MainEntityType {

    private final String name;
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public MainEntityType(String name, IDataEntityProperty... properties) {
        this.name = name;
        for (IDataEntityProperty property : properties) {
            this.properties.put(property.getName(), property);
        }
    }

    public String getName() {
        return name;
    }

    public IDataEntityProperty findProperty(String name) {
        return properties.get(name);
    }
}
