/*
 * Callbacks for face recognition: a match or failure with the BGR frame, name and similarity, plus
 * face present or absent.
 */
package com.dormenix.doorscontroller.ui.activity.model;

public interface RecognizeStatus {
	void onSuccess(byte[] bgrFrame, String name, float similar);
	void onFail(byte[] bgrFrame, String name, float similar);
	void hasFace();
	void noFace();
}
