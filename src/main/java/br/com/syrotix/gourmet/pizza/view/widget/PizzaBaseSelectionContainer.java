/*
 * A slide-up panel that lists the items of a controller selection and lets the user drag it
 * between a collapsed bar and an expanded list. Subclasses supply the selection, title, icon and
 * click behaviour. init builds the views and wires a swipe action, whose two stop positions come
 * from heights measured once layout happens. Drag callbacks move the main panel and cross-fade the
 * collapsed and expanded layers. Visibility, item count and list contents change only through the
 * notify methods.
 */
package br.com.syrotix.gourmet.pizza.view.widget;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;

import com.colorgreen.swiper.OnSwipeTouchListener;
import com.colorgreen.swiper.SwipeAction;
import com.colorgreen.swiper.SwipeActionListener;

public abstract class PizzaBaseSelectionContainer<T> extends LinearLayout {

    /**
     * Holds the current step as an index into the steps array; SwipeStep ordinals are used as
     * those indices, so COLLAPSED (0) and EXPANDED (1) must stay in the same order as the array
     * built in the layout listener.
     */
    private final SwipeAction mSwipeAction = new SwipeAction();
    /**
     * Cubic curve with control points (0,0) and (0,1): it rises steeply at first and flattens near
     * 1, and drives the cross-fade in updateLayout.
     */
    private final Interpolator mInterpolator = PathInterpolatorCompat.create(0f, 0f, 0f, 1f);

    private View mLyExpanded;
    private View mLyCollapsed;
    private View mLyMain;
    private TextView mTvQtdItens;
    private RecyclerView mRvItens;

    private PizzaController mPizzaController;

    private enum SwipeStep {
        COLLAPSED,
        EXPANDED
    }

    public PizzaBaseSelectionContainer(Context context) {
        super(context);
        init();
    }

    public PizzaBaseSelectionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PizzaBaseSelectionContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs inside the superclass constructor, so the subclass getters it calls see none of the
     * subclass's own field initialisers yet.
     */
    private void init() {
        inflate(getContext(), R.layout.container_pizza_selection, this);

        TextView tvTitulo = findViewById(R.id.PizzaSelectionContainer_tvTitulo);
        TextView tvVerItens = findViewById(R.id.PizzaSelectionContainer_tvVerItens);
        ImageView imgIcon = findViewById(R.id.PizzaSelectionContainer_imgIcon);
        tvTitulo.setText(getTitle());
        // For the title "Sabores" this gives "Ver sabores".
        tvVerItens.setText("Ver " + getTitle().toLowerCase());
        imgIcon.setImageResource(getIconResource());

        mSwipeAction.setDirection(SwipeAction.DragDirection.Up);
        mSwipeAction.setDragThreshold(.2f);
        // Stays blocked until the layout listener below has measured heights and supplied the
        // steps.
        mSwipeAction.setBlocked(true);

        mLyMain = findViewById(R.id.PizzaSelectionContainer_lyMain);
        mLyExpanded = findViewById(R.id.PizzaSelectionContainer_lyExpanded);
        mLyCollapsed = findViewById(R.id.PizzaSelectionContainer_lyCollapsed);
        mTvQtdItens = findViewById(R.id.PizzaSelectionContainer_tvQtdItens);

        mRvItens = findViewById(R.id.PizzaSelectionContainer_rvItens);
        mRvItens.setOverScrollMode(OVER_SCROLL_NEVER);
        mRvItens.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvItens.setAdapter(new ItemAdapter());

        findViewById(R.id.PizzaSelectionContainer_imgCollapse).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwipeAction.pushToStep(SwipeStep.COLLAPSED.ordinal());
            }
        });

        OnSwipeTouchListener listener = new OnSwipeTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Global visible rects are in screen coordinates, matching the raw event
                // coordinates they are tested against.
                Rect rect = new Rect();
                mLyMain.getGlobalVisibleRect(rect);

                // A gesture starts only when the down event lands on the main panel; any other
                // down returns false without reaching the swipe handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        return super.onTouch(v, event);
                    }

                    return false;
                } else {
                    mLyCollapsed.getGlobalVisibleRect(rect);

                    // A release over the collapsed bar while collapsed counts as a tap and
                    // expands; every other event goes to the swipe handling.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        if (mSwipeAction.getStep() == SwipeStep.COLLAPSED.ordinal()) {
                            mSwipeAction.pushToStep(SwipeStep.EXPANDED.ordinal());
                            return true;
                        }
                    }

                    return super.onTouch(v, event);
                }
            }
        };

        mLyExpanded.setEnabled(false);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean mInit = false;
            private int mLastHeight = 0;

            @Override
            public void onGlobalLayout() {
                // Skips layout passes in which the container has no height yet.
                if (getHeight() == 0) {
                    return;
                }

                // Steps are rebuilt only when the height changes. For example, height 1000,
                // collapsed bar 100 and expanded part 600 give steps {900, 400]: the panel y that
                // leaves exactly the bar, or the expanded part, visible at the bottom.
                if (mLastHeight != getHeight()) {
                    float steps[] = {
                            (getHeight() - mLyCollapsed.getHeight()),
                            (getHeight() - mLyExpanded.getHeight())
                    };

                    mSwipeAction.setBlocked(false);
                    mSwipeAction.setSteps(steps);
                    mSwipeAction.setSwipeActionListener(new SwipeActionListener() {
                        @Override
                        public void onDragStart(float value, float progress) {

                        }

                        @Override
                        public void onDrag(float value, float progress) {
                            updateLayout(value);
                        }

                        @Override
                        public void onDragEnd(float value, float progress) {
                            updateLayout(value);
                        }
                    });

                    mLastHeight = getHeight();

                    // After a later resize, the current step is pushed again so the panel snaps to
                    // its recomputed position.
                    if (mInit) {
                        mSwipeAction.pushToStep(mSwipeAction.getStep());
                    }
                }

                // The first measured pass starts collapsed; this comes after the step setup, so
                // the steps already exist.
                if (!mInit) {
                    mInit = true;
                    mSwipeAction.pushToStep(SwipeStep.COLLAPSED.ordinal());
                }
            }
        });

        listener.attachToView(this);
        listener.addAction(mSwipeAction);
    }

    /**
     * Moves the panel to y and derives both layer alphas from it. With the example heights, y=900
     * gives dragPercent 1, so the collapsed layer gets alpha 1 and the expanded layer 0; y=400
     * gives 0 and the reverse. At y=650 the percentage is 0.5, the curve returns about 0.89, and
     * both layers sit near alpha 0.11.
     */
    private void updateLayout(float y) {
        float dragPercent = (y - (getHeight() - mLyExpanded.getHeight()))
                / (mLyExpanded.getHeight() - mLyCollapsed.getHeight());
        float deltaCollapsed = 1 - mInterpolator.getInterpolation(dragPercent);
        float deltaExpanded = 1 - mInterpolator.getInterpolation(1 - dragPercent);

        mLyMain.setY(y);
        // deltaExpanded is passed as the collapsed layer's alpha and deltaCollapsed as the
        // expanded layer's, which produces the values traced above.
        setSwipeLayoutAlpha(deltaExpanded, deltaCollapsed);
    }

    public void setController(PizzaController pizzaController) {
        mPizzaController = pizzaController;
    }

    public PizzaController getPizzaController() {
        return mPizzaController;
    }

    /**
     * Each notify method refreshes the container's visibility and count before telling the adapter
     * about the change.
     */
    public void notifyDataSetChanged() {
        updateState();
        mRvItens.getAdapter().notifyDataSetChanged();
    }

    public void notifyItemInserted(int position) {
        updateState();
        mRvItens.getAdapter().notifyItemInserted(position);
    }

    public void notifyItemRemoved(int position) {
        updateState();
        mRvItens.getAdapter().notifyItemRemoved(position);
    }

    /**
     * Shows the container when the selection exists and has items, and hides it otherwise. The
     * slide animation runs only when the visibility actually changes, while the count label is
     * updated on every call.
     */
    private void updateState() {
        boolean hasItens = getSelection() != null && !getSelection().getSelectedItems().isEmpty();
        int qtdItens = getSelection() != null ? getSelection().getSelectedItems().size() : 0;
        int visibility = getVisibility();

        int newVisibility = hasItens ? View.VISIBLE : View.GONE;
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When showing, the view becomes visible as the slide starts, with the collapsed
                // bar opaque and the expanded layer hidden.
                if (newVisibility == View.VISIBLE) {
                    setVisibility(newVisibility);
                    setSwipeLayoutAlpha(1f, 0f);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When hiding, the view disappears only after the slide-out ends, and the swipe
                // action is reset to the collapsed step.
                if (newVisibility == View.GONE) {
                    setVisibility(newVisibility);
                    mSwipeAction.pushToStep(SwipeStep.COLLAPSED.ordinal());
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        if (visibility != newVisibility) {
            int animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

            if (newVisibility == View.VISIBLE) {
                // Starts just below the bottom edge and slides up to the collapsed position, 900
                // in the example.
                mLyMain.setY(getHeight());
                mLyMain.animate().y(getHeight() - mLyCollapsed.getHeight())
                        .setDuration(animationDuration).setListener(listener);
            } else {
                mLyMain.animate().y(getHeight()).setDuration(animationDuration).setListener(listener);
            }
        }

        // An empty selection still shows 1 rather than 0.
        mTvQtdItens.setText(String.valueOf(qtdItens != 0 ? qtdItens : 1));
    }

    /**
     * The first argument goes to the collapsed layer and the second to the expanded layer.
     */
    private void setSwipeLayoutAlpha(float collapsedAlpha, float expandedAlpha) {
        mLyCollapsed.setAlpha(collapsedAlpha);
        mLyExpanded.setAlpha(expandedAlpha);
        updateSwipeLayoutAlpha();
    }

    /**
     * A layer at alpha exactly 0 becomes GONE, so it takes no space and no touches; any other
     * alpha makes it VISIBLE.
     */
    private void updateSwipeLayoutAlpha() {
        mLyCollapsed.setVisibility(mLyCollapsed.getAlpha() == 0 ? GONE : VISIBLE);
        mLyExpanded.setVisibility(mLyExpanded.getAlpha() == 0 ? GONE : VISIBLE);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ItemViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Reads the selection's list on every call and keeps no copy, so rows reflect a change only
     * after one of the notify methods has run.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_pizza_selection, parent, false);

            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            // getItemCount already returns 0 for a null selection; this guard keeps binding from
            // reaching the list in that case.
            if (getSelection() == null) {
                return;
            }

            final T item = getSelection().getSelectedItems().get(position);
            final CardView cardView = holder.itemView.findViewById(R.id.PizzaSelectionItem_cardView);
            TextView tvDescricao = holder.itemView.findViewById(R.id.PizzaSelectionItem_tvDescricao);
            View imgRemove = holder.itemView.findViewById(R.id.PizzaSelectionItem_imgRemove);

            cardView.setClickable(isItemClickable());
            tvDescricao.setText(item.toString());
            // Removal goes straight to the selection; the adapter itself is not notified here.
            imgRemove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSelection().deselectItem(item);
                }
            });

            // The click listener is attached only for clickable containers.
            if (isItemClickable()) {
                cardView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(item);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return getSelection() == null ? 0 : getSelection().getSelectedItems().size();
        }

    }

    /**
     * May return null, which the container handles like an empty selection.
     */
    public abstract PizzaController.BaseSelection<T> getSelection();
    public abstract String getTitle();
    public abstract int getIconResource();
    public abstract boolean isItemClickable();

    /**
     * Called with the bound item when its card is tapped in a clickable container; does nothing by
     * default.
     */
    public void onItemClick(T item) {

    }

}
