/*
 * Parses a download notification XML reply into string fields plus an integer slot number, then
 * closes the stream. The most recent start tag name routes each non-blank trimmed text to its
 * field, with downloadSlot converted by Integer.parseInt. isSuccess requires the IDs, a slot and
 * the product details to be present.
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

public class DINotifyRes
{
    public String tranDate = "";
    public String serialNo = "";
    public String status = "";
    public String masterId = "";
    public String subscriberId = "";
    public String tranNo = "";
    /**
     * -1 marks that no slot was received, and isSuccess treats it as missing, so a reply whose
     * slot text is -1 also counts as a failure.
     */
    public int downloadSlot = -1;
    public String downloadMSISDN = "";
    public String downloadIMSI = "";
    public String productId = "";
    public String productName = "";

    public interface Listener
    {
        void onResponse(DINotifyRes res);
    }

    /**
     * JCIから帰ってきたxmlを解析するコンストラクター
     * @param istream  ＪＣＩから帰ってきたxmlのストリーム
     */
    public DINotifyRes(InputStream istream) {

        BufferedInputStream stream = new BufferedInputStream(istream);

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(stream, "utf-8");

            int eventType = xpp.getEventType();
            // Holds the last start tag name seen; text after a closing tag still goes to this
            // element until another start tag arrives.
            String parserText = "";
            while (true) {

                if(eventType == XmlPullParser.START_DOCUMENT) {
                    Logger.v("XmlPullParser", "文書開始");    // 文書開始時
                } else if(eventType == XmlPullParser.START_TAG) {
                    Logger.v("XmlPullParser", "開きタグ: " + xpp.getName());     // タグ開始時
                    parserText = xpp.getName();
                } else if(eventType == XmlPullParser.END_TAG) {
                    Logger.v("XmlPullParser", "閉じタグ: " + xpp.getName());    // タグ終了
                } else if(eventType == XmlPullParser.TEXT) {
                    String tvalue = xpp.getText();
                    if (tvalue != null)
                        tvalue = tvalue.trim();
                    else
                        tvalue = "";
                    if (TextUtils.isEmpty(tvalue)) {
                        // Advancing before continue is required because the next() at the bottom
                        // is skipped; otherwise the loop would spin on this event.
                        eventType = xpp.next();
                        continue;
                    }

                    // These are independent if checks rather than else-if, but at most one name
                    // can match, so each text event sets at most one field and a repeated element
                    // keeps its last value.
                    if ("tranDate".equals(parserText)) {
                        tranDate = tvalue;
                    }
                    if ("serialNo".equals(parserText)) {
                        serialNo = tvalue;
                    }
                    if ("status".equals(parserText)) {
                        status = tvalue;
                    }
                    if ("masterId".equals(parserText)) {
                        masterId = tvalue;
                    }
                    if ("subscriberId".equals(parserText)) {
                        subscriberId = tvalue;
                    }
                    if ("tranNo".equals(parserText)) {
                        tranNo = tvalue;
                    }
                    if ("downloadSlot".equals(parserText)) {
                        // Non-numeric or out-of-range slot text throws a NumberFormatException,
                        // which the catch below does not cover, so it leaves the constructor after
                        // the finally block closes the streams.
                        downloadSlot = Integer.parseInt(tvalue);
                    }
                    if ("downloadMSISDN".equals(parserText)) {
                        downloadMSISDN = tvalue;
                    }
                    if ("downloadIMSI".equals(parserText)) {
                        downloadIMSI = tvalue;
                    }
                    if ("productId".equals(parserText)) {
                        productId = tvalue;
                    }
                    if ("productName".equals(parserText)) {
                        productName = tvalue;
                    }
                } else if(eventType == XmlPullParser.END_DOCUMENT) {
                    Logger.v("XmlPullParser", "文書終了");    // 文書終了時
                    break;
                }

                eventType = xpp.next();

            }
        } catch (XmlPullParserException | IOException e) {
            // Read and XML errors are only logged, leaving the fields parsed so far and the
            // defaults for the rest.
            Logger.v(e.getMessage());
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                Logger.v(e.getMessage());
            }
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                    Logger.e(e.getMessage());
                }
            }
        }
    }

    public boolean isSuccess() {
        // Fails when masterId, subscriberId, productId or productName is empty, or when
        // downloadSlot is still -1; tranNo, downloadMSISDN, downloadIMSI and status are not
        // checked.
        if (masterId == null || masterId.length() == 0 ||
                subscriberId == null || subscriberId.length() == 0 ||
                downloadSlot == -1 ||
                productId == null || productId.length() == 0 ||
                productName == null || productName.length() == 0
                )
            return false;
        return true;
    }
}
