/*
 * Holds one banner entry: an image address, an int jump type and a nested record with an id and
 * two address strings. Each field has a plain getter and setter with no checks, so every field
 * keeps its default (null or 0) until it is set.
 */
package com.dorrivik.mptcstore.been;

public class CTBanner {

    /**
     * imgUrl :
     * jumpType : 0
     * jumpRecord : {"id":1,"webViewUrl":"","videoUrl":""}
     */

    private String imgUrl;
    private int jumpType;
    /**
     * Stays null until setJumpRecord is called, so callers must check it before reading the nested
     * id or addresses.
     */
    private JumpRecordBean jumpRecord;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public JumpRecordBean getJumpRecord() {
        return jumpRecord;
    }

    public void setJumpRecord(JumpRecordBean jumpRecord) {
        this.jumpRecord = jumpRecord;
    }

    /**
     * Static nested class, so a record can be created without a CTBanner instance.
     */
    public static class JumpRecordBean {
        /**
         * id : 1
         * webViewUrl :
         * videoUrl :
         */

        private int id;
        private String webViewUrl;
        private String videoUrl;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getWebViewUrl() {
            return webViewUrl;
        }

        public void setWebViewUrl(String webViewUrl) {
            this.webViewUrl = webViewUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }
}
