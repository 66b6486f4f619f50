/*
 * Base of the pizza builder pages. Each page reaches the controller through its activity and
 * inflates its layout with a title and, when the layout has one, a RecyclerView whose adapter
 * reads the page's selection on every call. Subclasses supply the title, the selection, the layout
 * and the text and price of an item. The notify methods redraw the list only for the selection
 * this page lists. The selected-item notices do nothing here and are left for subclasses with
 * extra views.
 */
package br.com.syrotix.gourmet.pizza.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.pizza.controller.PizzaController;
import br.com.syrotix.gourmet.pizza.view.PizzaViewUtils;

import melbeTec.utils.GenericUtils;

/**
 * One page of the pizza builder. A page with a selection lists its items, checked when chosen;
 * tapping a row toggles it in the controller. The notify calls arrive for every page, on screen or
 * not, and do nothing while the page has no view.
 */
public abstract class PizzaBaseStepFragment extends Fragment {

    public interface PizzaBaseFragmentListener {
        PizzaController onGetController();
    }

    protected PizzaController getController() {
        // The hosting activity must implement PizzaBaseFragmentListener, or the cast throws;
        // requireActivity also throws while the page is detached.
        return ((PizzaBaseFragmentListener) requireActivity()).onGetController();
    }

    protected abstract String getTitulo();

    /** The selection listed on this page, or null for a page without a list. */
    protected abstract PizzaController.BaseSelection getSelection();

    /**
     * A subclass layout must still hold PizzaStep_tvTitulo, which onCreateView sets; the
     * PizzaStep_rvItens list is optional.
     */
    protected int getLayoutResource() {
        return R.layout.fragment_pizza_step;
    }

    protected String getDescricao(Object item) {
        return String.valueOf(item);
    }

    /** Shown beside the item when above zero. */
    protected float getValor(Object item) {
        return 0f;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container, false);
        ( (TextView) view.findViewById(R.id.PizzaStep_tvTitulo) ).setText(getTitulo());
        RecyclerView rvItens = view.findViewById(R.id.PizzaStep_rvItens);
        // A layout without the list gets no adapter, so a page without a selection shows only its
        // own views.
        if (rvItens != null) {
            rvItens.setLayoutManager(new LinearLayoutManager(getContext()));
            rvItens.setAdapter(new StepAdapter());
        }
        return view;
    }

    private boolean isShowing(PizzaController.BaseSelection selection) {
        // Compared by reference, so a page reacts only to the exact selection object it lists.
        return getView() != null && selection == getSelection();
    }

    public void notifyItemsChanged(PizzaController.BaseSelection selection) {
        if (isShowing(selection)) PizzaViewUtils.notifyAdapterDataSetChanged(getView(), R.id.PizzaStep_rvItens);
    }

    public void notifyItemChanged(PizzaController.BaseSelection selection, int position) {
        if (isShowing(selection)) PizzaViewUtils.notifyAdapterItemChanged(getView(), R.id.PizzaStep_rvItens, position);
    }

    public void notifyItemInserted(PizzaController.BaseSelection selection, int position) {
        // Insertions and removals redraw the whole list instead of animating one position.
        notifyItemsChanged(selection);
    }

    public void notifyItemRemoved(PizzaController.BaseSelection selection, int position) {
        notifyItemsChanged(selection);
    }

    public void notifySelectedItemsChanged(PizzaController.BaseSelection selection) {
        // Any row's checkbox may change with the selected set, so every row is rebound.
        notifyItemsChanged(selection);
    }

    /**
     * Empty here; PizzaSaborFragment overrides the inserted and removed variants for its bottom
     * panel.
     */
    public void notifySelectedItemChanged(PizzaController.BaseSelection selection, int groupIndex, int index) {
    }

    public void notifySelectedItemInserted(PizzaController.BaseSelection selection, int groupIndex, int index) {
    }

    public void notifySelectedItemRemoved(PizzaController.BaseSelection selection, int groupIndex, int index) {
    }

    private class StepAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pizza_step, parent, false);
            // Anonymous subclass because RecyclerView.ViewHolder is abstract; row views are looked
            // up by id on each bind instead of being held.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The selection is fetched on every bind, so the list shows the controller's current
            // items and choices with no copy to keep in sync.
            final Object item = getSelection().getItems().get(position);
            // Decides below whether a price shows: zero or less leaves the price text empty.
            float valor = getValor(item);

            ( (TextView) holder.itemView.findViewById(R.id.PizzaStepItem_tvDescricao) ).setText(getDescricao(item));
            ( (TextView) holder.itemView.findViewById(R.id.PizzaStepItem_tvValor) ).setText(valor > 0 ? GenericUtils.formatarValor(valor) : "");
            ( (CheckBox) holder.itemView.findViewById(R.id.PizzaStepItem_cbSelecionado) ).setChecked(getSelection().isSelected(item));
            // Set again on each bind to capture the item now in this row. A tap only toggles the
            // item in the selection; the checkbox shows the change once the row is rebound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSelection().toggleItem(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Also read fresh, so the count and the bound rows come from the same selection.
            return getSelection().getItems().size();
        }
    }
}
