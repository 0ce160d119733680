/*
 * Maps a numeric weather-type code, given as a string, to a mipmap icon id. The key -1 serves both
 * for an empty input and as the fallback icon.
 */
package com.dormenix.edus.base.utils;

import android.text.TextUtils;

import com.dormenix.edus.base.R;

import java.util.HashMap;

public class WhetherUtils {

    /**
     * Codes 30 through 34 all map to the same icon. Key -1 must stay in the map, because every
     * unknown code falls back to it.
     */
    public static HashMap<Integer,Integer> weatherMap=new HashMap<Integer,Integer>(){
        {
            put(-1,R.mipmap.w_partly_cloudy);
            put(0,R.mipmap.w_sunny);
            put(10,R.mipmap.w_cloud);
            put(11,R.mipmap.w_partly_cloudy);
            put(20,R.mipmap.w_quick_rain);
            put(21,R.mipmap.w_small_rain);
            put(22,R.mipmap.w_middle_rain);
            put(23,R.mipmap.w_big_rain);
            put(24,R.mipmap.w_rainstorm);
            put(25,R.mipmap.w_lquick_rain);
            put(26,R.mipmap.w_rain_snow);
            put(30,R.mipmap.w_quick_snow);
            put(31,R.mipmap.w_quick_snow);
            put(32,R.mipmap.w_quick_snow);
            put(33,R.mipmap.w_quick_snow);
            put(34,R.mipmap.w_quick_snow);
            put(40,R.mipmap.w_frozen_rain);
            put(50,R.mipmap.w_fog);
            put(60,R.mipmap.w_smog);
            put(61,R.mipmap.w_floating_dust);
            put(62,R.mipmap.w_floating_sand);
            put(63,R.mipmap.w_sandstorm);
        }
    };

    /**
     * Worked example: "22" parses to 22 and returns w_middle_rain. "99" has no entry, so it
     * returns the icon for -1. A non-numeric string makes Integer.valueOf throw a
     * NumberFormatException instead.
     */
    public static int getWeatherImgIdByType(String weatherType){
        Integer tempType;
        if(TextUtils.isEmpty(weatherType)){
            tempType=-1;
        }else {
            tempType=Integer.valueOf(weatherType);
        }
       if(weatherMap.get(tempType)==null){
            return weatherMap.get(-1);
        }else {
           return weatherMap.get(tempType);
       }
    }
}
