/*
 * Home screen of the gourmet app. It shows one tile per sales mode and utility, enables the tiles
 * and action bar items the logged-in user may use, and sends each order tile through ControleCaixa
 * before opening an order with ControlePedido. The startup flow is: onStart requests the required
 * permissions, and onResume loads the parameters, syncs the gourmet parameters and runs the server
 * configuration. Login, through the listener registered in onCreate, refreshes the user badge and
 * the menus and then resumes any pending activity. The PERMISSOES_MENU table is shared by the tile
 * enabling, the action bar visibility and the pending-activity module lookup. Results coming back
 * from the order and customer screens trigger delivery orders, new orders or bill and invoice
 * printing.
 */
package br.com.syrotix.gourmet.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.bd.geral.ParametrosGourmetDB;
import br.com.syrotix.gourmet.controle.ControlePedido;
import br.com.syrotix.gourmet.controle.ControlePedidoParametros;
import br.com.syrotix.gourmet.controleacesso.gourmetMobileModulos;
import br.com.syrotix.gourmet.dialog.DeliveryDialog;
import br.com.syrotix.gourmet.dialog.InputDialog;
import br.com.syrotix.gourmet.dialog.LoginDialogGourmet;
import br.com.syrotix.gourmet.dialog.LoginDialogSemValidacao;
import br.com.syrotix.gourmet.dialog.PedidoImpressaoTipoDialog;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoAtualizacao;
import br.com.syrotix.gourmet.replicador.controle.ControleReplicacaoImpressao;
import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.replicador.br.controle.ReplicadorService;
import futura.android.sys.permissao.SysPermissaoControle;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.controle.GenericModelPendingActivityController;
import melbeTec.controleacesso.ControleAcesso;
import melbeTec.controleacesso.ModuloAcesso;
import melbeTec.controleacesso.ModulosGenericos;
import melbeTec.controleterminal.ControleUsoTerminal;
import melbeTec.geral.ControleCaixa;
import melbeTec.geral.ControleConfiguracaoServidor;
import melbeTec.geral.GerarNotaFiscal;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.model.geral.Usuario;
import melbeTec.model.pedido.Pedido;
import melbeTec.replicador.controle.ControleReplicacaoGerarNota;
import melbeTec.view.BaseActivity;
import melbeTec.view.CaixaFechamentoActivity;
import melbeTec.view.CaixaMovimentoActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Activity that is both the click listener for every tile and the listener passed to
 * ParametrosGourmetDB.Sincronizar, so that sync completion calls back into this instance.
 */
public class Main extends BaseActivity implements View.OnClickListener, ParametrosGourmetDB.OnParametrosGourmetFinalizado {
    /**
     * Becomes true only in the OnSucesso callback of the permission request. While it is false,
     * onResume skips loading parameters and configuring the server.
     */
    private Boolean PermicoesObrigatorias = false;
    /**
     * Holds the pending permission request. onRequestPermissionsResult forwards the system's
     * answer here so that its OnSucesso/OnErro callback can run.
     */
    private SysPermissaoControle SysPermicao = new SysPermissaoControle();
    /**
     * One InputDialog shared by the Balcão, Comanda and Mesa tiles. Each confirm listener reads
     * the number back with getValueInt, so the value it gets is whatever was typed in the most
     * recent ShowDialog.
     */
    private InputDialog Dialog;

    /**
     * Update checker used for both the manual menu check and the automatic check.
     * verificarAtualizacaoAutomatica sets the build with setBuild before calling
     * VerificacaoAutomatica.
     */
    private ControleReplicacaoAtualizacao Atualizador;

    /**
     * Maps a layout or menu id to the access module that guards it and the activity it opens.
     * setOpcoesMenu uses it to enable tiles, setOpcoesMenuActionBar to show menu items, and
     * getModuloByClass to resolve a module from an activity class. Ids absent from the current
     * view or menu are skipped. Pedidos Finalizados and Juntar Mesa have no entry, so permissions
     * never disable them.
     */
    private static final PermissaoMenu[] PERMISSOES_MENU = {
            new PermissaoMenu(R.id.Main_lyMesa, gourmetMobileModulos.SysModulo_Mesa, PedidoVendaView.class),
            new PermissaoMenu(R.id.Main_lyComanda, gourmetMobileModulos.SysModulo_Comanda, PedidoVendaView.class),
            new PermissaoMenu(R.id.Main_lyBalcao, gourmetMobileModulos.SysModulo_Balcao, PedidoVendaView.class),
            new PermissaoMenu(R.id.Main_lyDelivery, gourmetMobileModulos.SysModulo_Delivery, PedidoVendaView.class),
            new PermissaoMenu(R.id.Main_lyCardapio, gourmetMobileModulos.SysModulo_Cardapio, CardapioView.class),
            new PermissaoMenu(R.id.Main_lyCliente, gourmetMobileModulos.SysModulo_Cliente, ClientesConsultaView.class),
            new PermissaoMenu(R.id.menu_configuracoes,  gourmetMobileModulos.SysModulo_Parametros, ParametrosView.class),
            new PermissaoMenu(R.id.menu_replicacao,  gourmetMobileModulos.SysModulo_Replicacao, ReplicacaoView.class),
            new PermissaoMenu(R.id.Main_lyCaixaFechamento, ModulosGenericos.SysModulo_AbrirFecharCaixa, CaixaFechamentoActivity.class),
            new PermissaoMenu(R.id.Main_lyCaixaMovimento, ModulosGenericos.SysModulo_MovimentoCaixa, CaixaMovimentoActivity.class)
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is initialised before the layout is set and views are looked up.
        super.onCreate(savedInstanceState);

        // The layout is set first because iniciaComponentes and setVersion look up views that
        // exist only once it is inflated.
        FuncoesUteis.setViewScreen(this, R.layout.main, FuncoesUteis.getOrientation(this));
        FuncoesUteis.setToolbar(this, R.drawable.ic_icone_titulo);
        FuncoesUteis.exibirActionOverflowMenu(this);
        iniciaComponentes();
        setVersion();

        // The dialog is created once here and reused by every number-entry tile in onClick.
        Dialog = new InputDialog();

        Atualizador = new ControleReplicacaoAtualizacao();

        // Registered on the ControleAcesso singleton, so whichever login dialog
        // carregaControleAcesso shows ends up running this callback when it succeeds.
        ControleAcesso.getInstance().setOnLogin(new ControleAcesso.OnLoginListener() {
            @Override
            public void Onlogin(Usuario usuario) {
                updateUsuario();
                setOpcoesMenu();
                // Rebuilds the options menu so that onCreateOptionsMenu runs again and applies the
                // new user's permissions to the action bar items.
                invalidateOptionsMenu();
                // Runs last, after the tiles and the menu reflect the logged-in user, so a pending
                // screen opens with the access state already current.
                startPendingActivity();
            }
        });
    }

    /**
     * Writes the fixed version label into the footer text view.
     */
    private void setVersion(){
        ((TextView)findViewById(R.id.Main_version_textview))
            .setText(new StringBuilder()
                .append("Versão: ")
                .append("2024.10.28")
                .toString()
            );
    }

    /**
     * Starts the slide animation on the main layout and registers this activity as the click
     * handler for the ten tiles. onClick then dispatches on the view id.
     */
    public void iniciaComponentes() {
        View layoutMain = findViewById(R.id.Main_lyMain);

        //Carrega a animação
        Animation anim = AnimationUtils.loadLayoutAnimation(this, R.anim.anim_slide_left).getAnimation();
        //Seta a animação a View
        layoutMain.setAnimation(anim);

        // Each tile registered here needs a matching case in onClick; a tile without one does
        // nothing when tapped.
        findViewById(R.id.Main_lyBalcao).setOnClickListener(this);
        findViewById(R.id.Main_lyComanda).setOnClickListener(this);
        findViewById(R.id.Main_lyMesa).setOnClickListener(this);
        findViewById(R.id.Main_lyDelivery).setOnClickListener(this);
        findViewById(R.id.Main_lyCliente).setOnClickListener(this);
        findViewById(R.id.Main_lyCardapio).setOnClickListener(this);
        findViewById(R.id.Main_lyPedidosFinalizados).setOnClickListener(this);
        findViewById(R.id.Main_lyCaixaFechamento).setOnClickListener(this);
        findViewById(R.id.Main_lyCaixaMovimento).setOnClickListener(this);
        findViewById(R.id.Main_lyJuntarMesa).setOnClickListener(this);
    }

    /**
     * Inflates the menu, removes logout when the parameters say users are not controlled, then
     * hides items the current user lacks permission for. Returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_main, menu);

        //Remove a opção de logout quando não há controle de usuário
        if (!Parametros.getInstace().getControla_usuario()) {
            // Removing the item means setOpcoesMenuActionBar never sees it, because findItem
            // returns null for it and the loop skips it.
            menu.removeItem(R.id.menu_Logout);
        }

        setOpcoesMenuActionBar(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any exception from the chosen action is shown as an error dialog instead of crashing.
        // The call to super still runs afterwards.
        try {
            int id = item.getItemId();

            if (id == R.id.menu_configuracoes) {
                startActivity(new Intent(this, ParametrosView.class));
            }

            if (id == R.id.menu_replicacao) {
                startActivity(new Intent(this, ReplicacaoView.class));
            }

            if (id == R.id.menu_atualizacao) {
                // Manual update check, as opposed to the automatic one started from
                // verificarAtualizacaoAutomatica.
                Atualizador.VerificacarAtualizacao(this);
            }

            if (id == R.id.menu_Logout) {
                // Operator change is validated before logging out. If it throws, the logout and
                // re-login are skipped and the exception is shown by the catch below.
                ControleCaixa.validarTrocaOperador();
                ControleAcesso.getInstance().logout();
                // Starts access control again, which shows a login dialog because no user is
                // logged in anymore.
                carregaControleAcesso();
            }
        } catch (Exception ex) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        // Uses reflection to call setOptionalIconsVisible(true) on the MenuBuilder so overflow
        // items show their icons. The call is only tried when the menu's class simple name is
        // MenuBuilder.
        if (menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    method.setAccessible(true);
                    method.invoke(menu, true);
                } catch (Exception e) {
                    // A failed reflection call is only logged. The panel is still prepared, just
                    // without overflow icons.
                    Log.e(Main.class.getSimpleName(), "onPrepareOptionsPanel", e);
                }
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the closing transition every time this screen goes into the background.
        FuncoesUteis.setAnimacaoFecharActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks for the permissions every time the screen becomes visible. The answer arrives later
        // through onRequestPermissionsResult, which updates PermicoesObrigatorias.
        VerificaPermicoesObrigatorias();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tile states are refreshed on every resume, so permission or cash-register changes made
        // in other screens show up here.
        setOpcoesMenu();

        //Verifica permissões obrigatórias
        if (PermicoesObrigatorias) {
            ParametrosDB parDB = ParametrosDB.getInstance();
            // A null result from LoadParametros sends the user to ParametrosView to configure the
            // device instead of syncing.
            if (parDB.LoadParametros(this) != null) {
                try {
                    //Sincroniza os parametros de gourmet
                    ParametrosGourmetDB.getInstance().Sincronizar(this, Main.this);
                } catch (Exception ex) {
                    // Any sync exception is rethrown unchecked with only its message kept, so it
                    // is not shown as a dialog.
                    throw new RuntimeException("EXCEPTION " + ex.getMessage());
                }

                // Runs right after the sync call, using the device parameters loaded just above.
                executeControleConfiguracaoServidor();
            } else {
                startActivity(new Intent(this, ParametrosView.class));
            }
        }

        // Builds the title suffix from the order-settlement setup. With PDV and cash-register
        // number 3 the title becomes app_name + " - Caixa 3". With PDV_CONTROLE_CAIXA, the
        // TERMINAL table is queried with the terminal id from ControleCaixa's config. A null
        // result or any exception there leaves the suffix empty, and other types also add nothing.
        if (Parametros.getInstace().getPedidoBaixaUtiliza()) {
            String caixa = "";
            switch (Parametros.getInstace().getTipoPedidoBaixa()) {
                case PDV:
                    caixa = " - Caixa " + Parametros.getInstace().getPedidoBaixaNroCaixa().toString();
                    break;
                case PDV_CONTROLE_CAIXA:
                    try {
                        String descricao = BaseDados
                            .getInstance()
                            .getLoockup(
                                String.valueOf(ControleCaixa.getConfig().getTerminalId()),
                                "TERMINAL",
                                "_ID",
                                "COD_TERMINAL",
                                ""
                            );

                        if (descricao != null) {
                            caixa = " - Caixa " + descricao;
                        }
                    } catch (Exception ex) {};
                    break;
            }
            setTitle(getString(R.string.app_name) + caixa);
        } else {
            // When settlement is not used, the title is just the app name with no cash-register
            // suffix.
            setTitle(getString(R.string.app_name));
        }
    }

    /**
     * Reopens the screen carried by the starting intent, if any. The controller resolves that
     * screen's access module through getModuloByClass. Its errors are shown, but terminal-use
     * validation still runs afterwards in every case.
     */
    private void startPendingActivity() {
        try {
            GenericModelPendingActivityController.startPendingActivity(this, getStartingIntent(), new GenericModelPendingActivityController.Listener() {
                @Override
                public ModuloAcesso onGetModuloAcesso(Class pClass) {
                    return getModuloByClass(pClass);
                }
            });
        } catch (Exception ex) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }

        //Após validar verifica o uso do terminal
        ControleUsoTerminal usoTerminal = new ControleUsoTerminal(getSupportFragmentManager(), Parametros.getInstace().getInstanceDispositivo().getServidor_Id_Cliente(), false);
        usoTerminal.validaUsoTerminal();
    }

    /**
     * Linear identity search over PERMISSOES_MENU where the first match wins. PedidoVendaView
     * therefore resolves to the Mesa module, and a class with no entry, such as JuntarMesaView,
     * yields null.
     */
    private ModuloAcesso getModuloByClass(Class pClass) {
        for (PermissaoMenu itemMenu : PERMISSOES_MENU) {
            if (itemMenu.getActivityClass() == pClass) {
                return itemMenu.getModuloAcesso();
            }
        }

        return null;
    }

    /**
     * Applies server configuration to the device parameters. On success the device record is saved
     * and the parameters are reloaded, so the Parametros singleton carries the server values.
     * Errors are shown in a dialog, and cancelling does nothing.
     */
    private void executeControleConfiguracaoServidor() {
        ControleConfiguracaoServidor.execute(this, Parametros.getInstace().getInstanceDispositivo(), false, new ControleConfiguracaoServidor.Listener() {
            @Override
            public void onSucesso() {
                try {
                    Parametros.getInstace().getInstanceDispositivo().Save(false);
                    ParametrosDB.getInstance().LoadParametros(Main.this);
                } catch (Exception ex) {
                    MensagemView.show(Main.this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
                }
            }

            @Override
            public void onErro(Exception pException) {
                MensagemView.show(Main.this, FuncoesUteis.getExceptionMessage(pException), MensagemView.MensageTipo.ERRO);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Storage permissions are requested only below API 33 (TIRAMISU); phone state is always
     * requested. If permission is refused, the app shows an error and closes this screen when OK
     * is tapped, so the rest of the startup never runs.
     */
    public void VerificaPermicoesObrigatorias() {
        ArrayList<String> listaPermicao = new ArrayList<String>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            listaPermicao.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listaPermicao.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        listaPermicao.add(Manifest.permission.READ_PHONE_STATE);

        SysPermicao.SolicitarPermissao(this, listaPermicao, new SysPermissaoControle.OnPermissaoFinish() {
            //OnSucesso
            @Override
            public void OnSucesso() {
                PermicoesObrigatorias = true;
            }

            //OnError
            @Override
            public void OnErro() {
                MensagemView.show(Main.this, getString(R.string.ErroPermissoes), MensagemView.MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {
                    @Override
                    public void OnClickOK() {
                        // Finishing the home screen after the refusal dialog keeps the app from
                        // running without the required permissions.
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Hides the logged-in badge when there is no current user or the user id is 0; otherwise it
     * shows the user's name.
     */
    private void updateUsuario() {
        if (ControleAcesso.getInstance().getUser_current() == null || ControleAcesso.getInstance().getUser_current().getId().equals(0)) {
            //Oculta led de usuario logado
            findViewById(R.id.Main_cvUser).setVisibility(View.GONE);
        } else {
            //Exibir led de usuario logado
            findViewById(R.id.Main_cvUser).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.Main_tvUser)).setText(ControleAcesso.getInstance().getUser_current().getNome());
        }
    }

    /**
     * Decides whether a login is needed. Reauthentication logs out first, so every call then asks
     * for login again. When users are not controlled, or someone is already logged in, the pending
     * activity starts at once. Otherwise a dialog is chosen by comparing the stored integer with
     * the enum ordinals, and a value matching neither shows no dialog.
     */
    public void carregaControleAcesso() {
        if (Parametros.getInstace().getReautenticar_usuario()) {
            /*Faz o Logout e obriga a reautenticar;*/
            ControleAcesso.getInstance().logout();
        }

        if (!ControleAcesso.getInstance().isControla_user() || ControleAcesso.getInstance().getUser_current()!=null) {
            startPendingActivity();
        } else {
            //Sem Validação
            if (Parametros.getInstace().getControla_usuarioInteger() == ParametrosTipos.ControlaUsuarioTipo.SIM_SEM_VALIDACAO.ordinal()) {
                LoginDialogSemValidacao loginDialog = new LoginDialogSemValidacao();
                // Login without validation, for the SIM_SEM_VALIDACAO setting. A successful login
                // reaches the OnLoginListener set in onCreate.
                loginDialog.ShowLogin(Main.this, gourmetMobileModulos.SysModulo_GourmetMobile);
            }

            //Com validação
            if (Parametros.getInstace().getControla_usuarioInteger() == ParametrosTipos.ControlaUsuarioTipo.SIM.ordinal()) {
                LoginDialogGourmet mLoginDialog = new LoginDialogGourmet();
                // Login with validation, using the gourmet layouts for the default and access-code
                // forms.
                mLoginDialog.ShowLogin(Main.this, R.layout.dialog_login_default_gourmet, R.layout.dialog_login_codigo_acesso_gourmet, gourmetMobileModulos.SysModulo_GourmetMobile);
            }
        }
    }

    /**
     * Only tiles present in the layout are touched. A permitted entry is enabled, except the two
     * cash-register tiles, which also require ControleCaixa.isControlaCaixa(). For example, a
     * permitted Caixa Movimento tile stays dimmed while cash control is off.
     */
    private void setOpcoesMenu() {
        View view;

        for (int index=0; index<PERMISSOES_MENU.length; index++) {
            view = findViewById(PERMISSOES_MENU[index].getResId());

            if (view == null) {
                continue;
            }

            //Habilita a opção conforme a permissão do usuário
            if (ControleAcesso.getInstance().permicao(PERMISSOES_MENU[index].getModuloAcesso())) {
                if (FuncoesUteis.integerIn(PERMISSOES_MENU[index].getResId(), R.id.Main_lyCaixaFechamento, R.id.Main_lyCaixaMovimento)) {
                    setViewEnabled(view, ControleCaixa.isControlaCaixa());
                } else {
                    setViewEnabled(view, true);
                }
            } else {
                setViewEnabled(view, false);
            }
        }
    }

    /**
     * Disables, unclicks and unfocuses the view together, so a dimmed tile cannot trigger onClick.
     * An alpha of 0.2 marks it as unavailable.
     */
    private void setViewEnabled(View pView, boolean pEnabled) {
        pView.setEnabled(pEnabled);
        pView.setClickable(pEnabled);
        pView.setFocusable(pEnabled);
        pView.setAlpha(pEnabled ? 1f : 0.2f);
    }

    /**
     * Action bar items are hidden rather than dimmed when the user lacks the module. Ids not
     * present in the inflated menu are skipped.
     */
    private void setOpcoesMenuActionBar(Menu pMenu) {
        MenuItem menuItem;

        for (int index=0; index<PERMISSOES_MENU.length; index++) {
            menuItem = pMenu.findItem(PERMISSOES_MENU[index].getResId());

            if (menuItem == null) {
                continue;
            }

            menuItem.setVisible(ControleAcesso.getInstance().permicao(PERMISSOES_MENU[index].getModuloAcesso()));
        }
    }

    @Override
    public void onClick(final View v) {
        // The four order tiles first pass ControleCaixa.execute. Only on its success does the
        // nested switch on the same final view open the dialog for that tile. ControleCaixa errors
        // are shown and no order opens.
        switch (v.getId()) {
            case R.id.Main_lyBalcao:
            case R.id.Main_lyComanda:
            case R.id.Main_lyDelivery:
            case R.id.Main_lyMesa:
                ControleCaixa.execute(this, new ControleCaixa.Listener() {
                    @Override
                    public void onSucesso() {
                        switch (v.getId()) {
                            case R.id.Main_lyBalcao:
                                // A Balcão order passes the typed number as text in the fourth
                                // argument. An empty entry makes getValueInt null, so null is
                                // passed instead of "null".
                                Dialog.ShowDialog(Main.this, "Balcão", InputDialog.InputDialogType.NUMERO, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            ControlePedidoParametros parametros = new ControlePedidoParametros(
                                                Pedido.GourmetTipo.VENDA_DIRETA,
                                                null,
                                                null,
                                                Dialog.getValueInt() == null ? null : String.valueOf(Dialog.getValueInt()),
                                                null
                                            );
                                            ControlePedido.getInstance().Abrir(Main.this, parametros);
                                        } catch (Exception ex) {
                                            MensagemView.show(Main.this, "Erro:" + ex.getMessage(), MensagemView.MensageTipo.ERRO);
                                        }
                                    }
                                });
                                break;

                            case R.id.Main_lyComanda:
                                // A Comanda order passes the typed number as text in the third
                                // argument, with the same null handling as Balcão.
                                Dialog.ShowDialog(Main.this, "Comanda", InputDialog.InputDialogType.NUMERO, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            ControlePedidoParametros parametros = new ControlePedidoParametros(
                                                Pedido.GourmetTipo.COMANDA,
                                                null,
                                                Dialog.getValueInt() == null ? null : String.valueOf(Dialog.getValueInt()),
                                                null,
                                                null
                                            );
                                            ControlePedido.getInstance().Abrir(Main.this, parametros);
                                        } catch (Exception ex) {
                                            MensagemView.show(Main.this, "Erro:" + ex.getMessage(), MensagemView.MensageTipo.ERRO);
                                        }
                                    }
                                });
                                break;

                            case R.id.Main_lyDelivery:
                                // The Delivery dialog either returns a chosen customer id, which
                                // goes straight to abrirDelivery, or is cancelled with no effect.
                                try {
                                    DeliveryDialog dialog = new DeliveryDialog();
                                    dialog.showDialog(Main.this, new DeliveryDialog.OnDeliveryDialog() {
                                        @Override
                                        public void onSelectCliente(Integer pPessoa_Id) {
                                            abrirDelivery(pPessoa_Id);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });

                                } catch (Exception ex) {
                                    MensagemView.show(Main.this, "Erro:" + ex.getMessage(), MensagemView.MensageTipo.ERRO);
                                }
                                break;

                            case R.id.Main_lyMesa:
                                // A Mesa order passes the typed number as an Integer in the second
                                // argument, and null when nothing is typed.
                                Dialog.ShowDialog(Main.this, "Mesa", InputDialog.InputDialogType.NUMERO, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            ControlePedidoParametros parametros = new ControlePedidoParametros(
                                                Pedido.GourmetTipo.MESA,
                                                Dialog.getValueInt(),
                                                null,
                                                null,
                                                null
                                            );
                                            ControlePedido.getInstance().Abrir(Main.this, parametros);
                                        } catch (Exception ex) {
                                            MensagemView.show(Main.this, "Erro:" + ex.getMessage(), MensagemView.MensageTipo.ERRO);
                                        }
                                    }
                                });
                                break;
                        }
                    }

                    @Override
                    public void onErro(Exception pException) {
                        MensagemView.show(Main.this, FuncoesUteis.getExceptionMessage(pException), MensagemView.MensageTipo.ERRO);
                    }
                });
                break;
            case R.id.Main_lyCaixaFechamento:
                // Closing the cash register opens directly, without the ControleCaixa check the
                // movement screen needs.
                startActivity(new Intent(this, CaixaFechamentoActivity.class));
                break;
            case R.id.Main_lyCaixaMovimento:
                // Cash movement opens only after ControleCaixa.execute succeeds.
                ControleCaixa.execute(this, new ControleCaixa.Listener() {
                    @Override
                    public void onSucesso() {
                        startActivity(new Intent(Main.this, CaixaMovimentoActivity.class));
                    }

                    @Override
                    public void onErro(Exception pException) {
                        MensagemView.show(Main.this, FuncoesUteis.getExceptionMessage(pException), MensagemView.MensageTipo.ERRO);
                    }
                });

                break;
            case R.id.Main_lyCardapio:
                startActivity(new Intent(this, CardapioView.class));
                break;
            case R.id.Main_lyCliente:
                startActivity(new Intent(this, ClientesConsultaView.class));
                break;
            // Juntar Mesa and Pedidos Finalizados have no PERMISSOES_MENU entry, so they open
            // regardless of user permissions.
            case R.id.Main_lyJuntarMesa:
                startActivity(new Intent(this, JuntarMesaView.class));
                break;
            case R.id.Main_lyPedidosFinalizados:
                startActivity(new Intent(this, PedidoVendaConsultaView.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored entirely.
        if (resultCode != RESULT_OK) {
            return;
        }

        // A customer registered from the delivery dialog returns its id in the "id" extra, and a
        // delivery order is opened for it.
        if (requestCode == DeliveryDialog.DELIVERY_NOVO_CLIENTE && data != null) {
            //Consulta Cliente Cadastro
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Integer pessoaId = bundle.getInt("id");

                if (pessoaId != null) {
                    abrirDelivery(pessoaId);
                }
            }
        }
        // Returning from registering a new delivery address starts a new order through
        // ControlePedido.
        if (requestCode == ClientesCadastroEnderecoEntregaView.CLIENTE_CADASTRO_NOVA_ENTREGA) {
            ControlePedido.getInstance().novoPedido();
        }

        // Request code 1 with an order id extra comes back from the order screen. The id defaults
        // to 0 when unreadable, and printing is offered only when the print extra is also present.
        if (requestCode == 1 && data != null &&
            data.hasExtra(PedidoVendaView.PEDIDO_VENDA_ID_EXTRA_NAME)
        ) {
            int pedidoID = data.getIntExtra(PedidoVendaView.PEDIDO_VENDA_ID_EXTRA_NAME, 0);

            if (data.hasExtra(PedidoVendaView.PEDIDO_VENDA_IMPRIMIR_EXTRA_NAME)) {
                imprimirPedido(pedidoID);
            }
        }
    }

    /**
     * Opens a delivery order whose only filled argument is the customer id, in the fifth position.
     * Failures are shown prefixed with "Erro:".
     */
    private void abrirDelivery(Integer pessoa_id) {
        try {
            ControlePedidoParametros parametros = new ControlePedidoParametros(
                Pedido.GourmetTipo.DELIVERY, 
                null,
                null,
                null,
                pessoa_id
            );
            ControlePedido.getInstance().Abrir(Main.this, parametros);
        } catch (Exception ex) {
            MensagemView.show(Main.this, "Erro:" + ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Hands the permission answer to SysPermicao, which calls the OnSucesso or OnErro listener
        // given in VerificaPermicoesObrigatorias.
        SysPermicao.SetResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs access control and the user badge, reapplies orientation, starts the automatic update
     * check with the current build, and then starts ReplicadorService in the background.
     */
    @Override
    public void verificarAtualizacaoAutomatica() {
        carregaControleAcesso();
        updateUsuario();

        FuncoesUteis.setDisplayOrientacao(this, FuncoesUteis.getOrientation(this));

        Atualizador.setBuild(FuncoesUteis.getVersion(this));
        Atualizador.VerificacaoAutomatica(this);

        //Inicia o serviço de replicação
        Intent serviceMonitorarPedido = new Intent(this, ReplicadorService.class);
        // Started on every call. The service itself handles repeated start requests.
        startService(serviceMonitorarPedido);
    }

    /**
     * Offers bill, NFC-e and SAT printing for the order. CONTA prints the bill. Any other choice
     * generates a fiscal note with the model from the chosen type and the reprint flag. Exceptions
     * from either path are shown as errors.
     */
    private void imprimirPedido(final int pPedidoID) {
        PedidoImpressaoTipoDialog.show(
            this,
            pPedidoID,
            new PedidoImpressaoTipoDialog.PedidoImpressaoTipo[] {
                PedidoImpressaoTipoDialog.PedidoImpressaoTipo.CONTA,
                PedidoImpressaoTipoDialog.PedidoImpressaoTipo.NFCE,
                PedidoImpressaoTipoDialog.PedidoImpressaoTipo.SAT
            },
            new PedidoImpressaoTipoDialog.Listener() {
                @Override
                public void onGetPedidoImpressaoTipo(
                    PedidoImpressaoTipoDialog.PedidoImpressaoTipo pPedidoImpressaoTipo,
                    boolean pReimprimir,
                    String pObservacao,
                    ReplicadorConfig.ReplicadorTipoImpressao pReplicacaoTipoImpressao,
                    Integer pFormaPagementoComprovanteQtdVias
                ) {
                    try{
                        if (pPedidoImpressaoTipo == PedidoImpressaoTipoDialog.PedidoImpressaoTipo.CONTA) {
                            imprimirConta(pPedidoID);
                        } else {
                            gerarNotaFiscal(pPedidoID, pPedidoImpressaoTipo.getModelo(), pReimprimir);
                        }
                    } catch (Exception ex) {
                        MensagemView.show(
                            Main.this,
                            FuncoesUteis.getExceptionMessage(ex),
                            MensagemView.MensageTipo.ERRO
                        );
                    }
                }

                @Override
                public void onErro(Exception pException) {
                    MensagemView.show(
                        Main.this,
                        FuncoesUteis.getExceptionMessage(pException),
                        MensagemView.MensageTipo.ERRO
                    );
                }
            },
            true
        );
    }

    private void imprimirConta(int pedidoID) {
        // Configures an order print job on the gourmet mini printer. Success only shows a toast
        // that printing is under way; failure shows the bill-printing error string.
        ControleReplicacaoImpressao controleReplicacao = new ControleReplicacaoImpressao();
        controleReplicacao.setPedidoID(pedidoID);
        controleReplicacao.setImpressaoTipo(ControleReplicacaoImpressao.ReplicacaoImpressaoTipo.PEDIDO);
        controleReplicacao.setImpressaoMiniTipo(ControleReplicacaoImpressao.ReplicacaoImpressaoMiniTipoTipo.MINI_IMPRESSORA_GOURMET);
        controleReplicacao.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                Toast
                    .makeText(
                        Main.this,
                        "Efetuando impressão da conta...",
                        Toast.LENGTH_LONG
                    )
                    .show();
            }

            @Override
            public void OnErro() {
                MensagemView.show(
                    Main.this,
                    getString(R.string.ErroNaImpressaoConta),
                    MensagemView.MensageTipo.ERRO
                );
            }

        });
        // The job starts only after its order, type, printer and finish listener are set.
        controleReplicacao.execute(this);
    }

    /**
     * Sets the order, model and reprint flag on a note-generation job and runs it. On success, a
     * null or blank message (for example "  ", which trims to empty) gives a toast; any other text
     * is shown in a warning dialog after the success line.
     */
    private void gerarNotaFiscal(int pedidoID, TiposComum.NotaFiscalModelo pModelo, boolean pReimprimir) throws Exception {
        ControleReplicacaoGerarNota controleReplicacaoGerarNota = new ControleReplicacaoGerarNota();
        controleReplicacaoGerarNota.setPedidoID(pedidoID);
        controleReplicacaoGerarNota.setModelo(pModelo);
        controleReplicacaoGerarNota.setReimprimir(pReimprimir);

        GerarNotaFiscal
            .execute(
                this,
                controleReplicacaoGerarNota,
                null,
                new GerarNotaFiscal.Listener() {
                    @Override
                    public void onSucesso(int pedidoId, String pMensagem) {
                        if (pMensagem == null || pMensagem.trim().equals("")) {
                            Toast
                                .makeText(
                                    Main.this,
                                    "Nota Fiscal gerada com sucesso",
                                    Toast.LENGTH_LONG
                                )
                                .show();
                        } else {
                            MensagemView.show(
                                Main.this,
                                "Nota Fiscal gerada com sucesso.\n\n" + pMensagem,
                                MensagemView.MensageTipo.AVISO
                            );
                        }
                    }

                    @Override
                    public void afterAtualizarPedido() {
                    }

                    @Override
                    public void onErro(Exception pException) {
                        MensagemView.show(
                            Main.this,
                            FuncoesUteis.getExceptionMessage(pException),
                            MensagemView.MensageTipo.ERRO
                        );
                    }
                }
            );
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the launcher home screen instead of finishing, so this activity
        // stays alive underneath.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Immutable row of PERMISSOES_MENU: the id of a view or menu item, the module that guards it,
     * and the activity it opens.
     */
    private static class PermissaoMenu {
        private final int mResId;
        private final ModuloAcesso mModuloAcesso;
        private final Class<? extends Activity> mActivityClass;

        public PermissaoMenu(
            int pResId,
            ModuloAcesso pModuloAcesso,
            Class<? extends Activity> pActivityClass
        ) {
            mResId = pResId;
            mModuloAcesso = pModuloAcesso;
            mActivityClass = pActivityClass;
        }

        public int getResId() {
            return mResId;
        }

        public ModuloAcesso getModuloAcesso() {
            return mModuloAcesso;
        }

        public Class<? extends Activity> getActivityClass() {
            return mActivityClass;
        }
    }
}
