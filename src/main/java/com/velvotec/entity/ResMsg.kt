/*
 * Serializable value holding a message text with its integer code.
 */
package com.velvotec.entity

import java.io.Serializable

data class ResMsg (val msgText: String, val msgCode: Int): Serializable {
}
