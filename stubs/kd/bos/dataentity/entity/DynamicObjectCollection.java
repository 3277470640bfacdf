package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * Stand-in for the host platform's class of this name: the rows of an entry.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
