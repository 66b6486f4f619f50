/*
 * Opens a searchable list of one table's rows so a record can be picked. Each public method fixes
 * the dialog title, the table and the display column. consultar then builds the query that lists
 * _id and that column ordered by it. It also passes the tapped view's id so that one shared result
 * handler can tell which field asked.
 */
package melbeTec.view;

import android.app.Activity;
import android.view.View;

import futura.android.consulta.dinamica.br.DinamicaConsultaView;

/**
 * Lookups of the generic records: each lists the table's rows and hands the chosen _id back to
 * result.OnResult, tagged with the id of the view that was tapped.
 */
public class ConsultaView {

    public static void ConsultaCliente(View v, Activity activity, DinamicaConsultaView.DinamicaConsultaResult result) {
        consultar(v, activity, "Clientes", "cadastro", "fantasia", result);
    }

    public static void ConsultaVendedor(View v, Activity activity, DinamicaConsultaView.DinamicaConsultaResult result) {
        consultar(v, activity, "Vendedores", "cadastro", "fantasia", result);
    }

    public static void ConsultaEmpresa(View v, Activity activity, DinamicaConsultaView.DinamicaConsultaResult result) {
        consultar(v, activity, "Empresas", "empresa", "fantasia", result);
    }

    public static void TabelaPreco(View v, Activity activity, DinamicaConsultaView.DinamicaConsultaResult result) {
        consultar(v, activity, "Tabelas de Preço", "tabela_preco", "descricao", result);
    }

    public static void Usuario(View v, Activity activity, DinamicaConsultaView.DinamicaConsultaResult result) {
        consultar(v, activity, "Usuários", "sys_usuario", "nome", result);
    }

    public static void TipoPedidoVenda(View v, Activity activity, DinamicaConsultaView.DinamicaConsultaResult result) {
        consultar(v, activity, "Tipos de Pedido", "tipo_pedido", "descricao", result);
    }

    private static void consultar(View v, Activity activity, String titulo, String tabela, String campo,
                                  DinamicaConsultaView.DinamicaConsultaResult result) {
        // For example, ConsultaEmpresa runs "select _id, fantasia from empresa order by fantasia";
        // the table and column names are concatenated into the SQL as given by the callers above.
        DinamicaConsultaView.Show(activity, titulo, "select _id, " + campo + " from " + tabela + " order by " + campo,
                v.getId(), result);
    }
}
