/*
 * RecyclerView with pull-to-refresh and load-more. The list is wrapped so that a refresh header
 * comes before the adapter's rows and a load-more footer after them. Dragging down at the top of
 * the list opens the header; released past its full height it stays open and onRefresh is called
 * until refreshComplete closes it. Coming to rest with the footer in view calls onLoadMore once;
 * loadMoreComplete allows the next one, and setNoMore(true) stops them until the next
 * refreshComplete. setRefreshing(true) opens the header and calls onRefresh from code.
 */
package com.dalteto.mobile.widget.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteto.mobile.ydzj.shop.R;

/**
 * Adds a pull-down header and a load-more footer to a RecyclerView by wrapping the caller's
 * adapter in WrapAdapter, which shifts every adapter position up by one. onTouchEvent turns
 * vertical drags at the top of the list into header height changes, and on release it either
 * starts a refresh or closes the header. setHeaderState keeps the arrow, spinner and text in step
 * with headerState, which moves NORMAL, RELEASE_TO_REFRESH, REFRESHING, DONE, then back to NORMAL
 * once the header height reaches 0. onScrollStateChanged starts a load when the list settles at
 * its last position; isLoadingData and isNoMore block repeats until loadMoreComplete or setNoMore
 * clears them.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * The wrapper's own view types sit at the very bottom of the int range, away from the small
     * type values adapters usually return.
     */
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 1;
    /**
     * The header opens by half the finger's travel.
     */
    private static final float DRAG_RATE = 2;

    /**
     * The order of these values matters: "state < STATE_REFRESHING" means one of the two pull
     * states, and each value is also an index into the text array in setHeaderState.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_DONE = 3;

    private final View headerView;
    private final ImageView headerArrow;
    private final View headerProgress;
    private final TextView headerStatus;
    /**
     * Full header height in pixels. A pull must go past it to start a refresh, and a refreshing
     * header rests open at exactly this height.
     */
    private final int headerThreshold;
    private int headerState = STATE_NORMAL;

    private final View footerView;
    private final View footerProgress;
    private final TextView footerStatus;

    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isLoadingData;
    private boolean isNoMore;
    /**
     * Raw screen Y of the last touch that moved the header, or -1 between gestures.
     */
    private float lastY = -1;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Rows get RecyclerView layout params, which can't be made from XML before a layout
        // manager is set, so both are given in code; the header starts closed.
        headerView = inflater.inflate(R.layout.xrv_refresh_header, null);
        headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        headerArrow = headerView.findViewById(R.id.xrv_header_arrow);
        headerProgress = headerView.findViewById(R.id.xrv_header_progress);
        headerStatus = headerView.findViewById(R.id.xrv_header_status);
        headerThreshold = getResources().getDimensionPixelSize(R.dimen.xrv_header_height);
        // Fills in the header's arrow and text for the idle state before the list is ever shown.
        setHeaderState(STATE_NORMAL);
        footerView = inflater.inflate(R.layout.xrv_load_more_footer, null);
        footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerProgress = footerView.findViewById(R.id.xrv_footer_progress);
        footerStatus = footerView.findViewById(R.id.xrv_footer_status);
        // The footer stays hidden until a load starts or setNoMore(true) asks for the end-of-list
        // text.
        footerView.setVisibility(GONE);
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        // Also hides a footer that setNoMore left showing.
        if (!enabled) {
            footerView.setVisibility(GONE);
        }
    }

    public void setArrowImageView(int resId) {
        headerArrow.setImageResource(resId);
    }

    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            refreshComplete();
        } else if (pullRefreshEnabled && loadingListener != null) {
            setHeaderState(STATE_REFRESHING);
            animateHeaderTo(headerThreshold);
            loadingListener.onRefresh();
        }
    }

    /**
     * Closes the header shortly after showing the done text, and allows load-more again.
     */
    public void refreshComplete() {
        // DONE blocks new pulls in onTouchEvent; setHeaderHeight turns it back into NORMAL when
        // the closing animation reaches height 0.
        setHeaderState(STATE_DONE);
        // The 200 ms wait leaves the done text on screen before the header slides shut.
        postDelayed(() -> animateHeaderTo(0), 200);
        // Clears isNoMore and isLoadingData and hides the footer, so the refreshed list can load
        // more again.
        setNoMore(false);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        footerView.setVisibility(GONE);
    }

    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        // The footer shows only the end-of-list text here, without the spinner, and only while
        // load-more is enabled.
        footerView.setVisibility(noMore && loadingMoreEnabled ? VISIBLE : GONE);
        footerProgress.setVisibility(GONE);
        footerStatus.setText(R.string.xrv_no_more);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The given adapter can't be null, because the wrapper registers an observer on it
        // straight away.
        super.setAdapter(new WrapAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Covers a gesture whose ACTION_DOWN never reached this method: its first event becomes
        // the starting point.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves under one pixel of header height are kept until they add up.
                int delta = (int) ((e.getRawY() - lastY) / DRAG_RATE);
                if (delta == 0) {
                    break;
                }
                lastY = e.getRawY();
                int height = getHeaderHeight();
                // The header only moves at the top of the list and never while the done state is
                // showing. Pushing up is only handled while the header is open, so that pushing up
                // can close it.
                if (pullRefreshEnabled && headerState != STATE_DONE && !canScrollVertically(-1)
                        && (delta > 0 || height > 0)) {
                    setHeaderHeight(height + delta);
                    // While refreshing, a drag still changes the header height but leaves the
                    // state as REFRESHING.
                    if (headerState < STATE_REFRESHING) {
                        setHeaderState(getHeaderHeight() > headerThreshold ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
                        // The drag opens the header instead of scrolling the list.
                        if (getHeaderHeight() > 0) {
                            // Returning before super.onTouchEvent keeps the list from scrolling
                            // along with the pull.
                            return false;
                        }
                    }
                }
                break;
            default:
                // Reached on ACTION_UP, ACTION_CANCEL and any other action, all of which end the
                // drag.
                lastY = -1;
                if (pullRefreshEnabled && getHeaderHeight() > 0) {
                    // Example with a threshold of 60: released at 75 from a pull state, the header
                    // switches to REFRESHING, animates back to 60 and calls onRefresh. Released at
                    // 40, it animates to 0. Released at 90 while already refreshing, it returns to
                    // 60 without a second onRefresh.
                    boolean startRefresh = getHeaderHeight() > headerThreshold && headerState < STATE_REFRESHING;
                    if (startRefresh) {
                        setHeaderState(STATE_REFRESHING);
                    }
                    animateHeaderTo(headerState == STATE_REFRESHING ? headerThreshold : 0);
                    if (startRefresh && loadingListener != null) {
                        loadingListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Loading starts only when scrolling comes to rest, with a listener set, no load running,
        // load-more enabled, more data available and no refresh in progress.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || isLoadingData || !loadingMoreEnabled
                || isNoMore || headerState == STATE_REFRESHING) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // Only a LinearLayoutManager or one of its subclasses is checked. The counts include the
        // header and footer: with 10 rows the wrapper reports 12 items, so position 11 must be
        // visible. The last test skips lists whose items are all attached at once.
        if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1
                && layoutManager.getItemCount() > layoutManager.getChildCount()) {
            // Setting the flag before the callback means later idle states start nothing until
            // loadMoreComplete or setNoMore resets it.
            isLoadingData = true;
            footerView.setVisibility(VISIBLE);
            footerProgress.setVisibility(VISIBLE);
            footerStatus.setText(R.string.xrv_loading);
            loadingListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        // The header's open height lives in its layout params; 0 means closed.
        return headerView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        // Clamped so that pushing up further than the header is open leaves it at 0 instead of a
        // negative height.
        params.height = Math.max(height, 0);
        headerView.setLayoutParams(params);
        // Once closed after a refresh, the header is ready for the next pull.
        if (params.height == 0 && headerState == STATE_DONE) {
            setHeaderState(STATE_NORMAL);
        }
    }

    private void animateHeaderTo(int height) {
        // Animates from the current height, so it picks up wherever a drag or an earlier animation
        // left the header.
        ValueAnimator animator = ValueAnimator.ofInt(getHeaderHeight(), height);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> setHeaderHeight((int) animation.getAnimatedValue()));
        animator.start();
    }

    private void setHeaderState(int state) {
        headerState = state;
        // The arrow shows in both pull states and turns by 180 degrees once a release would
        // refresh; the spinner shows only while refreshing.
        headerArrow.setVisibility(state < STATE_REFRESHING ? VISIBLE : GONE);
        headerArrow.setRotation(state == STATE_RELEASE_TO_REFRESH ? 180 : 0);
        headerProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        // Indexed by the state value, so this order has to match the constants 0 to 3.
        int[] texts = {R.string.xrv_pull_to_refresh, R.string.xrv_release_to_refresh, R.string.xrv_refreshing,
                R.string.xrv_refresh_done};
        headerStatus.setText(texts[state]);
    }

    /**
     * Puts the header at position 0 and the footer last around the adapter's rows, and passes the
     * adapter's change notices on.
     */
    @SuppressWarnings("unchecked")
    private class WrapAdapter extends Adapter<ViewHolder> {

        /**
         * Kept as a raw type so any adapter's holders can pass through, which is why the class
         * suppresses unchecked warnings.
         */
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            // Each notice is passed on shifted by one for the header. Example: 3 rows inserted at
            // adapter position 0 become an insert at wrapper positions 1 to 3.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition + 1, toPosition + 1);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Adds 2 for the header and footer, so an empty adapter still gives 2 items.
            return adapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Mapping example with 5 rows: position 0 is the header, 6 is the footer, and
            // positions 1 to 5 are adapter rows 0 to 4.
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // ViewHolder is abstract, so an empty anonymous subclass wraps the single header
                // view built in the constructor.
                return new ViewHolder(headerView) {
                };
            }
            if (viewType == TYPE_LOAD_MORE_FOOTER) {
                return new ViewHolder(footerView) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The header and footer are skipped here; their content is set directly through the
            // view fields.
            if (position > 0 && position < getItemCount() - 1) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }
    }
}
