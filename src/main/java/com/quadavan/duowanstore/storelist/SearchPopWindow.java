/*
 * Maps the games of a search result to their names, one per game in the same order, and hands them
 * to NamesPopWindow, so a tapped position indexes the list last given to updateData.
 */
package com.quadavan.duowanstore.storelist;

import android.content.Context;
import android.widget.AdapterView;

import com.quadavan.duowanstore.base.NamesPopWindow;
import com.quadavan.duowanstore.storelist.model.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down of search suggestions: the names of the games found so far. A tap on a name goes to
 * the listener with its position in the last list given to updateData.
 */
public class SearchPopWindow extends NamesPopWindow {

    public SearchPopWindow(Context context, AdapterView.OnItemClickListener listener) {
        super(context, listener);
    }

    public void updateData(List<GameInfo> list) {
        List<String> names = new ArrayList<>();
        // A null list shows an empty drop-down.
        if (list != null) {
            for (GameInfo info : list) {
                names.add(info.name);
            }
        }
        setNames(names);
    }
}
