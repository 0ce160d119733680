/*
 * Picks body-temperature readings out of an 80×64 thermal frame indexed as temperatures[y][x].
 * measureForeheadRect derives a band of warm rows. measureTemperatures takes in-range pixels
 * inside that band, or else the whole frame, and keeps centers whose 3×3 neighborhood agrees,
 * averaging each through calcAverageTemperature. Logging depends on the static DEBUG flag.
 */
package com.common.otherutils;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThermoUtils {

    static boolean DEBUG = true;

    private ThermoUtils() {
    }

    /**
     * Chooses a piecewise correction by the ranges of a and b. For a = 35.5 and b = 32 the first
     * branch gives 1.5 + 35.5 - 0.25 - 0.1 = 36.65; for a = 30 it gives 0.2*30 + 29.5 = 35.5. A
     * value of exactly 35, or a between 35 and 36 with b below 30, falls to the last branch, a +
     * 1.5.
     */
    public static float getBodyTem(float a, float b) {
        if (a > 35 && a < 36 && b >= 30 && b < 34) { //补偿系数
            return 1.5f + a - (a - 35) * 0.5f - (b - 30) * 0.05f;
        } else if (a > 35 && a < 36 && b >= 34) {
            return 1.5f + a - (a - 35) * 0.5f - (b - 34) * 0.05f;
        } else if (a >= 36 && b > 30 && b < 34) {
            return a + 1.5f - (b - 30) * 0.15f;
        } else if (a >= 36 && b >= 34) {
            return a + 0.9f;
        } else if (a > 27 && a < 35) {
            return (0.2f * a + 29.5F);
        } else {
            return a + 1.5f;
        }
    }

    private static void log(int level, String format, Object... args) {

        // Errors are logged whatever DEBUG is; other levels only when it is set. Without args the
        // format is logged as is, so a % in it is not parsed.
        if (DEBUG || level == Log.ERROR) {
            String msg = "";
            if (args.length > 0) {
                msg = String.format(format, args);
            } else {
                msg = format;
            }
            Log.println(level, "thermo", msg);
        }
    }

    public static void logD(String msg) {
        if (DEBUG) {
            Log.d("thermo", msg);
        }
    }

    private static void appendTemperature(StringBuilder sb, float[][] temperatures, int x, int y) {
        sb.append(String.format("{%.1f(%02d,%02d)}", temperatures[y][x], x, y));
    }

    /**
     * Logs the 3×3 block around origin, printing row y+1 first and y-1 last; origin must lie at
     * least one pixel inside the array or the indexing throws.
     */
    public static void logNinePointTemperatures(float[][] temperatures, Point origin) {
        StringBuilder sb = new StringBuilder();
        sb.append("test: \n");

        appendTemperature(sb, temperatures, origin.x - 1, origin.y + 1);
        sb.append(" ");
        appendTemperature(sb, temperatures, origin.x, origin.y + 1);
        sb.append(" ");
        appendTemperature(sb, temperatures, origin.x + 1, origin.y + 1);
        sb.append("\n");

        appendTemperature(sb, temperatures, origin.x - 1, origin.y);
        sb.append(" ");
        appendTemperature(sb, temperatures, origin.x, origin.y);
        sb.append(" ");
        appendTemperature(sb, temperatures, origin.x + 1, origin.y);
        sb.append("\n");

        appendTemperature(sb, temperatures, origin.x - 1, origin.y - 1);
        sb.append(" ");
        appendTemperature(sb, temperatures, origin.x, origin.y - 1);
        sb.append(" ");
        appendTemperature(sb, temperatures, origin.x + 1, origin.y - 1);


        logD(sb.toString());
    }

    /**
     * 测量一帧数据，选择其中的体温点
     *
     * @param rectForehead 额头范围，null表示自动选择
     * @param hottestFirst 是否优先最热点
     * @return 返回体温点
     */
    public static List<Float> measureTemperatures(float[][] temperatures, Rect rectForehead, boolean hottestFirst) {
        // Candidates are pixels strictly between -20 and 40, scanned over a fixed 80×64 grid.
        List<TemperaturePoint> topTemperatures = new ArrayList<>();

        if (rectForehead != null) {
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 80; x++) {
                    if (!rectForehead.contains(x, y)) {
                        continue;
                    }

                    if (temperatures[y][x] < 40 && temperatures[y][x] > -20) {
                        topTemperatures.add(new TemperaturePoint(x, y, temperatures[y][x]));
                    }
                }
            }
        }

        // If no rectangle was given or it held no in-range pixels, every in-range pixel of the
        // frame becomes a candidate.
        if (topTemperatures.isEmpty()) {
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 80; x++) {

                    if (temperatures[y][x] < 40 && temperatures[y][x] > -20) {
                        topTemperatures.add(new TemperaturePoint(x, y, temperatures[y][x]));
                    }
                }
            }
        }

        // Sorted ascending, then copied in reverse so the hottest point comes first; otherwise the
        // coldest point comes first.
        if (hottestFirst) {
            Collections.sort(topTemperatures);//默认是从小到大排列

            List<TemperaturePoint> tempDuplast = new ArrayList<TemperaturePoint>();
            for (int i = topTemperatures.size() - 1; i >= 0; i--) {
                tempDuplast.add(topTemperatures.get(i));
            }
            Log.d("taggg", "topTemperatures[" + tempDuplast + "]");
            topTemperatures=tempDuplast;

        } else {
            Collections.sort(topTemperatures);//默认是从小到大排列
        }

        List<Float> tops = new ArrayList<>();
        List<Float> nearPoints = new ArrayList<>();
        String failReason = null;
        // Starts at index 1, so the first sorted point is not used as a center.
        for (int i = 1; i < topTemperatures.size(); i++) {
            TemperaturePoint point = topTemperatures.get(i);
            int centerX = point.x;
            int centerY = point.y;
            float centerValue = point.value;

            // Edge pixels are rejected as centers because their 3×3 neighborhood would fall
            // outside the array.
            if (centerX <= 0 || centerX >= 79 || centerY <= 0 || centerY >= 63) {
                if (DEBUG) {
                    failReason = "measureTemperatures i: " + i + " center: " + centerValue + " reason: 不允许是边界点";
                }
            } else {
                nearPoints.clear();
                nearPoints.add(centerValue);
                nearPoint(centerX - 1, centerY + 1, temperatures, centerValue, nearPoints);
                nearPoint(centerX, centerY + 1, temperatures, centerValue, nearPoints);
                nearPoint(centerX + 1, centerY + 1, temperatures, centerValue, nearPoints);

                nearPoint(centerX - 1, centerY, temperatures, centerValue, nearPoints);
                nearPoint(centerX + 1, centerY, temperatures, centerValue, nearPoints);

                nearPoint(centerX - 1, centerY - 1, temperatures, centerValue, nearPoints);
                nearPoint(centerX, centerY - 1, temperatures, centerValue, nearPoints);
                nearPoint(centerX + 1, centerY - 1, temperatures, centerValue, nearPoints);

                // The center is already in the list, so at least four of the eight neighbors must
                // lie within 1.5 of the center value.
                if (nearPoints.size() >= 5) {
                    Collections.sort(nearPoints);
                    tops.add(calcAverageTemperature(nearPoints));
                } else {
                    if (ThermoUtils.DEBUG) {
                        List<Float> list = new ArrayList<>();
                        list.add(temperatures[centerY + 1][centerX - 1]);
                        list.add(temperatures[centerY + 1][centerX]);
                        list.add(temperatures[centerY + 1][centerX + 1]);

                        list.add(temperatures[centerY][centerX - 1]);
                        list.add(temperatures[centerY][centerX + 1]);

                        list.add(temperatures[centerY - 1][centerX - 1]);
                        list.add(temperatures[centerY - 1][centerX]);
                        list.add(temperatures[centerY - 1][centerX + 1]);

                        failReason = "measureTemperatures i: " + i + " center: " + centerValue + " reason: nearPoints.size()=" + nearPoints.size() + " notCenters: " + list;
                    }
                }
            }

            // Hottest-first stops after index 9 or after nine results, so at most nine centers are
            // examined; otherwise the limit is 101 centers.
            if (hottestFirst) {
                if (i > 8 || tops.size() > 8) {
                    break;
                }
            } else {
                if (i > 100 || tops.size() > 100) {
                    break;
                }
            }
        }

        // Only the last failure reason is kept, and it is logged only when no center produced a
        // value; the returned list may be empty.
        if (DEBUG && tops.isEmpty() && failReason != null) {
            logD(failReason);
        }
        return tops;
    }

    private static void nearPoint(int x, int y, float[][] temperatures, float centerValue, List<Float> nearPoints) {
        // The 1.5 threshold is strict; an x or y outside the array throws, so only neighbors of
        // interior centers may be passed.
        if (Math.abs(temperatures[y][x] - centerValue) < 1.5f) {
            nearPoints.add(temperatures[y][x]);
        }
    }

    public static float average(List<Float> list) {
        float sum = 0;
        for (Float t : list) {
            sum += t;
        }

        // Rounds to one decimal. An empty list gives NaN, which Math.round turns into 0, so the
        // result is 0.
        return Math.round((sum / list.size()) * 10f) / 10f;
    }

    /**
     * Averages count items starting at start; if that range is out of bounds, e.g. start 3 and
     * count 4 on five items, the whole list is averaged instead.
     */
    public static float average(List<Float> list, int start, int count) {
        int end = count + start;
        try {
            return average(list.subList(start, end));
        } catch (Exception ignored) {
            return average(list);
        }
    }

    /**
     * Averages the values, then re-averages only those within 0.3 of that rounded mean. For 36.5,
     * 36.6, 36.6, 36.7, 37.1 the mean is 36.7, 37.1 is dropped and the result is 36.6; if no value
     * is close enough, the first mean is kept.
     */
    public static float calcAverageTemperature(List<Float> nearPoints) {
        // 计算平均值
        float avg = ThermoUtils.average(nearPoints);

        float sumTemp = 0;

        int sumCount = 0;
        for (Float nearPoint : nearPoints) {
            if (Math.abs(nearPoint - avg) <= 0.3f) {//与平均值差别不超过0.3 的值，才算体温，否则排除
                sumTemp += nearPoint;
                sumCount++;
            }
        }

        avg = (sumCount > 0) ? (sumTemp / sumCount) : avg;
        avg = Math.round(avg * 10f) / 10f;
        return avg;
    }

    /**
     * Returns true as soon as any element exceeds v, and false for an empty row.
     */
    private static boolean hasValueGreater(float[] arr, float v) {
        for (float temperature : arr) {
            if (temperature > v) {
                return true;
            }
        }
        return false;
    }

    /**
     * 计算额头范围
     *
     * @param baseTemperature 比该温度高的为有效温度
     */
    public static Rect measureForeheadRect(float[][] temperatures, float baseTemperature) {
        // Left 0 and right 80 span every column; top and bottom start at -1 to mean not found.
        Rect rect = new Rect(0, -1, 80, -1);

        // Top is the first row, scanning down from 0, where that row and the next both hold a
        // value above baseTemperature, so a single warm row on its own is not chosen.
        for (int y = 0; y < 63; y++) {
            if (hasValueGreater(temperatures[y], baseTemperature) && hasValueGreater(temperatures[y + 1], baseTemperature)) {
                rect.top = y;
                break;
            }
        }
        if (rect.top < 0) {
            return null;
        }

        // Bottom is set one past the first cold row after top, so Rect.contains still includes
        // that cold row; if rows stay warm to the end, bottom becomes 64.
        for (int y = rect.top + 1; y < 64; y++) {
            if (!hasValueGreater(temperatures[y], baseTemperature)) {
                rect.bottom = y + 1;
                break;
            }
        }

        if (rect.bottom < 0) {
            rect.bottom = 64;
        }

        // Height is capped at 12 rows: top 10 with the first cold row at 30 gives bottom 31, cut
        // to 22.
        if (rect.bottom - rect.top > 12) {
            rect.bottom = rect.top + 12;
        }
        if (DEBUG) {
            Log.d("forehead", "rect: " + rect);
        }
        return rect;
    }

    /**
     * Returns true at once if the file is already readable and writable; otherwise it runs su,
     * sends a chmod 666 command for the file, waits and checks again. Any exception yields false.
     */
    static boolean isFileCanReadAndWrite(String device) {
        File file = new File(device);
        if (file.canRead() && file.canWrite()) {
            return true;
        }

        try {
            Process su = Runtime.getRuntime().exec("/system/xbin/su");
            String command = "chmod 666 " + file.getAbsolutePath() + "\nexit\n";
            su.getOutputStream().write(command.getBytes());
            su.getOutputStream().close();
            su.waitFor();
            return (file.canRead() && file.canWrite());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
