/*
 * Filters the download list while the user types in the search field; only onTextChanged does any
 * work.
 */
package com.lanlevio.video.downloader.down;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    BaseFragment fragment;


    @Override
    public void onTextChanged(CharSequence chars, int start, int before, int count) {
        // text got shorter: restore the full list before filtering again
        if (count < before) fragment.adapter.restoreItems();
        // The filter is given the whole current text, not only the span that changed.
        fragment.adapter.getFilter().filter(chars.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


}
