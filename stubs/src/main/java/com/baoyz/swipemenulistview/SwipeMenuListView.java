/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView (SwipeMenuListView library, not served
 * by the registry): a ListView whose rows each get a menu built by the SwipeMenuCreator. A horizontal
 * swipe on a row in the set direction shows its menu buttons over the row's end, a swipe the other
 * way hides them; a tap on a button calls the OnMenuItemClickListener with the row position, the
 * menu and the button index, and the menu closes unless the listener returns true.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    /** Swipe to the left opens the menu at the row's right end. */
    public static final int DIRECTION_LEFT = 1;
    /** Swipe to the right opens the menu at the row's left end. */
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mDirection = DIRECTION_LEFT;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    private boolean mSwiping;
    private MenuRow mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        mDirection = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && isSwipe(ev)) {
                    mSwiping = true;
                    // the list itself must neither scroll nor take the gesture for an item click
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    View row = getChildAt(mDownPosition - getFirstVisiblePosition());
                    if (row instanceof MenuRow) {
                        ((MenuRow) row).show((ev.getX() < mDownX) == (mDirection == DIRECTION_LEFT));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return mSwiping || super.onTouchEvent(ev);
    }

    private void touchDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
        mSwiping = false;
        if (mOpenRow != null && mOpenRow.mPosition != mDownPosition) {
            mOpenRow.show(false);
        }
    }

    private boolean isSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        return mDownPosition != INVALID_POSITION && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    /** A row: the host adapter's view, with the menu buttons above its end, hidden until a swipe. */
    private class MenuRow extends FrameLayout {
        final View mContent;
        final SwipeMenu mMenu;
        final LinearLayout mMenuBar;
        int mPosition;

        MenuRow(View content, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            mContent = content;
            mMenu = menu;
            ViewGroup.LayoutParams params = content.getLayoutParams();
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
                    params != null ? params.height : LayoutParams.WRAP_CONTENT));
            mMenuBar = new LinearLayout(getContext());
            for (int i = 0; i < menu.mItems.size(); i++) {
                SwipeMenuItem item = menu.mItems.get(i);
                ImageView button = new ImageView(getContext());
                button.setScaleType(ImageView.ScaleType.CENTER);
                if (item.mBackground != 0) {
                    button.setBackgroundResource(item.mBackground);
                }
                if (item.mIcon != 0) {
                    button.setImageResource(item.mIcon);
                }
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener == null
                                || !mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index)) {
                            show(false);
                        }
                    }
                });
                mMenuBar.addView(button, new LinearLayout.LayoutParams(
                        item.mWidth > 0 ? item.mWidth : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            mMenuBar.setVisibility(GONE);
            addView(mMenuBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    mDirection == DIRECTION_LEFT ? Gravity.END : Gravity.START));
        }

        void show(boolean open) {
            mMenuBar.setVisibility(open ? VISIBLE : GONE);
            if (open) {
                if (mOpenRow != null && mOpenRow != this) {
                    mOpenRow.show(false);
                }
                mOpenRow = this;
            } else if (mOpenRow == this) {
                mOpenRow = null;
            }
        }
    }

    /** Wraps the host adapter so that each of its row views sits in a MenuRow. */
    private class RowAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        RowAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = mAdapter.getView(position, row != null ? row.mContent : null, parent);
            if (row == null || content != row.mContent) {
                SwipeMenu menu = new SwipeMenu(getContext());
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new MenuRow(content, menu);
            } else {
                row.show(false);
            }
            row.mPosition = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
