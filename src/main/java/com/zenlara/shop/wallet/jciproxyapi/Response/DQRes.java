/*
 * Reads an XML response from a stream into public string fields and a list of download entries,
 * using one pull-parser pass. The loop remembers the name of the latest opening tag and stores
 * each trimmed, non-blank text in the field with that name. A download tag hands the same parser
 * to DQResDownload, which reads events up to the matching closing tag before this loop resumes.
 * Parse and I/O errors are only logged, so the object may hold fields that are only partly filled.
 */
package com.zenlara.shop.wallet.jciproxyapi.Response;

import android.text.TextUtils;

import com.zenlara.shop.wallet.utility.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DQRes {
  /**
   * Every field starts empty and is overwritten only by non-blank text, so an absent or empty
   * element leaves the empty string, and a repeated element keeps its last value.
   */
  public String tranDate = "";
  public String serialNo = "";
  public String queryId = "";
  public String subscriberId = "";
  public String masterId = "";
  public String cardType = "";
  /**
   * Holds one entry per download element, in document order, and stays empty when none appear.
   */
  public ArrayList<DQResDownload> downloadList = new ArrayList<>();

  /**
   * Callback type that passes a parsed response to its receiver.
   */
  public interface Listener {
    void onResponse(DQRes res);
  }

  public DQRes(final InputStream inputStream) {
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

            elementName = parser.getName();
            // DQResDownload advances the shared parser itself and returns while sitting on the
            // closing download tag, so the parser.next() below steps past that tag and the child
            // tags of download never reach this switch.
            if (elementName.equals("download")) {
              DQResDownload res = new DQResDownload(parser);
              downloadList.add(res);
            }
            break;
          case XmlPullParser.END_TAG:
            Logger.v("XmlPullParser", "閉じタグ: " + parser.getName());
            break;
          case XmlPullParser.TEXT:
            // Whitespace between tags trims to empty and is skipped. Because elementName is not
            // cleared at closing tags, non-blank text after a closing tag still goes to the last
            // opened element.
            String value = parser.getText() != null ? parser.getText().trim() : "";
            if (!TextUtils.isEmpty(value)) {
              switch (elementName) {
                case "tranDate":
                  tranDate = value;
                  break;
                case "serialNo":
                  serialNo = value;
                  break;
                case "queryId":
                  queryId = value;
                  break;
                case "subscriberId":
                  subscriberId = value;
                  break;
                case "masterId":
                  masterId = value;
                  break;
                case "cardType":
                  cardType = value;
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
        // Closing the buffered wrapper also closes the stream it wraps, and both closes run
        // whether parsing succeeded or failed.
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
