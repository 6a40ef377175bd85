// Stand-in for Tencent push's XGPushClickedResult (the SDK is not served): a notification click.
package com.tencent.android.tpush;

/**
 * Keeps four of the SDK class's fields; the action type is absent here.
 */
public class XGPushClickedResult {
    private final long mMsgId;
    private final String mTitle;
    private final String mContent;
    private final String mCustomContent;

    XGPushClickedResult(long msgId, String title, String content, String customContent) {
        mMsgId = msgId;
        mTitle = title;
        mContent = content;
        mCustomContent = customContent;
    }

    public long getMsgId() {
        return mMsgId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getCustomContent() {
        return mCustomContent;
    }
}
