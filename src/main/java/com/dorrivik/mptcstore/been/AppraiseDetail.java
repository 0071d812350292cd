/*
 * Holds one customer review as read-only data: reviewer name and avatar, a preformatted time, a
 * score, the text and a list of images.
 */
package com.dorrivik.mptcstore.been;

import java.util.List;

/**
 * A customer's review of a finished order.
 */
public class AppraiseDetail {

    private String userHeadImg;
    private String userNickName;
    private String createTimeStr;
    /**
     * The score is a double, so a fractional rating such as 4.5 is kept as it is.
     */
    private double score;
    private String content;
    private List<String> imgs;

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public double getScore() {
        return score;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImgs() {
        return imgs;
    }
}
