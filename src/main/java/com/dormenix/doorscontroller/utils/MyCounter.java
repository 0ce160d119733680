package com.dormenix.doorscontroller.utils;

/**
 * A count shared by the callbacks of one batch of snapshot uploads; the batch ends when it
 * reaches the batch size.
 */
public class MyCounter {
    public int currentCount;

    public MyCounter(int currentCount) {
        this.currentCount = currentCount;
    }
}
