/*
 * Runs submitted tasks on one lazily created worker thread, one at a time in submission order.
 * shutdownNow interrupts running work, drops queued tasks and discards the executor, so the next
 * addLoadUrlTask builds a fresh one and clears sIsShutdown.
 */
package com.zalmevik.hiclass.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoadUrlThreadPool {

  public static boolean sIsShutdown = false;
  private static ExecutorService loadUrlThreadPool;

  private static ExecutorService getLoadUrlThreadPool() {
    if (loadUrlThreadPool == null) {
      loadUrlThreadPool = Executors.newFixedThreadPool(1);

      sIsShutdown = false;
    }

    return loadUrlThreadPool;
  }

  public static void addLoadUrlTask(Runnable r) {
    getLoadUrlThreadPool().execute(r);
  }

  public static void shutdownNow() {
    try {
      if (loadUrlThreadPool != null) {
        loadUrlThreadPool.shutdownNow();
        sIsShutdown = true;

        loadUrlThreadPool = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
