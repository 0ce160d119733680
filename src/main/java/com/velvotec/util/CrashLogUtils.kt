/*
 * Installs itself as the JVM-wide default uncaught-exception handler and writes each crash stack
 * trace to a timestamped text file under a folder on external storage. Callers get the single
 * instance and call init once. After that, every uncaught throwable is logged to logcat, saved to
 * a file, and then the process is killed.
 */
package com.velvotec.util

import android.os.Environment
import android.os.Process
import android.util.Log

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.PrintStream
import java.text.SimpleDateFormat
import java.util.Date

class CrashLogUtils private constructor() : Thread.UncaughtExceptionHandler {

    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null

    private val fileName: String = "crash_"

    /**
     * Keeps the handler that was installed before, then replaces it with this object. The log
     * folder is created here so the first crash can be written straight away.
     */
    fun init() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)

        val file = File(PACKAGE_DIR)
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        // handleException returns false only for null, and ex is non-null here, so control always
        // takes the else branch, which saves the trace and ends the process.
        if (!handleException(ex) && mDefaultHandler != null) {
            Log.i("CrashLogUtils", "系统默认异常处理里来处理")
            mDefaultHandler!!.uncaughtException(thread, ex)
        } else {
            Log.i("CrashLogUtils", "用户处理完了，进程退出")
            try {
                // Waits one second, then kills this process by its own pid.
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                Log.e("CrashLogUtils", "error : ", e)
            }

            Process.killProcess(Process.myPid())
        }
    }

    private fun handleException(ex: Throwable?): Boolean {
        if (ex == null) {
            return false
        }

        val crashLog = Log.getStackTraceString(ex)
        Log.e("CrashLogUtils", "\nuncaughtException: $crashLog\n")

        val time = System.currentTimeMillis()
        // The name becomes crash_<yyyy-MM-dd_HH-mm-ss>_<epoch millis>.txt. The millisecond part
        // keeps two crashes within the same second apart.
        val now = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(Date())
        val suffixName = "$now"+ "_" + "$time"
        save2SD(ex, suffixName)

        return true
    }

    private fun save2SD(throwable: Throwable, suffixName: String) {
        val logPath: String = PACKAGE_DIR
        val file = File(logPath)
        if (!file.exists()) {
            file.mkdirs()
        }

        val files = File(PACKAGE_DIR + fileName + suffixName + ".txt")
            var ps: PrintStream? = null
            // A missing or unwritable path only prints the exception. The finally block closes the
            // PrintStream, which also closes the file stream beneath it.
            try {
                val fileOutputStream = FileOutputStream(files)
                ps = PrintStream(fileOutputStream)
                throwable.printStackTrace(ps)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } finally {
                ps?.close()
            }

    }

    companion object {
        /**
         * Ends with a slash, so adding the file name to it forms a full path. It is read once,
         * when the companion object is initialised.
         */
        private var PACKAGE_DIR = Environment.getExternalStorageDirectory().path + "/FaceSdkCrashLog/"

        /**
         * The constructor is private, so this lazily built, synchronized instance is the only way
         * to get the handler.
         */
        val instance: CrashLogUtils by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { CrashLogUtils() }
    }
}
