/*
 * Gets engine model files out of the app assets. It can copy an asset folder's files to storage,
 * read one asset into a byte array, or create a folder.
 */
package com.mv.nfe;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FaceEngineUtils {

  /**
   * 输入流转文件
   */
  private static void stream2File(InputStream in, String path) throws IOException {
    File file = new File(path);
    FileOutputStream fos = new FileOutputStream(file);
    try {
      // Copies in 4096-byte chunks. The output stream is closed in finally, while the input stream
      // is left for the caller to close.
      byte[] buf = new byte[4096]; // 4K-->4096
      int len;
      while ((len = in.read(buf)) != -1) {
        fos.write(buf, 0, len);
        fos.flush();
      }
    } finally {
      fos.close();
    }
  }

  /**
   * 拷贝assets中的模型文件到SD卡，已存在的文件跳过
   *
   * @param prefixInAssets 文件在asset中的相对路径
   * @param dstDir         拷贝到SD卡中的路径
   * @throws IOException copy过程错误
   */
  public static void copyAssets(Context context, String prefixInAssets, String dstDir) throws IOException {
    AssetManager am = context.getAssets();
    // Only the direct entries of the asset folder are listed. Each entry whose target file already
    // exists is skipped, whatever its content.
    String[] result = am.list(prefixInAssets);
    for (String i : result) {
      String pathInSdCard = dstDir + File.separator + i;
      File f = new File(pathInSdCard);
      if (!f.exists()) {
        String assetsPath = prefixInAssets + File.separator + i;
        InputStream in = am.open(assetsPath, AssetManager.ACCESS_UNKNOWN);
        try {
          stream2File(in, pathInSdCard);
        } finally {
          in.close();
        }
      }
    }
  }

  /**
   * 获取assets下文件数据，比如模型文件等
   *
   * @param context Context
   * @param path    文件在asset中的相对路径
   * @return 文件数据的字节数组
   */
  public static byte[] getAssetData(Context context, String path) throws IOException {
    /**
     * 读取模型文件数据
     */
    InputStream paramInputStream = context.getAssets().open(path);
    // The array is sized from available() and filled with a single read call.
    int length = paramInputStream.available();
    byte[] paramCache = new byte[length];
    paramInputStream.read(paramCache);
    paramInputStream.close();
    return paramCache;
  }

  /**
   * 创建文件夹
   *
   * @param dirPath 路径
   */
  public static void createDir(String dirPath) {
    File file = new File(dirPath);
    boolean success = true;
    if (!file.exists()) {
      success = file.mkdirs();
      if (!success) {
        // mkdirs can return false when the folder appeared in the meantime; this still counts as
        // success if the path is now a directory.
        if (file.isDirectory()) {
          success = true;
        }
      }
    }
    if (!success) {
      throw new RuntimeException(String.format("create dir -> %s failed.", dirPath));
    }
  }
}
