/*
 * Holds one day's weather as eight String fields: low and high temperature, day and night
 * conditions with their codes, wind level and wind direction. The getters and setters keep the
 * fields' underscored names, such as getTmp_min and setWeather_day_code. The class implements
 * Serializable and declares no serialVersionUID, so the runtime derives one from the class shape,
 * and adding or renaming a field changes it.
 */
package com.dormenix.doorscontroller.mqtt.response;

import java.io.Serializable;

/**
 * Function：天气信息
 */

public class WhetherInfo implements Serializable {
    /**
     * Temperatures are Strings, so no unit or number format is enforced; each value is stored and
     * printed exactly as set.
     */
    private String tmp_min;//最低温
    private String weather_day;//白天天气
    private String tmp_max;//最高温
    private String weather_day_code;//白天天气代码
    private String weather_night_code;//晚上天气代码
    private String weather_night;//晚上天气
    private String wind_level;//风力
    private String wind;//风向

    public String getTmp_min() {
        return tmp_min;
    }

    public void setTmp_min(String tmp_min) {
        this.tmp_min = tmp_min;
    }

    public String getWeather_day() {
        return weather_day;
    }

    public void setWeather_day(String weather_day) {
        this.weather_day = weather_day;
    }

    public String getTmp_max() {
        return tmp_max;
    }

    public void setTmp_max(String tmp_max) {
        this.tmp_max = tmp_max;
    }

    public String getWeather_day_code() {
        return weather_day_code;
    }

    public void setWeather_day_code(String weather_day_code) {
        this.weather_day_code = weather_day_code;
    }

    public String getWeather_night_code() {
        return weather_night_code;
    }

    public void setWeather_night_code(String weather_night_code) {
        this.weather_night_code = weather_night_code;
    }

    public String getWeather_night() {
        return weather_night;
    }

    public void setWeather_night(String weather_night) {
        this.weather_night = weather_night;
    }

    public String getWind_level() {
        return wind_level;
    }

    public void setWind_level(String wind_level) {
        this.wind_level = wind_level;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    @Override
    public String toString() {
        // All eight fields print quoted, and unset ones appear as null.
        return "WhetherInfo{" +
                "tmp_min='" + tmp_min + '\'' +
                ", weather_day='" + weather_day + '\'' +
                ", tmp_max='" + tmp_max + '\'' +
                ", weather_day_code='" + weather_day_code + '\'' +
                ", weather_night_code='" + weather_night_code + '\'' +
                ", weather_night='" + weather_night + '\'' +
                ", wind_level='" + wind_level + '\'' +
                ", wind='" + wind + '\'' +
                '}';
    }
}
