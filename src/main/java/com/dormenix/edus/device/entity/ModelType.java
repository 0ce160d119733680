/*
 * Annotation type kept at runtime that declares no elements and only carries string constants
 * naming device models.
 */
package com.dormenix.edus.device.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ModelType {

  String A8 = "A8";
  String A8_D = "A8-D";
  String D8 = "D8";
  String T8 = "T8";
  String A8_7 = "A8-7";
  String F2 = "F2";
  String A8_2 = "A8-2";
  String C8 = "C8";

  String T8_M = "T8_M";

}
