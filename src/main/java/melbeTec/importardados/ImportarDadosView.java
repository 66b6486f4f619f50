package melbeTec.importardados;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import br.com.syrotix.genericmodel.R;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.replicador.api.interactor.ImportDataInteractor;
import melbeTec.view.BaseActivity;

/**
 * The first data import by token (opened from the settings home): the typed token goes to
 * ImportDataInteractor.getDataByToken, whose steps are shown as they come and whose error messages
 * are said; the screen returns once the import ends.
 */
public class ImportarDadosView extends BaseActivity {

    /** The interactor keeps its last values across runs: only what follows this screen's tap counts. */
    private boolean mImportando;
    private TextView tvEtapa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this, R.layout.activity_importar_dados, FuncoesUteis.getOrientation(this));
        setTitle(R.string.importar_dados);

        tvEtapa = findViewById(R.id.ImportarDadosView_tvEtapa);
        ImportDataInteractor importacao = ImportDataInteractor.Companion.getInstance();
        importacao.getCurrentTable().observe(this, etapa -> {
            if (mImportando) tvEtapa.setText(etapa);
        });
        importacao.getSimpleErrorMessage().observe(this, this::erro);
        importacao.getRestartErrorMessage().observe(this, this::erro);
        importacao.getImportDataStateEvent().observe(this, estado -> {
            if (mImportando) finish();
        });
        findViewById(R.id.ImportarDadosView_btnImportar).setOnClickListener(botao -> {
            mImportando = true;
            botao.setEnabled(false);
            importacao.getDataByToken(((EditText) findViewById(R.id.ImportarDadosView_edToken)).getText().toString().trim());
        });
    }

    private void erro(String mensagem) {
        if (!mImportando) return;
        mImportando = false;
        findViewById(R.id.ImportarDadosView_btnImportar).setEnabled(true);
        tvEtapa.setText("");
        MensagemView.show(this, mensagem, MensagemView.MensageTipo.ERRO);
    }
}
