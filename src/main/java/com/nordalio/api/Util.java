/*
 * Hands work to a new thread or posts it to the main looper's queue, now or after a delay, and
 * formats bytes as hex, as in the test-mode log line.
 */
package com.nordalio.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Threading and formatting helpers for UgiUsb.
 */
class Util
{
  static void runInBackground(Runnable runnable)
  {
    new Thread(runnable).start();
  }
  
  static void runOnMainThread(Runnable runnable)
  {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
  
  static void runOnMainThreadDelayed(int ms, Runnable runnable)
  {
    new Handler(Looper.getMainLooper()).postDelayed(runnable, ms);
  }
  
  /**
   * The bytes as two-digit hex separated by spaces, for example "48 65 6c".
   */
  static String byteArrayToString(byte[] bytes)
  {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes)
    {
      if (sb.length() > 0)
      {
        sb.append(' ');
      }
      // Masking with 0xff turns a negative byte such as -1 into 255, so it prints ff instead of a
      // sign-extended value.
      sb.append(String.format("%02x", b & 0xff));
    }
    return sb.toString();
  }
}
