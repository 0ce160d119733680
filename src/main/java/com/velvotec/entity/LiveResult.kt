/*
 * Mutable result holding an isLive flag, a float score and an integer code.
 */
package com.velvotec.entity

class LiveResult (var isLive : Boolean, var score : Float, var code:Int)
