/*
 * Builds an ATRes from an XML reply read through a pull parser, copying the trimmed text of known
 * elements into public string fields and closing the stream when done. The constructor does all
 * the parsing, and isSuccess judges the result from three of those fields.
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

public class ATRes {
	/**
	 * Each field starts empty and is overwritten only by non-blank trimmed text, so an absent
	 * element leaves "".
	 */
	public String tranDate = "";
	public String serialNo = "";
	public String status = "";
	public String masterId = "";
	public String subscriberId = "";
	public String appSDKData = "";
	public String cardType = "";

	public interface Listener {
		void onResponse(ATRes res);
	}

	/**
	 * JCIから帰ってきたxmlを解析するコンストラクター
	 *
	 * @param stream
	 *            ＪＣＩから帰ってきたxmlのストリーム
	 */
	public ATRes(InputStream stream) {
		BufferedInputStream bufferedInputStream = new BufferedInputStream(stream);
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(bufferedInputStream, "utf-8");

			int eventType = parser.getEventType();
			String parserText = "";
			while (true) {

				if (eventType == XmlPullParser.START_DOCUMENT) {
					Logger.v("XmlPullParser", "文書開始"); // 文書開始時
				} else if (eventType == XmlPullParser.START_TAG) {
					Logger.v("XmlPullParser", "開きタグ: " + parser.getName()); // タグ開始時
					// The name is kept until the next start tag, so text that follows a closing
					// tag still goes to the last opened element.
					parserText = parser.getName();
				} else if (eventType == XmlPullParser.END_TAG) {
					Logger.v("XmlPullParser", "閉じタグ: " + parser.getName()); // タグ終了
				} else if (eventType == XmlPullParser.TEXT) {
					String tempValue = parser.getText();
					if (tempValue != null) {
						tempValue = tempValue.trim();
					} else {
						tempValue = "";
					}
					if (TextUtils.isEmpty(tempValue)) {
						// The parser has to advance here because continue skips the parser.next()
						// at the bottom of the loop; without it the same blank event would repeat
						// forever.
						eventType = parser.next();
						continue;
					}

					// A repeated element keeps its last value, and unknown names fall to default
					// and are dropped.
					switch (parserText) {
					case "tranDate":
						tranDate = tempValue;
						break;
					case "serialNo":
						serialNo = tempValue;
						break;
					case "status":
						status = tempValue;
						break;
					case "masterId":
						masterId = tempValue;
						break;
					case "subscriberId":
						subscriberId = tempValue;
						break;
					case "appSDKData":
						appSDKData = tempValue;
						break;
					case "cardType":
						cardType = tempValue;
						break;
					default:
						break;
					}
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					Logger.v("XmlPullParser", "文書終了"); // 文書終了時
					break;
				}

				eventType = parser.next();

			}
		} catch (XmlPullParserException | IOException e) {
			// Fields set before the error keep their values and the rest stay empty, so callers
			// see the failure only through isSuccess.
			Logger.v(e.getMessage());
		} finally {
			try {
				bufferedInputStream.close();
			} catch (IOException e) {
				Logger.v(e.getMessage());
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					Logger.e(e.getMessage());
				}
			}
		}
	}

	/**
	 * True only when masterId, subscriberId and appSDKData are all non-empty; status and the other
	 * fields are not consulted.
	 */
	public boolean isSuccess() {
        return !(masterId == null || masterId.length() == 0 ||
                subscriberId == null || subscriberId.length() == 0 ||
                appSDKData == null || appSDKData.length() == 0);
    }
}
