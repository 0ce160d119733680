/*
 * Mutable result holding a hasMask flag, a float score and an integer code.
 */
package com.velvotec.entity

class MaskResult(var hasMask:Boolean, var score:Float, var code:Int)
