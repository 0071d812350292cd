/*
 * Callback that receives the position of a clicked item as an int index.
 */
package com.dorrivik.mptcstore.ui.map;

public interface OnItemClickLisenter {
    void onItemClick(int position);
}
