/*
 * Drives the pizza builder as a wizard over one Pizza, stepping through size, dough, flavours,
 * extras, crust and a final page. Each editable step has a BaseSelection that loads its offered
 * items lazily from a repository, reads its chosen items straight from the pizza and writes
 * choices back into it. Every selection change is compared with a snapshot taken before it and
 * reported item by item to the listener, followed by a state change so the screen can refresh its
 * navigation. Changing the size remaps flavours and their extras, and removing a flavour drops
 * extras left on none. finish and delete both hand the pizza back through onFinished.
 */
package br.com.syrotix.gourmet.pizza.controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet.ProdutoTipoRefeicao;
import br.com.syrotix.gourmet.pizza.model.Pizza;
import br.com.syrotix.gourmet.pizza.model.PizzaAdicional;
import br.com.syrotix.gourmet.pizza.model.PizzaBorda;
import br.com.syrotix.gourmet.pizza.model.PizzaMassa;
import br.com.syrotix.gourmet.pizza.model.PizzaSabor;
import br.com.syrotix.gourmet.pizza.model.PizzaTamanho;
import br.com.syrotix.gourmet.pizza.repository.PizzaAdicionalRepository;
import br.com.syrotix.gourmet.pizza.repository.PizzaBordaRepository;
import br.com.syrotix.gourmet.pizza.repository.PizzaMassaRepository;
import br.com.syrotix.gourmet.pizza.repository.PizzaSaborRepository;
import br.com.syrotix.gourmet.pizza.repository.PizzaTamanhoRepository;

/**
 * Wizard state of the pizza builder over one {@link Pizza}. Each step but FINALIZACAO has a
 * selection whose choices are written straight into the pizza; every change is reported to the
 * listener, which must be set before the selections are used.
 */
public class PizzaController {

    /**
     * Picks the meal types the selections query: the sweet ones for PIZZADOCE, the savoury ones
     * otherwise.
     */
    public enum TipoPizza {
        PIZZASALGADA, PIZZADOCE
    }

    /** The declaration order is the order of the pages. */
    public enum PizzaStep {
        /**
         * Step moves and their checks use these ordinals, so reordering the values reorders the
         * wizard.
         */
        TAMANHO, MASSA, SABOR, ADICIONAL, BORDA, FINALIZACAO
    }

    public static class PizzaStepNaoImplementadoException extends RuntimeException {
        public PizzaStepNaoImplementadoException() {
            super("Etapa da pizza não implementada.");
        }
    }

    /**
     * Selection callbacks carry positions for fine-grained list updates; every groupIndex passed
     * by this controller is 0.
     */
    public interface PizzaControllerListener {
        void onFinished(Pizza pizza);
        void onError(Exception e);
        void onStepChanged();
        void onStateChanged();
        void onItemsChanged(BaseSelection selection);
        void onItemChanged(BaseSelection selection, int position);
        void onItemInserted(BaseSelection selection, int position);
        void onItemRemoved(BaseSelection selection, int position);
        void onSelectedItemsChanged(BaseSelection selection);
        void onSelectedItemChanged(BaseSelection selection, int groupIndex, int index);
        void onSelectedItemInserted(BaseSelection selection, int groupIndex, int index);
        void onSelectedItemRemoved(BaseSelection selection, int groupIndex, int index);
        /** An adicional was picked while the pizza has several sabores: ask which ones get it. */
        void onAdicionalSaboresSelectionRequested(PizzaAdicional adicional);
    }

    private final Pizza mPizza;
    /**
     * Starts on the first page and changes only through setStep.
     */
    private PizzaStep mStep = PizzaStep.TAMANHO;
    /**
     * Must be set before any call that reports, since every callback is invoked on it without a
     * null check.
     */
    private PizzaControllerListener mListener;

    /**
     * One selection per editable step, FINALIZACAO having none; as inner classes they share mPizza
     * and mListener.
     */
    private final TamanhoSelection mTamanhoSelection = new TamanhoSelection();
    private final MassaSelection mMassaSelection = new MassaSelection();
    private final SaborSelection mSaborSelection = new SaborSelection();
    private final AdicionalSelection mAdicionalSelection = new AdicionalSelection();
    private final BordaSelection mBordaSelection = new BordaSelection();

    public PizzaController(Pizza pizza) {
        mPizza = pizza;
    }

    public void setListener(PizzaControllerListener listener) {
        mListener = listener;
    }

    public Pizza getPizza() {
        return mPizza;
    }

    /** A pizza read back from an order carries its grouping in the flags; a new one has 0. */
    public boolean isOnEditMode() {
        // Any non-zero flags value means an existing pizza is being edited.
        return mPizza.getFlags() != 0;
    }

    public PizzaStep getStep() {
        return mStep;
    }

    public boolean canStepBack() {
        return mStep.ordinal() > 0;
    }

    public boolean canStepForward() {
        // Forward needs a later page and a valid current page; only TAMANHO and SABOR can be
        // invalid, so e.g. on SABOR with no flavour the wizard stays put.
        return mStep.ordinal() < PizzaStep.values().length - 1 && isStepValid(mStep);
    }

    public boolean canFinish() {
        // Does not depend on the current page, so finishing is allowed from any step once a size
        // and a flavour exist.
        return isStepValid(PizzaStep.TAMANHO) && isStepValid(PizzaStep.SABOR);
    }

    public void stepBack() {
        // Ignored on the first page; stepForward is likewise ignored when canStepForward fails.
        if (canStepBack()) setStep(PizzaStep.values()[mStep.ordinal() - 1]);
    }

    public void stepForward() {
        if (canStepForward()) setStep(PizzaStep.values()[mStep.ordinal() + 1]);
    }

    public void finish() {
        if (canFinish()) {
            // The listener receives the same Pizza instance the controller edits.
            mListener.onFinished(mPizza);
        } else {
            mListener.onError(new Exception("Informe o tamanho e ao menos um sabor."));
        }
    }

    /** The emptied pizza goes back like a finished one: written to the order it removes its items. */
    public void delete() {
        // Size and note are kept; flavours, extras, dough and crust are cleared.
        mPizza.getSabores().clear();
        mPizza.getAdicionais().clear();
        mPizza.setMassa(null);
        mPizza.setBorda(null);
        // Reported through onFinished, not onError, even though canFinish would now fail.
        mListener.onFinished(mPizza);
    }

    public void setObservacao(String observacao) {
        mPizza.setObservacao(observacao);
    }

    public BaseSelection<PizzaTamanho> getTamanhoSelection() {
        return mTamanhoSelection;
    }

    public BaseSelection<PizzaMassa> getMassaSelection() {
        return mMassaSelection;
    }

    public BaseSelection<PizzaSabor> getSaborSelection() {
        return mSaborSelection;
    }

    public BaseSelection<PizzaAdicional> getAdicionalSelection() {
        return mAdicionalSelection;
    }

    public BaseSelection<PizzaBorda> getBordaSelection() {
        return mBordaSelection;
    }

    /**
     * Answer to onAdicionalSaboresSelectionRequested: the adicional goes on these sabores only, and
     * leaves the pizza when none is given.
     */
    public void setAdicionalSabores(PizzaAdicional adicional, List<PizzaSabor> sabores) {
        // Snapshot for the comparison reported at the end.
        List<PizzaAdicional> antes = new ArrayList<>(mAdicionalSelection.getSelectedItems());
        // indexOf matches by equals, so an entry already on the pizza is edited in place rather
        // than the object passed in.
        int index = mPizza.getAdicionais().indexOf(adicional);
        PizzaAdicional atual = index < 0 ? adicional : mPizza.getAdicionais().get(index);

        atual.clearSabores();
        for (PizzaSabor sabor : sabores) atual.addSabor(sabor);

        // No flavours removes the extra; a new one is added; an existing one keeps its place and
        // only its rows are refreshed, because its membership does not change and the comparison
        // would report nothing for it.
        if (sabores.isEmpty()) {
            mPizza.getAdicionais().remove(atual);
        } else if (index < 0) {
            mPizza.getAdicionais().add(atual);
        } else {
            mListener.onSelectedItemChanged(mAdicionalSelection, 0, index);
            // The offered list may not hold it, so the row refresh is skipped when not found.
            int position = mAdicionalSelection.getItems().indexOf(atual);
            if (position >= 0) mListener.onItemChanged(mAdicionalSelection, position);
        }
        notifySelectionChanged(mAdicionalSelection, antes);
    }

    private void setStep(PizzaStep step) {
        // Both callbacks fire on every move, the step first.
        mStep = step;
        mListener.onStepChanged();
        mListener.onStateChanged();
    }

    private boolean isStepValid(PizzaStep step) {
        switch (step) {
            case TAMANHO:
                return mPizza.getTamanho() != null;
            case SABOR:
                return !mPizza.getSabores().isEmpty();
            default:
                return true;
        }
    }

    private boolean isDoce() {
        return mPizza.getTipoPizza() == TipoPizza.PIZZADOCE;
    }

    private int getQuantidadeSabores(PizzaTamanho tamanho) {
        // A size of 0 or less still allows one flavour, while no size allows none, so flavours are
        // refused until a size is chosen; e.g. a size declaring 2 gives 2, one declaring 0 gives
        // 1.
        return tamanho == null ? 0 : Math.max(1, tamanho.getQuantidadeSabores());
    }

    /**
     * Reports the difference between the selection before a change and now: removals from the
     * back, then insertions, then the list rows whose selected state flipped.
     */
    private <T> void notifySelectionChanged(BaseSelection<T> selection, List<T> antes) {
        // antes must be a copy taken before the change, since depois may be the pizza's live list.
        List<T> depois = selection.getSelectedItems();
        // Removals are reported from the highest index down, so each position stays valid while
        // earlier rows are still in the listener's list.
        for (int i = antes.size() - 1; i >= 0; i--) {
            if (!depois.contains(antes.get(i))) mListener.onSelectedItemRemoved(selection, 0, i);
        }
        // Insertions are reported with their index in the new list, in increasing order.
        for (int i = 0; i < depois.size(); i++) {
            if (!antes.contains(depois.get(i))) mListener.onSelectedItemInserted(selection, 0, i);
        }
        List<T> items = selection.getItems();
        // Rows of the offered list whose membership flipped are refreshed so their selected state
        // is redrawn.
        for (int i = 0; i < items.size(); i++) {
            if (antes.contains(items.get(i)) != depois.contains(items.get(i))) mListener.onItemChanged(selection, i);
        }
        // Always sent last, since finishing and moving forward depend on the selection.
        mListener.onStateChanged();
    }

    /**
     * The choices of one step: the items offered (read once, on first use) and the ones the pizza
     * holds.
     */
    public abstract class BaseSelection<T> {

        /**
         * mLoaded is set before loadItems runs, so a failing load is not retried on every call.
         */
        private final List<T> mItems = new ArrayList<>();
        private boolean mLoaded;

        public List<T> getItems() {
            if (!mLoaded) {
                mLoaded = true;
                try {
                    // A failed load is reported to the listener and leaves the list empty until
                    // reload.
                    mItems.addAll(loadItems());
                } catch (Exception e) {
                    mListener.onError(e);
                }
            }
            // Returns the internal list, which reload clears and a later call refills.
            return mItems;
        }

        public abstract List<T> getSelectedItems();

        protected abstract List<T> loadItems() throws Exception;

        protected abstract void select(T item) throws Exception;

        protected abstract void deselect(T item);

        public boolean isSelected(T item) {
            return getSelectedItems().contains(item);
        }

        public void toggleItem(T item) {
            if (isSelected(item)) deselectItem(item);
            else selectItem(item);
        }

        public void selectItem(T item) {
            List<T> antes = new ArrayList<>(getSelectedItems());
            // A refused choice is reported, and the comparison still runs; with nothing changed it
            // only sends onStateChanged.
            try {
                select(item);
            } catch (Exception e) {
                mListener.onError(e);
            }
            notifySelectionChanged(this, antes);
        }

        public void deselectItem(T item) {
            List<T> antes = new ArrayList<>(getSelectedItems());
            deselect(item);
            notifySelectionChanged(this, antes);
        }

        /**
         * Drops the cached items so the next getItems queries again; used when a new size changes
         * which flavours exist.
         */
        void reload() {
            mItems.clear();
            mLoaded = false;
            mListener.onItemsChanged(this);
        }
    }

    private static <T> List<T> single(T item) {
        // Gives the single-choice fields the list form the base class expects; null gives an empty
        // list.
        return item == null ? Collections.<T>emptyList() : Collections.singletonList(item);
    }

    private class TamanhoSelection extends BaseSelection<PizzaTamanho> {

        @Override
        public List<PizzaTamanho> getSelectedItems() {
            return single(mPizza.getTamanho());
        }

        @Override
        protected List<PizzaTamanho> loadItems() throws Exception {
            // Sizes of the sweet or savoury pizza meal type, following the pizza's TipoPizza.
            return PizzaTamanhoRepository.getTamanhos(isDoce() ? ProdutoTipoRefeicao.PIZZA_DOCE : ProdutoTipoRefeicao.PIZZA);
        }

        /**
         * The sabores already chosen move to the same grade in the new size, and the adicionais
         * follow them. A size lacking one of them, or allowing fewer sabores, is refused.
         */
        @Override
        protected void select(PizzaTamanho tamanho) throws Exception {
            // Reselecting the current size does nothing, so no repository query runs.
            if (tamanho.equals(mPizza.getTamanho())) return;

            // Flavours offered in the new size at the pizza's price table.
            List<PizzaSabor> disponiveis = PizzaSaborRepository.getSabores(isDoce() ? ProdutoTipoRefeicao.PIZZA_DOCE : ProdutoTipoRefeicao.PIZZA,
                    tamanho.getId(), mPizza.getTabelaPrecoId());
            List<PizzaSabor> trocados = new ArrayList<>();
            // Each chosen flavour is replaced by the offer with the same grade id, the last match
            // winning; all checks run before the pizza is touched, so a refusal leaves it as it
            // was.
            for (PizzaSabor sabor : mPizza.getSabores()) {
                PizzaSabor trocado = null;
                for (PizzaSabor disponivel : disponiveis) {
                    if (disponivel.getGradeId() == sabor.getGradeId()) trocado = disponivel;
                }
                if (trocado == null) throw new Exception("O sabor " + sabor + " não existe no tamanho " + tamanho.getDescricao() + ".");
                trocados.add(trocado);
            }
            // E.g. moving a 3-flavour pizza to a size allowing 2 throws here.
            if (trocados.size() > getQuantidadeSabores(tamanho)) {
                throw new Exception("O tamanho " + tamanho.getDescricao() + " permite no máximo " + getQuantidadeSabores(tamanho) + " sabor(es).");
            }

            // Each extra's flavours are remapped by position, the flavour at index i of the
            // pizza's list becoming trocados index i; this must run before the pizza's list is
            // replaced, while indexOf still finds the old flavours.
            for (PizzaAdicional adicional : mPizza.getAdicionais()) {
                List<PizzaSabor> sabores = adicional.getSabores();
                adicional.clearSabores();
                for (PizzaSabor sabor : sabores) {
                    int index = mPizza.getSabores().indexOf(sabor);
                    if (index >= 0) adicional.addSabor(trocados.get(index));
                }
            }
            mPizza.getSabores().clear();
            mPizza.getSabores().addAll(trocados);
            mPizza.setTamanho(tamanho);

            // Offered flavours depend on the size, so the cache is dropped; flavour and extra
            // selections are then reported as wholly changed, since their objects were replaced.
            mSaborSelection.reload();
            mListener.onSelectedItemsChanged(mSaborSelection);
            mListener.onSelectedItemsChanged(mAdicionalSelection);
        }

        /** A pizza always keeps a size: tapping the chosen one again changes nothing. */
        @Override
        protected void deselect(PizzaTamanho tamanho) {
        }
    }

    private class MassaSelection extends BaseSelection<PizzaMassa> {

        @Override
        public List<PizzaMassa> getSelectedItems() {
            return single(mPizza.getMassa());
        }

        @Override
        protected List<PizzaMassa> loadItems() throws Exception {
            return PizzaMassaRepository.getMassas(isDoce() ? ProdutoTipoRefeicao.MASSA_DOCE : ProdutoTipoRefeicao.MASSA, mPizza.getTabelaPrecoId());
        }

        @Override
        protected void select(PizzaMassa massa) {
            mPizza.setMassa(massa);
        }

        @Override
        protected void deselect(PizzaMassa massa) {
            mPizza.setMassa(null);
        }
    }

    private class BordaSelection extends BaseSelection<PizzaBorda> {

        @Override
        public List<PizzaBorda> getSelectedItems() {
            return single(mPizza.getBorda());
        }

        @Override
        protected List<PizzaBorda> loadItems() throws Exception {
            return PizzaBordaRepository.getBordas(isDoce() ? ProdutoTipoRefeicao.BORDA_DOCE : ProdutoTipoRefeicao.BORDA, mPizza.getTabelaPrecoId());
        }

        @Override
        protected void select(PizzaBorda borda) {
            mPizza.setBorda(borda);
        }

        @Override
        protected void deselect(PizzaBorda borda) {
            mPizza.setBorda(null);
        }
    }

    private class SaborSelection extends BaseSelection<PizzaSabor> {

        @Override
        public List<PizzaSabor> getSelectedItems() {
            return mPizza.getSabores();
        }

        @Override
        protected List<PizzaSabor> loadItems() throws Exception {
            // With no size nothing is offered and no query runs.
            if (mPizza.getTamanho() == null) return new ArrayList<>();
            return PizzaSaborRepository.getSabores(isDoce() ? ProdutoTipoRefeicao.PIZZA_DOCE : ProdutoTipoRefeicao.PIZZA,
                    mPizza.getTamanho().getId(), mPizza.getTabelaPrecoId());
        }

        /** The size decides how many sabores the pizza takes; one more is refused. */
        @Override
        protected void select(PizzaSabor sabor) throws Exception {
            int maximo = getQuantidadeSabores(mPizza.getTamanho());
            // E.g. with a maximum of 2 and two flavours chosen, a third is refused.
            if (mPizza.getSabores().size() >= maximo) {
                throw new Exception(mPizza.getTamanho() == null ? "Escolha o tamanho da pizza."
                        : "O tamanho " + mPizza.getTamanho().getDescricao() + " permite no máximo " + maximo + " sabor(es).");
            }
            mPizza.getSabores().add(sabor);
        }

        /** The sabor leaves every adicional too; an adicional left on no sabor leaves the pizza. */
        @Override
        protected void deselect(PizzaSabor sabor) {
            // Snapshot of the extras so their removal is reported on the extras selection; the
            // flavour removal itself is reported by the comparison in deselectItem.
            List<PizzaAdicional> antes = new ArrayList<>(mAdicionalSelection.getSelectedItems());
            mPizza.getSabores().remove(sabor);
            // Walks a copy because extras are removed from the pizza's list inside the loop.
            for (PizzaAdicional adicional : new ArrayList<>(mPizza.getAdicionais())) {
                adicional.removeSabor(sabor);
                if (adicional.getSaboresCount() == 0) mPizza.getAdicionais().remove(adicional);
            }
            notifySelectionChanged(mAdicionalSelection, antes);
        }
    }

    private class AdicionalSelection extends BaseSelection<PizzaAdicional> {

        @Override
        public List<PizzaAdicional> getSelectedItems() {
            return mPizza.getAdicionais();
        }

        @Override
        protected List<PizzaAdicional> loadItems() throws Exception {
            // Extras are loaded without a meal type or price table, unlike the other selections.
            return PizzaAdicionalRepository.getAdicionais();
        }

        /** With one sabor the adicional goes on it; with more, the listener asks which. */
        @Override
        protected void select(PizzaAdicional adicional) throws Exception {
            if (mPizza.getSabores().isEmpty()) throw new Exception("Escolha um sabor antes dos adicionais.");
            // With one flavour the extra goes straight on it, replacing any flavours it held
            // before.
            if (mPizza.getSabores().size() == 1) {
                adicional.clearSabores();
                adicional.addSabor(mPizza.getSabores().get(0));
                mPizza.getAdicionais().add(adicional);
            } else {
                // Nothing is added yet; the pizza changes only when setAdicionalSabores answers,
                // which reports its own changes.
                mListener.onAdicionalSaboresSelectionRequested(adicional);
            }
        }

        @Override
        protected void deselect(PizzaAdicional adicional) {
            mPizza.getAdicionais().remove(adicional);
        }
    }
}
