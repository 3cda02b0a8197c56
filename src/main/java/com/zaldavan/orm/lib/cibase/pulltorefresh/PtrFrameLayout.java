/*
 * Lays out a header above and a footer below one content view, and shifts all three by offset as
 * the finger drags. onInterceptTouchEvent takes over a vertical drag only when the mode allows
 * that direction and the PtrHandler2 agrees. onTouchEvent then moves by half the drag. On release
 * it either begins a refresh or load-more, parked at the header's or footer's height, or settles
 * back through d(). Every change is echoed to each registered PtrUIHandler, and while an action
 * runs, touches are ignored until the owner calls d().
 */
package com.zaldavan.orm.lib.cibase.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull to refresh and pull up to load more around one content view (the child given in the
 * layout). Pulling the content down past the header's height starts a refresh, pulling it up past
 * the footer's height a load-more, each reported to the PtrHandler2 while the mode allows it;
 * d() ends either.
 */
public class PtrFrameLayout extends ViewGroup {

    public enum Mode {NONE, REFRESH, LOAD_MORE, BOTH}

    /**
     * PULLING only marks a drag in progress; c() tests only REFRESHING and LOADING.
     */
    private static final int IDLE = 0, PULLING = 1, REFRESHING = 2, LOADING = 3;
    private View header;
    private View footer;
    private View content;
    private PtrHandler2 handler;
    private final List<PtrUIHandler> uiHandlers = new ArrayList<PtrUIHandler>();
    private Mode mode = Mode.BOTH;
    private int state = IDLE;
    /**
     * Vertical shift of the content in pixels: positive reveals the header, negative reveals the
     * footer.
     */
    private int offset;
    private float downY;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderView(View view) {
        if (header != null) removeView(header);
        header = view;
        addView(view);
    }

    public void setFooterView(View view) {
        if (footer != null) removeView(footer);
        footer = view;
        addView(view);
    }

    public void setPtrHandler(PtrHandler2 handler) {
        this.handler = handler;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** Adds a view that shows the state. */
    public void a(PtrUIHandler uiHandler) {
        uiHandlers.add(uiHandler);
    }

    /** True while a refresh or load-more runs. */
    public boolean c() {
        return state == REFRESHING || state == LOADING;
    }

    /** Ends the refresh or load-more and settles back. */
    public void d() {
        // Also reached when a pull is released short, so the UI handlers get onUIReset in both
        // cases.
        state = IDLE;
        moveTo(0);
        for (PtrUIHandler ui : uiHandlers) ui.onUIReset(this);
    }

    /** Starts a refresh as if pulled, when the mode allows it. */
    public void e() {
        // Before the header is measured, heightOf gives 1, so the header barely shows while the
        // refresh runs.
        if (!c() && refreshAllowed()) begin(REFRESHING, heightOf(header));
    }

    /** Starts a load-more as if pulled, when the mode allows it. */
    public void f() {
        if (!c() && loadMoreAllowed()) begin(LOADING, -heightOf(footer));
    }

    private boolean refreshAllowed() {
        return mode == Mode.REFRESH || mode == Mode.BOTH;
    }

    private boolean loadMoreAllowed() {
        return mode == Mode.LOAD_MORE || mode == Mode.BOTH;
    }

    private static int heightOf(View v) {
        // At least 1 for a present view, so an unmeasured one still needs some pull; a missing one
        // counts as 0, so any pull in that direction is enough.
        return v == null ? 0 : Math.max(v.getMeasuredHeight(), 1);
    }

    private void begin(int newState, int at) {
        state = newState;
        moveTo(at);
        for (PtrUIHandler ui : uiHandlers) ui.onUIBegin(this);
        if (handler == null) return;
        // In PtrHandler2, b(frame) announces a refresh and a(frame) a load-more.
        if (newState == REFRESHING) {
            handler.b(this);
        } else {
            handler.a(this);
        }
    }

    private View content() {
        if (content == null) {
            // Found once and cached: the last child that is neither header nor footer.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != header && child != footer) content = child;
            }
        }
        return content;
    }

    private void moveTo(int y) {
        offset = y;
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Nothing is taken over while an action runs, when there is no handler, or when there is
        // no content.
        if (c() || handler == null || content() == null) return false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            // A positive dy is a drag downward from the recorded down point; the handler decides
            // whether the content may be pulled in that direction.
            return (dy > 0 && refreshAllowed() && handler.a(this, content, header))
                    || (dy < 0 && loadMoreAllowed() && handler.b(this, content, footer));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (c()) return false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                state = PULLING;
                // Half the finger's travel: dragging 300 px down gives an offset of 150, which
                // counts as ready with a 120 px header.
                int dy = (int) ((ev.getY() - downY) / 2);
                moveTo(dy);
                boolean ready = dy > 0 ? dy >= heightOf(header) : -dy >= heightOf(footer);
                for (PtrUIHandler ui : uiHandlers) ui.onUIPull(this, ready);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release at or past the header's height begins a refresh parked at that height,
                // and one past the footer's height begins a load-more. Anything else, including a
                // drag in a direction the mode forbids, settles back.
                if (offset > 0 && offset >= heightOf(header) && refreshAllowed()) {
                    begin(REFRESHING, heightOf(header));
                } else if (offset < 0 && -offset >= heightOf(footer) && loadMoreAllowed()) {
                    begin(LOADING, -heightOf(footer));
                } else {
                    d();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header || child == footer) {
                // Header and footer take their own natural height; the content fills the frame
                // exactly.
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View c = content();
        // At offset 0 the header lies just above and the footer just below the frame, outside its
        // bounds.
        if (c != null) c.layout(0, offset, width, offset + height);
        if (header != null) header.layout(0, offset - header.getMeasuredHeight(), width, offset);
        if (footer != null) footer.layout(0, height + offset, width, height + offset + footer.getMeasuredHeight());
    }
}
