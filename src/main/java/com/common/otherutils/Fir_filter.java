/*
 * Smooths a stream of 2D frames over time with a 7-tap FIR filter kept separately for each cell.
 * The constructor builds one circular DelayLine per cell. Fir_filter_telpo writes each new value
 * with SampleFilter_put and, once the shared Frames count passes seven, replaces the value with
 * the weighted sum from SampleFilter_get.
 */
package com.common.otherutils;

import java.lang.reflect.Array;

public class Fir_filter {
	final class DelayLine {
		int head; /* the place we write into our buffer */
		double[] samples;

		DelayLine() {
			// Sized from SAMPLEFILTER_TAP_NUM when the grid is built, so changing that field
			// afterwards would no longer match the buffers.
			samples = new double[SAMPLEFILTER_TAP_NUM];
		}
	};

	int SAMPLEFILTER_TAP_NUM = 7;
	int Frames = 0;
	int FIRInFrame = 0;
	public double[] filter_taps = { 0.0054950121857960535, -0.061316111537883626, 0.24622474695046576,
			0.6191927048032434, 0.24622474695046576, -0.061316111537883626, 0.0054950121857960535 };


	int count = 0;
	DelayLine[][] FIRStack;

	public Fir_filter(int i, int j) {
		FIRStack = (DelayLine[][]) Array.newInstance(DelayLine.class, new int[] { i, j });
		for (int k = 0; k < FIRStack.length; k++) {
			for (int l = 0; l < FIRStack[0].length; l++) {
				FIRStack[k][l] = new DelayLine();
			}
		}
	}

	public void SampleFilter_init(DelayLine delayline) {
		int i = SAMPLEFILTER_TAP_NUM;
		for (int j = 0; j < i; j++)
	    	delayline.samples[j] = 0;
		delayline.head = 0;
	}

	public void SampleFilter_put(int i, int j, double f) {
		try {
			FIRStack[i][j].samples[FIRStack[i][j].head] = f;
			FIRStack[i][j].head++;
			if (FIRStack[i][j].head >= SAMPLEFILTER_TAP_NUM) {
				FIRStack[i][j].head = 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			return;
		}
	}

	public double SampleFilter_get(int i, int j) {
		double f = 0.0F;
		// Walks backwards from head: with head 3 the indices read are 2, 1, 0, 6, 5, 4, 3, so the
		// newest sample meets filter_taps[0].
		int k = FIRStack[i][j].head;
		for (int l = 0; l < SAMPLEFILTER_TAP_NUM; l++) {
	    	if (k == 0)
	    		k = SAMPLEFILTER_TAP_NUM - 1;
			else
	    	k--;
			f += FIRStack[i][j].samples[k] * filter_taps[l];
	    	
		}
		return f;
	}

	public float[][] Fir_filter_telpo(int i, int j, float[][] hbuff) {
	  	Frames++;
		for (int k = 0; k < i; k++) {
			for (int l = 0; l < j; l++) {
				SampleFilter_put(k, l, hbuff[k][l]);
	    		// The first seven frames only fill the delay lines and are returned unchanged; the
	    		// array passed in is modified in place and returned.
	    		if (Frames > SAMPLEFILTER_TAP_NUM)
	  				hbuff[k][l] = (float)SampleFilter_get(k, l);
	  			}
	  		}
	  	return hbuff;
	  	}
}
