/*
 * Declares an empty class with no fields or methods.
 */
package com.dormenix.doorscontroller.entity;

public class SchoolConfigChange {
}
