// A stand-in for com.ixtafen.nativead.NativeAdWrapAdapter of the maker's native-ad library (its ad server
// cannot be reached here), not the real thing: with no native ads to place among the rows, the wrapped
// adapter is left as it is.
package com.ixtafen.nativead;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

public final class NativeAdWrapAdapter {

    private NativeAdWrapAdapter() {
    }

    public static final class Builder {
        private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

        public Builder(Activity activity, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position) {
            this.adapter = adapter;
        }

        public RecyclerView.Adapter<RecyclerView.ViewHolder> create() {
            return adapter;
        }
    }
}
