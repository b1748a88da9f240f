/*
 * Fills one download entry from a pull parser that its caller has placed on an opening download
 * tag, reading events from that shared parser until the matching closing tag. Text under each
 * known child tag is trimmed and, when non-blank, stored in the field with the same name, with
 * downloadSlot and purchaseDays parsed as integers. Other tags are ignored. It returns with the
 * parser still on the closing download tag, so the caller's next call advances past it.
 */
package com.zenlara.shop.wallet.jciproxyapi.Response;

import android.text.TextUtils;

import com.zenlara.shop.wallet.utility.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DQResDownload {
  public String productId = "";
  public String productName = "";
  /**
   * The value stays -1 when downloadSlot is absent or blank, and purchaseDays uses the same -1
   * default.
   */
  public int downloadSlot = -1;
  public String downloadMSISDN = "";
  public String downloadIMSI = "";
  public int purchaseDays = -1;
  public String expireDate = "";
  public String tranNo = "";
  public String purchaseDate = "";
  public String planStatus = "";
  public String planStartDate = "";
  public String apn = "";
  public String osType = "";
  public String appSDKData = "";

  public DQResDownload(final XmlPullParser parser) throws XmlPullParserException, IOException {
    String elementName = "";
    int eventType = parser.getEventType();
    // There is no END_DOCUMENT check, so the loop ends only through the return on a closing
    // download tag or through an exception from the parser. The first pass sees the opening
    // download tag itself, so elementName starts as download, which matches no field.
    while (true) {
      switch (eventType) {
        case XmlPullParser.START_TAG:
          Logger.v("XmlPullParser", "開きタグ: " + parser.getName());
          elementName = parser.getName();
          break;
        case XmlPullParser.END_TAG:
          Logger.v("XmlPullParser", "閉じタグ: " + parser.getName());
          // Any closing tag named download ends the entry, so a nested download element would cut
          // it short.
          if (parser.getName().equals("download")) {
            return;
          }
          break;
        case XmlPullParser.TEXT:
          String value = parser.getText() != null ? parser.getText().trim() : "";
          if (!TextUtils.isEmpty(value)) {
            switch (elementName) {
              case "productId":
                productId = value;
                break;
              case "productName":
                productName = value;
                break;
              case "downloadSlot":
                // Text " 2 " trims to "2" and gives slot 2. Text such as "2a", or a number beyond
                // the int range, throws NumberFormatException, which propagates to the caller
                // along with the declared exceptions.
                downloadSlot = Integer.parseInt(value);
                break;
              case "downloadMSISDN":
                downloadMSISDN = value;
                break;
              case "downloadIMSI":
                downloadIMSI = value;
                break;
              case "purchaseDays":
                purchaseDays = Integer.parseInt(value);
                break;
              case "expireDate":
                expireDate = value;
                break;
              case "tranNo":
                tranNo = value;
                break;
              case "purchaseDate":
                purchaseDate = value;
                break;
              case "planStatus":
                planStatus = value;
                break;
              case "planStartDate":
                planStartDate = value;
                break;
              case "apn":
                apn = value;
                break;
              case "osType":
                osType = value;
                break;
              case "appSDKData":
                appSDKData = value;
                break;
            }
          }
          break;
      }
      eventType = parser.next();
    }
  }
}
