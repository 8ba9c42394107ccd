// Stand-in for the Tencent XG push SDK's XGPushClickedResult (not served): actionType 0 opened, 2 cleared.
package com.tencent.android.tpush;

/**
 * msgId shows up only in toString here, while the SDK class also has getMsgId.
 */
public class XGPushClickedResult {
    private final long msgId, actionType;
    private final String customContent;

    public XGPushClickedResult(long msgId, long actionType, String customContent) {
        this.msgId = msgId;
        this.actionType = actionType;
        this.customContent = customContent;
    }

    public long getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [msgId=" + msgId + ", actionType=" + actionType + ", customContent=" + customContent + "]";
    }
}
