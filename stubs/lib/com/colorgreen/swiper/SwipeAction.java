/*
 * Stand-in for the swipe-touch-listener library (package com.colorgreen.swiper), which no
 * registry reachable here serves. Written from the project's caller (PizzaBaseSelectionContainer).
 *
 * A value (e.g. a panel's Y position) with steps it rests on. A drag along the direction's axis
 * moves the value between the first and last step; on release it settles on the next step in
 * the drag's direction once moved past the drag threshold (a fraction of the distance to that
 * step), else back on the step it started from. pushToStep moves it to a step. Each move is
 * reported to the SwipeActionListener; a blocked action ignores touches.
 */
package com.colorgreen.swiper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewConfiguration;

public class SwipeAction {

    /** The way the value's steps follow one another: Up runs along the vertical axis. */
    public enum DragDirection {
        Up
    }

    private static final long MOVE_DURATION = 200;

    private DragDirection mDirection = DragDirection.Up;
    private float mDragThreshold = .5f;
    private boolean mBlocked;
    private float[] mSteps;
    private SwipeActionListener mListener;
    private int mStep;
    private float mValue;
    private ValueAnimator mAnimator;

    // The gesture under way
    private boolean mTouching;
    private boolean mDragging;
    private float mTouchStart;
    private float mValueStart;
    private int mTouchSlop;

    public void setDirection(DragDirection direction) {
        mDirection = direction;
    }

    public void setDragThreshold(float dragThreshold) {
        mDragThreshold = dragThreshold;
    }

    public void setBlocked(boolean blocked) {
        mBlocked = blocked;
    }

    public void setSteps(float[] steps) {
        mSteps = steps.clone();
        mStep = Math.min(mStep, mSteps.length - 1);
        if (mAnimator == null) mValue = mSteps[mStep];
    }

    public void setSwipeActionListener(SwipeActionListener listener) {
        mListener = listener;
    }

    public int getStep() {
        return mStep;
    }

    /** Moves the value to the given step; with no steps yet, only remembers it. */
    public void pushToStep(int step) {
        mStep = step;
        if (mSteps == null) return;
        moveTo(mSteps[step]);
    }

    boolean touchDown(View view, float rawX, float rawY) {
        mTouching = !mBlocked && mSteps != null;
        if (!mTouching) return false;
        if (mAnimator != null) mAnimator.cancel();
        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        mDragging = false;
        mTouchStart = axis(rawX, rawY);
        mValueStart = mValue;
        return true;
    }

    boolean touchMove(float rawX, float rawY) {
        if (!mTouching) return false;
        float delta = axis(rawX, rawY) - mTouchStart;
        if (!mDragging) {
            if (Math.abs(delta) < mTouchSlop) return true;
            mDragging = true;
            mTouchStart += Math.signum(delta) * mTouchSlop;
            delta = axis(rawX, rawY) - mTouchStart;
            if (mListener != null) mListener.onDragStart(mValue, progress(mValue));
        }
        mValue = Math.max(min(), Math.min(max(), mValueStart + delta));
        if (mListener != null) mListener.onDrag(mValue, progress(mValue));
        return true;
    }

    boolean touchUp() {
        if (!mTouching) return false;
        mTouching = false;
        if (mDragging) {
            mDragging = false;
            pushToStep(settleStep());
        }
        return true;
    }

    /** The step the value settles on after a drag. */
    private int settleStep() {
        float start = mSteps[mStep];
        float moved = mValue - start;
        int next = -1;
        for (int i = 0; i < mSteps.length; i++) {
            float d = mSteps[i] - start;
            if (d != 0 && Math.signum(d) == Math.signum(moved)
                    && (next < 0 || Math.abs(d) < Math.abs(mSteps[next] - start))) {
                next = i;
            }
        }
        int nearest = mStep;
        for (int i = 0; i < mSteps.length; i++) {
            if (Math.abs(mSteps[i] - mValue) < Math.abs(mSteps[nearest] - mValue)) nearest = i;
        }
        if (nearest == mStep && next >= 0 && Math.abs(moved) >= mDragThreshold * Math.abs(mSteps[next] - start)) {
            return next;
        }
        return nearest;
    }

    private void moveTo(float target) {
        if (mAnimator != null) mAnimator.cancel();
        ValueAnimator animator = ValueAnimator.ofFloat(mValue, target);
        mAnimator = animator;
        animator.setDuration(MOVE_DURATION);
        animator.addUpdateListener(a -> {
            if (mAnimator != a) return;
            mValue = (float) a.getAnimatedValue();
            if (mListener != null) mListener.onDrag(mValue, progress(mValue));
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animation) mAnimator = null;
                if (mCancelled) return;
                mValue = target;
                if (mListener != null) mListener.onDragEnd(mValue, progress(mValue));
            }
        });
        animator.start();
    }

    private float axis(float rawX, float rawY) {
        return mDirection == DragDirection.Up ? rawY : rawX;
    }

    private float min() {
        float m = mSteps[0];
        for (float s : mSteps) m = Math.min(m, s);
        return m;
    }

    private float max() {
        float m = mSteps[0];
        for (float s : mSteps) m = Math.max(m, s);
        return m;
    }

    private float progress(float value) {
        float first = mSteps[0];
        float last = mSteps[mSteps.length - 1];
        return first == last ? 0 : (value - first) / (last - first);
    }
}
