package br.com.syrotix.gourmet.controleacesso;

import melbeTec.controleacesso.ModuloAcesso;

/**
 * Modules of the gourmet app (ids of sys_modulo): the app itself (login) and each home screen tile
 * or menu entry.
 */
public class gourmetMobileModulos {
    public static final ModuloAcesso SysModulo_GourmetMobile = new ModuloAcesso(2901, "Gourmet Mobile");
    public static final ModuloAcesso SysModulo_Mesa = new ModuloAcesso(2902, "Mesa");
    public static final ModuloAcesso SysModulo_Comanda = new ModuloAcesso(2903, "Comanda");
    public static final ModuloAcesso SysModulo_Balcao = new ModuloAcesso(2904, "Balcão");
    public static final ModuloAcesso SysModulo_Delivery = new ModuloAcesso(2905, "Delivery");
    public static final ModuloAcesso SysModulo_Cardapio = new ModuloAcesso(2906, "Cardápio");
    public static final ModuloAcesso SysModulo_Cliente = new ModuloAcesso(2907, "Clientes");
    public static final ModuloAcesso SysModulo_Parametros = new ModuloAcesso(2908, "Configurações");
    public static final ModuloAcesso SysModulo_Replicacao = new ModuloAcesso(2909, "Replicação");
}
