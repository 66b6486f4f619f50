/*
 * Stand-in for the swipe-touch-listener library (package com.colorgreen.swiper), which no
 * registry reachable here serves. Written from the project's caller (PizzaBaseSelectionContainer).
 *
 * Told where a SwipeAction's value is while the user drags it and while it moves to a step:
 * value is the position (e.g. a view's Y), progress runs from 0 at the first step to 1 at the last.
 */
package com.colorgreen.swiper;

public interface SwipeActionListener {

    void onDragStart(float value, float progress);

    void onDrag(float value, float progress);

    void onDragEnd(float value, float progress);
}
