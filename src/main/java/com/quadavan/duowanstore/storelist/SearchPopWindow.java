package com.quadavan.duowanstore.storelist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quadavan.duowanstore.storelist.model.GameInfo;

import java.util.List;

/**
 * Drop-down of search suggestions: the names of the games found so far. A tap on a name goes to
 * the listener with its position in the last list given to updateData.
 */
public class SearchPopWindow extends PopupWindow {

    private final ArrayAdapter<String> adapter;

    public SearchPopWindow(Context context, AdapterView.OnItemClickListener listener) {
        super(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        setContentView(listView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
    }

    public void updateData(List<GameInfo> list) {
        adapter.clear();
        if (list != null) {
            for (GameInfo info : list) {
                adapter.add(info.name);
            }
        }
    }
}
