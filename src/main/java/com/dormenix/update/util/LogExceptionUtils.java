/*
 * Maps a Throwable to a fixed Chinese label for logging. The if-else chain tests types in order
 * and the first match wins, so a subclass must be tested before its parent to keep its own label.
 * Anything unmatched, null included, keeps the default label.
 */
package com.dormenix.update.util;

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
    public static String getException(Throwable e) {
        // Returned for types not listed below and for a null argument, since instanceof is false
        // for null.
        String string = "系统错误";
        if (e instanceof ArithmeticException) {//算术异常。在整数除以0时抛出。
            string = "算术异常";
        } else if (e instanceof ArrayIndexOutOfBoundsException) {//数组下标越界异常
            // ArrayIndexOutOfBoundsException extends IndexOutOfBoundsException and is tested
            // first; if it were moved below the later index check it would get the generic index
            // label.
            string = "数组下标越界异常";
        } else if (e instanceof ArrayStoreException) {//将数组类型不兼容的值赋值给数组元素时抛出的异常。
            string = "将数组类型不兼容的值赋值给数组元素时抛出的异常";
        } else if (e instanceof AbstractMethodError) {//抽象方法错误
            string = "抽象方法错误";
        } else if (e instanceof AssertionError) {//断言错误
            string = "断言错误";
        } else if (e instanceof BufferOverflowException) {//缓冲区溢出异常
            string = "缓冲区溢出异常";
        } else if (e instanceof BufferUnderflowException) {//缓冲区下溢异常
            string = "缓冲区下溢异常 ";
        } else if (e instanceof ClassCastException) {//类型强制转换异常
            string = "类型强制转换异常";
        } else if (e instanceof ClassCircularityError) {//类循环依赖错误
            string = "类循环依赖错误";
        } else if (e instanceof ConnectException) {//网络连接
            // ConnectException, EOFException, FileNotFoundException, SocketTimeoutException and
            // UnknownHostException are all IOExceptions, and each is tested before the general IO
            // branch.
            string = "网络连接异常";
        } else if (e instanceof ConcurrentModificationException) {//对Vector、ArrayList在迭代的时候如果同时对其进行修改就会抛出异常
            string = "对Vector、ArrayList在迭代的时候如果同时对其进行修改就会抛出异常";
        } else if (e instanceof DOMException) {//DOM异常
            string = "DOM异常";
        } else if (e instanceof EOFException) {//文件已结束异常
            string = "文件已结束异常";
        } else if (e instanceof EmptyStackException) {//空栈异常
            string = "空栈异常";
        } else if (e instanceof FileNotFoundException) {//文件未找到异常
            string = "文件未找到异常";
        } else if (e instanceof SocketTimeoutException) {//网络超时
            // For example, a SocketTimeoutException stops here with the timeout label instead of
            // falling through to the IO label further down.
            string = "网络超时";
        } else if (e instanceof UnknownHostException) {
            string = "无法解析该域名";
        } else if (e instanceof IllegalArgumentException) {//非法参数异常
            // Subclasses such as NumberFormatException also land here, because they extend
            // IllegalArgumentException.
            string = "传递非法参数异常";
        } else if (e instanceof IllegalAccessException) {//访问某类被拒绝时抛出的异常
            string = "访问某类被拒绝时抛出的异常";
        } else if (e instanceof IllegalStateException) {//非法声明异常
            string = "非法声明异常";
        } else if (e instanceof IndexOutOfBoundsException) {//下标越界异常
            string = "下标越界异常";
        } else if (e instanceof IOException && !(e instanceof MalformedJsonException)) {//输入输出异常
            // MalformedJsonException extends IOException, so it is excluded here; otherwise it
            // would never reach the parse-error branch below.
            string = "输入输出异常";
        } else if (e instanceof JSONException || e instanceof ParseException
                || e instanceof MalformedJsonException) {//JSON异常
            // Catches JSONException, android.net.ParseException and the MalformedJsonException
            // that the IO branch let through.
            string = "报文解析异常";
        } else if (e instanceof NullPointerException) {//空指针异常
            string = "空指针异常";
        } else if (e instanceof NegativeArraySizeException) {//数组负下标异常
            string = "数组负下标异常";
        } else if (e instanceof NoSuchFieldException) {//类不包含指定名称的字段时产生的信号(bean中不存在这个属性)
            string = "类不包含指定名称的字段时产生的信号(bean中不存在这个属性)";
        } else if (e instanceof NoSuchMethodException) {//方法未找到异常
            string = "方法未找到异常";
        } else if (e instanceof SecurityException) {//违背安全原则异常
            string = "违背安全原则异常";
        } else if (e instanceof SQLException) {//操作数据库异常
            string = "操作数据库异常";
        } else if (e instanceof ProviderException) {//供应者异常
            string = "供应者异常";
        } else if (e instanceof UnsupportedOperationException) {//不支持的操作异常
            string = "不支持的操作异常";
        }

        return string;
    }
}
