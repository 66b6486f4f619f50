/*
 * Starts the app through SplashScreenActivity and Main with the real Application, against an
 * ErpServer and a LicencaServer that each test gets fresh. It checks the splash theme, the
 * hand-over to Main, the parameter sync with the ERP, the replication service start, the licence
 * refusal and the update checks. It also covers denied permissions, the redirect to ParametrosView
 * when no parameters are saved, and login with module-based tiles, caixa title and logout.
 * Parameters reach Main only through salvarParametros, which writes the Parametros singleton to
 * the database, and permissions are granted before Main is built. Dialogs are found with dialogo,
 * which searches every shown dialog for a view holding given text.
 */
package br.com.syrotix.gourmet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.host.ErpServer;
import br.com.syrotix.gourmet.host.LicencaServer;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;

import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.controle.ReplicadorService;
import futura.android.sys.permissao.SysPermissaoControle;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.controleacesso.ControleAcesso;
import melbeTec.controleterminal.NetworkUtils;
import melbeTec.model.geral.Dispositivo;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start with the app's own application: splash, permissions, parameter sync, login and tiles, title, update and licence checks. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * The three permissions Main requests; tests grant them all before building Main, except the
     * test that denies the first one.
     */
    private static final String[] PERMISSOES = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private Application app;
    private ErpServer erp;
    private LicencaServer licenca;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        licenca = new LicencaServer();
        // Storing the licence server's URL under PREF_URL_API_UTIL points the licence check at the
        // local LicencaServer.
        app.getSharedPreferences("gourmet_mobile", Context.MODE_PRIVATE).edit().putString(NetworkUtils.PREF_URL_API_UTIL, licenca.getUrl()).commit();
        // A fixed ANDROID_ID gives the device the same identity in every run.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4");
        erp = ErpServer.iniciar();
        // ControleAcesso is a singleton, so logging out clears any user a previous test left
        // logged in.
        ControleAcesso.getInstance().logout();
    }

    @After
    public void tearDown() throws Exception {
        erp.stop();
        licenca.stop();
    }

    /**
     * Main reads only saved parameters, so values set on Parametros take effect only after this
     * save; with nothing saved, Main opens ParametrosView instead.
     */
    private void salvarParametros() throws Exception {
        Parametros p = Parametros.getInstace();
        // The company is set here on every save, so each test's parameters are saved with company
        // 1.
        p.setEmpresaInteger(1);
        ParametrosDB.getInstance().save(app, p);
    }

    @Test
    public void splashAbreMainQueSincronizaEVerificaAtualizacaoELicenca() throws Exception {
        // The splash background must take the primary colour of the chosen FUTURA_RED theme.
        Parametros.getInstace().getInstanceDispositivo().setTema(Dispositivo.TemaTipo.FUTURA_RED);
        Parametros.getInstace().getInstanceDispositivo().setUsaConfigServidor(true);
        Parametros.getInstace().getInstanceDispositivo().setConfiguracaoMobileInteger(2);
        salvarParametros();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(app.getColor(R.color.futura_red_color_primary),
                ((ColorDrawable) splash.findViewById(R.id.activity_splash_layout).getBackground()).getColor());
        // Advances the main looper by two seconds of simulated time, enough for the splash delay
        // to start Main.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A version newer than the build's 2024.10.28 makes the automatic check offer an update
        // dialog.
        erp.getConnection().createStatement().execute("UPDATE ATUALIZACAO SET VERSAO = '2025.01.01'");
        shadowOf(app).grantPermissions(PERMISSOES);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Main's startup work runs in the background, so the test polls until the service, the
        // licence toast and the update dialog have all appeared.
        ErpServer.aguardar(() -> shadowOf(app).peekNextStartedService() != null && ShadowToast.getTextOfLatestToast() != null
                && dialogo(android.R.id.message, "2025.01.01") != null);
        // gourmet settings and the server configuration from the stand-in, the replication service, the automatic update, the licence refused
        assertEquals(ParametrosGourmet.ParametrosGourmetPizza.MEIA_A_MEIO, ParametrosGourmet.getInstance().getPizzaValor());
        assertEquals("DELIVERY", BaseDados.getInstance().getLoockup("2", "configuracao_mobile", "_id", "descricao", ""));
        assertEquals(ReplicadorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The licence server refuses the terminal, and its reason RECUSA follows the app's own
        // message in the toast.
        assertEquals(app.getString(R.string.terminal_nao_liberado) + " " + LicencaServer.RECUSA, ShadowToast.getTextOfLatestToast().toString());
        assertEquals("Versão: 2024.10.28", ((TextView) main.findViewById(R.id.Main_version_textview)).getText().toString());
        assertTrue(dialogo(android.R.id.message, "2025.01.01") != null);
        // manual check, with the build up to date
        erp.getConnection().createStatement().execute("UPDATE ATUALIZACAO SET VERSAO = '2024.10.28'");
        shadowOf(main).clickMenuItem(R.id.menu_atualizacao);
        ErpServer.aguardar(() -> "O aplicativo está atualizado.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("O aplicativo está atualizado.", ShadowToast.getTextOfLatestToast().toString());
    }

    @Test
    public void semConfiguracaoDoServidorEscolhidaMainOfereceAsDoServidor() throws Exception {
        Parametros.getInstace().getInstanceDispositivo().setUsaConfigServidor(true);
        // With the server configuration in use but none chosen, Main must ask which one to use.
        Parametros.getInstace().getInstanceDispositivo().setConfiguracaoMobileInteger(null);
        salvarParametros();
        shadowOf(app).grantPermissions(PERMISSOES);
        Robolectric.buildActivity(Main.class).setup();
        ErpServer.aguardar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Picking the first item must save configuration 2, which is what the reload from
        // ParametrosDB returns.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.valueOf(2), ParametrosDB.getInstance().LoadParametros(app).getInstanceDispositivo().getConfiguracaoMobileInteger());
    }

    @Test
    public void permissaoRecusadaFechaESemParametrosAbreConfiguracoes() {
        // Nothing is granted and nothing is saved yet; the permission result is delivered by hand.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Only the first permission is denied; the other results are 0, which is
        // PERMISSION_GRANTED.
        main.onRequestPermissionsResult(SysPermissaoControle.REQUEST_CODE, PERMISSOES, new int[] {PackageManager.PERMISSION_DENIED, 0, 0});
        android.app.AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ErroPermissoes), shadowOf(aviso).getMessage().toString());
        // Confirming the permission error closes Main.
        aviso.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());

        shadowOf(app).grantPermissions(PERMISSOES);
        main = Robolectric.buildActivity(Main.class).setup().get();
        // With permissions granted but no saved parameters, Main opens ParametrosView first.
        assertEquals(ParametrosView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginLiberaBlocosDoUsuarioTituloComCaixaELogout() throws Exception {
        BaseDados db = BaseDados.getInstance();
        // GARCOM logs in with user and password, and has the module rows inserted below.
        db.execSQL("insert into sys_usuario (_id, nome, login, senha, status) values (2, 'GARCOM', 'garcom', '4321', 0)", new Object[0]);
        // COPA has only an access code and no module rows, so it must be refused after a correct
        // login.
        db.execSQL("insert into sys_usuario (_id, nome, codigo_acesso, status) values (3, 'COPA', '3333', 0)", new Object[0]);
        db.execSQL("insert into sys_usuario_modulo (_id, fk_sys_usuario, fk_sys_modulo) values (1, 2, 2901), (2, 2, 2902)", new Object[0]);
        Parametros p = Parametros.getInstace();
        // With user control on, Main shows the login dialog at start.
        p.setControla_usuarioInteger(ParametrosTipos.ControlaUsuarioTipo.SIM.ordinal());
        p.setPedidoBaixaUtiliza(true);
        // With order settlement on, caixa 3 is shown in the title.
        p.setPedidoBaixaNroCaixa(3);
        salvarParametros();
        shadowOf(app).grantPermissions(PERMISSOES);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals("Gourmet - Caixa 3", main.getTitle().toString());
        ErpServer.aguardar(() -> dialogo(R.id.LoginDialog_etUsuario, "") != null);
        AlertDialog login = (AlertDialog) dialogo(R.id.LoginDialog_etUsuario, "");
        // A wrong password keeps the dialog open and returns the invalid-login message.
        assertEquals("Usuário ou senha inválidos!", entrar(login, "garcom", "1"));
        login.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ((EditText) login.findViewById(R.id.LoginDialog_etCodigoAcesso)).setText("3333");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The access code 3333 is accepted, but COPA lacks module rights, so access is refused.
        assertEquals("Usuário sem permissão de acesso ao Gourmet Mobile!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        login.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // After both failures, no user is logged in.
        assertNull(ControleAcesso.getInstance().getUser_current());
        entrar(login, "garcom", "4321");
        assertEquals("GARCOM", ((TextView) main.findViewById(R.id.Main_tvUser)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.Main_cvUser).getVisibility());
        // The tiles follow GARCOM's modules: Mesa is enabled, while Cardápio and Caixa stay
        // disabled.
        assertTrue(main.findViewById(R.id.Main_lyMesa).isEnabled());
        assertFalse(main.findViewById(R.id.Main_lyCardapio).isEnabled());
        assertFalse(main.findViewById(R.id.Main_lyCaixaMovimento).isEnabled());
        // A fresh MenuBuilder lets the test inspect the options menu as Main builds it for this
        // user.
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        // This user cannot reach settings but can log out.
        assertFalse(menu.findItem(R.id.menu_configuracoes).isVisible());
        assertTrue(menu.findItem(R.id.menu_Logout).isVisible());

        shadowOf(main).clickMenuItem(R.id.menu_Logout);
        assertNull(ControleAcesso.getInstance().getUser_current());
        // Logout clears the user and shows a new login dialog, a different instance from the
        // first.
        assertTrue(dialogo(R.id.LoginDialog_etUsuario, "") != login);
    }

    /** The showing dialog holding a text view with that id whose text contains texto. */
    private static android.app.Dialog dialogo(int id, String texto) {
        // Dialogs are searched in the order they were shown, and the first showing one that
        // matches is returned.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs are skipped, so an old login dialog cannot match after logout.
            View v = d.isShowing() ? d.findViewById(id) : null;
            // An empty texto matches any text, so dialogo(id, "") finds the showing dialog that
            // holds that view.
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(texto)) return d;
        }
        // Null when no showing dialog has a text view with that id containing texto.
        return null;
    }

    /**
     * Fills user and password and presses the positive button.
     */
    private static String entrar(AlertDialog login, String usuario, String senha) {
        ((EditText) login.findViewById(R.id.LoginDialog_etUsuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.LoginDialog_etSenha)).setText(senha);
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        android.app.AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        // Returns the message of the latest alert dialog, or null when none was ever shown; the
        // dialog read may be an older one, not one raised by this click.
        return aviso == null ? null : shadowOf(aviso).getMessage().toString();
    }
}
