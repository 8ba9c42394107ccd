// Stand-in for the Tencent XG push SDK's XGLocalMessage (not served): a notification the app posts itself.
package com.tencent.android.tpush;

public class XGLocalMessage {
    private String title, content;
    private int type = 1;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "XGLocalMessage [title=" + title + ", content=" + content + ", type=" + type + "]";
    }
}
