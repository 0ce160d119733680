/*
 * Converts a feature distance into a similarity score. It uses three score levels that are read
 * once from the given FeatureExtractor's parameters.
 */
package com.velvotec.entity

import com.mv.nfe.FeatureExtractor

class Compare(featureExtractor: FeatureExtractor) {
    val parameters: FeatureExtractor.Parameters = featureExtractor.parameters
    val scoreLevels: DoubleArray =
        doubleArrayOf(parameters.scoreLevel1.toDouble(), parameters.scoreLevel2.toDouble(), parameters.scoreLevel3.toDouble())

    // Maps a feature distance to a similarity score in [0, 1] using the extractor's three score levels
    fun getScore(dist: Double): Float {
        // The score stays 0.0 when dist equals scoreLevels[2] exactly or is NaN, because no branch
        // matches.
        var score = 0.0
        if (dist < scoreLevels[0] * 0.333) {
            score = 1.0
        } else if (dist < scoreLevels[0]) {
            // Rises linearly from 0.8 at the first level to about 1.0 at a third of it. For
            // example, levels 1.0/1.5/2.0 and dist 0.5 give 0.8 + 0.5*1.5*0.2 = 0.95.
            score = 0.8 + (scoreLevels[0] - dist) * 1.5 / scoreLevels[0] * 0.2
        } else if (dist >= scoreLevels[0] && dist <= scoreLevels[1]) {
            score =
                0.8 - (dist - scoreLevels[0]) / (scoreLevels[1] - scoreLevels[0]) * 0.2
        } else if (dist > scoreLevels[1] && dist < scoreLevels[2]) {
            score = (scoreLevels[2] - dist) / (scoreLevels[2] - scoreLevels[1]) * 0.6
        } else if (dist > scoreLevels[2]) {
            score = 0.0
        }
        // The clamp trims this branch, which slightly exceeds 1.0 just above 0.333 times the first
        // level.
        return (if (score <= 1.0) score else 1.0).toFloat()
    }

}
