/*
 * Turns any Throwable into a short Chinese message for display or logging by walking one if/else
 * chain of instanceof tests, where the first match wins. The order is part of the logic: each
 * subclass is tested before its supertype, so that the more specific message is used. A null
 * argument or an unlisted type matches no branch and gets the generic default.
 */
package com.dormenix.edus.base.utils;

import android.net.ParseException;
import android.util.MalformedJsonException;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.security.ProviderException;
import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.EmptyStackException;

import org.json.JSONException;
import org.w3c.dom.DOMException;

public class LogExceptionUtils {
    /**
     * The result is never null. For example, a NumberFormatException matches no earlier branch and
     * ends in the IllegalArgumentException branch, because it extends that class.
     */
    public static String getException(Throwable ex){
        String errorMsg = "系统错误";
        if (ex instanceof ArithmeticException) {
            errorMsg = "算术异常";
        } else if (ex instanceof ArrayIndexOutOfBoundsException) {
            errorMsg = "数组下标越界异常";
        } else if (ex instanceof ArrayStoreException) {
            errorMsg = "将数组类型不兼容的值赋值给数组元素时抛出的异常";
        } else if (ex instanceof AbstractMethodError) {
            errorMsg = "抽象方法错误";
        } else if (ex instanceof AssertionError) {
            errorMsg = "断言错误";
        } else if (ex instanceof BufferOverflowException) {
            errorMsg = "缓冲区溢出异常";
        } else if (ex instanceof BufferUnderflowException) {
            errorMsg = "缓冲区下溢异常 ";
        }else if (ex instanceof ClassCastException) {
            errorMsg = "类型强制转换异常";
        } else if (ex instanceof ClassCircularityError) {
            errorMsg = "类循环依赖错误";
        } else if (ex instanceof ConnectException) {
            errorMsg = "网络连接异常";
        } else if (ex instanceof ConcurrentModificationException) {
            errorMsg = "对Vector、ArrayList在迭代的时候如果同时对其进行修改就会抛出异常";
        } else if (ex instanceof DOMException) {
            errorMsg = "DOM异常";
        } else if (ex instanceof EOFException) {
            errorMsg = "文件已结束异常";
        } else if (ex instanceof EmptyStackException) {
            errorMsg = "空栈异常";
        } else if (ex instanceof FileNotFoundException) {
            errorMsg = "文件未找到异常";
        } else if (ex instanceof SocketTimeoutException) {
            errorMsg = "网络超时";
        } else if (ex instanceof UnknownHostException) {
            errorMsg = "无法解析该域名";
        } else if (ex instanceof IllegalArgumentException) {
            errorMsg = "传递非法参数异常";
        } else if (ex instanceof IllegalAccessException) {
            errorMsg = "访问某类被拒绝时抛出的异常";
        } else if (ex instanceof IllegalStateException) {
            errorMsg = "非法声明异常";
        } else if (ex instanceof IndexOutOfBoundsException) {
            errorMsg = "下标越界异常";
        } else if (ex instanceof IOException && !(ex instanceof MalformedJsonException)) {
            errorMsg = "输入输出异常";
        } else if (ex instanceof JSONException
                || ex instanceof ParseException
                || ex instanceof MalformedJsonException) {
            errorMsg = "报文解析异常";
        } else if (ex instanceof NullPointerException) {
            errorMsg = "空指针异常";
        } else if (ex instanceof NegativeArraySizeException) {
            errorMsg = "数组负下标异常";
        } else if (ex instanceof NoSuchFieldException) {
            errorMsg = "类不包含指定名称的字段时产生的信号(bean中不存在这个属性)";
        } else if (ex instanceof NoSuchMethodException) {
            errorMsg = "方法未找到异常";
        } else if (ex instanceof SecurityException) {
            errorMsg = "违背安全原则异常";
        } else if (ex instanceof SQLException) {
            errorMsg = "操作数据库异常";
        } else if (ex instanceof ProviderException) {
            errorMsg = "供应者异常";
        } else if (ex instanceof UnsupportedOperationException) {
            errorMsg = "不支持的操作异常";
        }

        return errorMsg;
    }
}
