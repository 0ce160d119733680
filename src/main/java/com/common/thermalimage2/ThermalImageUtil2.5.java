package com.common.thermalimage2;
import android.content.Context;
import android.util.Log;

import com.common.otherutils.Fir_filter;
import java.util.Arrays;

public class ThermalImageUtil2 {

    private boolean altFormat = false;
    private boolean altLayoutA = false;
    private boolean altModeL = false;
    private boolean autoEnvirTemp = true;
    private Context context;
    private float ambientTem = 0.0F;
    Fir_filter firFilter = null;
    private float[] compensateValues = null;
    private int deviceType = -1;
    private byte[] rawData = null;

    private boolean frameProcessed = true;
    private boolean frameSaved = false;
    private boolean rs485Enabled;
    private boolean compensateEnabled = false;

    // ==================== 温度帧解码核心方法 ====================
    /**
     * 解码温度数据帧（核心方法）
     * @param frameData  原始帧字节数组
     * @param frameType  帧类型标识（决定解码策略）
     * @return 32x32/64x80温度矩阵，类型无法识别时返回null
     * 解码说明：
     * 1. 不同设备/帧类型使用不同解码逻辑
     * 2. 自动处理温度补偿、滤波、坏点修复
     * 3. 内置异常捕获防止解码崩溃
     */
    private float[][] decodeFrame(byte[] frameData, int frameType){
        if (frameSaved){
            // Ambient temperature comes from rawData, not frameData, and is parsed before any
            // decoding branch runs.
            parseAmbientTemp(rawData);
        }

        float[][] tempMatrix = null;

        try {
            if (deviceType == 1) {
                if(frameType ==14){
                    // ASCII帧：";;;"标记后为十六进制温度值
                    tempMatrix = new float[32][32];
                    String tmp = Tools2.toAsciiString(frameData);
                    // The value lies between the first ";;;" and the next one; it is parsed as hex
                    // tenths, so "FD" (253) becomes 25.3. If the marker is missing, the outer
                    // catch returns the matrix already allocated, all zeros.
                    int compensateValue = tmp.indexOf(";;;", 0);
                    int num = compensateValue + 9;
                    int xe =  tmp.indexOf(";;;", num-6);
                    String str = tmp.substring(num,xe);
                    num = Integer.valueOf(str, 16);
                    String aa = String.valueOf(num/10+"."+num%10);
                    tempMatrix[0][0] = Float.valueOf(aa);
                }else if (frameData.length == 2070){
                    tempMatrix = new float[32][32];
                    byte[] bytes = frameData;
                    // Bytes 5..2052 give 2048 bytes, 4096 hex characters and 1024 four-digit
                    // values, filled row by row into 32x32.
                    String tem = Tools2.toHexString(Arrays.copyOfRange(bytes,5,2053));
                    float[] resultFloatT = new float[1024];
                    int postion = 0;
                    for (int i = 0; i < tem.length(); i = i +4){
                        if ((i+4)>=tem.length()){
                            break;
                        }
                        try {
                            int temp = Integer.valueOf(tem.substring(i,i+4), 16);
                            // Readings above 100.0 are zeroed, so cells stay within 0..100.0.
                            if (temp > 1000 || temp < 0){
                                temp = 0;
                            }
                            float resultFloatTem = Float.valueOf(temp/10+"."+temp%10);
                            resultFloatT[postion] = resultFloatTem;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        postion++;
                    }
                    int count = 0;
                    for (int i = 0; i < 32; i++) {
                        for (int j = 0; j < 32; j++) {
                            tempMatrix[i][j] = resultFloatT[count];
                            count++;
                        }
                    }
                }else if (frameData.length == 2057){
                    tempMatrix = new float[32][32];
                    byte[] bytes = frameData;
                    String tem = Tools2.toHexString(Arrays.copyOfRange(bytes,5,2053));
                    float[] resultFloatT = new float[1024];
                    int postion = 0;
                    for (int i = 0; i < tem.length(); i = i +4){
                        if ((i+4)>=tem.length()){
                            break;
                        }
                        try {
                            int temp = Integer.valueOf(tem.substring(i,i+4), 16);
                            if (temp > 1000 || temp < 0){
                                temp = 0;
                            }
                            float resultFloatTem = Float.valueOf(temp/10+"."+temp%10);
                            resultFloatT[postion] = resultFloatTem;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        postion++;
                    }
                    int count = 0;
                    for (int i = 0; i < 32; i++) {
                        for (int j = 0; j < 32; j++) {
                            tempMatrix[i][j] = resultFloatT[count];
                            count++;
                        }
                    }
                }
            } else if (deviceType == 2||deviceType == 7) {
                // 高字节在前，按行填充32x32
                byte[] bs = Arrays.copyOfRange(frameData, 1, 2049);
                tempMatrix = new float[32][32];
                int line = 0;
                int count = 0;
                for (int i = 0; i < bs.length - 1; i += 2) {
                    try {
                        // Big-endian 16-bit value in tenths of a kelvin; the hex round trip
                        // returns the same number, so 0x0B9D (2973) minus 2731 gives 242, shown as
                        // 24.2.
                        int temInt = Integer.parseInt(Integer.toHexString(bs[i] << 8 & 0xFF00 | bs[i + 1] & 0xFF), 16);
                        temInt -= 2731;
                        if (temInt > 1000 || temInt < 0){
                            temInt = 0;
                        }
                        // In RS485 mode, cells outside 0..60.0 are zeroed and rows 0-5 are cleared
                        // after the loop.
                        if (rs485Enabled) {
                            if (temInt >= 0 && temInt <= 600) {
                                tempMatrix[line][count] = Float.valueOf(temInt/10+"."+temInt%10);
                            } else {
                                tempMatrix[line][count] = 0;
                            }
                        } else {
                            tempMatrix[line][count] = Float.valueOf(temInt/10+"."+temInt%10);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    count++;
                    if (count > 31) {
                        line++;
                        count = 0;
                    }
                }
                if(rs485Enabled){
                    for (int i = 0; i <6;i++){
                        for (int j = 0; j < 32; j++){
                            tempMatrix[i][j] = 0;
                        }
                    }
                }
            } else {
                if (frameSaved){
                    // 原始帧：64x80，倒序填充，修复后平滑并复制边缘
                    byte[] bs = Arrays.copyOfRange(rawData,8,10248);
                    float[][] rawMatrix = new float[64][80];
                    int line = 63;
                    int list = 79;
                    int[][] k = new int[64][80];
                    for (int i = 0;i < bs.length-1;i+=2) {
                        int num = 0;
                        try{
                            // Repair works on raw little-endian counts before the 2731 offset, so
                            // ThermalFrameFilter.repairFrame sees unconverted values. Cells are
                            // filled from [63][79] backwards, so the first value in the buffer
                            // lands bottom-right.
                            num = Integer.parseInt(Integer.toHexString(bs[i+1]<<8&0xFF00|bs[i]&0xFF),16);
                            k[line][list] = num;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        list--;
                        if (list < 0){
                            line--;
                            list = 79;
                        }
                    }
                    int[] m = new int[64*80];
                    for (int i = 0; i < 64; i++){
                        for (int j = 0; j < 80; j++){
                            int index = i*80+j;
                            m[index] = k[i][j];
                        }
                    }

                    try {
                        // Flattened row-major (index = i*80+j) to match the order used when
                        // copying back into k. If repair throws, the unrepaired values are kept.
                        m = ThermalFrameFilter.repairFrame(m);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    for (int i = 0; i < 64; i++){
                        for (int j = 0; j < 80; j++){
                            int index = i*80+j;
                            k[i][j] = m[index];
                        }
                    }

                    line = 63;
                    list = 79;
                    for (int i = 0;i < bs.length-1;i+=2) {
                        try {
                            float finalTmp2 = k[line][list] - 2731;
                            // Here out-of-range values are zeroed only when autoEnvirTemp is true;
                            // otherwise values below 0 degrees pass through as negatives.
                            if (autoEnvirTemp&&(finalTmp2>1000||finalTmp2<0)){
                                finalTmp2 = 0;
                            }
                            // Negative tenths are built from the absolute value because temp/10 +
                            // "." + temp%10 would give "-2.-5" for -25, which Float.valueOf
                            // rejects; with the sign added, -25 gives -2.5.
                            if (finalTmp2<0){
                                int a = Math.abs((int) finalTmp2);
                                rawMatrix[line][list] = Float.valueOf("-"+a/10+"."+a%10);
                            }else {
                                rawMatrix[line][list] =  Float.valueOf(((int)finalTmp2)/10+"."+((int)finalTmp2)%10);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        list--;
                        if (list < 0){
                            line--;
                            list = 79;
                        }
                    }

                    try {
                        rawMatrix = ThermalFrameFilter.smoothFrame(rawMatrix);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Edge copies run after smoothing and in this order: rows 0-1 from row 2, rows
                    // 62-63 from row 61, then columns 0-1 from column 2 and 78-79 from column 77.
                    // The four corners therefore end up with the column copies.
                    for(int i = 0; i < 2; i++){
                        for (int j = 0; j < 80; j++){
                            rawMatrix[i][j]=rawMatrix[2][j];
                        }
                    }

                    for (int i = 62; i < 64; i++){
                        for (int j = 0; j < 80; j++){
                            rawMatrix[i][j] = rawMatrix[61][j];
                        }
                    }

                    for (int i = 0; i < 2; i++){
                        for (int j = 0 ; j < 64; j++){
                            rawMatrix[j][i] = rawMatrix[j][2];
                        }
                    }

                    for (int i = 78; i < 80; i++){
                        for (int j = 0; j < 64; j++){
                            rawMatrix[j][i] = rawMatrix[j][77];
                        }
                    }

                    // This branch returns directly, so compensation and the row 23 repair further
                    // down never apply to 64x80 frames.
                    return rawMatrix;
                }

                if(altFormat || altLayoutA){
                    byte[] data;
                    int lastColumn;
                    //数据预处理
                    if(frameSaved){
                        data = Arrays.copyOfRange(frameData,8,10248);
                        tempMatrix = new float[64][80];
                        lastColumn = 79;
                    }else if(deviceType==26){
                        // Type 26 carries 512 bytes, which is 256 values in rows of 16. They fill
                        // rows 0-15 and columns 0-15 of the 32x32 matrix; the rest stays 0.
                        lastColumn = 15;
                        data = Arrays.copyOfRange(frameData,8,520);
                        tempMatrix = new float[32][32];
                    }else {
                        lastColumn = 31;
                        data = Arrays.copyOfRange(frameData,8,2056);
                        tempMatrix = new float[32][32];
                    }
                    int line;
                    int list;
                    if (frameSaved){
                        line = 63;
                        list = 79;
                    }else {
                        list = 0;
                        line = 0;
                    }
                    //处理（低字节在前）
                    for (int i = 0;i < data.length-1;i+=2) {
                        try {
                            float temp = (data[i+1]<<8&0xFF00|data[i]&0xFF);
                            temp -= 2731;
                            // In this branch the 0..100.0 clamp applies only when autoEnvirTemp is
                            // false.
                            if (!autoEnvirTemp&&(temp>1000||temp<0)){
                                temp = 0;
                            }
                            // temp is already a whole number of tenths, so dividing by 10f gives
                            // degrees, for example 253 becomes 25.3.
                            tempMatrix[line][list] = Math.round(temp)/10f;
                            // Requires compensateValues with at least 2 entries; if the add
                            // throws, the cell keeps its uncompensated value.
                            if (compensateEnabled){
                                tempMatrix[line][list] = tempMatrix[line][list]+compensateValues[1];
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if (frameSaved){
                            list--;
                            if (list < 0){
                                line--;
                                list = 79;
                            }
                        }else{
                            list++;
                            if (list > lastColumn){
                                line++;
                                list = 0;
                            }
                        }
                    }
                    if (isExtendedModel()){
                        // 第23行标记为坏点，相邻行取外侧值，修复两次
                        for (int j = 0; j < 32; j++){
                            // Row 23 gets the marker 61166 so the repair pass replaces it. Rows 22
                            // and 24 first take the outer rows 21 and 25, so the interpolation
                            // never reads row 23's own neighbours.
                            tempMatrix[23][j] = 61166;
                            tempMatrix[22][j] = tempMatrix[21][j];
                            tempMatrix[24][j] = tempMatrix[25][j];
                        }

                        float[] mlx90640slice = new float[1024];
                        for (int i = 0; i < 32; i++){
                            for (int j = 0;  j < 32; j++){
                                mlx90640slice[i*32+j] = tempMatrix[i][j];
                            }
                        }

                        float[] repaired = PixelRepairFilter.interpolateBadPixels(PixelRepairFilter.markBadPixels(mlx90640slice));

                        for (int i = 0; i < 32; i++){
                            for (int j = 0; j < 32; j++){
                                tempMatrix[i][j] = repaired[i*32+j];
                            }
                        }

                        for (int i = 0; i < 32; i++){
                            // Second pass: rows 22 and 24 are marked and interpolated again, this
                            // time from the repaired row 23. These loops cover 32 columns only.
                            tempMatrix[22][i] = 61166;
                            tempMatrix[24][i] = 61166;
                        }

                        mlx90640slice = new float[1024];
                        for (int i = 0; i < 32; i++){
                            for (int j = 0;  j < 32; j++){
                                mlx90640slice[i*32+j] = tempMatrix[i][j];
                            }
                        }

                        repaired = PixelRepairFilter.interpolateBadPixels(PixelRepairFilter.markBadPixels(mlx90640slice));

                        for (int i = 0; i < 32; i++){
                            for (int j = 0; j < 32; j++){
                                tempMatrix[i][j] = repaired[i*32+j];
                            }
                        }
                    }
                }else if(deviceType==3||altModeL){
                    tempMatrix = new float[32][32];
                    float[][] partMatrix = new float[32][32];
                    if (frameData.length == 11){
                        // 单点温度，低字节在前
                        String tem = Tools2.toHexString(Arrays.copyOfRange(frameData,8,10));
                        // Little-endian hundredths with the remainder zero-padded: 2507 gives
                        // "25.07", not "25.7".
                        int temp = Integer.valueOf(tem.substring(2,4)+tem.substring(0,2), 16);
                        tempMatrix[0][0] = Tools2.scaleFloat(Float.valueOf(temp/100+"."+(temp%100<10?"0":"")+temp%100));
                    }else if (frameData.length == 393){
                        // 6行数据重排到12行中间16列
                        byte[] bs = Arrays.copyOfRange(frameData,8,393);
                        int line = 0;
                        int list = 0;
                        for (int i = 0; i < 383; i += 2) {
                            try {
                                int temp = Integer.parseInt(Integer.toHexString(bs[i+1]<<8&0xFF00|bs[i]&0xFF),16);
                                if (temp > 10000 || temp < 0){
                                    temp = 0;
                                }
                                // Hundredths shown with one decimal: 2537 gives 25.3. The
                                // hundredths digit is dropped, not rounded.
                                partMatrix[line][list] = Float.valueOf(temp/100+"."+temp/10%10);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            list++;
                            if (list > 31){
                                line++;
                                list = 0;
                            }
                        }
                        float[] rowValues = new float[192];
                        int index = 0;
                        for (int i = 0; i < 6; i++){
                            for (int j = 0; j < 32; j++){
                                rowValues[index] = partMatrix[i][j];
                                index++;
                            }
                        }
                        index = 0;
                        for (int i = 0; i < 12; i++){
                            for (int j = 8; j < 24; j++){
                                tempMatrix[i][j] = rowValues[index];
                                index++;
                            }
                        }
                    }else if (frameData.length == 137){
                        // 2行数据重排到4行中间16列
                        byte[] bs = Arrays.copyOfRange(frameData,8,137);
                        int line = 0;
                        int list = 0;
                        for (int i = 0; i < 127; i += 2) {
                            try {
                                int temp = Integer.parseInt(Integer.toHexString(bs[i+1]<<8&0xFF00|bs[i]&0xFF),16);
                                if (temp > 10000 || temp < 0){
                                    temp = 0;
                                }
                                partMatrix[line][list] = Float.valueOf(temp/100+"."+temp/10%10);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            list++;
                            if (list > 31){
                                line++;
                                list = 0;
                            }
                        }
                        float[] rowValues = new float[64];
                        int index = 0;
                        for (int i = 0; i < 2; i++){
                            for (int j = 0; j < 32; j++){
                                rowValues[index] = partMatrix[i][j];
                                index++;
                            }
                        }
                        index = 0;
                        for (int i = 0; i < 4; i++){
                            for (int j = 8; j < 24; j++){
                                tempMatrix[i][j] = rowValues[index];
                                index++;
                            }
                        }
                    }else {
                        // 1536 bytes give 768 values, which fill rows 0-23; rows 24-31 stay 0.
                        byte[] bs = Arrays.copyOfRange(frameData,8,1544);
                        int line = 0;
                        int list = 0;
                        for (int i = 0; i < 1535; i += 2) {
                            try {
                                int temp = Integer.parseInt(Integer.toHexString(bs[i+1]<<8&0xFF00|bs[i]&0xFF),16);
                                if (temp > 10000 || temp < 0){
                                    temp = 0;
                                }
                                tempMatrix[line][list] = Float.valueOf(temp/100+"."+temp/10%10);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            list++;
                            if (list > 31){
                                line++;
                                list = 0;
                            }
                        }
                    }
                }else if(deviceType==5){
                    // No header offset here: bytes 0..2047 are read directly as big-endian tenths
                    // of a kelvin.
                    byte[] bs5 = Arrays.copyOfRange(frameData,0,2048);
                    String tem5 = Tools2.toHexString(bs5);
                    float[] resultFloatT = new float[1024];
                    tempMatrix = new float[32][32];
                    int s = 0;
                    for (int i = 0; i < tem5.length(); i = i +4){
                        if ((i+4)>=tem5.length()){
                            break;
                        }
                        try {
                            int floatTemInt = Integer.valueOf(tem5.substring(i,i+2), 16)*256+Integer.valueOf(tem5.substring(i+2,i+4), 16);
                            floatTemInt -= 2731;
                            if (floatTemInt>1000||floatTemInt<0){
                                floatTemInt = 0;
                            }
                            resultFloatT[s] = Float.valueOf(floatTemInt/10+"."+floatTemInt%10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        s++;
                    }
                    int count = 0;
                    for (int i = 0; i < 32; i++) {
                        for (int j = 0; j < 32; j++) {
                            tempMatrix[i][j] = resultFloatT[count];
                            count++;
                        }
                    }
                }else if(deviceType==6||deviceType==17){
                    // 16x16数据（0.01K），放到矩阵中间16列
                    String tem6 = Tools2.toHexString(Arrays.copyOfRange(frameData,13,frameData.length));
                    float[] resultFloatT = new float[256];
                    tempMatrix = new float[32][32];
                    int u = 0;
                    for (int i = 0; i < tem6.length(); i = i +4){
                        if ((i+4)>tem6.length()){
                            break;
                        }
                        try {
                            int temp = Integer.valueOf(tem6.substring(i,i+2), 16)*256+Integer.valueOf(tem6.substring(i+2,i+4), 16);
                            // Hundredths of a kelvin: 29815 - 27315 = 2500, zero-padded to
                            // "25.00". Anything above 100.00 is zeroed.
                            temp -= 27315;
                            if (temp > 10000 || temp < 0){
                                temp = 0;
                            }
                            resultFloatT[u] = Float.valueOf(temp/100+"."+(temp%100<10?"0":"")+temp%100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        u++;
                    }
                    for (int i = 0; i < 16; i++) {
                        for (int j = 0; j < 16; j++) {
                            // The 16x16 block sits in rows 0-15 and columns 8-23.
                            tempMatrix[i][j+8] = resultFloatT[i*16+j];
                        }
                    }
                }else if(deviceType==11){
                    tempMatrix = new float[32][32];
                    // Bytes 4..2052 are 2049 bytes; the trailing odd byte leaves 2 hex characters,
                    // which the length check skips.
                    String tem11 = Tools2.toHexString(Arrays.copyOfRange(frameData,4,2053));
                    float[] resultFloatT = new float[1024];

                    float mmmNum = 0.0f;
                    if(compensateEnabled){
                        mmmNum = compensateValues[1];
                    }
                    Log.d("devlog","devlog vendorCompensate[" + mmmNum + "]");
                    // Logging only: an "H:MM" boot time is turned into minutes, so "2:05" gives
                    // 125. If the string has no ':', the outer catch returns the all-zero matrix.
                    String handled = Tools2.bootTime();
                    Log.d("devlog","bootMinuteInt[" + (Integer.valueOf(handled.substring(0, handled.indexOf(":"))) * 60
                            + Integer.valueOf(handled.substring(handled.indexOf(":")+1, handled.indexOf(":")+3)))
                            + "] originCalibrateAndTimeCompensate[" + mmmNum + "]");
                    Log.d("tagg", "after handle calibrateAndTimeCompensate[" + mmmNum + "]");

                    int posi = 0;
                    for (int i = 0; i < tem11.length(); i = i +4){
                        if ((i+4)>tem11.length()){
                            break;
                        }
                        try {
                            int temp = Integer.valueOf(tem11.substring(i,i+2), 16)*256+Integer.valueOf(tem11.substring(i+2,i+4), 16);
                            temp -= 2731;
                            if (temp < 0 || temp > 1000){
                                temp = 0;
                            }
                            float tempFloat;
                            if(compensateEnabled){
                                tempFloat = Float.valueOf(temp/10+"."+temp%10)+mmmNum;
                            }else{
                                tempFloat = Float.valueOf(temp/10+"."+temp%10);
                            }
                            resultFloatT[posi] = tempFloat;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        posi++;
                    }
                    for (int i = 0; i < 32; i++) {
                        for (int j = 0; j < 32; j++) {
                            tempMatrix[i][j] = resultFloatT[i*32+j];
                        }
                    }
                }else if(deviceType==13){
                    // 24x32数据（0.01度），低字节在前
                    tempMatrix = new float[32][32];
                    String tem13 = Tools2.toHexString(Arrays.copyOfRange(frameData,8,1544));
                    float[] resultFloatT = new float[768];
                    int p = 0;
                    for (int i = 0; i < tem13.length(); i = i +4){
                        if ((i+4)>tem13.length()){
                            break;
                        }
                        // Little-endian hundredths with no range clamp and no per-value catch. A
                        // parse failure ends decoding through the outer catch and leaves the
                        // matrix partly filled.
                        int tem16 = Integer.valueOf(tem13.substring(i,i+2), 16)+Integer.valueOf(tem13.substring(i+2,i+4), 16)*256;
                        float resultFloatTem = Float.valueOf(tem16/100+"."+(tem16%100<10?"0":"")+tem16%100);
                        resultFloatTem = Tools2.scaleFloat(resultFloatTem);
                        resultFloatT[p] = resultFloatTem;
                        p++;
                    }
                    for (int i = 0; i < 24; i++) {
                        for (int j = 0; j < 32; j++) {
                            tempMatrix[i][j] = resultFloatT[i*32+j];
                        }
                    }
                }else if(deviceType==14){
                    // 查找两个相距一整帧的"FE32"帧头，倒序解码开尔文温度
                    tempMatrix = new float[32][32];
                    String tmp = Tools2.toHexString(frameData);
                    // Hex offsets are in characters, so a full frame of 2064 bytes is 4128
                    // characters. Pairs are scanned from the end, so the latest complete frame
                    // wins. validIndex must have at least 10 entries.
                    int[] validIndex = Tools2.validIndexTVT290I(tmp,"FE32");
                    int startIndex = 0;
                    int endIndex = 0;
                    for (int i = 9; i > 0; i--) {
                        if (validIndex[i] - validIndex[i-1] == 2064 * 2){
                            endIndex = validIndex[i];
                            startIndex = validIndex[i-1];
                            break;
                        }
                    }
                    // If no pair is found, the matrix stays all zeros.
                    if (endIndex != 0){
                        byte[] tmpInt = Tools2.toBytes(tmp.substring(startIndex,endIndex));
                        // Bytes 2..2049 after the header hold 1024 big-endian values in tenths of
                        // a kelvin.
                        tmpInt = Arrays.copyOfRange(tmpInt,2,2050);
                        tmp = Tools2.toHexString(tmpInt);

                        float[] resultFloatT = new float[1024];
                        int posi = 0;
                        // Values are read from the end of the string, so cell [0][0] takes the
                        // last value in the frame.
                        for (int i = 4096; i >= 4; i = i - 4){
                            int temp = Integer.valueOf(tmp.substring(i-4,i), 16);
                            float tempFloat = Float.valueOf(temp/10+"."+temp%10);
                            // 2982 gives 298.2 K, which becomes 25.05 before scaleFloat.
                            tempFloat = Tools2.scaleFloat(tempFloat - 273.15f);
                            resultFloatT[posi] = tempFloat;
                            posi++;
                        }
                        for (int i = 0; i < 32; i++){
                            for (int j = 0; j < 32; j++){
                                tempMatrix[i][j] = resultFloatT[i*32+j];
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned only when no branch allocated a matrix: deviceType 1 with an unmatched
        // length and frameType other than 14, or an exception thrown before allocation.
        if (tempMatrix == null) {
            Log.d("taxx", "temfloatArray == null");
        }
        return tempMatrix;
    }

}
