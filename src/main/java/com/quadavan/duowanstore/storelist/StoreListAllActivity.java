/*
 * Hosts either the full store list or keyword search results in one screen. The type extra picks
 * the starting mode, and the screen switches between two containers by visibility. doAfterViews
 * builds the matching fragment, prepares the sort popup and the suggestion popup, and hooks the
 * edit box. Each text change sends a request and shows only the newest answer as suggestions.
 * Enter, the search button or picking a suggestion runs search, which creates or reuses
 * SearchFragment. back returns from search to an existing store list before it finishes the
 * activity, and download progress events reveal a tip on the download button.
 */
package com.quadavan.duowanstore.storelist;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.quadavan.duowanstore.R;
import com.quadavan.duowanstore.StatisticsManager;
import com.quadavan.duowanstore.apiservice.ResponseDataSubscriber;
import com.quadavan.duowanstore.base.BaseActivity;
import com.quadavan.duowanstore.bean.ApiService;
import com.quadavan.duowanstore.download.DownloadActivity_;
import com.quadavan.duowanstore.event.DownloadApkEvent;
import com.quadavan.duowanstore.spiner.SpinerModel;
import com.quadavan.duowanstore.spiner.SpinerPopWindow;
import com.quadavan.duowanstore.storelist.model.GameInfo;
import com.quadavan.duowanstore.storelist.model.GameListModel;
import com.quadavan.duowanstore.util.StringUtils;
import com.quadavan.duowanstore.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EActivity(R.layout.activity_store_list_all)
public class StoreListAllActivity extends BaseActivity {
    /**
     * Values of type, which decide the visible container; back treats any value other than
     * STORE_LIST_TYPE as search mode.
     */
    public static final int STORE_LIST_TYPE = 0;
    public static final int SEARCH_TYPE = 1;
    /**
     * Starting mode comes from the launching intent and is kept in saved state; search and back
     * update it as the user moves between modes.
     */
    @Extra
    @InstanceState
    int type;
    @ViewById
    TextView typeTv;
    @ViewById
    TextView search;
    @ViewById
    ImageView downloadManager;
    @ViewById
    ImageView back;
    @ViewById
    FrameLayout storelist;
    @ViewById
    FrameLayout searchList;
    /**
     * Initial keyword for search mode; search overwrites it with each submitted term.
     */
    @Extra
    @InstanceState
    String searchStr;
    @Bean
    ApiService apiService;
    @ViewById
    ImageView downloadTip;
    @ViewById
    EditText editTxt;
    private List<SpinerModel> list;
    private SpinerPopWindow mSpinerPopWindow;
    /**
     * Each fragment is created at most once per activity instance and is null until then;
     * storeListFragment exists only when the activity began in STORE_LIST_TYPE.
     */
    private SearchFragment searchFragment = null;
    private StoreListFragment storeListFragment = null;

    @AfterViews
    void doAfterViews() {
        if (type == STORE_LIST_TYPE) {
            // Nine columns, the same as the search grid.
            storeListFragment = StoreListFragment_.builder().isMore(false).column(9).build();
            // commitAllowingStateLoss lets the transaction run even after state was saved, at the
            // cost of the change not being restored.
            getSupportFragmentManager().beginTransaction().replace(R.id.storelist, storeListFragment).commitAllowingStateLoss();
            storelist.setVisibility(View.VISIBLE);
            searchList.setVisibility(View.GONE);
        } else {
            storelist.setVisibility(View.GONE);
            searchList.setVisibility(View.VISIBLE);
            // no store list to sort in this mode
            typeTv.setVisibility(View.GONE);
            // The fragment carries the intent's keyword as its argument; the edit box is filled
            // only when a keyword exists.
            searchFragment = SearchFragment_.builder().searchStr(searchStr).build();
            getSupportFragmentManager().beginTransaction().replace(R.id.searchList, searchFragment).commitAllowingStateLoss();
            if (!StringUtils.isEmpty(searchStr)) {
                editTxt.setText(searchStr);
            }
        }
        initSpiner();
        StatisticsManager.onEvent(this, StatisticsManager.MORE_HOME_EVENT);
        // Enter runs search and closes the suggestion popup; returning true consumes every editor
        // action, including ones with a null event.
        editTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //注意，这是一定要判断event != null。因为在某些输入法上会返回null。
                if (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    search();
                    if (searchPopWindow.isShowing()) {
                        searchPopWindow.dismiss();
                    }
                }
                return true;
            }
        });
        editTxt.addTextChangedListener(textWatcher);
    }

    /**
     * List order sets the positions sortClickListener reads: position 0 is HOT_TYPE and position 1
     * is TIME_TYPE.
     */
    private void initSpiner() {
        list = new ArrayList<SpinerModel>();
        list.add(new SpinerModel(SpinerModel.HOT_TYPE, "游戏热度"));
        list.add(new SpinerModel(SpinerModel.TIME_TYPE, "更新时间"));

        mSpinerPopWindow = new SpinerPopWindow(this, list, sortClickListener);
        // Dismissing the sort popup turns the arrow back to icon_down.
        mSpinerPopWindow.setOnDismissListener(dismissListener);
        searchPopWindow = new SearchPopWindow(this, suggestionClickListener);
        // The popup is not focusable, so the edit box keeps focus and typing continues while
        // suggestions are showing.
        searchPopWindow.setFocusable(false);
    }

    /**
     * Set to false while a chosen suggestion is written into the box, so that setText starts no
     * suggestion request; it is reset one second later.
     */
    private boolean isKeyInput = true;
    private Handler delayedHandler = new Handler();
    /**
     * Time of the most recent text change; each request keeps its own copy, and a response is used
     * only while the two are equal.
     */
    private long latestInputTime = 0;
    private SearchPopWindow searchPopWindow;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isKeyInput) {
                final String searchStr = s.toString();
                // Updated even when the text becomes empty, so a response still pending for older
                // text is dropped.
                latestInputTime = System.currentTimeMillis();
                if (!StringUtils.isEmpty(searchStr)) {
                    // only the response to the latest input is shown
                    final long inputTime = latestInputTime;
                    // Sent at once on every change; out-of-date answers are filtered in the
                    // callback rather than cancelled.
                    subscriptions.add(apiService.getApi().search(searchStr)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResponseDataSubscriber<GameListModel>() {
                                @Override
                                public void onDataResponse(final GameListModel data) {
                                    // For example, typing a then ab sends two requests; if the
                                    // answer for a arrives after ab was typed, its inputTime is
                                    // older than latestInputTime and it is ignored.
                                    if (inputTime == latestInputTime) {
                                        searchData = data.list;
                                        // Width covers the edit box plus the search button and is
                                        // set only when the popup opens; later answers just
                                        // replace its data.
                                        if(!searchPopWindow.isShowing()){
                                            searchPopWindow.setWidth(editTxt.getWidth() + search.getWidth());
                                            searchPopWindow.showAsDropDown(editTxt);
                                        }
                                        searchPopWindow.updateData(searchData);
                                    }
                                }
                            }));
                }else{
                    // Clearing the box closes the suggestions.
                    if(searchPopWindow.isShowing()){
                        searchPopWindow.dismiss();
                    }
                }

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            setTextImage(R.mipmap.icon_down);
        }
    };
    /**
     * Results of the latest accepted suggestion request; suggestionClickListener indexes into it
     * by position.
     */
    private List<GameInfo> searchData;
    private AdapterView.OnItemClickListener sortClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSpinerPopWindow.dismiss();
            typeTv.setText(list.get(position).name);
            // The label and the sort type come from the same list entry, so position 1 shows the
            // second label and passes TIME_TYPE.
            storeListFragment.searchSortType(list.get(position).type);
        }
    };
    private AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Input tracking is paused before setText, because the text change would otherwise
            // reach onTextChanged and start a new suggestion request.
            isKeyInput = false;
            editTxt.setText(searchData.get(position).name);
            // search reads the text just set, so the chosen game name becomes the search term.
            search();
            searchPopWindow.dismiss();
            // After one second, normal typing turns suggestions back on.
            delayedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isKeyInput = true;
                }
            }, 1000);
        }
    };


    public void onEventMainThread(DownloadApkEvent event) {
        // Only progress events count, and the tip is switched on only while hidden;
        // downloadManager hides it again.
        if(event.state == FileDownloadStatus.progress && downloadTip.getVisibility() == View.GONE){
            downloadTip.setVisibility(View.VISIBLE);
        }
    }
    private void setTextImage(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws with the bounds already on the drawable, so they are set here
        // to its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        typeTv.setCompoundDrawables(null, null, drawable, null);
    }
    @Click
    void back() {
        // From search mode, go back to the store list only if it was built at start; a screen that
        // started in search mode finishes instead.
        if(type != STORE_LIST_TYPE && storeListFragment != null){
            type = STORE_LIST_TYPE;
            storelist.setVisibility(View.VISIBLE);
            searchList.setVisibility(View.GONE);
        }else{
            finish();
        }
    }

    @Click
    void search() {
        String searchStr = editTxt.getText().toString();
        // An empty box only shows a toast; the mode and the fragments stay unchanged.
        if (StringUtils.isEmpty(searchStr)) {
            ToastUtils.showToast("请输入搜索关键字");
        } else {
            // Kept for a recreated screen, which builds its results from it.
            this.searchStr = searchStr;
            // The first search on a store-list screen creates the fragment with the term as its
            // argument; later searches reuse it through search().
            if(searchFragment == null) {
                searchFragment = SearchFragment_.builder().searchStr(searchStr).build();
                getSupportFragmentManager().beginTransaction().replace(R.id.searchList, searchFragment).commitAllowingStateLoss();
            }else{
                searchFragment.search(searchStr);
            }
            // Mode and visibility switch in both branches, including right after the fragment is
            // created.
            type = SEARCH_TYPE;
            storelist.setVisibility(View.GONE);
            searchList.setVisibility(View.VISIBLE);
        }
    }

    @Click
    void typeTv() {
        // The popup matches the button width, and the arrow shows icon_up until dismissListener
        // resets it.
        mSpinerPopWindow.setWidth(typeTv.getWidth());
        mSpinerPopWindow.showAsDropDown(typeTv);
        setTextImage(R.mipmap.icon_up);
    }

    @Click
    void downloadManager() {
        downloadTip.setVisibility(View.GONE);
        DownloadActivity_.intent(this).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both popups are dismissed before super.onDestroy, so none stays attached to the closing
        // window.
        if (mSpinerPopWindow != null && mSpinerPopWindow.isShowing()) {
            mSpinerPopWindow.dismiss();
        }
        if(searchPopWindow != null && searchPopWindow.isShowing()){
            searchPopWindow.dismiss();
        }
        super.onDestroy();
        searchPopWindow = null;
        mSpinerPopWindow = null;
        searchFragment = null;
        storeListFragment = null;
    }
}
