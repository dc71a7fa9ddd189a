/*
 * Builds a popup around a ListView over a string ArrayAdapter; subclasses fill it through
 * setNames, and taps go straight to the listener given at construction.
 */
package com.quadavan.duowanstore.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A drop-down list of names; a tap on one goes to the listener with its position.
 */
public class NamesPopWindow extends PopupWindow {

    private final ArrayAdapter<String> adapter;

    public NamesPopWindow(Context context, AdapterView.OnItemClickListener listener) {
        super(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        setContentView(listView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is set so that touches outside the popup can dismiss it.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
    }

    protected void setNames(List<String> names) {
        // Replaces rather than appends, so the positions the listener sees follow the latest list.
        adapter.clear();
        adapter.addAll(names);
    }
}
