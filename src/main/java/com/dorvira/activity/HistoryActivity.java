/*
 * Lists galleries from the last month page by page and fetches the next page when the user stops
 * scrolling at the bottom. initUI builds the views and calls initList, which clears the list and
 * asks for page 1. The scroll listener raises mPage and asks with isMore set. The getGalleryList
 * callback appends to or replaces mListData, the list the adapter shows, and stores the totals. If
 * a load-more fails, it lowers mPage again.
 */
package com.dorvira.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvira.adapter.ListViewAdapterGallery;
import com.dorvira.model.Gallery;
import com.dorvira.network.RequestClientKV;
import com.dorvira.task.GalleryTask;
import com.dorvira.task.resp.GalleryListInnerResponse;
import com.dorvira.task.resp.GalleryListResponse;
import com.dorvira.utils.CrashManager;
import com.dorvira.view.NoticeToast;
import com.melnelix.gklz.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryActivity extends BaseActivity {

    private ImageButton btnHistoryBack;
    private RelativeLayout layHistoryBack;
    private ListView lvHistoryGalleryList;

    private List<Gallery> mListData;
    private ListViewAdapterGallery mGalleryListAdapter;

    private TextView txtHistoryLoading;
    private ProgressBar barHistoryLoading;
    private RelativeLayout layHistoryLoading;

    // 列表加载参数
    private int mPageSize = 3;
    /**
     * Page numbers start at 1. initList resets mPage to 1, and each load-more raises it by one
     * before the request reads it; a failed load-more lowers it again, so the page is asked anew.
     */
    private int mPage = 1;
    /**
     * Total page count from the last successful response; once a load-more brings in the page
     * equal to it, the footer switches to the end text.
     */
    private int mTotalPage = 0;
    /**
     * Total row count from the last successful response; it stays 0 until then, which keeps the
     * focus request in onScroll switched off.
     */
    private int mTotalRow = 0;
    private boolean mIsListEnd = false;
    /**
     * Written on every onScroll and read when scrolling stops, so loading starts only if the last
     * item was visible at that moment.
     */
    private boolean mIsBottom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListData = new ArrayList<Gallery>();
        // The adapter is built over mListData itself, so clearing or appending to this list
        // changes what the list shows once notifyDataSetChanged is called.
        mGalleryListAdapter = new ListViewAdapterGallery(mListData, this);

        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    public void initUI() {
        setContentView(R.layout.activity_history);

        // 返回按钮
        layHistoryBack = (RelativeLayout) findViewById(R.id.layHistoryBack);
        layHistoryBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HistoryActivity.this.finish();
            }
        });
        btnHistoryBack = (ImageButton) findViewById(R.id.btnHistoryBack);
        btnHistoryBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HistoryActivity.this.finish();
            }
        });

        // 加载状态
        txtHistoryLoading = (TextView) findViewById(R.id.txtHistoryLoading);
        barHistoryLoading = (ProgressBar) findViewById(R.id.barHistoryLoading);
        layHistoryLoading = (RelativeLayout) findViewById(R.id.layHistoryLoading);
        // The empty listener makes the loading bar clickable, so taps on it are taken by it and do
        // nothing.
        layHistoryLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // 列表
        lvHistoryGalleryList = (ListView) findViewById(R.id.lvHistoryGalleryList);
        lvHistoryGalleryList.setAdapter(mGalleryListAdapter);

        lvHistoryGalleryList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // 是否滚动到底部
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    mIsBottom = true;
                } else {
                    mIsBottom = false;
                }
                // 总条数等于列表项数减一时请求焦点
                if ((mTotalRow != 0) && (mTotalRow == totalItemCount - 1)) {
                    lvHistoryGalleryList.requestFocusFromTouch();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 到达底部区域时并停止滚动时触发
                if ((mGalleryListAdapter != null) && (mIsBottom)) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // The page is raised before the request because getGalleryList reads mPage
                        // when it builds the request; each idle stop at the bottom asks for one
                        // more page.
                        mPage = mPage + 1;
                        getGalleryList(true);
                    }
                }
            }
        });

        // 初始状态
        this.stateHide();
        this.initList();
    }

    private void initList() {
        mListData.clear();

        if (lvHistoryGalleryList != null) {
            // Scrolls back to the top and redraws the now empty list before page 1 arrives.
            lvHistoryGalleryList.setSelection(0);
            mGalleryListAdapter.notifyDataSetChanged();
        }

        mPage = 1;
        this.getGalleryList(false);
    }

    /**
     * Requests page mPage of size mPageSize for the window from one month ago to today, both as
     * yyyy-MM-dd. isMore chooses between appending and replacing, and decides whether mPage is
     * rolled back on failure.
     */
    private void getGalleryList(final boolean isMore) {

        SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd" ); // 格式化时间
        Calendar theDate = Calendar.getInstance(); // 获取时间

        // 结束时间设置为当前日期
        String edate = formatter.format(theDate.getTime());

        // 开始时间设为一个月前
        theDate.add(Calendar.MONTH, -1);
        String ddate = formatter.format(theDate.getTime());

        // 发送请求并对更新基本信息
        GalleryTask.gallerylist(ddate, edate, mPage, mPageSize, new RequestClientKV.RequestClientListener() {
            @Override
            public boolean onResult(String res) {
                try {
                    // A null result is treated as a network failure: toast, roll back a load-more
                    // page, report false.
                    if (res == null) {
                        NoticeToast toast = new NoticeToast("网络异常", 0, HistoryActivity.this);
                        toast.show();
                        if (isMore) {
                            mPage = mPage - 1;
                        }
                        return false;
                    }

                    GalleryListResponse resp = GalleryTask.gallerylistResp(res);
                    if (resp == null) {
                        NoticeToast toast = new NoticeToast("网络异常", 0, HistoryActivity.this);
                        toast.show();
                        if (isMore) {
                            mPage = mPage - 1;
                        }
                        return false;
                    }

                    // Only the result code 0000 counts as success; any other code shows the
                    // server's message as a type 1 toast.
                    if (resp.getResultCode().equals("0000")) {
                        GalleryListInnerResponse inner = resp.getResponse();
                        List<Gallery> listGallery = inner.getList();
                        mTotalPage = inner.getTotalPage();
                        mTotalRow = inner.getTotalRow();

                        if (isMore) {
                            mListData.addAll(listGallery);
                            mGalleryListAdapter.setData(mListData);
                            mGalleryListAdapter.notifyDataSetChanged();
                            // Scrolls to the last row of the page just loaded, e.g. page 2 with
                            // size 3 selects position 5, the sixth item, when earlier pages were
                            // full.
                            lvHistoryGalleryList.setSelection(mPage * mPageSize - 1);
                            if (mTotalPage == mPage) {
                                stateEnd();
                            }
                        } else {
                            // Clearing first keeps a reload of page 1 from doubling entries
                            // already in the list.
                            mListData.clear();
                            mListData.addAll(listGallery);
                            mGalleryListAdapter.setData(mListData);
                            mGalleryListAdapter.notifyDataSetChanged();
                        }

                        return true;

                    }  else {
                        NoticeToast toast = new NoticeToast(resp.getMsg(), 1, HistoryActivity.this);
                        toast.show();
                        if (isMore) {
                            mPage = mPage - 1;
                        }
                        return false;
                    }
                } catch (Exception e) {
                    // Any exception while parsing or applying the response, such as a missing
                    // inner response, is reported to CrashManager and handled like a network
                    // failure.
                    NoticeToast toast = new NoticeToast("网络异常", 0, HistoryActivity.this);
                    toast.show();
                    CrashManager.getInstance().handleException(e);
                    if (isMore) {
                        mPage = mPage - 1;
                    }
                    return false;
                }
            }
        });
    }


    // 加载中
    private void stateLoading() {
        this.layHistoryLoading.setVisibility(View.VISIBLE);
        this.barHistoryLoading.setVisibility(View.VISIBLE);
        this.txtHistoryLoading.setText("加载中");
    }

    // 已经到底了
    private void stateEnd() {
        mIsListEnd = true;
        this.layHistoryLoading.setVisibility(View.VISIBLE);
        this.barHistoryLoading.setVisibility(View.INVISIBLE);
        this.txtHistoryLoading.setText("已经到底啦~");
    }

    // 隐藏
    private void stateHide() {
        // Hides the whole footer, bar and text with it; initUI calls it before the first load.
        this.layHistoryLoading.setVisibility(View.INVISIBLE);
    }

    // 未加载
    private void stateMore() {
        this.layHistoryLoading.setVisibility(View.VISIBLE);
        this.barHistoryLoading.setVisibility(View.INVISIBLE);
        this.txtHistoryLoading.setText("点击加载更多");
    }

}
