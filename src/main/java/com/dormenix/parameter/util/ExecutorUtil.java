/*
 * Runs tasks on one shared cached thread pool, which is created on the first call.
 */
package com.dormenix.parameter.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ExecutorUtil {

  private static ExecutorService sExecutorService;

  private ExecutorUtil() {

  }

  /**
   * @param r 要运行的任务
   * @Description:运行任务
   */
  public static synchronized boolean execute(Runnable r) {
    // The method is synchronized, so concurrent first calls create only one pool.
    if (sExecutorService == null) {
      sExecutorService = Executors.newCachedThreadPool();
    }
    try {
      sExecutorService.execute(r);
    } catch (RejectedExecutionException e) {
      // A rejected task is logged and reported as false instead of thrown.
      e.printStackTrace();
      String m = e.getMessage();
      LogUtil.i(ExecutorUtil.class, "e.getMessage:" + m);
      return false;
    }
    return true;
  }

}
