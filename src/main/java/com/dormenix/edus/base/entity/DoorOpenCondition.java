/*
 * Source-retained annotation holding three int constants, 1 to 3; it is not kept at runtime.
 */
package com.dormenix.edus.base.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DoorOpenCondition {
    int DEFAULT=1;
    int FACE_IC_TEMPERATURE=2;
    int TEMPERATURE=3;
}
