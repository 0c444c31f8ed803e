/* Stand-in for the maker's app wall (com.prisario.appwall, an outside cross-promotion service): it offers no gift and shows nothing. */
package com.prisario.appwall.data;

public class GiftData {
    public interface OnDataChangedListener {
        void onDataChanged();
    }
}
