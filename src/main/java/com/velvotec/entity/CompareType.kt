/*
 * Enumerates comparison modes; _1VN is the only one.
 */
package com.velvotec.entity

enum class CompareType {
    _1VN;

}
