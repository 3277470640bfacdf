package kd.bos.dataentity.metadata;

import java.util.Map;

/**
 * Stand-in for the host platform's interface of this name: a property of an entity type.
 */
public interface IDataEntityProperty {

    String getName();

    /** The display name per language, such as "zh_CN". */
    Map<String, String> getDisplayName();
}
