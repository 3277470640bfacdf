package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Stand-in for the host platform's class of this name: a field with its display names.
 */
public class FieldProp implements IDataEntityProperty {

    private final String name;
    private final Map<String, String> displayName;

    public FieldProp(String name, Map<String, String> displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Map<String, String> getDisplayName() {
        return displayName;
    }
}
