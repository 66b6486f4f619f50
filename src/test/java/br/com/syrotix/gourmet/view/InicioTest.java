package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;
import br.com.syrotix.gourmet.bd.geral.ParametrosGourmetDB;
import br.com.syrotix.gourmet.controleacesso.gourmetMobileModulos;
import br.com.syrotix.gourmet.dialog.LoginDialogGourmet;
import br.com.syrotix.gourmet.host.ErpServer;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;

import futura.android.application.br.ApplicationContext;
import futura.android.basedados.br.BaseDados;

import melbeTec.controleacesso.ControleAcesso;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start path's pieces: login (password, access code, module) and the gourmet settings from the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        ApplicationContext.set(RuntimeEnvironment.getApplication());
        BaseDados db = BaseDados.getInstance(RuntimeEnvironment.getApplication(), new DataBaseGourmetMobile());
        db.execSQL("insert into sys_usuario (_id, nome, login, senha, codigo_acesso, status) values (1, 'ADMIN', 'admin', '1234', '1111', 0), (2, 'GARCOM', 'garcom', '4321', '2222', 0)", new Object[0]);
        db.execSQL("insert into sys_usuario_modulo (_id, fk_sys_usuario, fk_sys_modulo) values (1, 1, 2901)", new Object[0]);
        Parametros.setInstace(new Parametros());
        Parametros.getInstace().setControla_usuarioInteger(ParametrosTipos.ControlaUsuarioTipo.SIM.ordinal());
        ControleAcesso.getInstance().logout();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void loginValidaSenhaCodigoEModulo() {
        final String[] logado = new String[1];
        ControleAcesso.getInstance().setOnLogin(usuario -> logado[0] = usuario.getNome());
        new LoginDialogGourmet().ShowLogin(activity, R.layout.dialog_login_default_gourmet, R.layout.dialog_login_codigo_acesso_gourmet,
                gourmetMobileModulos.SysModulo_GourmetMobile);
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Usuário ou senha inválidos!", entrar(login, "admin", "9999"));
        assertNull(ControleAcesso.getInstance().getUser_current());

        login.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ((EditText) login.findViewById(R.id.LoginDialog_etCodigoAcesso)).setText("2222");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Usuário sem permissão de acesso ao Gourmet Mobile!", mensagem());
        login.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        entrar(login, "ADMIN", "1234");
        assertEquals("ADMIN", logado[0]);
        assertEquals(Integer.valueOf(1), ControleAcesso.getInstance().getUser_current().getId());
        assertTrue(!login.isShowing());
    }

    @Test
    public void sincronizaParametrosGourmetDoServidor() throws Exception {
        ErpServer erp = ErpServer.iniciar();
        try {
            Parametros.getInstace().setEmpresaInteger(1);
            final boolean[] fim = new boolean[1];
            ParametrosGourmetDB.getInstance().Sincronizar(activity, () -> fim[0] = true);
            ErpServer.aguardar(() -> fim[0]);
            assertTrue(fim[0]);
            ParametrosGourmet.setInstance(new ParametrosGourmet());
            ParametrosGourmet p = ParametrosGourmetDB.getInstance().LoadParametros(activity);
            assertEquals(ParametrosGourmet.ParametrosGourmetPizza.MEIA_A_MEIO, p.getPizzaValor());
            assertEquals(10f, p.getTaxaServicoPercentual(), 0.001f);
            assertEquals(5f, p.getTaxaEntregaValor(), 0.001f);
            assertTrue(p.UtilizaTaxaEntrega());
        } finally {
            erp.stop();
        }
    }

    private static String entrar(AlertDialog login, String usuario, String senha) {
        ((EditText) login.findViewById(R.id.LoginDialog_etUsuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.LoginDialog_etSenha)).setText(senha);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return mensagem();
    }

    private static String mensagem() {
        android.app.AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        return aviso == null ? null : shadowOf(aviso).getMessage().toString();
    }
}
