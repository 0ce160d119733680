/*
 * Applies a second-order recursive filter over time to each cell of a 2D frame stream. Each
 * IirState keeps the last three inputs and outputs for one cell. IIRFilter_putget shifts that
 * history, stores the new input and computes the new output from the inputs and earlier outputs.
 */
package com.common.otherutils;

import java.lang.reflect.Array;

public class IIR_filter {

	final class IirState {
		double[] inputs;
		double[] outputs;

		IirState() {
			inputs = new double[IIRFILTER_TAP_NUM + 1];
			outputs = new double[IIRFILTER_TAP_NUM + 1];
		}
	};

	int IIRFILTER_TAP_NUM = 2;
	int IIRFrames = 0;
	int FIRInFrame = 0;

	public double[] iir_tapsA = { 0.3589024253289406, 0.7178048506578812, 0.3589024253289406 };
	public double[] iir_tapsB = { 1, 0.3389014786686891, 0.09670822264707342 };

	IirState[][] IIRFIRStack;

	public IIR_filter(int i, int j) {
		IIRFIRStack = (IirState[][]) Array.newInstance(IirState.class, new int[] { i, j });
		for (int k = 0; k < IIRFIRStack.length; k++) {
			for (int l = 0; l < IIRFIRStack[0].length; l++) {
				IIRFIRStack[k][l] = new IirState();
			}
		}
	}

	double IIRFilter_putget(int i, int j, double f) {
		// Shifting from the top index down keeps every old value from being overwritten before it
		// is copied one slot further.
		for (int k = IIRFILTER_TAP_NUM; k > 0; k--) {
			IIRFIRStack[i][j].inputs[k] = this.IIRFIRStack[i][j].inputs[k - 1];
			IIRFIRStack[i][j].outputs[k] = this.IIRFIRStack[i][j].outputs[k - 1];
		}
		IIRFIRStack[i][j].inputs[0] = f;
		// New output is tapsA[0..2] times the three newest inputs, minus tapsB[1..2] times the two
		// previous outputs.
		IIRFIRStack[i][j].outputs[0] = iir_tapsA[0] * IIRFIRStack[i][j].inputs[0];
		for (int k = 1; k <= IIRFILTER_TAP_NUM; k++)
			IIRFIRStack[i][j].outputs[0] += iir_tapsA[k] * IIRFIRStack[i][j].inputs[k]
					- iir_tapsB[k] * IIRFIRStack[i][j].outputs[k];
		return IIRFIRStack[i][j].outputs[0];
	}

	public float[][] IIRFir_filter_telpo(int i, int j, float[][] f) {
		IIRFrames++;
		for (int k = 0; k < i; k++) {
			for (int l = 0; l < j; l++) {
				// Every frame updates the history, but outputs replace frame values only from the
				// ninth frame on, since (2+2)*2 = 8.
				if (IIRFrames > (IIRFILTER_TAP_NUM + 2) * 2)
					f[k][l] = ((float) IIRFilter_putget(k, l, (double) f[k][l]));
				else
					IIRFilter_putget(k, l, (double) f[k][l]);
			}
		}
		return f;
	}

}
