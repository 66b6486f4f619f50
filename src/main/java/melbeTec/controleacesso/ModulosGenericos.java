/*
 * Holds the access modules shared by every app, each a fixed sys_modulo id with the description
 * used when access is refused.
 */
package melbeTec.controleacesso;

/**
 * Modules shared by every app (ids of sys_modulo).
 */
public class ModulosGenericos {
    public static final ModuloAcesso SysModulo_AbrirFecharCaixa = new ModuloAcesso(9001, "Abrir/Fechar Caixa");
    public static final ModuloAcesso SysModulo_MovimentoCaixa = new ModuloAcesso(9002, "Movimento de Caixa");
    public static final ModuloAcesso SysModulo_MarcaDesmarcaConfServidor = new ModuloAcesso(9003, "Utilizar Configuração do Servidor");
}
