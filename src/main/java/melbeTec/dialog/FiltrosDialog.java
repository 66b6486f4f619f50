/*
 * Abstract Android filter dialog: the user picks values for database-backed fields, dates or flags
 * and types free search text, and the subclass applies them in setFiltro. The constructor puts the
 * subclass layout inside a shared shell and wires the close, filter, clear and search controls.
 * All choices live in one Campos object: the search text, a map from field view id to chosen id,
 * Date or Boolean, and subclass-specific state. On API 21+ the dialog opens and closes with a
 * circular reveal. When closing through Filtrar, the mFiltrar flag makes setFiltro run only after
 * the close animation ends.
 */
package melbeTec.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.genericmodel.R;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.consulta.dinamica.br.DataConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public abstract class FiltrosDialog extends Dialog implements  DialogInterface.OnShowListener,
                                                               View.OnClickListener {
    /**
     * Callback for the dialog's owner; it is stored in mListener for subclasses to invoke when
     * they apply a filter.
     */
    public interface FiltrosDialogListener {
        public void onSetFiltro();
    }

    /**
     * Pairs a row's _id with its displayed text, so the index clicked in the choice list can be
     * mapped back to the record id.
     */
    private class ItemPesquisa {
        private final int mId;
        private final String mDescricao;

        public ItemPesquisa(int id, String descricao) {
            mId = id;
            mDescricao = descricao;
        }
    }

    /**
     * Empty base type for subclass-specific filter state, which is carried in Campos next to the
     * common field map.
     */
    public static abstract class CamposEspecificos {}

    /**
     * Holds the whole filter state, so getCampos and setCampos can hand it from one dialog to
     * another. The constructor is private, so only FiltrosDialog creates instances.
     */
    public static class Campos {
        private String mPesqusia;
        private HashMap<Integer, Object> mCamposComum;
        private CamposEspecificos mCamposEspecificos;

        private Campos() {
            mPesqusia = "";
            mCamposComum = new HashMap<>();
        }

        /**
         * Empties only the common field map; the search text and the specific fields are kept.
         */
        public void clear() {
            mCamposComum.clear();
        }

        protected HashMap<Integer, Object> getCamposComum() {
            return mCamposComum;
        }

        public CamposEspecificos getCamposEspecificos() {
            return mCamposEspecificos;
        }

        public String getPesqusia() {
            return mPesqusia;
        }

        public void setPesqusia(String pesqusia) {
            mPesqusia = pesqusia;
        }
    }

    /**
     * Describes one selectable field. mViewId is both the label view and the key in the common
     * map. mNome is the string resource used as the picker title. mTabela and mCampo name the
     * table and column that fill the list. mIsDate switches to a date picker.
     */
    public static class Campo {
        private final int mViewId;
        private final int mNome;
        private final String mTabela;
        private final String mCampo;
        private final boolean mIsDate;

        public int getViewId() {
            return mViewId;
        }

        public Campo(int viewId, int nome, String tabela, String campo, boolean isDate) {
            mViewId = viewId;
            mNome = nome;
            mTabela = tabela;
            mCampo = campo;
            mIsDate = isDate;

        }

        public Campo(int viewId, int nome, String tabela, String campo) {
            this(viewId, nome, tabela, campo, false);
        }
    }

    protected FiltrosDialogListener mListener;
    protected Object mConsulta;
    private int mContentView;
    private boolean mAnimationOnShow;
    /**
     * Set by filtrar just before the close animation so onAnimationEnd knows to call setFiltro; it
     * is reset there.
     */
    protected boolean mFiltrar;
    /**
     * mPosX and mPosY are the reveal centre, taken from the parent view's centre; both are 0
     * without a parent.
     */
    private final int mPosX;
    private final int mPosY;
    private Campos mCampos;
    protected final Activity mActivity;

    public FiltrosDialog(Activity activity,
                         FiltrosDialogListener listener,
                         Object consulta,
                         View parent,
                         int contentView,
                         CamposEspecificos camposEspecificos) {

        super(activity, MobileApp.getInstance().getThemes());

        mCampos = new Campos();
        mCampos.mCamposEspecificos = camposEspecificos;
        mActivity = activity;
        mListener = listener;
        mConsulta = consulta;
        mContentView = contentView;
        mAnimationOnShow = true;
        mFiltrar = false;

        // Example: a parent at screen position (100, 400) sized 200x80 gives the centre (200,
        // 440).
        if (parent != null) {
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            mPosX = location[0] + (parent.getWidth() / 2);
            mPosY = location[1] + (parent.getHeight() / 2);
        } else {
            mPosX = 0;
            mPosY = 0;
        }

        // A transparent window background leaves only the shell layout visible, so the reveal
        // animation shows its real shape.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_filtros);

        LinearLayout lyLayoutContent = (LinearLayout) findViewById(R.id.lyLayoutContent);
        // The subclass layout is inserted at index 0, ahead of the shell's own children in
        // lyLayoutContent.
        lyLayoutContent.addView(getLayoutInflater().inflate(getContentView(), lyLayoutContent, false), 0);

        findViewById(R.id.DialogFiltros_imgBtnFechar).setOnClickListener(this);
        findViewById(R.id.DialogFiltros_tvFiltrar).setOnClickListener(this);
        findViewById(R.id.DialogFiltros_lyLimparFiltros).setOnClickListener(this);
        findViewById(R.id.DialogFiltros_ivLimparPesquisa).setOnClickListener(this);

        ((EditText) findViewById(R.id.DialogFiltros_edPesquisa)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action runs the same validate-and-apply path as the Filtrar
                // button; returning false does not consume the event.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        filtrar();
                    } catch (Exception e) {
                        MensagemView.show(mActivity, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                    }
                }
                return false;
            }
        });

        ((EditText) findViewById(R.id.DialogFiltros_edPesquisa)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies each change into Campos so getPesquisa always matches the field, then
                // toggles the clear icon.
                mCampos.setPesqusia(((EditText) findViewById(R.id.DialogFiltros_edPesquisa)).getText().toString());
                atualizarPesquisa();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setOnShowListener(this);

        // loadFiltro runs first so a subclass can fill the state before the search text is
        // selected and the clear icon is refreshed.
        loadFiltro();
        setPesquisaSelection();
        atualizarPesquisa();
    }

    /**
     * Visibility is asked of the subclass at show time, because onShow calls this rather than the
     * constructor.
     */
    private void setEdPesquisaVisible() {
        EditText edPesquisa = (EditText) findViewById(R.id.DialogFiltros_edPesquisa);
        edPesquisa.setVisibility(isSearchViewVisible() ? View.VISIBLE : View.GONE);
        edPesquisa.setEnabled(isSearchViewVisible());
    }

    private void setPesquisaSelection() {
        EditText edPesquisa = (EditText) findViewById(R.id.DialogFiltros_edPesquisa);
        edPesquisa.setSelection(0, edPesquisa.getText().length());
    }

    protected Activity getActivity() {
        return mActivity;
    }

    public Object getConsulta() {
        return mConsulta;
    }

    public int getContentView() {
        return mContentView;
    }
    @Override
    public void onBackPressed() {
        // Back closes without applying: mFiltrar is only set by filtrar, so the animation end
        // skips setFiltro.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            executarAnimacao(findViewById(R.id.lyPrincipal), false, FiltrosDialog.this);
        else
            dismiss();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        setEdPesquisaVisible();

        // The opening reveal is skipped when setAnimationOnShow(false) was called before showing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mAnimationOnShow)
            executarAnimacao(findViewById(R.id.lyPrincipal), true, null);
    }

    public void setAnimationOnShow(boolean animationOnShow) {
        mAnimationOnShow = animationOnShow;
    }

    @SuppressWarnings({"SuspiciousNameCombination", "ConstantConditions"})
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void executarAnimacao(final View parent, boolean isOpen, final Dialog dialogo) {
        final View myView = parent.findViewById(R.id.lyPrincipal);

        int w = myView.getWidth();
        int h = myView.getHeight();

        double hypotenuse = Math.sqrt(Math.pow(w, 2) / 1.5 + Math.pow(h, 2) / 1.5);

        final float finalRadius = (float) hypotenuse;
        if (isOpen) {
            Animator animator = ViewAnimationUtils.createCircularReveal(myView, mPosX, mPosY, 0, finalRadius);
            myView.setVisibility(View.VISIBLE);
            animator.start();
        } else {
            Animator animator = ViewAnimationUtils.createCircularReveal(myView, mPosX, mPosY, finalRadius, 0);

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Dismisses first, then hides the view, then applies the filter if this close
                    // came from filtrar; the flag is cleared before setFiltro runs.
                    super.onAnimationEnd(animation);
                    dialogo.dismiss();
                    myView.setVisibility(View.INVISIBLE);
                    if (mFiltrar) {
                        mFiltrar = false;
                        setFiltro();
                    }
                }
            });

            animator.start();
        }
    }

    /**
     * Resolves a single theme attribute to a colour. A result of 0, which is also the default when
     * nothing resolves, falls back to white. recycle releases the TypedArray after reading.
     */
    protected int getColor(int attr) {
        int[] attrs = new int[1];
        attrs[0] = attr;

        TypedArray ta = getContext().obtainStyledAttributes(new TypedValue().data, attrs);
        int color = ta.getColor(0, 0);

        ta.recycle();

        return color != 0 ? color : Color.WHITE;
    }

    /**
     * Does nothing unless the view is a TextView. A null description shows the "Escolher"
     * placeholder at half opacity. Text of 30 or more characters is cut to 30 plus "...", so a
     * 30-character value also gets the ellipsis.
     */
    protected void setRegistroDescricao(int idView, String descricao) {
        if (findViewById(idView) instanceof TextView) {
            TextView label = (TextView) findViewById(idView);
            if (descricao == null) {
                label.setText(R.string.Escolher);
                label.setAlpha(0.5f);
            } else {
                label.setText(descricao.length() >= 30 ? descricao.subSequence(0, 30) + "..." : descricao);
                label.setAlpha(1f);
            }
        }
    }

    /**
     * A view id of 0 is ignored. A null value or an Integer 0 removes the key, so 0 means "no
     * selection". Dates and Booleans, including false, are stored as given.
     */
    protected void setRegistroId(int idCampo, Object id) {
        if (idCampo == 0)
            return;

        if (id == null || (id instanceof Integer) && Integer.valueOf(id.toString()) == 0)
            mCampos.getCamposComum().remove(idCampo);
        else
            mCampos.getCamposComum().put(idCampo, id);
    }

    /**
     * The value is cast to Integer, so this must only be used for fields that hold record ids; a
     * stored 0 reads as null.
     */
    protected Integer getRegistroId(int idCampo) {
        if (idCampo == 0)
            return null;

        Integer id = (Integer) mCampos.getCamposComum().get(idCampo);

        if (id != null && id == 0)
            id = null;

        return id;
    }

    protected Date getRegistroDate(int idCampo) {
        if (idCampo == 0)
            return null;

        return (Date) mCampos.getCamposComum().get(idCampo);
    }

    protected void showPesquisa(Campo campo) {
        showPesquisa(campo, null, true);
    }

    protected void showPesquisa(Campo campo, String SQLWhere, boolean addTodos) {
        showPesquisa(campo, SQLWhere, addTodos, null);
    }

    protected void showPesquisa(final Campo pCampo, final String SQLWhere, final boolean pAddTodos, final String SQLOrderBy) {
        try {
            // Opens the date picker at the stored date, or today. Date's year counts from 1900 and
            // its month from 0, which is why 1900 is added and the month is passed unchanged.
            if (pCampo.mIsDate) {
                Date data;
                if (getRegistroDate(pCampo.mViewId) == null) {
                    data = new Date(System.currentTimeMillis());
                } else {
                    data = getRegistroDate(pCampo.mViewId);
                }
                DataConsultaView dc = new DataConsultaView();
                dc.Show(mActivity, data.getYear() + 1900, data.getMonth(), data.getDate(), new DataConsultaView.onResultDate() {
                    @Override
                    public void OnSetDate(Date value) {
                        setRegistroId(pCampo.mViewId, value);
                        setRegistroDescricao(pCampo.mViewId, Formatadores.getInstance().formataData(value));
                    }
                });
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                alert.setTitle(pCampo.mNome);

                final ArrayList<ItemPesquisa> itensPesquisa = new ArrayList<>();

                final ArrayList<String> nomes = new ArrayList<>();
                BaseDados baseDados = BaseDados.getInstance();
                // Example: column nome, table cliente, where ativo=1 and order nome give "select
                // _id, nome from cliente where ativo=1 order by nome". Clauses are added only when
                // non-null and non-empty.
                String SQL = "select _id, " + pCampo.mCampo + " from " + pCampo.mTabela +
                        (SQLWhere != null && !SQLWhere.equals("") ? " where " + SQLWhere : "") +
                        (SQLOrderBy != null && !SQLOrderBy.equals("") ? " order by " + SQLOrderBy : "");

                Cursor registros = baseDados.select(SQL, new String[0]);
                if (registros != null && registros.moveToFirst() != false) {
                    int itemPadrao = -1;
                    if (pAddTodos) {
                        itemPadrao = 0;
                        nomes.add(mActivity.getString(R.string.Todos));
                    }
                    int cont = 0;
                    do {
                        int id = registros.getInt(registros.getColumnIndex("_id"));
                        String descricao = registros.getString(registros.getColumnIndex(pCampo.mCampo));
                        itensPesquisa.add(new ItemPesquisa(id,
                                                         descricao));

                        nomes.add(descricao);

                        Integer registroId = getRegistroId(pCampo.mViewId);

                        if (registroId != null) {
                            if (registroId == id) {
                                itemPadrao = pAddTodos ? cont +1 : cont;
                            }
                        }

                        cont++;
                    } while (registros.moveToNext());
                    registros.close();

                    alert.setSingleChoiceItems(nomes.toArray(new CharSequence[nomes.size()]),
                                             itemPadrao,
                                             new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (pAddTodos)
                                which--;

                            int registroId = which == -1 ? 0 : itensPesquisa.get(which).mId;
                            String descricao = which == -1 ? null : itensPesquisa.get(which).mDescricao;

                            setRegistroId(pCampo.mViewId, registroId);
                            setRegistroDescricao(pCampo.mViewId, descricao);
                            dialog.dismiss();
                        }
                    });
                } else {
                    // With no rows the picker is not shown; a short toast explains why.
                    if (registros != null)
                        registros.close();
                    Toast.makeText(mActivity, R.string.NaoHaRegistroOpcao, Toast.LENGTH_SHORT).show();
                    return;
                }

                alert.create().show();
            }
        } catch (Exception e) {
            MensagemView.show(mActivity, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * A non-date value is turned back into its text by looking up the column by _id in the field's
     * table. A date is formatted, or null. The value is then stored and labelled the same way as a
     * picker choice.
     */
    protected void setCampoValor(Campo campo, Object value) throws Exception  {
        String texto;

        if (!campo.mIsDate)
            texto = BaseDados.getInstance().getLoockup(String.valueOf(value), campo.mTabela,"_id", campo.mCampo, null);
        else
            texto = value != null ? Formatadores.getInstance().formataData((Date) value) : null;

        setRegistroId(campo.mViewId, value);
        setRegistroDescricao(campo.mViewId, texto);
    }

    /**
     * Booleans have no label; the value is only stored, and false stays in the map.
     */
    protected void setCampoBoolean(Campo campo, boolean value) throws Exception {
        setRegistroId(campo.mViewId, value);
    }

    /**
     * The base version clears only the search text; subclasses can extend it to reset their
     * fields.
     */
    protected void limparFiltro() {
        setPesquisa("");
    }

    @Override
    public void onClick(View v) {
        // Each view id is tested on its own. Exceptions from validation or clearing are shown as
        // error messages, and the dialog stays open.
        try {
            if (v.getId() == R.id.DialogFiltros_lyLimparFiltros) {
                limparFiltro();
            }

            if (v.getId() == R.id.DialogFiltros_imgBtnFechar) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    executarAnimacao(findViewById(R.id.lyPrincipal), false, FiltrosDialog.this);
                else
                    dismiss();
            }

            if (v.getId() == R.id.DialogFiltros_tvFiltrar) {
                filtrar();
            }

            if (v.getId() ==  R.id.DialogFiltros_ivLimparPesquisa) {
                limparPesquisa();
            }
        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void filtrar() throws Exception {
        // An exception from validarFiltro stops here, before any closing, so invalid filters never
        // reach setFiltro.
        validarFiltro();

        // On API 21+ applying is deferred to the end of the close animation; older versions
        // dismiss and apply at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mFiltrar = true;
            executarAnimacao(findViewById(R.id.lyPrincipal), false, FiltrosDialog.this);
        } else {
            dismiss();
            setFiltro();
        }
    }

    private void updateCamposComum() {
        try {
            // Keys are copied to an array first because setCampoValor writes back into the same
            // map while the loop runs. The first failure ends the loop and is only logged, so
            // later fields keep their old labels.
            Object[] ids = mCampos.getCamposComum().keySet().toArray();
            for (int i = 0; i < ids.length; i++) {
                setCampoValor(getCampoByID((Integer) ids[i]), mCampos.getCamposComum().get(ids[i]));
            }

        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "setRegistrosIds", e);
        }
    }

    protected void limparPesquisa() {
        setPesquisa("");
    }

    private void atualizarPesquisa() {
        View ivLimparPesquisa = findViewById(R.id.DialogFiltros_ivLimparPesquisa);

        if (ivLimparPesquisa == null)
            return;
        // The clear icon shows only when the search text has non-blank content.
        ivLimparPesquisa.setVisibility(getPesquisa() != null && !getPesquisa().trim().isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void setPesquisa(String texto) {
        // Campos first gets the untrimmed text. setText then fires the TextWatcher, which replaces
        // it with the trimmed text shown in the field.
        getCampos().setPesqusia(texto);
        texto = texto != null ? texto.trim() : "";

        EditText edPesquisa = (EditText) findViewById(R.id.DialogFiltros_edPesquisa);
        if (edPesquisa == null)
            return;

        edPesquisa.setText(texto);
        atualizarPesquisa();
    }

    public String getPesquisa() {
        return getCampos().getPesqusia();
    }

    public Campo getCampoByID(int idView) {
        Campo campo = null;

        // Scans the subclass field list; the last match wins, and null is returned when no field
        // has that view id.
        for (int i = 0; i < onGetCamposComum().length; i++) {
            if (onGetCamposComum()[i].getViewId() == idView) {
                campo = onGetCamposComum()[i];
            }
        }

        return campo;
    }

    public Campos getCampos() {
        return mCampos;
    }

    /**
     * Replaces the whole state, then refreshes the UI in order: search text, a label for every
     * stored common field, then the subclass's specific fields.
     */
    public void setCampos(Campos campos) {
        this.mCampos = campos;

        setPesquisa(campos.getPesqusia());
        updateCamposComum();
        onSetCamposEspecificos();
    }

    /**
     * Hooks for subclasses. validarFiltro throws to block applying. loadFiltro runs inside the
     * base constructor, before subclass field initialisers have run.
     */
    protected void validarFiltro() throws Exception {}
    public abstract boolean isSearchViewVisible();
    protected void loadFiltro() {}
    protected abstract void setFiltro();
    protected abstract Campo[] onGetCamposComum();
    protected abstract void onSetCamposEspecificos();
}
