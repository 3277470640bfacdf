package kd.bos.entity.property;

import java.util.Map;

/**
 * Stand-in for the host platform's class of this name: a field that refers to base data.
 */
public class BasedataProp extends FieldProp {

    private final String baseEntityId;

    public BasedataProp(String name, Map<String, String> displayName, String baseEntityId) {
        super(name, displayName);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
