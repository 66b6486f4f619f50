/*
 * Shows every sales group by description in a multiple-choice list built in code. A cursor opened
 * in onCreateView backs the list and is closed in onDestroyView. getGrupoVendaRetorno returns the
 * ids of the checked rows.
 */
package melbeTec.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.fragment.app.Fragment;

import futura.android.basedados.br.BaseDados;

import java.util.ArrayList;

/**
 * Checkable list of the sales groups (cadastro_grupo_venda); getGrupoVendaRetorno gives the ids
 * ticked.
 */
public class ClienteGrupoVendaFrag extends Fragment {

    /** Implemented by the screens that hold this list. */
    public interface Listener {
    }

    /**
     * The _id column is the one the cursor adapter takes as each row's id, which getCheckedItemIds
     * returns.
     */
    private static final String SQL_GRUPOS = "select _id, descricao from cadastro_grupo_venda order by descricao";

    private ListView mLista;
    private Cursor mCursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLista = new ListView(getContext());
        // Multiple-choice mode lets getCheckedItemIds report the ticks.
        mLista.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mCursor = BaseDados.getInstance().select(SQL_GRUPOS, null);
        mLista.setAdapter(new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_multiple_choice, mCursor,
                new String[] { "descricao" }, new int[] { android.R.id.text1 }, 0));
        return mLista;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list and cursor are rebuilt on each onCreateView, so the cursor is closed here along
        // with the view.
        if (mCursor != null)
            mCursor.close();
    }

    /** Ids of the sales groups ticked. */
    public ArrayList<Integer> getGrupoVendaRetorno() {
        // mLista exists only after onCreateView, so this must be called while the view is shown.
        ArrayList<Integer> retorno = new ArrayList<>();
        for (long id : mLista.getCheckedItemIds())
            retorno.add((int) id);
        return retorno;
    }
}
