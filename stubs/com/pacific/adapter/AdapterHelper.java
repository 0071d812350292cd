// Stand-in for the PacificAdapter library's row helper for Adapter: the row's view, the position it
// currently shows, and setters for text and click listeners.
package com.pacific.adapter;

import android.view.View;
import android.widget.TextView;

public class AdapterHelper {
    private final View itemView;
    int position;

    AdapterHelper(View itemView) {
        this.itemView = itemView;
    }

    public View getItemView() {
        return itemView;
    }

    public int getPosition() {
        return position;
    }

    public void setText(int viewId, String text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        itemView.findViewById(viewId).setOnClickListener(listener);
    }
}
