/*
 * Wraps one page of messages in data. Each DataBean gives an icon, a title, the body text, a
 * creation time and a read flag, all read-only to callers.
 */
package com.dorrivik.mptcstore.been;

import java.util.List;

/**
 * One page of messages.
 */
public class MessageList {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String messageIcon;
        private String messageTitle;
        private String messageRecord;//消息内容
        private String createTime;
        /**
         * readed has no setter, so a message's read state in this object stays as it was received.
         */
        private boolean readed;

        public String getMessageIcon() {
            return messageIcon;
        }

        public String getMessageTitle() {
            return messageTitle;
        }

        public String getMessageRecord() {
            return messageRecord;
        }

        public String getCreateTime() {
            return createTime;
        }

        public boolean isReaded() {
            return readed;
        }
    }
}
