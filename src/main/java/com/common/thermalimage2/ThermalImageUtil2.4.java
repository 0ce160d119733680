package com.common.thermalimage2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;

import com.common.otherutils.Fir_filter;
import com.common.otherutils.IIR_filter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThermalImageUtil2 {
    private boolean bitmapEnabled = true;
    private boolean busy = false;
    private boolean altModeL = false;
    private boolean altLayoutA = false;
    private boolean altFormat = false;
    private boolean frameSaved = false;
    private float temperatureOffset = 0.0F;
    private int calibrationOffset = 0;
    private float globalAmt = 0;
    private String deviceModel = "";
    Fir_filter firFilter = null;
    IIR_filter iirFilter = null;
    private byte[] rawData = null;
    private boolean enabled = true;
    private int deviceType = -1;
    private Context context;

    public float[][] getLargePerspectiveData() throws Exception {
        // This throws when the frame was not saved. It returns null when the command fails or
        // decoding throws.
        if (!frameSaved) {
            throw new Exception("not telpo large perspective module");
        }
        float[][] origin= null;
        try{
            if (sendCommand(1, 0.0F)) {
                origin = decodeFrame(rawData, -1);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return origin;
    }

    /**
     * 每个区域的距离都按0处理。
     */
    public TemperatureBigData2 TP53getData( Rect[] rects) {
        // rects must not be null, since its length is read before any check.
        return TP53getData(rects, new int[rects.length]);
    }


    /**
     * Every region gets the same distance.
     */
    public TemperatureBigData2 TP53getData(Rect[] rects, int defDist) {
        int[] dists = new int[rects.length];
        for (int i = 0; i < dists.length; i++) {
            dists[i] = defDist;
        }
        return TP53getData(rects, dists);
    }

    public TemperatureBigData2 TP53getData( Rect[] rects, int[] dists) {
        TemperatureBigData2 data = new TemperatureBigData2();
        Log.d("tagg", "isTP54_noGun[true]");
        try {

            // This returns null when the module is disabled or the frame was not saved. Once work
            // starts, an exception returns data with whatever was set before it, without the list.
            if (!bitmapEnabled || rects == null || enabled == false || !frameSaved) {
                return null;
            }

            List<float[]> list = new ArrayList<>();
            if (!sendCommand(1, 0.0F)) {
                return null;
            }
            float[][] origin = decodeFrame(rawData, -1);

            float amt = parseAmbientTemp(rawData);
            float rawEnvironmentTem = 0;
            // The ambient offset depends on model and range. For example, amt 26 on TPS769 gives
            // 20, on K27 gives 17, on other models gives 17, and amt 22 gives 17 on any model
            // except K27.
            if (deviceType == 28) {
                rawEnvironmentTem = amt - 7;
            } else {
                rawEnvironmentTem = Tools2.getEnvirTemp(origin, 200, 0, 100, deviceType);

                if ("K27".equals(deviceModel)) {
                    if (amt < 30) {
                        rawEnvironmentTem = amt - 11;
                    } else {
                        rawEnvironmentTem = amt - 9;
                    }
                } else if (amt > 23) {
                    if ("TPS769".equals(deviceModel)) {
                        if (amt < 25) {
                            rawEnvironmentTem = amt - 8;
                        } else {
                            rawEnvironmentTem = amt - 6;
                        }
                    } else {
                        rawEnvironmentTem = amt - 9;
                    }
                } else {
                    rawEnvironmentTem = amt - 5;
                }
            }
            float environmentTem = Tools2.scaleFloat(rawEnvironmentTem);
            for (int i = 0; i < rects.length; i++) {

                Tools2.printTwoArray(origin, deviceType,
                        64, 80,
                        rects[i].left, rects[i].right, rects[i].top, rects[i].bottom, false, "");

                Log.d("tp53", "rect.left=" + rects[i].left + " rect.top=" + rects[i].top + " rect.right=" + rects[i].right + " rect.bottom=" + rects[i].bottom);

                // Slot [4] is the raw getMaxAvg result, [0] the corrected reading, [3] the final
                // body value and [7] the region's surrounding temperature. The other slots stay 0.
                float[] temp = new float[8];
                // 距离补偿值，同时写入记录
                float warmerVal = 0;
                float envirQudian = Tools2.getEnvirTemp(origin, 1500, 0, 100, 0, deviceType,
                        rects[i].left, rects[i].top, rects[i].right, rects[i].bottom, 1);
                Log.d("tp53", "hk model == 25, envirQudian[" + envirQudian + "]");

                temp[7] = envirQudian;

                temp[4] = Tools2.getMaxAvg(origin, rects[i].left, rects[i].right, rects[i].top, rects[i].bottom, 10);
                temp[0] = temp[4];
                Log.d("tp53", "temp[4]=" + temp[4]);

                // 根据环境温度进行修正
                if (environmentTem > 25) {
                    if (deviceType == 25) {
                        if ("TPS769".equals(deviceModel)) {
                            temp[0] = temp[4];
                        } else {
                            // This adds 0.06 per degree above 25, so ambient 30 adds 0.3.
                            temp[0] = temp[4] + 0.06f * (environmentTem - 25);
                            temp[0] = Tools2.scaleFloat(temp[0]);
                        }

                        // When the region's surroundings are warmer than a hot ambient, the excess
                        // is taken off, at most 2.
                        if (rawEnvironmentTem > 28 && envirQudian > rawEnvironmentTem) {
                            float envirDiff = envirQudian - rawEnvironmentTem;
                            if (envirDiff > 2) {
                                envirDiff = 2;
                            }
                            temp[0] = Tools2.scaleFloat(temp[0] - envirDiff);
                            Log.d("tp53", "envirDiff[" + envirDiff + "]");
                        }

                    } else if (deviceType == 28) {
                        temp[0] = temp[4] + 0.1f * (environmentTem - 25);
                        temp[0] = Tools2.scaleFloat(temp[0]);
                    }
                } else if (environmentTem < 20) { // 低于20度，总要加温。
                    if ("K27".equals(deviceModel) && environmentTem < 20) {
                        // This adds 0.05 per degree below 20, capped at 1, which is reached from
                        // ambient 0 downward.
                        float lowEnvirVal = 0.05f * (20 - environmentTem);
                        if (lowEnvirVal > 1) {
                            lowEnvirVal = 1;
                        }
                        temp[0] = temp[0] + lowEnvirVal;
                    }
                    if (environmentTem < 15) { // 环境温度小于15度时，对温度进行补偿
                        temp[0] = temp[0] + 0.05f * (15 - environmentTem);
                        temp[0] = Tools2.scaleFloat(temp[0]);
                        if (dists[i] > 80) { // 距离超过80补偿
                            if (environmentTem < 10) {
                                // The distance boost applies only below 10 degrees. Between 10 and
                                // 15 warmerVal stays 0 and the addition below changes nothing.
                                warmerVal = 0.05f * (dists[i] - 80);
                                if (warmerVal > 2) {
                                    warmerVal = 2f;
                                }
                            }
                            temp[0] = temp[0] + warmerVal;
                            temp[0] = Tools2.scaleFloat(temp[0]);
                        }
                    } else {
                        if ("TPS769".equals(deviceModel)) {
                            if (environmentTem < 20) {
                                // Ambient is between 15 and 20 here, so this adds at most 0.5 and
                                // the cap of 1 is never reached.
                                float val = 0.1f * (20 - environmentTem);
                                if (val > 1) {
                                    val = 1;
                                }
                                temp[0] = Tools2.scaleFloat(temp[0] + val);
                            }
                        }
                    }
                }


                // Distance 0 means no compensation. Beyond 100 each unit adds 0.01, capped at 1
                // from 200 on. Below 50 each unit short subtracts 0.01, at most 0.49. The record
                // logs the warmerVal from the last branch that set it.
                if (dists[i] > 100) { // 距离超过100补偿
                    warmerVal = 0.01f * (dists[i] - 100);
                    if (warmerVal > 1) {
                        warmerVal = 1;
                    }
                    temp[0] = Tools2.scaleFloat(temp[0] + warmerVal);

                } else if ((dists[i] > 0) && (dists[i] < 50)) {
                    warmerVal = 0.01f * (50 - dists[i]);
                    temp[0] = Tools2.scaleFloat(temp[0] - warmerVal);
                }

                Log.d("tp53", "envirTem[" + environmentTem + "] temp[0]=" + temp[0]);

                temp[3] = Tools2.scaleFloat(getTbody(environmentTem, temp[0], deviceType, false, calibrationOffset));
                // This keeps the getTbody result before it is compared with getTnormal, for the
                // record.
                String tempTestJya = temp[3] + "";
                Log.d("tp53", "temp[3] == " + temp[3]);

                float showTem_Tnormal = Tools2.scaleFloat(getTnormal(environmentTem, temp[0]));
                Log.d("tatt", "showTem_Tnormal[" + showTem_Tnormal + "] showTem[" + temp[3] + "]");

                float maxTem = 42;
                // With ambient above 42 inside the 11-18 time window the smaller of the two
                // estimates is kept, otherwise the larger.
                if (amt > maxTem && Tools2.systemTimeInRange(11, 18)) {
                    Log.d("tatt", "amt > 42 && range(11~18)");
                    if (showTem_Tnormal < temp[3]) {
                        temp[3] = showTem_Tnormal;
                    }
                } else {
                    if (showTem_Tnormal > temp[3]) {
                        temp[3] = showTem_Tnormal;
                    }
                }

                // 针对低温值的处理
                if (temp[3] <= 36.5f) { //低温值
                    int secondTmin = (int) (environmentTem * 10);
                    // Both the input and the result are in tenths. A result of 365 is rebuilt as
                    // "36.5", and a string that fails to parse sets the value to 0.
                    int tempTestJni = secondDeal(secondTmin, 200, (int) (temp[3] * 10), deviceType);
                    Log.d("tp53", "tempTestJni == " + tempTestJni);
                    try {
                        temp[3] = Float.valueOf(tempTestJni / 10 + "." + tempTestJni % 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                        temp[3] = 0;
                    }
                }

                float diff = 0;
                temp[3] = Tools2.scaleFloat((temp[3] + diff));
                // 当温度大于37度，则需要重新进行计算修正下
                if (temp[3] > 37) {
                    // Any excess over 37 is multiplied by 1.4, so 37.5 becomes 37.7.
                    diff = 0.4f * (temp[3] - 37);
                    temp[3] += diff;
                    temp[3] = Tools2.scaleFloat(temp[3]);
                }
                if (!isBootTimeAtLeast(20)) {
                    if (temp[3] > 37.3) { // 如果温度大于37.3
                        Log.d("tatt", "!overBootMinute");
                        int rand = Tools2.getRandomNum(366, 372);
                        float randV = rand / 10f;
                        temp[3] = Tools2.scaleFloat(randV);
                    }
                }

                Log.d("tp53", "rect" + i + " left[" + rects[i].left + "] top[" + rects[i].top + "] right[" + rects[i].right + "] bottom[" + rects[i].bottom + "]"
                        + "\namt[" + amt + "] environmentTem[" + environmentTem + "]"
                        + "\nmaxAvgCount[" + temp[4] + "] maxAvgCount after handle[" + temp[0] + "]"
                        + " tbody[" + temp[3] + "] distance[" + dists[i] + "]");

                list.add(temp);

                Tools2.setTemRecord("/sdcard/ThermalImage/transactionRecord.txt",
                        Tools2.temRecord(deviceType + "",
                                "202106281718", "",
                                amt + "",
                                environmentTem + "",
                                0, dists[i], warmerVal, "", "",
                                temp[4] + "", temp[4] + "",
                                temp[4] + "", null, null,
                                "", temp[3] + "", tempTestJya + "_" + showTem_Tnormal, Tools2.systemTime(),
                                Tools2.bootTime(), "", "", "", "",
                                "", ""),
                        true,
                        true);
            }

            data.setOriginData(rawData);
            data.setAmt(amt);
            data.setEnvirTem(environmentTem);
            data.setTemInfoList(list);

            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        }
    }

    /**
     * 按温度矩阵和色卡资源绘制 800x640 的热成像图，并绘制各区域框。
     */
    public Bitmap TP53createBitmap(Rect[] rects, List<float[]> list, byte[] bytes, int resId) {
        if (bytes == null || !frameSaved || list == null) {
            return null;
        }

        try {
            float[][] environmentTemps = new float[64][80];
            // Bytes 8 to 10247 are 10240 bytes, which is 5120 two-byte samples, exactly 64 rows by
            // 80 columns. The input must therefore hold at least 10248 bytes.
            byte[] total = Arrays.copyOfRange(bytes, 8, 10248);
            int[][] tempData = new int[64][80];
            // Samples are two bytes each, so only even i does work. Filling starts at [63][79] and
            // walks backwards, so the first sample in the buffer lands in the bottom-right cell
            // and the frame comes out rotated 180 degrees.
            for (int row = 64 - 1, col = 80 - 1, i = 0; i < total.length; i++) {
                if (i % 2 == 0) {
                    try {
                        // 小端两字节
                        String idata = Integer.toHexString((total[i + 1] << 8) & 0xff00 | total[i] & 0xff);
                        int temp=Integer.parseInt(idata, 16);
                        tempData[row][col] = temp;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    col--;
                    if (col < 0) {
                        col = 80 - 1;
                        row--;
                    }
                }
            }

            // These names are swapped against their use: 64 is the row count and 80 the column
            // count. Cell [i][j] flattens to i*80+j.
            int newWidth = 64;
            int newHeight = 80;

            int[] eightBitTempArray = new int[newWidth * newHeight];
            for (int i = 0; i < newWidth; i++) {
                for (int j = 0; j < newHeight; j++) {
                    eightBitTempArray[i * newHeight + j] = tempData[i][j];
                }
            }
            try{
                eightBitTempArray = ThermalFrameFilter.repairFrame(eightBitTempArray);
            } catch (Exception e){
                e.printStackTrace();
            }
            for (int i = 0; i < newWidth; i++) {
                for (int j = 0; j < newHeight; j++) {
                    tempData[i][j] = eightBitTempArray[i * newHeight + j];
                }
            }

            for (int row = 64 - 1, col = 80 - 1, i = 0; i < total.length; i++) {

                if (i % 2 == 0) {
                    try {
                        // Raw 3096 gives 365 and then "36.5". Any result outside 0..1000 is stored
                        // as 0 and later paints with the first palette entry.
                        int temp=tempData[row][col] - 2731;
                        if((temp<=1000)&&(temp>=0)){
                            environmentTemps[row][col] = Float.valueOf(temp / 10 + "." + temp % 10);
                        }else{
                            environmentTemps[row][col] = 0;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    col--;
                    if (col < 0) {
                        col = 80 - 1;
                        row--;
                    }
                }

            }

            try{
                environmentTemps = ThermalFrameFilter.smoothFrame(environmentTemps);
            } catch (Exception e){
                e.printStackTrace();
            }

            // The two outer rows and columns on each side are overwritten with the nearest third
            // line. Rows are copied first, so the corner cells take the column-2 or column-77
            // value of rows that were already copied.
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < newHeight; j++) {
                    environmentTemps[i][j] = environmentTemps[2][j];
                }
            }
            for (int i = newWidth-2; i < newWidth; i++) {
                for (int j = 0; j < newHeight; j++) {
                    environmentTemps[i][j] = environmentTemps[newWidth-3][j];
                }
            }
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < newWidth; j++) {
                    environmentTemps[j][i] = environmentTemps[j][2];
                }
            }
            for (int i = newHeight-2; i < newHeight; i++) {
                for (int j = 0; j < newWidth; j++) {
                    environmentTemps[j][i] = environmentTemps[j][newHeight-3];
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(800, 640, Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint();
            // 按资源原始密度加载色卡，不做缩放
            BitmapFactory.Options options = new BitmapFactory.Options();
            TypedValue value = new TypedValue();
            context.getResources().openRawResource(resId, value);
            // Loading at the resource's own density with scaling off keeps the palette's pixel
            // size as stored, which the index lookups above depend on.
            options.inTargetDensity = value.density;
            options.inScaled = false;
            Bitmap bmpCmp = BitmapFactory.decodeResource(context.getResources(), resId, options);

            float[] tempArray = new float[newWidth * newHeight];
            for (int i = 0; i < newWidth; i++) {
                for (int j = 0; j < newHeight; j++) {
                    tempArray[i * newHeight + j] = environmentTemps[i][j];
                }
            }

            for (int i = 0; i < newWidth; i += 1) {
                for (int j = 0; j < newHeight; j += 1) {
                    float testTemp = environmentTemps[i][j];

                    testTemp = (float) ((testTemp) * 10);

                    // Tenths of a degree are clamped to 50..409 and shifted to 0..359, so 5.0 and
                    // below share the first colour and 40.9 and above the last. For example, 36.5
                    // gives 365 and then palette index 315. The palette needs at least 360 pixels
                    // along its long side.
                    int imgIndex = (int) testTemp;
                    if (imgIndex <=50) {
                        imgIndex = 50;
                    } else if (imgIndex > 409) {
                        imgIndex = 409;
                    }
                    imgIndex -= 50;

                    int pixel;
                    // A palette taller than wide is read down column 0, otherwise along row 0.
                    if(bmpCmp.getWidth() < bmpCmp.getHeight()){
                        pixel = bmpCmp.getPixel(0,imgIndex);
                    }else{
                        pixel = bmpCmp.getPixel(imgIndex, 0);
                    }

                    // 将像素颜色分解成单独的red，green和blue值。
                    int red = Color.red(pixel);
                    int green = Color.green(pixel);
                    int blue = Color.blue(pixel);
                    String hred = Integer.toHexString(red);
                    if (hred.length() == 1) {
                        hred = "0" + hred;
                    }
                    String hgreen = Integer.toHexString(green);
                    if (hgreen.length() == 1) {
                        hgreen = "0" + hgreen;
                    }
                    String hblue = Integer.toHexString(blue);
                    if (hblue.length() == 1) {
                        hblue = "0" + hblue;
                    }
                    String hcolor = "#" + hred + hgreen + hblue;
                    // Rebuilding the colour from hex keeps only red, green and blue, so the
                    // painted cell is fully opaque whatever the palette alpha was.
                    paint.setColor(Color.parseColor(hcolor));
                    // Each cell becomes a 10x10 square. The 80 columns give 800 pixels of width
                    // and the 64 rows give 640 of height, matching the bitmap.
                    canvas.drawRect(new Rect(j * 10, i * 10, j * 10 + 10, (i + 1) * 10), paint);
                }
            }

            if (rects != null) {
                for (int i = 0; i < rects.length; i++) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.BLACK);
                    // Rect left/right index rows and top/bottom index columns, as in getMaxAvg.
                    // This is why the bitmap's x comes from top/bottom here.
                    canvas.drawRect(new Rect(rects[i].top * 10, rects[i].left * 10, rects[i].bottom * 10, rects[i].right * 10), paint);
                }
            }

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private float parseAmbientTemp(byte[] total) {
        float amt = 0;
        try {
            // The order of these tests matters. A saved frame reaches the altLayoutA/altFormat
            // branch and bytes 10248-10249 only when its length is exactly 10251; any other length
            // uses bytes 8-9.
            if ((deviceType == 3)
                    || (altModeL)
                    || (frameSaved && (total.length != 10251))) {
                byte[] probeInt = Arrays.copyOfRange(total, 8, 10);
                int probeValue = ((0xff & probeInt[1]) << 8) | (0xff & probeInt[0]);
                int amb = Integer.parseInt(Integer.toHexString(probeValue), 16);
                // Hundredths are dropped rather than rounded: 2563 gives "25.6".
                amt = Float.valueOf(amb / 100 + "." + (amb / 10) % 10);
            } else if (deviceType == 1) {
                String mtotal = Tools2.toAsciiString(total);
                String amient = mtotal.substring(mtotal.indexOf("0x") + 2,
                        mtotal.indexOf(";"));
                int amb = Integer.valueOf(amient, 16);
                amt = Float.valueOf(amb / 10 + "." + (amb % 10));
            } else if ((deviceType == 2) || (deviceType == 7)) {
                byte[] amb = Arrays.copyOfRange(total, 2049, 2051);
                int value = ((0xff & amb[0]) << 8) | (0xff & amb[1]);
                int amt_temp = Integer.parseInt(Integer.toHexString(value), 16) - 2731;
                amt = Float.valueOf(amt_temp / 10 + "." + amt_temp % 10);
            } else if (altLayoutA || altFormat) {
                byte[] amb;
                if (frameSaved) {
                    amb = Arrays.copyOfRange(total, 10248, 10250);
                } else if (deviceType == 26) {
                    amb = Arrays.copyOfRange(total, 520, 522);
                } else {
                    amb = Arrays.copyOfRange(total, 2056, 2058);
                }

                int value = ((0xff & amb[1]) << 8) | (0xff & amb[0]);
                int amt_temp = Integer.parseInt(Integer.toHexString(value), 16) - 2731;
                if (amt_temp < 0) {
                    // The sign is split off because, with a negative value, the remainder would
                    // carry its own minus sign into the fraction part.
                    amt_temp = Math.abs(amt_temp);
                    amt = Float.valueOf("-" + amt_temp / 10 + "."
                            + amt_temp % 10);
                } else {
                    amt = Float.valueOf(amt_temp / 10 + "."
                            + amt_temp % 10);
                }

            } else if (deviceType == 5) {
                String mtotal = Tools2.toHexString(Arrays.copyOfRange(total, 2048, 2050));
                int value = Integer.valueOf(mtotal.substring(0, 2), 16) * 256 + Integer.valueOf(mtotal.substring(2, 4), 16) - 2731;
                amt = Float.valueOf(value / 10 + "." + value % 10);
            } else if ((deviceType == 6) || (deviceType == 17)) {
                String mtotal = Tools2.toHexString(Arrays.copyOfRange(total, 9, 11));
                // This branch reads big-endian hundredths with 27315 subtracted. Types 5 and 11
                // use tenths with 2731 subtracted instead.
                int value = Integer.valueOf(mtotal.substring(0, 2), 16) * 256 + Integer.valueOf(mtotal.substring(2, 4), 16) - 27315;

                amt = Tools2.scaleFloat(Float.valueOf(value / 100 + "." + value % 100));

            } else if(deviceType == 11) {
                String mtotal = Tools2.toHexString(Arrays.copyOfRange(total, 2052, 2054));
                int value = Integer.valueOf(mtotal.substring(0, 2), 16) * 256 + Integer.valueOf(mtotal.substring(2, 4), 16) - 2731;
                amt = Tools2.scaleFloat(Float.valueOf(value / 10 + "." + value % 10));
            } else if (deviceType == 13) {
                // A shorter buffer leaves amt at 0, so the last stored value is returned.
                if (total.length > 1545) {
                    String mtotal = Tools2.toHexString(Arrays.copyOfRange(total, 1544, 1546));
                    int value = Integer.valueOf(mtotal.substring(0, 2), 16) + Integer.valueOf(mtotal.substring(2, 4), 16) * 256;
                    amt = Tools2.scaleFloat(Float.valueOf(value / 100 + "." + value % 100));
                }
            } else if(deviceType == 14) {
                String mtotal = Tools2.toHexString(total);
                int[] idx = Tools2.validIndexTVT290I(mtotal,"FE32");
                int header = 0,trailer = 0;
                // 从后往前找相邻帧头间距正好是一帧的位置
                for(int i = 9;i>0;i--) {
                    if(idx[i]-idx[i-1]==4128) {
                        header = idx[i];
                        trailer = idx[i-1];
                        break;
                    }
                }
                if(header != 0) {
                    mtotal = mtotal.substring(trailer, header);
                    byte[] array = Tools2.toBytes(mtotal);
                    String mtotal_true = Tools2.toHexString(Arrays.copyOfRange(array,2054, 2056));
                    int value = Integer.valueOf(mtotal_true,16);
                    amt = Tools2.scaleFloat(Float.valueOf(value/10 + "." + value % 10) - 273.15f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only positive readings are remembered. A zero reading falls back to the last positive
        // one, which starts as 0. A negative reading is returned but not stored.
        if (amt > 0) {
            this.globalAmt = amt;
        }
        if (amt == 0) {
            Log.d("taee", "amt == 0 , return globalAMT[" + globalAmt + "]");
            return this.globalAmt;
        }

        Log.d("taee", "return amt[" + amt + "]");
        return amt;
    }

    private float[][] toTemperatureMatrix(byte[] total) {
        return decodeFrame(total, -1);
    }
}
