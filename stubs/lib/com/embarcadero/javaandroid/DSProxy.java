/*
 * Each public method sends its arguments through the shared connection's execute under the server
 * class name and reads the returned result array by position: out values first, then pErros and
 * returnValue through Returns.fill. A slot of an unexpected JSON kind becomes null, false, 0 or an
 * empty array or object rather than raising an error.
 */
package com.embarcadero.javaandroid;

/**
 * Stand-in for the DataSnap proxy generated for the ERP server class TfOtr_ServerMethodsUnit
 * (Embarcadero's Java/Android connector). Each method makes the REST call; its Returns class holds
 * the out parameters in declaration order followed by the return value, as the server answers
 * them in {"result":[...]}.
 */
public class DSProxy {

    public static class TfOtr_ServerMethodsUnit {
        private final DSRESTConnection connection;

        public TfOtr_ServerMethodsUnit(DSRESTConnection connection) {
            this.connection = connection;
        }

        private TJSONArray call(String method, TJSONValue body, Object... args) throws DBXException {
            return connection.execute("TfOtr_ServerMethodsUnit", method, body, args);
        }

        private static String str(TJSONArray r, int i) {
            return r.get(i) instanceof TJSONValue.TJSONNull ? null : r.get(i).toString();
        }

        private static boolean bool(TJSONArray r, int i) {
            return r.get(i) instanceof TJSONValue.TJSONBoolean && ((TJSONValue.TJSONBoolean) r.get(i)).getValue();
        }

        /** pErros and the return value, the last two of every answer. */
        public abstract static class Returns {
            public String pErros;
            public boolean returnValue;

            @SuppressWarnings("unchecked")
            <T extends Returns> T fill(TJSONArray r, int erros) {
                pErros = str(r, erros);
                returnValue = bool(r, erros + 1);
                return (T) this;
            }
        }

        private static int num(TJSONArray r, int i) {
            return r.get(i) instanceof TJSONNumber ? ((TJSONNumber) r.get(i)).getValue().intValue() : 0;
        }

        public static class TestarConexaoReturns extends Returns { }

        public TestarConexaoReturns TestarConexao() throws DBXException {
            return new TestarConexaoReturns().fill(call("TestarConexao", null), 0);
        }

        public static class GetRegistrosReturns extends Returns {
            public TJSONArray pResult;
        }

        private static GetRegistrosReturns registros(TJSONArray r) {
            GetRegistrosReturns ret = new GetRegistrosReturns();
            ret.pResult = r.get(0) instanceof TJSONArray ? (TJSONArray) r.get(0) : new TJSONArray();
            return ret.fill(r, 1);
        }

        public GetRegistrosReturns GetRegistros(String sql) throws DBXException {
            return registros(call("GetRegistros", null, sql));
        }

        /** Rows of a table whose key column equals the value. */
        public GetRegistrosReturns GetRegistrosTabela(String tabela, String campo, String valor) throws DBXException {
            return registros(call("GetRegistrosTabela", null, tabela, campo, valor));
        }

        public static class EnviarRegistroReturns extends Returns {
            public int pIDNew;
        }

        /** Inserts, updates (operacao I/U) or deletes (D) one row; pIDNew is its server id. */
        public EnviarRegistroReturns EnviarRegistro(String tabela, String operacao, TJSONObject registro) throws DBXException {
            TJSONArray r = call("EnviarRegistro", registro, tabela, operacao);
            EnviarRegistroReturns ret = new EnviarRegistroReturns();
            ret.pIDNew = num(r, 0);
            return ret.fill(r, 1);
        }

        public static class RecalcularPedidoReturns extends Returns { }

        public RecalcularPedidoReturns RecalcularPedido(int pedidoID) throws DBXException {
            return new RecalcularPedidoReturns().fill(call("RecalcularPedido", null, pedidoID), 0);
        }

        public static class ReceberDadosPedidoReturns extends Returns {
            /** Table name (upper case) to its rows. */
            public TJSONObject pPedido;
        }

        public ReceberDadosPedidoReturns ReceberDadosPedido(int pedidoID, boolean gourmet) throws DBXException {
            TJSONArray r = call("ReceberDadosPedido", null, pedidoID, gourmet);
            ReceberDadosPedidoReturns ret = new ReceberDadosPedidoReturns();
            ret.pPedido = r.get(0) instanceof TJSONObject ? (TJSONObject) r.get(0) : new TJSONObject();
            return ret.fill(r, 1);
        }

        public static class ImprimirCozinhaReturns extends Returns { }

        public ImprimirCozinhaReturns ImprimirCozinha(int pedidoID, int pedidoItemID) throws DBXException {
            return new ImprimirCozinhaReturns().fill(call("ImprimirCozinha", null, pedidoID, pedidoItemID), 0);
        }

        public static class ImprimirReturns extends Returns { }

        public ImprimirReturns Imprimir(int pedidoID, String impressora, int miniTipo) throws DBXException {
            return new ImprimirReturns().fill(call("Imprimir", null, pedidoID, impressora, miniTipo), 0);
        }

        public static class JuntarMesaReturns extends Returns { }

        /** jso: {"FK_EMPRESA":e, "MESA_DESTINO":n, "MESAS":[n,...]} (table numbers). */
        public JuntarMesaReturns JuntarMesa(TJSONObject jso) throws DBXException {
            return new JuntarMesaReturns().fill(call("JuntarMesa", jso), 0);
        }

        public static class AtualizacaoAutomaticaReturns extends Returns {
            public String pVersao;
            public String pLink;
        }

        public AtualizacaoAutomaticaReturns AtualizacaoAutomatica(int sistemaID, boolean desenvolvimento) throws DBXException {
            TJSONArray r = call("AtualizacaoAutomatica", null, sistemaID, desenvolvimento);
            AtualizacaoAutomaticaReturns ret = new AtualizacaoAutomaticaReturns();
            ret.pVersao = str(r, 0);
            ret.pLink = str(r, 1);
            return ret.fill(r, 2);
        }

        public static class GetImpressorasReturns extends Returns {
            public TJSONArray pImpressoras;
        }

        public GetImpressorasReturns GetImpressoras() throws DBXException {
            TJSONArray r = call("GetImpressoras", null);
            GetImpressorasReturns ret = new GetImpressorasReturns();
            ret.pImpressoras = r.get(0) instanceof TJSONArray ? (TJSONArray) r.get(0) : new TJSONArray();
            return ret.fill(r, 1);
        }

        public static class ImprimirCaixaReturns extends Returns { }

        /** tipo "MOVIMENTO" (id of the cash movement item) or "FECHAMENTO" (id of the cash session). */
        public ImprimirCaixaReturns ImprimirCaixa(String tipo, int id, String impressora, int layoutID) throws DBXException {
            return new ImprimirCaixaReturns().fill(call("ImprimirCaixa", null, tipo, id, impressora, layoutID), 0);
        }

        public static class GerarNotaFiscalReturns extends Returns {
            public String pMensagem;
        }

        public GerarNotaFiscalReturns GerarNotaFiscal(int pedidoID, String modelo, boolean reimprimir) throws DBXException {
            TJSONArray r = call("GerarNotaFiscal", null, pedidoID, modelo, reimprimir);
            GerarNotaFiscalReturns ret = new GerarNotaFiscalReturns();
            ret.pMensagem = str(r, 0);
            return ret.fill(r, 1);
        }
    }
}
