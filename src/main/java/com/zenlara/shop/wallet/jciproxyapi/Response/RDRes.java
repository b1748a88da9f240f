/*
 * Reads a single-level XML response from a stream into public fields and offers a check on whether
 * the result is complete. One pull-parser pass remembers the latest opening tag name and copies
 * each trimmed, non-blank text into the field with that name, parsing purchaseDays as an integer.
 * Parse and I/O failures are logged rather than thrown, so a caller relies on isSuccess to tell
 * whether the required values arrived.
 */
package com.zenlara.shop.wallet.jciproxyapi.Response;

import android.text.TextUtils;

import com.zenlara.shop.wallet.utility.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RDRes {
  /**
   * Fields start empty and are replaced only by non-blank text, so a missing element keeps the
   * empty string, and a repeated element keeps its last value.
   */
  public String tranDate = "";
  public String serialNo = "";
  public String status = "";
  public String masterId = "";
  public String subscriberId = "";
  public String tranNo = "";
  public String appSDKData = "";
  public String productId = "";
  /**
   * The value stays -1 when purchaseDays is missing or blank.
   */
  public int purchaseDays = -1;

  /**
   * Returns true only when masterId, subscriberId and appSDKData are all non-empty. Status and the
   * other fields are not checked, so a response whose status is "NG" but which carries all three
   * values still counts as a success.
   */
  public boolean isSuccess() {
    // Check masterId.
    if (masterId == null || masterId.length() == 0) {
      return false;
    }

    // Check subscriberId.
    if (subscriberId == null || subscriberId.length() == 0) {
      return false;
    }

    // Check appSDKData.
    if (appSDKData == null || appSDKData.length() == 0) {
      return false;
    }

    return true;
  }

  /**
   * Callback type that passes a parsed response to its receiver.
   */
  public interface Listener {
    void onResponse(RDRes res);
  }

  public RDRes(final InputStream inputStream) {
    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
    try {
      XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
      XmlPullParser parser = parserFactory.newPullParser();
      parser.setInput(bufferedInputStream, "utf-8");

      String elementName = "";
      int eventType = parser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        switch (eventType) {
          case XmlPullParser.START_DOCUMENT:
            Logger.v("XmlPullParser", "文書開始");
            break;
          case XmlPullParser.START_TAG:
            Logger.v("XmlPullParser", "開きタグ: " + parser.getName());
            // This name is not reset on closing tags, so later non-blank text outside any element
            // goes to the last opened one.
            elementName = parser.getName();
            break;
          case XmlPullParser.END_TAG:
            Logger.v("XmlPullParser", "閉じタグ: " + parser.getName());
            break;
          case XmlPullParser.TEXT:
            String value = parser.getText() != null ? parser.getText().trim() : "";
            if (!TextUtils.isEmpty(value)) {
              switch (elementName) {
                case "tranDate":
                  tranDate = value;
                  break;
                case "serialNo":
                  serialNo = value;
                  break;
                case "status":
                  status = value;
                  break;
                case "masterId":
                  masterId = value;
                  break;
                case "subscriberId":
                  subscriberId = value;
                  break;
                case "tranNo":
                  tranNo = value;
                  break;
                case "appSDKData":
                  appSDKData = value;
                  break;
                case "productId":
                  productId = value;
                  break;
                case "purchaseDays":
                  // Text " 30 " trims to "30" and sets purchaseDays to 30. Non-numeric text throws
                  // NumberFormatException, which the catch below does not handle, so it leaves the
                  // constructor.
                  purchaseDays = Integer.parseInt(value);
                  break;
              }
            }
            break;
        }
        eventType = parser.next();
      }
      Logger.v("XmlPullParser", "文書終了");
    } catch (XmlPullParserException | IOException e) {
      Logger.v(e.getMessage());
    } finally {
      try {
        // Closing the buffered wrapper also closes the stream it wraps, and this cleanup runs
        // after both successful and failed parses.
        bufferedInputStream.close();
      } catch (IOException e) {
        Logger.v(e.getMessage());
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          Logger.e(e.getMessage());
        }
      }
    }
  }
}
