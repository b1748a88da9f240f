/*
 * Parses an account-ID XML reply into a status, an account ID and an error message, then closes
 * the stream. The fields stay null until the matching element supplies non-blank text, and success
 * is decided by the status text alone.
 */
package com.zenlara.shop.wallet.jciproxyapi.Response;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zenlara.shop.wallet.utility.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AuthAccountIdRes {

    public interface Listener {
        void onResponse(AuthAccountIdRes response);
    }

    private static final String CLASS_NAME = "AuthAccountIdRes";

    /**
     * All three fields remain null when their element is missing or blank, or when the parse fails
     * before reaching it.
     */
    private String mAccountId;
    private String mStatus;
    private String mErrorMessage;

    private static final String TAG_STATUS = "status";
    private static final String TAG_ACCOUNT_ID = "accountId";
    private static final String TAG_ERROR_MESSAGE = "errorMessage";

    private static final String STATUS_SUCCESS = "Success";
    private static final String STATUS_FAIL = "Fail";

    public AuthAccountIdRes(InputStream inputStream) {

        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(bufferedInputStream, "utf-8");
            int eventType = parser.getEventType();
            String nowTag = "";
            String tmpValue;
            // The loop condition ends the walk at END_DOCUMENT, so no explicit break is needed.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // The latest start tag name decides where the next non-blank text goes; text
                    // under any other tag is ignored.
                    nowTag = parser.getName();
                } else if (eventType == XmlPullParser.TEXT) {
                    tmpValue = parser.getText();
                    if (tmpValue != null) {
                        tmpValue = tmpValue.trim();
                    } else {
                        tmpValue = "";
                    }
                    if (TextUtils.isEmpty(tmpValue)) {
                        // The parser must advance before continue, since the next() at the loop's
                        // end is skipped.
                        eventType = parser.next();
                        continue;
                    }

                    // There is no default branch: other element names match nothing and their text
                    // is discarded, and a repeated element keeps its last value.
                    switch (nowTag) {
                        case TAG_STATUS:
                            this.mStatus = tmpValue; break;
                        case TAG_ACCOUNT_ID:
                            this.mAccountId = tmpValue; break;
                        case TAG_ERROR_MESSAGE:
                            this.mErrorMessage = tmpValue; break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // 解析エラー時は何もせずストリームを閉じる
        } finally {
            try {
                // The wrapper and the caller's stream are both closed here whether parsing
                // succeeded or not, so the caller cannot read the stream afterwards.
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

    /**
     * Null when no errorMessage element with text was parsed.
     */
    @Nullable
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * This is a case-sensitive match against "Success"; a missing status, "Fail" or any other text
     * gives false.
     */
    public boolean isSuccess() {
        return mStatus != null && mStatus.equals(STATUS_SUCCESS);
    }
}
