/*
 * Static helpers that find a RecyclerView under a parent view and tell its adapter to refresh,
 * either entirely or one item with a payload. A null parent, or a list with no adapter set, makes
 * the call do nothing.
 */
package br.com.syrotix.gourmet.pizza.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PizzaViewUtils {

	/**
	 * Passed as the payload of notifyItemChanged so an adapter can tell a selection change apart
	 * and rebind only part of the item.
	 */
	private static final String ACTION_SELECTION_CHANGED = "br.com.syrotix.gourmet.pizza.view.ACTION_SELECTION_CHANGED";

	public static void notifyAdapterDataSetChanged(View parentView, int recyclerViewId) {
		if (parentView == null) return;
		RecyclerView.Adapter adapter = ( (RecyclerView) parentView.findViewById(recyclerViewId) ).getAdapter();
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	public static void notifyAdapterItemChanged(View parentView, int recyclerViewId, int item) {
		if (parentView == null) return;
		RecyclerView.Adapter adapter = ( (RecyclerView) parentView.findViewById(recyclerViewId) ).getAdapter();
		if (adapter != null) adapter.notifyItemChanged(item, ACTION_SELECTION_CHANGED);
	}

}
