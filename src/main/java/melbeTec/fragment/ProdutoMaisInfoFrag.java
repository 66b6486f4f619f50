package melbeTec.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the product information pages. The product shown is the one given by setProdutoID,
 * else the one the host screen gives through ProdutoMaisInfoListener.
 */
public class ProdutoMaisInfoFrag extends Fragment {

    /** Implemented by the screens that show one product's page. */
    public interface ProdutoMaisInfoListener {
        Integer onGetProdutoId();
    }

    private static final String PRODUTO_ID = "produto_mais_info_produto_id";

    private Integer mProdutoID;

    public ProdutoMaisInfoFrag() {
        super();
    }

    public void setProdutoID(Integer produtoID) {
        mProdutoID = produtoID;
    }

    protected Integer getProdutoId() {
        if (mProdutoID != null && mProdutoID != 0)
            return mProdutoID;
        if (getActivity() instanceof ProdutoMaisInfoListener)
            return ((ProdutoMaisInfoListener) getActivity()).onGetProdutoId();
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mProdutoID == null && savedInstanceState != null && savedInstanceState.containsKey(PRODUTO_ID))
            mProdutoID = savedInstanceState.getInt(PRODUTO_ID);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mProdutoID != null)
            outState.putInt(PRODUTO_ID, mProdutoID);
    }
}
