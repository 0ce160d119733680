/*
 * Helpers for hex text, Android system properties and Wiegand bit strings. toHexString and toBytes
 * convert between byte arrays and upper-case hex text. getProperty and setProperty reach
 * android.os.SystemProperties through reflection and swallow any failure. spliceSpecialWG32 fits a
 * card number into 32 binary digits, and spliceSpecialWG48 frames a 23-bit card number with a zero
 * factory field and three parity bits into a 48-character Wiegand string.
 */
package com.common.pos.api.util;

import android.util.Log;

import java.lang.reflect.Method;

public class Utils {

    /**
     * Masking with 255 makes negative bytes print as 80 to FF; each byte yields two digits, and
     * null yields an empty string.
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < data.length; ++i) {
                String hex = Integer.toHexString(data[i] & 255);
                if (hex.length() == 1) {
                    builder.append("0");
                }
                builder.append(hex.toUpperCase());
            }
            return builder.toString();
        }
    }

    /**
     * Odd-length input gets a trailing 0, so "ABC" gives 0xAB, 0xC0; expects only the digits 0-9
     * and A-F.
     */
    public static byte[] toBytes(String string) {
        String hexStr = "0123456789ABCDEF";
        String str = string.toUpperCase();
        int len = str.length();
        if (len % 2 == 1) {
            str = str + "0";
            len = len + 1 >> 1;
        } else {
            len = len >> 1;
        }
        byte[] bytes = new byte[len];
        int i = 0;
        int j = 0;
        while (i < len) {
            byte high = (byte) (hexStr.indexOf(str.charAt(j)) << 4);
            byte low = (byte) hexStr.indexOf(str.charAt(j + 1));
            bytes[i] = (byte) (high | low);
            i++;
            j += 2;
        }
        return bytes;
    }

    public static String getProperty(String key, String def) {
        String val = def;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // On any reflective failure the exception is printed and def is returned.
            val = (String) get.invoke(c, key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    public static void setProperty(String property, String val) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");

            // Failures are logged and swallowed, so callers cannot tell whether the property was
            // written.
            Method m = cls.getDeclaredMethod("set", new Class[]{String.class, String.class});
            m.invoke(null, new Object[]{property, val});
        } catch (Exception e) {
            Log.i("tagg", "E = " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static String getInternalModel() {
        return getProperty("ro.internal.model", "");
    }

    /*****************************************************
     * 函数功能 : 将卡号转成32位二进制字符串
     * 输入参数 : 原始的卡号
     * 返回值   : 32位二进制字符串
     *****************************************************/
    public static String spliceSpecialWG32(long CardNum2)
    {
        //将卡号转成二进制字符串
        String CardNum26 = Long.toBinaryString(CardNum2);
        //=====================================================
        if(CardNum26.length() > 32)
        {
            //超过32位则取低32位
            String CardNum32Cut = CardNum26.substring(CardNum26.length()-32, CardNum26.length());
            return  CardNum32Cut;
        } else {
            // Long.toBinaryString never returns an empty string, so 32 passes always reach full
            // width: 5 gives "101" with 29 leading zeros. Negative numbers give 64 digits and take
            // the low-32 branch.
            for(int out=0;out<32;out++) {
                //不足32位则高位补零
                if(CardNum26.length()<32) {
                    CardNum26 = "0"+CardNum26;
                }
            }
            return  CardNum26;
        }
    }

    /*****************************************************
     * 函数功能 : 拼接48位wiegand的卡号(含校验位)
     * 输入参数 : 二进制卡号字符串
     * 返回值   : 48位wiegand二进制字符串
     *****************************************************/
    public static String spliceSpecialWG48(String CardNum2)
    {
        Log.d("tagg", "48 cardNumBin["+CardNum2+"]");
        // The input should hold only 0 and 1 characters; it is padded or cut to exactly 23 so the
        // frame is 1+1+22+23+1 = 48 characters.
        String CardNum26 = CardNum2;
        //不足23位则高位补零
        while(CardNum26.length()<23)
            CardNum26 = "0"+CardNum26;
        //超过23位则取低23位
        if(CardNum26.length() > 23)
            CardNum26 = CardNum26.substring(CardNum26.length()-23, CardNum26.length());

        //=====================================================
        String oddParity2 = "0";
        String evenParity = "0";
        String factoryID = "0000000000000000000000";
        String oddParity1 = "0";
        // Positions: 0 outer odd parity, 1 even parity, 2 to 23 factory ID, 24 to 46 card, 47
        // inner odd parity; both parity slots hold 0 until computed below.
        String tempAllWG = oddParity2+evenParity+factoryID+CardNum26+oddParity1;

        //=====================================================
        //参与偶校验的位(非0即参与)
        int[] evenIndex = new int[]{
                0,0,0,3,4,0,6,7,0,9,
                10,0,12,13,0,15,16,0,18,19,
                0,21,22,0,24,25,0,27,28,0,
                30,31,0,33,34,0,36,37,0,39,
                40,0,42,43,0,45,46,0};

        //参与第一个奇校验的位(非0即参与)
        int[] odd1Index = new int[]{
                0,0,2,3,0,5,6,0,8,9,
                0,11,12,0,14,15,0,17,18,0,
                20,21,0,23,24,0,26,27,0,29,
                30,0,32,33,0,35,36,0,38,39,
                0,41,42,0,44,45,0,0};

        String countEvenString = "";
        String countOddString1 = "";
        // Both tables run parallel to tempAllWG's 48 positions; each nonzero entry copies that
        // position's bit into the string counted for that parity.
        for(int kindex=0;kindex<evenIndex.length;kindex++)
        {
            if(evenIndex[kindex] != 0)
                countEvenString = countEvenString + tempAllWG.charAt(kindex);
            if(odd1Index[kindex] != 0)
                countOddString1 = countOddString1 + tempAllWG.charAt(kindex);
        }

        int eventCount = 0;
        for(int i=0;i<countEvenString.length();i++) {
            if ('1' == countEvenString.charAt(i)){
                eventCount = eventCount+1;
            }
        }
        Log.d("tagg", "countEvenString["+countEvenString+"] eventCount["+eventCount+"]");
        // Even parity is 1 when the selected bits hold an odd number of ones, making the total
        // with this bit even.
        if(eventCount%2==0)
            evenParity = "0";
        else
            evenParity = "1";

        int odd1Count = 0;
        for(int i=0;i<countOddString1.length();i++) {
            if ('1' == countOddString1.charAt(i)){
                odd1Count = odd1Count+1;
            }
        }
        Log.d("tagg", "countOddString1["+countOddString1+"] odd1Count["+odd1Count+"]");
        // Odd parity is the reverse: 1 when the count is even, so the total with this bit is odd.
        if(odd1Count%2==0)
            oddParity1 = "1";
        else
            oddParity1 = "0";

        //第二个奇校验覆盖除首位外的全部位
        String countOddString2 = evenParity+factoryID+CardNum26+oddParity1;
        // Counted only after the other two parity bits are final, since this parity covers them
        // too.
        int odd2Count = 0;
        for(int i=0;i<countOddString2.length();i++) {
            if ('1' == countOddString2.charAt(i)){
                odd2Count = odd2Count+1;
            }
        }
        Log.d("tagg", "countOddString2["+countOddString2+"] odd2Count["+odd2Count+"]");
        String oddParity21;
        if(odd2Count%2==0)
            oddParity21 = "1";
        else
            oddParity21 = "0";

        // Example: card "1" puts its single 1 at position 46, which only the even set selects, so
        // even parity is 1 and inner odd parity is 1; three ones in positions 1 to 47 make the
        // outer parity 0.
        String allWG = oddParity21+evenParity+factoryID+CardNum26+oddParity1;
        /******************************************************************************************/
        Log.d("tagg", "allWG["+allWG+"]\noddParity2[" + oddParity21 +"]" +
                "\nevenParity["+evenParity+"]\nfactoryID["+factoryID+"]\n" +
                "cardNumBin["+CardNum26+"]\noddParity1["+oddParity1+"]\n ");
        return  allWG;
    }
}
