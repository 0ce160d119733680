package com.dormenix.tm;

import com.mv.temperature.TemperatureUtil;
import com.telpo.tps550.api.serial.Serial;

import java.io.IOException;
import java.io.InputStream;

/**
 * Driver of the TM infrared thermopile module on a serial port. The module sends report frames:
 * AA 55 | sensor type | distance (cm) | ta | to | point count n | n points | version (3 bytes) | sum
 * where ta, to and the points are signed 16-bit big-endian hundredths of a degree and sum is the
 * low byte of the sum of every byte before it.
 */
public class TMModuleUtil {
    /** Serial device of the module for each model type of init. */
    private static final String[] PORTS = {null, "/dev/ttyS3", "/dev/ttyS4", "/dev/ttyUSB6", "/dev/ttyS3"};
    private static final int BAUD_RATE = 115200;
    /** Object reading lost per centimetre between face and sensor. */
    private static final float DISTANCE_LOSS_PER_CM = 0.02f;
    private static final int READ_TIMEOUT_MS = 1000;

    private static Serial serial;
    private static int[] lastFrame;
    private static int previous = -1;
    private static float emissivity = 1f;
    private static boolean measuring;

    /** 0 when the module of this model type sends a valid frame, -1 otherwise. */
    public static synchronized int init(int modelType) {
        unInit();
        if (modelType < 1 || modelType >= PORTS.length) {
            return -1;
        }
        try {
            serial = new Serial(PORTS[modelType], BAUD_RATE, 0);
        } catch (Exception e) {
            return -1;
        }
        if (readFrame() == null) {
            unInit();
            return -1;
        }
        return 0;
    }

    public static synchronized int unInit() {
        if (serial == null) {
            return -1;
        }
        serial.close();
        serial = null;
        lastFrame = null;
        previous = -1;
        return 0;
    }

    /** The emissivity the object reading is divided by (1 for a black body, 0.95 for skin). */
    public static void setEmiss(float value) {
        if (value > 0 && value <= 1) {
            emissivity = value;
        }
    }

    public static void setTempMeasureStatus(boolean isMeasuring) {
        measuring = isMeasuring;
    }

    /** Object temperature, corrected for emissivity; 0 without a frame. */
    public static float getRawTO() {
        int[] frame = readFrame();
        return frame == null ? 0f : frame[4] / 100f / emissivity;
    }

    /** Ambient temperature; 0 without a frame. */
    public static float getRawTA() {
        int[] frame = readFrame();
        return frame == null ? 0f : frame[3] / 100f;
    }

    /** Body temperature from an object reading taken at the given distance (cm). */
    public static float getBodyTemp(float to, int distance) {
        if (to <= 0) {
            return 0f;
        }
        float atFace = to + DISTANCE_LOSS_PER_CM * Math.max(distance, 0);
        return TemperatureUtil.dccIndoor(atFace, getRawTA());
    }

    /** Distance (cm) the module measures; -1 without a frame. */
    public static int getDistance() {
        int[] frame = readFrame();
        return frame == null ? -1 : frame[2];
    }

    /** Sensor type code (1 614, 2 640, 3 621, 4 614_dcc, 5 614_dcc_d); 0 without a frame. */
    public static int getSensorType() {
        int[] frame = readFrame();
        return frame == null ? 0 : frame[1];
    }

    public static VersionInfo getVersion() {
        int[] frame = readFrame();
        if (frame == null) {
            return new VersionInfo(0, 0, 0);
        }
        int v = frame.length - 3;
        return new VersionInfo(frame[v], frame[v + 1], frame[v + 2]);
    }

    public static TmMatrix getMatrixData() {
        int[] frame = readFrame();
        if (frame == null) {
            return new TmMatrix(0, 0f, new float[0]);
        }
        float[] points = new float[frame[5]];
        for (int i = 0; i < points.length; i++) {
            points[i] = frame[6 + i] / 100f / emissivity;
        }
        return new TmMatrix(points.length, frame[3] / 100f, points);
    }

    /**
     * The newest report frame, {0xAA55, sensor type, distance, ta, to, n, n points, 3 version
     * bytes}: frames that arrived since the last call replace the one kept, and the first call
     * waits for one. Null when none has arrived in time.
     */
    private static synchronized int[] readFrame() {
        if (serial == null) {
            return null;
        }
        try {
            InputStream in = serial.getInputStream();
            long end = System.currentTimeMillis() + READ_TIMEOUT_MS;
            while (lastFrame == null && System.currentTimeMillis() < end || in.available() > 0) {
                if (in.available() == 0) {
                    Thread.sleep(10);
                    continue;
                }
                int b = in.read();
                if (previous == 0xAA && b == 0x55) {
                    int[] frame = readBody(in);
                    if (frame != null) {
                        lastFrame = frame;
                    }
                    b = -1;
                }
                previous = b;
            }
        } catch (IOException | InterruptedException e) {
            return lastFrame;
        }
        return lastFrame;
    }

    private static int[] readBody(InputStream in) throws IOException {
        int sum = 0xAA + 0x55;
        int sensor = readByte(in);
        int distance = readByte(in);
        sum += sensor + distance;
        int ta = readShort(in);
        int to = readShort(in);
        int n = readByte(in);
        sum += (ta >> 8 & 0xFF) + (ta & 0xFF) + (to >> 8 & 0xFF) + (to & 0xFF) + n;
        int[] frame = new int[6 + n + 3];
        frame[0] = 0xAA55;
        frame[1] = sensor;
        frame[2] = distance;
        frame[3] = ta;
        frame[4] = to;
        frame[5] = n;
        for (int i = 0; i < n; i++) {
            int p = readShort(in);
            sum += (p >> 8 & 0xFF) + (p & 0xFF);
            frame[6 + i] = p;
        }
        for (int i = 0; i < 3; i++) {
            frame[6 + n + i] = readByte(in);
            sum += frame[6 + n + i];
        }
        return (sum & 0xFF) == readByte(in) ? frame : null;
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("frame cut short");
        }
        return b;
    }

    private static int readShort(InputStream in) throws IOException {
        return (short) (readByte(in) << 8 | readByte(in));
    }
}
