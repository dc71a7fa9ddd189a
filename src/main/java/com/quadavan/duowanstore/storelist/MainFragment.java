/*
 * Builds the store's home screen: a cycling banner, a download-ranking list with a footer, channel
 * tabs that each host a child fragment, and a search box with live suggestions. After the views
 * bind, onBaseAfterViews wraps the list adapter and loads the ranking, while doAfterViews requests
 * the banner and channel data and wires up the search box. Each network call runs on the io
 * scheduler and delivers its result on the main thread, and its subscription is added to the
 * inherited subscriptions. The items list feeds the ranking adapter, and a single infoDialog is
 * shared by banner clicks and row clicks. Download and install events refresh the matching visible
 * row.
 */
package com.quadavan.duowanstore.storelist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eyeem.recyclerviewtools.adapter.WrapAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.quadavan.duowanstore.R;
import com.quadavan.duowanstore.StatisticsManager;
import com.quadavan.duowanstore.apiservice.ResponseDataSubscriber;
import com.quadavan.duowanstore.banner.CycleViewPager;
import com.quadavan.duowanstore.banner.model.BannerModel;
import com.quadavan.duowanstore.base.BaseFragment;
import com.quadavan.duowanstore.bean.ApiService;
import com.quadavan.duowanstore.download.DownloadActivity_;
import com.quadavan.duowanstore.event.DownloadApkEvent;
import com.quadavan.duowanstore.event.InstalledStateEvent;
import com.quadavan.duowanstore.info.StoreInfoDialog;
import com.quadavan.duowanstore.storelist.model.ChannelModel;
import com.quadavan.duowanstore.storelist.model.GameInfo;
import com.quadavan.duowanstore.storelist.model.GameListModel;
import com.quadavan.duowanstore.util.PackageUtils;
import com.quadavan.duowanstore.util.QRCodeUtil;
import com.quadavan.duowanstore.util.StringUtils;
import com.quadavan.duowanstore.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewProvider;
import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EFragment(R.layout.fragment_main)
public class MainFragment extends BaseFragment {

    /**
     * Compared against BannerInfo.rollType in mAdCycleViewListener; any other value opens nothing
     * beyond the statistic event.
     */
    public static final int ROLL_TYPE_WEB_PAGE = 1;//H5页面
    public static final int ROLL_TYPE_DETAIL = 2;//查看详情

    @Bean
    ApiService apiService;

    @ViewById
    CycleViewPager cycleViewPager;

    @ViewById
    TextView more;

    @ViewById
    EditText editTxt;

    @ViewById
    TextView search;

    @ViewById
    RecyclerView recyclerView;

    @ViewById
    TextView recommnedTips;

    @ViewById
    TabLayout tab;

    @ViewById
    ImageView downloadManager;
    @ViewById
    ImageView downloadTip;

    @ViewById
    ViewPager viewpager;

    private TitleFragmentAdapter adapter;

    /**
     * Backing list of the MultiTypeAdapter. Rows are only ever appended to it, and changes must be
     * announced through mWrapAdapter because that is the adapter the RecyclerView actually holds.
     */
    protected final List<GameInfo> items = new ArrayList<>();
    protected MultiTypeAdapter multiTypeAdapter;

    private StoreInfoDialog infoDialog;
    private SearchPopWindow searchPopWindow;
    /**
     * Last suggestion list shown in the popup; suggestionClickListener indexes into it by the
     * clicked position, so it must match what the popup displays.
     */
    private List<GameInfo> searchData;

    private WrapAdapter mWrapAdapter;
    private TextView mFooterTips;
    private ProgressBar mFooterProgress;

    @AfterViews
    protected void onBaseAfterViews() {
        // A MultiTypeAdapter is created only if the layout supplied no adapter. Whichever adapter
        // exists is then wrapped so that a footer can be appended after its rows.
        Context context = recyclerView.getContext();
        if (recyclerView.getAdapter() == null) {
            multiTypeAdapter = new MultiTypeAdapter(items);
            //noinspection unchecked
            multiTypeAdapter.register(GameInfo.class, new RankListProvider());
            recyclerView.setAdapter(multiTypeAdapter);
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        mWrapAdapter = new WrapAdapter(adapter);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        }
        // With a grid, the span lookup is replaced by the wrapper's lookup, chaining any existing
        // one, so the footer can get its own span instead of being sized as a normal row.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            if (gridLayoutManager.getSpanSizeLookup() != null) {
                gridLayoutManager.setSpanSizeLookup(mWrapAdapter.createSpanSizeLookup(gridLayoutManager.getSpanSizeLookup(), gridLayoutManager.getSpanCount()));
            } else {
                gridLayoutManager.setSpanSizeLookup(mWrapAdapter.createSpanSizeLookup(gridLayoutManager.getSpanCount()));
            }
        }

        View footer = LayoutInflater.from(context).inflate(R.layout.base__view_recycler_view_footer, recyclerView, false);
        mFooterTips = (TextView) footer.findViewById(R.id.footer_tips);
        mFooterProgress = (ProgressBar) footer.findViewById(R.id.footer_progress);
        mWrapAdapter.addFooter(footer);

        // The wrapper replaces the inner adapter on the view, and the footer starts with empty
        // text and a hidden spinner.
        recyclerView.setAdapter(mWrapAdapter);
        if (mFooterTips != null) {
            mFooterTips.setText("");
        }
        if (mFooterProgress != null) {
            mFooterProgress.setVisibility(View.INVISIBLE);
        }

        // Loads the ranking once when the views are ready.
        onLoadData("");
    }

    @AfterViews
    void doAfterViews() {
        cycleViewPager.init();
        // The banner response feeds startBanner; the channel response below builds the tab pager.
        subscriptions.add(apiService.getApi().banner().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseDataSubscriber<BannerModel>() {
            @Override
            public void onDataResponse(BannerModel data) {
                startBanner(data);
            }
        }));

        more.setVisibility(View.VISIBLE);
        subscriptions.add(apiService.getApi().recommenderType().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseDataSubscriber<ChannelModel>() {
            @Override
            public void onDataResponse(ChannelModel data) {
                // One page per channel from the response. setupWithViewPager adds its own tab
                // listener, so the extra listener only adds the statistic and a non-animated page
                // switch.
                adapter = new TitleFragmentAdapter(getChildFragmentManager(),data.list);
                viewpager.setOffscreenPageLimit(1);
                viewpager.setAdapter(adapter);
                tab.setupWithViewPager(viewpager);
                tab.addOnTabSelectedListener(new ViewPagerOnTabSelectedListener(viewpager));
                recommnedTips.setVisibility(View.GONE);
            }
        }));

        editTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the key-up of an Enter key triggers a search. Returning true consumes every
                // editor action, including those with a null event.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        search();
                        if (searchPopWindow.isShowing()) {
                            searchPopWindow.dismiss();
                        }
                    }
                }
                return true;
            }
        });

        // The popup is created before the text watcher is attached, because onTextChanged and its
        // responses use searchPopWindow directly. It is non-focusable, so typing continues in
        // editTxt while it is shown.
        searchPopWindow = new SearchPopWindow(getContext(), suggestionClickListener);
        searchPopWindow.setFocusable(false);
        editTxt.addTextChangedListener(textWatcher);
    }

    /**
     * False while a chosen suggestion is being written into editTxt, so that programmatic setText
     * does not start a new suggestion lookup.
     */
    private boolean isKeyInput = true;
    private Handler delayedHandler = new Handler();

    private AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // suppress the suggestion lookup while the text is set programmatically
            isKeyInput = false;
            editTxt.setText(searchData.get(position).name);
            search();
            searchPopWindow.dismiss();
            // Re-enables suggestion lookups 1000 ms after a suggestion is picked. Text changes
            // within that window are ignored too.
            delayedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isKeyInput = true;
                }
            }, 1000);

        }
    };

    /**
     * Time stamp of the most recent text change. Each request captures its own stamp, and only the
     * response whose stamp still matches is shown.
     */
    private long latestInputTime = 0;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isKeyInput) {
                final String searchStr = s.toString();
                // Example: typing "a" at t=100 and "ab" at t=150 sends two requests. If the "a"
                // response arrives later, its captured 100 differs from 150, so it is dropped.
                // Clearing the field also updates the stamp, so a pending response is dropped as
                // well.
                latestInputTime = System.currentTimeMillis();
                if (!StringUtils.isEmpty(searchStr)) {
                    final long inputTime = latestInputTime;
                    subscriptions.add(apiService.getApi().search(searchStr).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseDataSubscriber<GameListModel>() {
                        @Override
                        public void onDataResponse(GameListModel data) {
                            // only the response to the latest input is shown
                            if (inputTime == latestInputTime) {
                                searchData = data.list;
                                if (!searchPopWindow.isShowing()) {
                                    // The popup is sized to span the edit box plus the search
                                    // button next to it and hangs below the edit box. When the
                                    // popup is already showing, only its data is replaced.
                                    searchPopWindow.setWidth(editTxt.getWidth() + search.getWidth());
                                    searchPopWindow.showAsDropDown(editTxt);
                                }
                                searchPopWindow.updateData(searchData);
                            }
                        }
                    }));
                } else {
                    if (searchPopWindow.isShowing()) {
                        searchPopWindow.dismiss();
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Appends the download ranking to items instead of replacing it, so each call adds rows after
     * those already present. An empty or missing list leaves the view unchanged.
     */
    protected void onLoadData(final String morePage) {
        subscriptions.add(apiService.getApi().downloadRank().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseDataSubscriber<GameListModel>() {
            @Override
            public void onDataResponse(GameListModel data) {
                if (data.list != null && !data.list.isEmpty()) {
                    items.addAll(data.list);
                    mWrapAdapter.notifyDataSetChanged();
                }
            }
        }));
    }

    /**
     * Banner image views passed to cycleViewPager; startBanner appends to this list on each call.
     */
    private List<SimpleDraweeView> views = new ArrayList<>();
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(BannerModel.BannerInfo bannerInfo) {
            StatisticsManager.onEvent(getContext(), StatisticsManager.BANNER_EVENT);
            // Web-page banners open recommenderUrl with an ACTION_VIEW intent. Detail banners show
            // the shared dialog, created on the first click and retargeted with updateView
            // afterwards.
            if (bannerInfo.rollType == ROLL_TYPE_WEB_PAGE) {
                Uri uri = Uri.parse(bannerInfo.recommenderUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else if(bannerInfo.rollType == ROLL_TYPE_DETAIL){
                if (infoDialog == null) {
                    infoDialog = new StoreInfoDialog(getActivity(), bannerInfo.gameId);
                } else {
                    infoDialog.updateView(bannerInfo.gameId);
                }
                infoDialog.show();
            }
        }
    };
    /**
     * Builds the views with the last image in front and the first image at the end. For list
     * [A,B,C] the views are [C,A,B,C,A], five in all. A single banner gives [A,A,A], and scrolling
     * is turned off and the cycle is stopped. A null or empty list leaves the banner untouched.
     */
    private void startBanner(BannerModel bannerModel) {
        if (bannerModel.list != null && bannerModel.list.size() > 0) {
            int len = bannerModel.list.size();
            // the last and first images are duplicated at both ends for endless cycling
            views.add(getImageView(getContext(), bannerModel.list.get(len - 1).conductImgUrl));

            for (int i = 0; i < len; i++) {
                views.add(getImageView(getContext(), bannerModel.list.get(i).conductImgUrl));
            }

            views.add(getImageView(getContext(), bannerModel.list.get(0).conductImgUrl));

            if(len <= 1){
                cycleViewPager.setScrollable(false);
            }
            cycleViewPager.setCycle(true);
            // The BannerInfo list is passed without the padding views, so click callbacks receive
            // the real banner entries.
            cycleViewPager.setData(views, bannerModel.list, mAdCycleViewListener);
            cycleViewPager.setWheel(true);
            cycleViewPager.setTime(2000);
            cycleViewPager.setIndicatorCenter();
            if(len <= 1){
                cycleViewPager.stop();
            }
        }
    }

    private SimpleDraweeView getImageView(Context context, String url) {
        // Inflated with no parent, so the banner layout's root attributes get no parent layout
        // params. Fresco loads the image from the URL.
        SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.view_banner,null);
        imageView.setImageURI(url);
        return imageView;
    }

    @Click
    void more(){
        // Opens the full list in STORE_LIST_TYPE mode.
        StoreListAllActivity_.intent(this).type(StoreListAllActivity.STORE_LIST_TYPE).start();
    }
    @Click
    void search(){
        String searchStr=editTxt.getText().toString();
        if(!StringUtils.isEmpty(searchStr)){
            StoreListAllActivity_.intent(this).type(StoreListAllActivity.SEARCH_TYPE).searchStr(searchStr).start();
        } else{
            ToastUtils.showToast("请输入关键字");
        }
    }

    @Click
    void downloadManager() {
        // Opening the download manager clears the dot that onEventMainThread shows when a download
        // makes progress.
        downloadTip.setVisibility(View.GONE);
        DownloadActivity_.intent(this).start();
    }

    /**
     * Binds each GameInfo to a ViewHolder inflated from item_rank_view. It is registered for
     * GameInfo in onBaseAfterViews.
     */
    class RankListProvider extends ItemViewProvider<GameInfo, ViewHolder> {

        @Override
        protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull GameInfo storeItemModel) {
            holder.setData(storeItemModel);
        }

        @NonNull
        @Override
        protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            View root = inflater.inflate(R.layout.item_rank_view, parent, false);
            return new ViewHolder(root);
        }


    }

    /**
     * Rank row. It adds the rank badge and the download count to what BaseViewHolder binds, and
     * opens the shared detail dialog on item clicks.
     */
    class ViewHolder extends BaseViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);

            rankTxt = (TextView) itemView.findViewById(R.id.rankTxt);
            countTxt = (TextView) itemView.findViewById(R.id.countTxt);
        }

        private TextView rankTxt;
        private TextView countTxt;

        @Override
        public void setData(GameInfo storeItemModel) {
            super.setData(storeItemModel);

            // The rank comes from the adapter position, so the first row is 1. Ranks 1 to 3 get
            // their own badge backgrounds and every later rank gets top_other, e.g. position 4
            // shows "5" on top_other.
            int rank = getAdapterPosition() + 1;
            if (rank == 1) {
                rankTxt.setBackgroundResource(R.mipmap.top1);
            } else if (rank == 2) {
                rankTxt.setBackgroundResource(R.mipmap.top2);
            } else if (rank == 3) {
                rankTxt.setBackgroundResource(R.mipmap.top3);
            } else {
                rankTxt.setBackgroundResource(R.mipmap.top_other);
            }
            rankTxt.setText("" + rank);
            countTxt.setText(QRCodeUtil.getDownloadCountStr(storeItemModel.downloadNum));
        }

        @Override
        public void onItemClick() {
            // Reuses the same dialog as banner clicks and passes getId() either to the constructor
            // or to updateView.
            if (infoDialog == null) {
                infoDialog = new StoreInfoDialog(getActivity(), getId());
            } else {
                infoDialog.updateView(getId());
            }
            infoDialog.show();
        }

        @Override
        protected void onClick() {
            super.onClick();
            // Only states -1 and -3 send a statistic. For -3, installed type 1 reports "appstart"
            // and anything else reports "install", as BaseViewHolder.onClick acts.
            if (storeItemModel.state == FileDownloadStatus.error) {
                StatisticsManager.onDownloadEvent(itemView.getContext(),StatisticsManager.RANK_GAME_DOWNLOAD_EVENT,StatisticsManager.DOWNLOAD_TYPE);
            } else if (storeItemModel.state == FileDownloadStatus.completed) {
                int type = PackageUtils.getInstalledType(itemView.getContext(), storeItemModel.packageName, storeItemModel.versionCode);
                if (type == 1) {
                    StatisticsManager.onDownloadEvent(itemView.getContext(),StatisticsManager.RANK_GAME_DOWNLOAD_EVENT,StatisticsManager.APPSTART_TYPE);
                } else {
                    StatisticsManager.onDownloadEvent(itemView.getContext(),StatisticsManager.RANK_GAME_DOWNLOAD_EVENT,StatisticsManager.INSTALL_TYPE);
                }
            }
        }
    }


    /**
     * Shows the download dot the first time a progress event arrives while it is hidden. It then
     * scans only the rows currently attached to the layout manager and updates the first row whose
     * download id matches. Rows that are not attached are not touched here.
     */
    public void onEventMainThread(DownloadApkEvent event) {
        if (event.state == FileDownloadStatus.progress && downloadTip.getVisibility() == View.GONE) {
            downloadTip.setVisibility(View.VISIBLE);
        }
        int len = recyclerView.getLayoutManager().getChildCount();
        for (int i = 0; i < len; i++) {
            View view = recyclerView.getLayoutManager().getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
            if (viewHolder instanceof ViewHolder) {
                if (((ViewHolder) viewHolder).getDownLoadId() == event.downloadId) {
                    ((ViewHolder) viewHolder).updateEvent(event);
                    break;
                }
            }
        }
    }

    /**
     * Same scan as for download events, keyed by package name, so only the first visible row with
     * that package is refreshed.
     */
    public void onEventMainThread(InstalledStateEvent event) {
        int len = recyclerView.getLayoutManager().getChildCount();
        for (int i = 0; i < len; i++) {
            View view = recyclerView.getLayoutManager().getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
            if (viewHolder instanceof ViewHolder) {
                if (((ViewHolder) viewHolder).getPackageName().equals(event.packageName)) {
                    ((ViewHolder) viewHolder).updateInstalled();
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cycle is restarted on resume only when isCycle() reports false; onPause always stops
        // it.
        if (!cycleViewPager.isCycle()) {
            cycleViewPager.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null-checked because onDestroy clears cycleViewPager.
        if (cycleViewPager != null) {
            cycleViewPager.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cycleViewPager = null;
        // Dismisses the shared dialog and any showing suggestion popup, then drops the references
        // to the banner and the popup.
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        if (searchPopWindow != null && searchPopWindow.isShowing()) {
            searchPopWindow.dismiss();
        }
        searchPopWindow = null;
    }


    /**
     * Pager adapter over the channel list. Each page is a new TagChildFragment with column 7, the
     * channel's id as typeId and isAllCategory false.
     */
    class TitleFragmentAdapter extends FragmentStatePagerAdapter {
        ArrayList<ChannelModel.ChannelInfo> mChannels;

        public TitleFragmentAdapter(FragmentManager fm, @NonNull ArrayList<ChannelModel.ChannelInfo> channels) {
            super(fm);
            mChannels = channels;
        }



        @Override
        public Fragment getItem(int position) {

            return TagChildFragment_
                    .builder()
                    .column(7)
                    .typeId(mChannels.get(position).id)
                    .isAllCategory(false)
                    .build();
        }

        @Override
        public int getCount() {
            return mChannels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses typeName as the tab title, falling back to categoryName when typeName is empty.
            return StringUtils.isEmpty(mChannels.get(position).typeName) ? mChannels.get(position).categoryName : mChannels.get(position).typeName;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager treat every page as changed whenever the
            // adapter is notified, so all pages are rebuilt rather than reused.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Any exception from the state adapter while a page is destroyed is swallowed, so page
            // removal does not stop the pager.
            try {
                super.destroyItem(container, position, object);
            } catch (Exception e) {
            }
        }
    }
    /**
     * Added in addition to the listener set up by setupWithViewPager. On each tab selection it
     * records LEFT_TAG_EVENT and jumps straight to the page without smooth scrolling.
     */
    class ViewPagerOnTabSelectedListener implements TabLayout.OnTabSelectedListener {
        private final ViewPager mViewPager;

        public ViewPagerOnTabSelectedListener(ViewPager viewPager) {
            mViewPager = viewPager;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            StatisticsManager.onEvent(mViewPager.getContext(),StatisticsManager.LEFT_TAG_EVENT);
            mViewPager.setCurrentItem(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }
}
