package com.quadavan.duowanstore.spiner;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Drop-down list of the sort choices' names; a tap goes to the listener with its position.
 */
public class SpinerPopWindow extends PopupWindow {

    public SpinerPopWindow(Context context, List<SpinerModel> list, AdapterView.OnItemClickListener listener) {
        super(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        for (SpinerModel model : list) {
            adapter.add(model.name);
        }
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        setContentView(listView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
