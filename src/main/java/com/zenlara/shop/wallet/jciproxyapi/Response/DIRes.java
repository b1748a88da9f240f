/*
 * Parses a purchase reply from XML into string fields and an integer purchaseDays, then closes the
 * stream. A switch on the last start tag name routes each non-blank trimmed text, and isSuccess
 * decides from four required string fields.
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

public class DIRes {
	public String tranDate = "";
	public String serialNo = "";
	public String status = "";
	public String productId = "";
	/**
	 * -1 means no purchaseDays value was parsed, and isSuccess does not look at it.
	 */
	public int purchaseDays = -1;
	public String masterId = "";
	public String subscriberId = "";
	public String appSDKData = "";
	public String tranNo = "";

	public interface Listener {
		void onResponse(DIRes res);
	}

	/**
	 * JCIから帰ってきたxmlを解析するコンストラクター
	 *
	 * @param istream
	 *            ＪＣＩから帰ってきたxmlのストリーム
	 */
	public DIRes(InputStream istream) {

		BufferedInputStream stream = new BufferedInputStream(istream);

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(stream, "utf-8");

			int eventType = xpp.getEventType();
			String parserText = "";
			while (true) {

				if (eventType == XmlPullParser.START_DOCUMENT) {
					Logger.v("XmlPullParser", "文書開始"); // 文書開始時
				} else if (eventType == XmlPullParser.START_TAG) {
					Logger.v("XmlPullParser", "開きタグ: " + xpp.getName()); // タグ開始時
					parserText = xpp.getName();
				} else if (eventType == XmlPullParser.END_TAG) {
					Logger.v("XmlPullParser", "閉じタグ: " + xpp.getName()); // タグ終了時
				} else if (eventType == XmlPullParser.TEXT) {
					String tvalue = xpp.getText();
					if (tvalue != null)
						tvalue = tvalue.trim();
					else
						tvalue = "";
					if (TextUtils.isEmpty(tvalue)) {
						// The parser must advance before continue, because continue skips the
						// next() at the loop's end.
						eventType = xpp.next();
						continue;
					}

					// Unknown names match no case and are ignored, and a repeated element keeps
					// its last value.
					switch(parserText) {
					case "tranDate": tranDate = tvalue; break;
					case "serialNo": serialNo = tvalue; break;
					case "status": status = tvalue; break;
					case "productId": productId = tvalue; break;
					// Non-numeric or out-of-range text throws a NumberFormatException, which is
					// not caught below, so it escapes the constructor once the finally block has
					// closed the streams.
					case "purchaseDays": purchaseDays = Integer.parseInt(tvalue); break;
					case "masterId": masterId = tvalue; break;
					case "subscriberId": subscriberId = tvalue; break;
					case "appSDKData": appSDKData = tvalue; break;
					case "tranNo": tranNo = tvalue; break;
					}
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					Logger.v("XmlPullParser", "文書終了"); // 文書終了時
					break;
				}

				eventType = xpp.next();

			}
		} catch (XmlPullParserException | IOException e) {
			// Only stream and XML errors arrive here, and the fields keep what was parsed before
			// the failure.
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
        // Requires masterId, subscriberId, appSDKData and tranNo; productId, purchaseDays and
        // status are not checked.
        return !(masterId == null || masterId.length() == 0 ||
                subscriberId == null || subscriberId.length() == 0 ||
                appSDKData == null || appSDKData.length() == 0 ||
                tranNo == null || tranNo.length() == 0);
    }
}
