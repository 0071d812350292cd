/*
 * A category record with its id, display name and sort number. Only the name has a setter, so a
 * caller can rename the item in place.
 */
package com.dorrivik.mptcstore.been;

/**
 * One take-out goods category.
 */
public class ClassListItem {

    private int objId;
    private String name;
    private int sortNum;//排序号

    public int getObjId() {
        return objId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortNum() {
        return sortNum;
    }
}
