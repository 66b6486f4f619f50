/*
 * Checks ControleAcesso.permicao against the user-module table. With default Parametros and no
 * user logged in, AbrirFecharCaixa is allowed. Once user control is switched on, MovimentoCaixa is
 * refused until login. After login only the module linked to the user passes, and the onLogin
 * callback receives the same Usuario object.
 */
package melbeTec.controleacesso;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.model.geral.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A module is allowed to everyone without user control, else only to users granted it. */
@RunWith(RobolectricTestRunner.class)
public class ControleAcessoTest {

    @Test
    public void permicaoPorUsuario() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BaseDados bd = BaseDados.getInstance(context, new DataBaseGourmetMobile());
        // User 7 is linked only to MovimentoCaixa, which is why AbrirFecharCaixa is refused after
        // login.
        bd.execSQL("insert into sys_usuario (_id, nome) values (?, ?)", new Object[]{7, "Ana"});
        bd.execSQL("insert into sys_usuario_modulo (_id, fk_sys_usuario, fk_sys_modulo) values (?, ?, ?)",
                new Object[]{1, 7, ModulosGenericos.SysModulo_MovimentoCaixa.getId()});
        Parametros.setInstace(new Parametros());
        ControleAcesso acesso = ControleAcesso.getInstance();
        // Logging out first means no user remains from earlier use of the instance returned by
        // getInstance.
        acesso.logout();
        assertTrue(acesso.permicao(ModulosGenericos.SysModulo_AbrirFecharCaixa));

        // Control is switched on by storing the SIM ordinal in the current Parametros.
        Parametros.getInstace().setControla_usuarioInteger(ParametrosTipos.ControlaUsuarioTipo.SIM.ordinal());
        assertFalse(acesso.permicao(ModulosGenericos.SysModulo_MovimentoCaixa));
        Usuario usuario = new Usuario();
        usuario.LoadDB(7);
        final Usuario[] logado = {null};
        acesso.setOnLogin(u -> logado[0] = u);
        acesso.login(usuario);
        assertTrue(logado[0] == usuario);
        assertTrue(acesso.permicao(ModulosGenericos.SysModulo_MovimentoCaixa));
        assertFalse(acesso.permicao(ModulosGenericos.SysModulo_AbrirFecharCaixa));
        acesso.logout();
    }
}
