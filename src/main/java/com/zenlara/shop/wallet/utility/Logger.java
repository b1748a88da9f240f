package com.zenlara.shop.wallet.utility;

import android.support.annotation.NonNull;
import android.util.Log;

/**
 * ログ出力ユーティリティ
 * Log出力に関するユーティリティを扱う。
 * TAGは StrangeSIM と決め打ちにする。
 */
public class Logger {

  private static final String TAG = "StrangeSIM";

  // v / d / i / w / e / heap は何も出力しない

  public static final void v(String message) {
  }

  public static final void v(String tag, String message) {
  }

  public static final void d(String message) {
  }

  public static final void d(String tag, String message) {
  }

  public static final void i(String message) {
  }

  public static final void i(String tag, String message) {
  }

  public static final void w(String message) {
  }

  public static final void w(String tag, String message) {
  }

  public static final void e(String message) {
  }

  public static final void e(String tag, String message) {
  }

  /**
   * heap() passes TAG as the message to heap(String), which outputs nothing, so this call has no
   * effect.
   */
  public static final void heap() {
    heap(TAG);
  }

  public static final void heap(String message) {
  }

  /**
   * 呼出元の固定ログを Debug Logに出力する。
   * 以下の形式で
   * [StrangeSIM.呼出元 <<]
   *
   * @param className 呼出元のクラス名
   * @param method    呼出元のメソッド名
   */
  public static void enter(@NonNull String className, @NonNull String method) {
    // Unlike v/d/i/w/e, enter and exit really write to Logcat, using the tag "StrangeSIM." plus
    // the class name, for example "StrangeSIM.NetworkUtil".
    Log.d(TAG + "." + className, method + " <<");
  }

  /**
   * 呼出元の固定ログを Debug Logに出力する。
   * [StrangeSIM.呼出元 >>]
   *
   * @param className 呼出元のクラス名
   * @param method    呼出元のメソッド名
   */
  public static void exit(@NonNull String className, @NonNull String method) {
    // The ">>" suffix marks leaving a method and "<<" marks entering it, so the two calls can be
    // paired in a trace.
    Log.d(TAG + "." + className, method + " >>");
  }
}
