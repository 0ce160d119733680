/*
 * Enumerates camera kinds; RGB is the only one defined.
 */
package com.velvotec.entity

enum class CameraType {
    RGB;
}
