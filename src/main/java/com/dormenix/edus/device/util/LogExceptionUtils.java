/*
 * Maps a Throwable to a short Chinese label that names its kind, for logs or messages. One chain
 * of instanceof checks returns the label of the first type that matches. The order of the checks
 * therefore decides the label of an exception that belongs to several listed types.
 */
package com.dormenix.edus.device.util;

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
     * A null argument matches no instanceof check and falls through to the generic system-error
     * label.
     */
    public static String getException(Throwable throwable) {
        // Subclasses are tested before their parents: ArrayIndexOutOfBoundsException comes before
        // IndexOutOfBoundsException, and ConnectException, EOFException, FileNotFoundException,
        // SocketTimeoutException and UnknownHostException all come before the IOException branch.
        // MalformedJsonException is itself an IOException, so that branch excludes it and the
        // parse branch labels it. A subtype without its own check takes its parent's label, e.g. a
        // NumberFormatException is reported as an illegal-argument error. The ParseException
        // tested is android.net's, so java.text.ParseException falls to the generic label.
        if (throwable instanceof ArithmeticException) {
            // 算术异常
            return "算术异常";
        } else if (throwable instanceof ArrayIndexOutOfBoundsException) {
            // 数组下标越界异常
            return "数组下标越界异常";
        } else if (throwable instanceof ArrayStoreException) {
            // 将数组类型不兼容的值赋值给数组元素时抛出的异常
            return "将数组类型不兼容的值赋值给数组元素时抛出的异常";
        } else if (throwable instanceof AbstractMethodError) {
            // 抽象方法错误
            return "抽象方法错误";
        } else if (throwable instanceof AssertionError) {
            // 断言错误
            return "断言错误";
        } else if (throwable instanceof BufferOverflowException) {
            // 缓冲区溢出异常
            return "缓冲区溢出异常";
        } else if (throwable instanceof BufferUnderflowException) {
            // 缓冲区下溢异常
            return "缓冲区下溢异常 ";
        } else if (throwable instanceof ClassCastException) {
            // 类型强制转换异常
            return "类型强制转换异常";
        } else if (throwable instanceof ClassCircularityError) {
            // 类循环依赖错误
            return "类循环依赖错误";
        } else if (throwable instanceof ConnectException) {
            // 网络连接异常
            return "网络连接异常";
        } else if (throwable instanceof ConcurrentModificationException) {
            // 对Vector、ArrayList在迭代的时候如果同时对其进行修改就会抛出异常
            return "对Vector、ArrayList在迭代的时候如果同时对其进行修改就会抛出异常";
        } else if (throwable instanceof DOMException) {
            // DOM异常
            return "DOM异常";
        } else if (throwable instanceof EOFException) {
            // 文件已结束异常
            return "文件已结束异常";
        } else if (throwable instanceof EmptyStackException) {
            // 空栈异常
            return "空栈异常";
        } else if (throwable instanceof FileNotFoundException) {
            // 文件未找到异常
            return "文件未找到异常";
        } else if (throwable instanceof SocketTimeoutException) {
            // 网络超时
            return "网络超时";
        } else if (throwable instanceof UnknownHostException) {
            // 无法解析该域名
            return "无法解析该域名";
        } else if (throwable instanceof IllegalArgumentException) {
            // 传递非法参数异常
            return "传递非法参数异常";
        } else if (throwable instanceof IllegalAccessException) {
            // 访问某类被拒绝时抛出的异常
            return "访问某类被拒绝时抛出的异常";
        } else if (throwable instanceof IllegalStateException) {
            // 非法声明异常
            return "非法声明异常";
        } else if (throwable instanceof IndexOutOfBoundsException) {
            // 下标越界异常
            return "下标越界异常";
        } else if (throwable instanceof IOException && !(throwable instanceof MalformedJsonException)) {
            // 输入输出异常
            return "输入输出异常";
        } else if (throwable instanceof JSONException || throwable instanceof ParseException || throwable instanceof MalformedJsonException) {
            // JSON/XML文件解析异常
            return "报文解析异常";
        } else if (throwable instanceof NullPointerException) {
            // 空指针异常
            return "空指针异常";
        } else if (throwable instanceof NegativeArraySizeException) {
            // 数组负下标异常
            return "数组负下标异常";
        } else if (throwable instanceof NoSuchFieldException) {
            // 类不包含指定名称的字段时产生的信号(bean中不存在这个属性)
            return "类不包含指定名称的字段时产生的信号(bean中不存在这个属性)";
        } else if (throwable instanceof NoSuchMethodException) {
            // 方法未找到异常
            return "方法未找到异常";
        } else if (throwable instanceof SecurityException) {
            // 违背安全原则异常
            return "违背安全原则异常";
        } else if (throwable instanceof SQLException) {
            // 操作数据库异常
            return "操作数据库异常";
        } else if (throwable instanceof ProviderException) {
            // 供应者异常
            return "供应者异常";
        } else if (throwable instanceof UnsupportedOperationException) {
            // 不支持的操作异常
            return "不支持的操作异常";
        } else {
            // Everything not listed above, including errors such as OutOfMemoryError and checked
            // exceptions such as InterruptedException, gets the generic system-error label.
            return "系统错误";
        }
    }
}
