/*
 * Writes bytes to a path and deletes file trees. I/O errors are printed as stack traces instead of
 * thrown. Both delete methods recurse depth-first, so a directory is emptied before it is deleted,
 * and each deletion is logged through LogUtils.d.
 */
package com.velvotec.util

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object FileUtils {
    private var TAG = "FaceSDK"

    fun writeToFile(path: String, content: ByteArray) {
        val file = File(path)
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        try {
            // FileOutputStream truncates an existing file, so content replaces the old bytes. If
            // the stream cannot be opened, nothing is written and the caller is not told.
            val fos = FileOutputStream(file)
            try {
                fos.write(content, 0, content.size)
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun deleteFolder(file: File) {
        if (file.isDirectory) {
            // listFiles is null when the directory cannot be listed. The method then returns and
            // leaves the directory and its contents in place.
            val files = file.listFiles() ?: return
            for (f in files) {
                deleteFolder(f)
            }
            file.delete() //如要保留文件夹，只删除文件，请注释这行

            LogUtils.d(TAG, "删除:" + file.name)
        } else if (file.exists()) {
            file.delete()
            LogUtils.d(TAG, "删除:" + file.name)
        }
    }

    @JvmStatic
    fun deleteSdkFilesExceptAuth(file: File) {
        if (file.isDirectory) {
            val files = file.listFiles() ?: return
            val length = files.size
            for (i in 0 until length) {
                // This checks the name of the directory being walked, not of the child. A
                // directory named Auth therefore keeps all its contents and itself, while a plain
                // file named Auth is still deleted by the last branch.
                if ("Auth" == file.name) {

                } else {
                    deleteSdkFilesExceptAuth(files[i])
                }
            }
            if ("Auth" == file.name) {

            } else {
                file.delete() //如要保留文件夹，只删除文件，请注释这行

                LogUtils.d(TAG, "删除:" + file.name)
            }
        } else if (file.exists()) {
            file.delete()
            LogUtils.d(TAG, "删除:" + file.name)
        }
    }
}
