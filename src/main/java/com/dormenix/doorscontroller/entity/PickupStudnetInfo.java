package com.dormenix.doorscontroller.entity;

import java.io.Serializable;

/**
 * A student being picked up and who picks them up, as sent to the pick-up display.
 */
public class PickupStudnetInfo implements Serializable {
    public String classId;
    public String className;
    public String studentId;
    public String studentName;
    public String parentId;
    public String parentName;
}
