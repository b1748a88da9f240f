/*
 * Parses a client app version XML reply into four string fields and compares the parsed
 * clientAppVersion with a caller's version. The last start tag name routes each non-blank trimmed
 * text to its field. shouldUpdate splits both versions on dots, pads the shorter list through
 * completeNumberOfVersionElement and compares them part by part.
 */
package com.zenlara.shop.wallet.jciproxyapi.Response;

import android.text.TextUtils;

import com.zenlara.shop.wallet.utility.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ClientAppVersionResponse {
	public String clientAppId = "";
	public String clientAppType = "";
	public String clientAppVersion = "";
	public String lastModifiedTs = "";

	public interface Listener {
		void onResponse(ClientAppVersionResponse res);
	}

	/**
	 * JCIから帰ってきたxmlを解析するコンストラクター
	 *
	 * @param stream
	 *            ＪＣＩから帰ってきたxmlのストリーム
	 */
	public ClientAppVersionResponse(InputStream stream) {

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
					parserText = parser.getName();
				} else if (eventType == XmlPullParser.END_TAG) {
					Logger.v("XmlPullParser", "閉じタグ: " + parser.getName()); // タグ終了時
				} else if (eventType == XmlPullParser.TEXT) {
					String tempValue = parser.getText();
                    if (tempValue != null) {
                        tempValue = tempValue.trim();
                    } else {
                        tempValue = "";
                    }
                    if (TextUtils.isEmpty(tempValue)) {
						eventType = parser.next();
						continue;
					}
					switch (parserText) {
					case "clientAppId":
						clientAppId = tempValue;
						break;
					case "clientAppType":
						clientAppType = tempValue;
						break;
					case "clientAppVersion":
						clientAppVersion = tempValue;
						break;
					case "lastModifiedTs":
						lastModifiedTs = tempValue;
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
			// Fields parsed before the error are kept and the rest stay "", which makes isSuccess
			// false when clientAppId or clientAppVersion was not reached.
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

	public boolean isSuccess() {
		// Requires an exact, case-sensitive clientAppId match and a non-empty version;
		// lastModifiedTs and clientAppType are not checked.
		return !(clientAppId == null || !clientAppId.equals("HENNASIM.AND") ||
				clientAppVersion == null || clientAppVersion.length() == 0);
	}

	/**
	 * Versions are compared part by part as integers, the shorter one padded with "0", so "1.10" is
	 * higher than "1.9" and "1.2.3" compares with "1.2".
	 */
	public boolean shouldUpdate(String appVersion) {
		// Returns true only when appVersion is strictly lower than clientAppVersion; equal
		// versions, a higher appVersion and any non-numeric part give false. appVersion must not
		// be null, because split would then throw a NullPointerException that this catch does not
		// cover.
		try {
			// Both lists are copied into ArrayList because Arrays.asList is fixed-size and padding
			// adds elements. The dot is escaped because split takes a regex, and trailing empty
			// parts are dropped, so "2.0." splits as 2 and 0.
			List<String> appVersionList = new ArrayList<>(Arrays.asList(appVersion.split("\\.")));
			List<String> clientVersionList = new ArrayList<>(Arrays.asList(clientAppVersion.split("\\.")));
			completeNumberOfVersionElement(appVersionList, clientVersionList);
			// Example: appVersion "2.3" and clientAppVersion "2.3.1" are padded to 2,3,0 against
			// 2,3,1; the first two parts tie, and 0 < 1 returns true.
			for (int i = 0; i < appVersionList.size(); i++) {
				int appVersionPart = Integer.parseInt(appVersionList.get(i));
				int clientVersionPart = Integer.parseInt(clientVersionList.get(i));
				if (appVersionPart < clientVersionPart) {
					return true;
				} else if (appVersionPart > clientVersionPart) {
					return false;
				}
			}
			return false;
		} catch (NumberFormatException e) {
			// Also reached when clientAppVersion is empty, since "" splits to one empty part, and
			// when a part exceeds the int range.
			return false;
		}

	}

	/**
	 * 要素数が少ない方のリストに「0」を追加して要素数を揃える
	 */
	private void completeNumberOfVersionElement(List<String> appVersionList, List<String> clientVersionList) {
		if (appVersionList.size() > clientVersionList.size()) {
			// The count is fixed before the loop because each add grows clientVersionList.
			for (int i = 0, count = appVersionList.size() - clientVersionList.size(); i < count; i++) {
				clientVersionList.add("0");
			}
		} else if (appVersionList.size() < clientVersionList.size()) {
			for (int i = 0, count = clientVersionList.size() - appVersionList.size(); i < count; i++) {
				appVersionList.add("0");
			}
		}
	}
}
