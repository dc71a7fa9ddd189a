/*
 * Shows each SpinerModel's name in list order, so a tapped position indexes the list given.
 */
package com.quadavan.duowanstore.spiner;

import android.content.Context;
import android.widget.AdapterView;

import com.quadavan.duowanstore.base.NamesPopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of the sort choices' names; a tap goes to the listener with its position.
 */
public class SpinerPopWindow extends NamesPopWindow {

    public SpinerPopWindow(Context context, List<SpinerModel> list, AdapterView.OnItemClickListener listener) {
        super(context, listener);
        List<String> names = new ArrayList<>();
        for (SpinerModel model : list) {
            names.add(model.name);
        }
        setNames(names);
        // Focusable, so the popup takes key input and the back key closes it.
        setFocusable(true);
    }
}
