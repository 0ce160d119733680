/*
 * Flags that choose which of eleven model components to load. Each flag starts false, and loadAll
 * sets every one of them to true.
 */
package com.velvotec.entity

class ModelOption {
    var faceTracker = false
    var rgbFaceDetector = false
    var maskDetector = false
    var faceQuality = false
    var rgbLive = false
    var featureExtractorFor1vsN = false
    var featureExtractorFor1vs1 = false
    var irFaceDetector = false
    var irLive = false
    var movingObject = false
    var featureBasement = false

    /**
     * Overwrites any earlier choices, so call it before switching individual flags off, not after.
     */
    fun loadAll() {
        faceTracker = true
        rgbFaceDetector = true
        maskDetector = true
        faceQuality = true
        rgbLive = true
        featureExtractorFor1vsN = true
        featureExtractorFor1vs1 = true
        irFaceDetector = true
        irLive = true
        movingObject = true
        featureBasement = true
    }
}
