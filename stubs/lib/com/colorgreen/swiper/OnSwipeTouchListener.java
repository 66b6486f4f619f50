/*
 * Stand-in for the swipe-touch-listener library (package com.colorgreen.swiper), which no
 * registry reachable here serves. Written from the project's caller (PizzaBaseSelectionContainer).
 *
 * Touch listener of a view that hands each gesture to its SwipeActions: a drag moves their
 * values along with the finger, and releasing settles each on a step.
 */
package com.colorgreen.swiper;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private final List<SwipeAction> mActions = new ArrayList<>();

    public void attachToView(View view) {
        view.setOnTouchListener(this);
    }

    public void addAction(SwipeAction action) {
        mActions.add(action);
    }

    /** Takes a gesture when some action is not blocked; then follows it to its end. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        for (SwipeAction action : mActions) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    handled |= action.touchDown(v, event.getRawX(), event.getRawY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    handled |= action.touchMove(event.getRawX(), event.getRawY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handled |= action.touchUp();
                    break;
                default:
                    break;
            }
        }
        return handled;
    }
}
