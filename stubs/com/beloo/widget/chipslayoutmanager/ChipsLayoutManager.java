// Stand-in for ChipsLayoutManager (com.beloo, the library is not served): a RecyclerView layout
// manager made by its builder; the support library's LinearLayoutManager does the work, laying
// the chips out in one scrolling row (orientation 1, horizontal) or else in a column.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class ChipsLayoutManager extends LinearLayoutManager {

    private ChipsLayoutManager(Context context, int orientation) {
        super(context, orientation == 1 ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private int orientation = 1;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public ChipsLayoutManager build() {
            return new ChipsLayoutManager(context, orientation);
        }
    }
}
