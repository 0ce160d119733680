/*
 * Wraps a native object from the nfe library. The class loads the library once, the constructor
 * allocates native state, run forwards its three ints unchecked, and close frees the state.
 */
package com.mv.nfe;

public class Bench implements AutoCloseable {
    private static boolean libraryFound;

    static {
        try {
            System.loadLibrary("nfe");
            libraryFound = true;
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            unsatisfiedLinkError.printStackTrace();
            libraryFound = false;
        }
    }

    public Bench() {
        if (!libraryFound) {
            // Thrown when the static block failed to load the library, so no native method is
            // called.
            throw new RuntimeException("libnfe.so not found.");
        } else {
            allocate();
        }
    }

    private native void allocate();

    private native void deallocate();

    private final Object lockObj = new Object();
    private long nativeHandler;

    public void run(int type, int breakTime, int powerSave) {
        nativeRun(type, breakTime, powerSave);
    }

    private native void nativeRun(int type, int breakTime, int powerSave);

    @Override
    public void close() {
        synchronized (lockObj) {
            // Zero marks released state, so repeated close calls free it only once.
            if (nativeHandler == 0) {
                return;
            }
            deallocate();
            nativeHandler = 0;
        }
    }
}
