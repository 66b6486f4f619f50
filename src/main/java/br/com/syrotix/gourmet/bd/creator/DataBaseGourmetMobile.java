/*
 * Supplies the four values the BaseDadosConstantes base asks for: the database file name, the
 * schema version, the CREATE TABLE statements and the names of the tables the first import fills.
 * All four come from constants, so the class holds no state and every call returns the same
 * values. The two arrays are the only lists of tables here. A table added to the schema is
 * imported only when its name is also added to the import list.
 */
package br.com.syrotix.gourmet.bd.creator;

import futura.android.basedados.br.createdb.BaseDadosConstantes;

/**
 * The gourmet app's local database: one table per table the app reads or writes, with the columns
 * its SQL, lookups and records name. Rows from the server keep the server's ID as _id; rows made
 * on the device get negative ids.
 */
public class DataBaseGourmetMobile extends BaseDadosConstantes
{
  /**
   * Most tables declare _id as INTEGER PRIMARY KEY without AUTOINCREMENT. In SQLite that column is
   * the rowid, so an insert that gives _id keeps it, and one that leaves it out gets a number one
   * above the largest present: with rows 1 to 50 stored, it gets 51. Only change and
   * controle_replicacao use AUTOINCREMENT, so SQLite numbers their rows itself and never reuses a
   * deleted number. Columns carry type names only, with no NOT NULL, UNIQUE, DEFAULT or FOREIGN
   * KEY. Any column may therefore hold null, and no reference between tables is checked.
   */
  private static final String[] CREATES = {
      // replication: local changes waiting to be sent, and the server change counters
      "CREATE TABLE change (_id INTEGER PRIMARY KEY AUTOINCREMENT, table_name TEXT, cp_key TEXT, pk_value TEXT, pk_master_value TEXT, operacao TEXT, timestamp TEXT)",
      "CREATE TABLE controle_replicacao (_id INTEGER PRIMARY KEY AUTOINCREMENT, origem TEXT, inc_ultimo INTEGER, tt_table_name TEXT, tt_id INTEGER)",

      // settings of this device (row 1) and the server's mobile configurations
      "CREATE TABLE parametros (_id INTEGER PRIMARY KEY, tema INTEGER, usa_config_servidor TEXT, fk_configuracao_mobile INTEGER, servidor_id_cliente TEXT)",
      "CREATE TABLE configuracao_mobile (_id INTEGER PRIMARY KEY, descricao TEXT, fk_empresa INTEGER, fk_tabela_preco INTEGER, casas_decimais INTEGER, casas_decimais_quantidade INTEGER)",

      // company, users, terminals
      "CREATE TABLE empresa (_id INTEGER PRIMARY KEY, fantasia TEXT, razao_social TEXT, validar_comanda TEXT)",
      "CREATE TABLE terminal (_id INTEGER PRIMARY KEY, fk_empresa INTEGER, cod_terminal INTEGER, status INTEGER)",
      "CREATE TABLE sys_usuario (_id INTEGER PRIMARY KEY, nome TEXT, login TEXT, senha TEXT, codigo_acesso TEXT, fk_funcionario INTEGER, status INTEGER)",
      "CREATE TABLE sys_modulo (_id INTEGER PRIMARY KEY, descricao TEXT)",
      "CREATE TABLE sys_usuario_modulo (_id INTEGER PRIMARY KEY, fk_sys_usuario INTEGER, fk_sys_modulo INTEGER)",
      "CREATE TABLE sys_controle_entrega_tipo (_id INTEGER PRIMARY KEY, descricao TEXT)",

      // print layouts
      "CREATE TABLE layout (_id INTEGER PRIMARY KEY, descricao TEXT)",
      "CREATE TABLE layout_ordem (_id INTEGER PRIMARY KEY, fk_layout INTEGER)",
      "CREATE TABLE layout_item (_id INTEGER PRIMARY KEY, fk_layout INTEGER)",

      // clients and places
      "CREATE TABLE regiao (_id INTEGER PRIMARY KEY, descricao TEXT)",
      "CREATE TABLE uf_municipio_ibge (_id INTEGER PRIMARY KEY, uf TEXT, codigo_uf INTEGER, municipio TEXT, codigo_municipio INTEGER)",
      "CREATE TABLE paises (_id INTEGER PRIMARY KEY, codigo INTEGER, descricao TEXT)",
      "CREATE TABLE cadastro (_id INTEGER PRIMARY KEY, razao_social TEXT, fantasia TEXT, cnpj_cpf TEXT, fone TEXT, celular TEXT, fone_outro TEXT, fax TEXT, status INTEGER, chk_empresa TEXT)",
      "CREATE TABLE cadastro_endereco (_id INTEGER PRIMARY KEY, fk_cadastro INTEGER, tipo_endereco INTEGER, descricao TEXT, endereco TEXT, numero TEXT, complemento TEXT, bairro TEXT, cidade TEXT, fone TEXT, taxa_entrega REAL, codigo_integracao INTEGER, fk_uf_municipio_ibge INTEGER, fk_paises INTEGER)",
      "CREATE TABLE cadastro_negativacao (_id INTEGER PRIMARY KEY, fk_cadastro INTEGER)",
      "CREATE TABLE cadastro_grupo_venda (_id INTEGER PRIMARY KEY, descricao TEXT)",
      "CREATE TABLE cadastro_grupo_venda_item (_id INTEGER PRIMARY KEY, fk_cadastro_grupo_venda INTEGER, fk_cadastro INTEGER)",
      "CREATE TABLE regiao_entrega (_id INTEGER PRIMARY KEY, descricao TEXT, valor REAL, fk_empresa INTEGER, status INTEGER)",
      "CREATE TABLE regiao_entrega_bairro (_id INTEGER PRIMARY KEY, fk_regiao_entrega INTEGER, bairro TEXT)",

      // sales terms
      "CREATE TABLE tabela_preco (_id INTEGER PRIMARY KEY, descricao TEXT, status INTEGER)",
      "CREATE TABLE fatura_prazo (_id INTEGER PRIMARY KEY, descricao TEXT)",
      "CREATE TABLE tipo_pedido (_id INTEGER PRIMARY KEY, descricao TEXT)",
      "CREATE TABLE tipo_pagamento (_id INTEGER PRIMARY KEY, descricao TEXT)",
      "CREATE TABLE pedido_promocao (_id INTEGER PRIMARY KEY, descricao TEXT)",
      "CREATE TABLE pedido_desconto (_id INTEGER PRIMARY KEY, descricao TEXT)",
      "CREATE TABLE pedido_desconto_item (_id INTEGER PRIMARY KEY, fk_pedido_desconto INTEGER)",

      // products
      "CREATE TABLE produto_grupo (_id INTEGER PRIMARY KEY, descricao TEXT)",
      "CREATE TABLE produto_subgrupo (_id INTEGER PRIMARY KEY, descricao TEXT, fk_produto_grupo INTEGER)",
      "CREATE TABLE produto_unidade (_id INTEGER PRIMARY KEY, descricao TEXT, utiliza_balanca TEXT)",
      "CREATE TABLE produto_marca (_id INTEGER PRIMARY KEY, descricao TEXT)",
      "CREATE TABLE produto_cor (_id INTEGER PRIMARY KEY, descricao TEXT)",
      "CREATE TABLE produto_especificacao (_id INTEGER PRIMARY KEY, descricao TEXT)",
      "CREATE TABLE produto_tamanho (_id INTEGER PRIMARY KEY, tamanho TEXT, qtd_sabores INTEGER)",
      "CREATE TABLE produto (_id INTEGER PRIMARY KEY, descricao TEXT, referencia TEXT, tipo INTEGER, tipo_refeicao INTEGER, status INTEGER, fk_produto_subgrupo INTEGER, fk_produto_unidade INTEGER, guarnicoes INTEGER)",
      "CREATE TABLE produto_codigo_barra (_id INTEGER PRIMARY KEY, fk_produto INTEGER, codigo_barra TEXT)",
      "CREATE TABLE produto_codigo_caixa (_id INTEGER PRIMARY KEY, fk_produto INTEGER)",
      "CREATE TABLE produto_conversao (_id INTEGER PRIMARY KEY, fk_produto INTEGER)",
      "CREATE TABLE produto_preco (_id INTEGER PRIMARY KEY, fk_produto INTEGER, fk_tabela_preco INTEGER, valor REAL)",
      "CREATE TABLE produto_imagem (_id INTEGER PRIMARY KEY, fk_produto INTEGER, foto TEXT, foto_low TEXT, principal TEXT)",
      "CREATE TABLE produto_estoque (_id INTEGER PRIMARY KEY, fk_produto INTEGER)",
      "CREATE TABLE produto_kit (_id INTEGER PRIMARY KEY, fk_produto INTEGER)",
      "CREATE TABLE produto_kit_item (_id INTEGER PRIMARY KEY, fk_produto_kit INTEGER, fk_produto INTEGER)",
      "CREATE TABLE produto_ctl_est (_id INTEGER PRIMARY KEY, descricao TEXT)",
      "CREATE TABLE produto_ctl_est_item (_id INTEGER PRIMARY KEY, fk_produto_ctl_est INTEGER, fk_produto INTEGER)",
      "CREATE TABLE produto_grade (_id INTEGER PRIMARY KEY, descricao TEXT, referencia TEXT, tipo INTEGER, tipo_refeicao INTEGER, status INTEGER, descricao_prato TEXT, guarnicoes INTEGER, fk_produto_subgrupo INTEGER)",
      "CREATE TABLE produto_grade_item (_id INTEGER PRIMARY KEY, fk_produto_grade INTEGER, fk_produto INTEGER, fk_produto_tamanho INTEGER)",

      // gourmet menu
      "CREATE TABLE produto_refeicao (_id INTEGER PRIMARY KEY, fk_produto INTEGER, descricao_prato TEXT)",
      "CREATE TABLE produto_guarnicoes (_id INTEGER PRIMARY KEY, fk_produto_principal INTEGER, fk_produto INTEGER)",
      "CREATE TABLE produto_grade_guarnicao (_id INTEGER PRIMARY KEY, fk_produto_grade_principal INTEGER, fk_produto INTEGER)",
      "CREATE TABLE produto_ingredientes_item (_id INTEGER PRIMARY KEY, fk_produto INTEGER, fk_produto_ingrediente INTEGER)",
      "CREATE TABLE produto_combo (_id INTEGER PRIMARY KEY, descricao TEXT, codigo_combo TEXT, tipo INTEGER, status INTEGER, valor_total REAL, foto TEXT, foto_low TEXT, fk_produto INTEGER)",
      "CREATE TABLE produto_combo_opcao (_id INTEGER PRIMARY KEY, fk_produto_combo INTEGER, descricao TEXT, ordem INTEGER, qtd_maxima INTEGER, valor_opcao REAL)",
      "CREATE TABLE produto_combo_opcao_item (_id INTEGER PRIMARY KEY, fk_produto_combo_opcao INTEGER, fk_produto INTEGER, valor_adicional REAL)",
      "CREATE TABLE mesa (_id INTEGER PRIMARY KEY, nro_mesa INTEGER, fk_empresa INTEGER, descricao TEXT, status INTEGER)",
      "CREATE TABLE comanda (_id INTEGER PRIMARY KEY, fk_empresa INTEGER, nro_inicial INTEGER, nro_final INTEGER)",
      "CREATE TABLE comanda_extraviada (_id INTEGER PRIMARY KEY, fk_empresa INTEGER, nro_ficha TEXT)",

      // orders made on the device
      "CREATE TABLE pedido (_id INTEGER PRIMARY KEY, fk_empresa INTEGER, fk_cliente INTEGER, fk_endereco_entrega INTEGER, fk_tipo_pedido INTEGER, fk_transportadora INTEGER, fk_vendedor INTEGER,"
          + " fk_vendedor_externo INTEGER, fk_usuario_ped INTEGER, fk_tabela_preco INTEGER, fk_fatura_prazo INTEGER, seu_nro_pedido TEXT, nro_pedido TEXT, nro_ficha TEXT, contato TEXT,"
          + " observacao TEXT, data_emissao TEXT, data_previsao TEXT, data_hora_abertura TEXT, frete_por_conta INTEGER, finalidade_nfe INTEGER, status INTEGER, origem INTEGER,"
          + " gourmet_tipo INTEGER, controle_itens INTEGER, conta_impressa INTEGER, total_produto REAL, total_desconto REAL, total_acrescimo REAL, total_ipi REAL, total_st_base REAL,"
          + " total_st_valor REAL, total_comissao REAL, total_frete REAL, total_despesas_diversas REAL, total_icms REAL, total_seguro REAL, total_fcp_st_base REAL,"
          + " total_fcp_st_valor REAL, total_pedido REAL, fk_mesa INTEGER, cover_valor_unit REAL, cover_quant REAL, cover_valor_total REAL, servico_taxa_percentual REAL,"
          + " servico_taxa_valor REAL, entrega_taxa_valor REAL, pessoas_na_mesa INTEGER, nro_ficha_comanda TEXT)",
      "CREATE TABLE pedido_item_agrupamento (_id INTEGER PRIMARY KEY, fk_pedido INTEGER, tipo INTEGER)",
      "CREATE TABLE pedido_item (_id INTEGER PRIMARY KEY, fk_pedido INTEGER, sequencia INTEGER, fk_produto INTEGER, fk_codigo_barra INTEGER, fk_tabela_preco INTEGER, fk_vendedor INTEGER,"
          + " quantidade REAL, valor_unitario REAL, total_unit_bruto REAL, desconto_percentual REAL, desconto_valor REAL, acrescimo_percentual REAL, acrescimo_valor REAL, ipi_valor REAL,"
          + " st_base REAL, st_valor REAL, comissao_valor REAL, frete_valor REAL, icms_valor REAL, seguro_valor REAL, fcp_st_base REAL, fcp_st_valor REAL, total_liquido REAL,"
          + " observacao TEXT, fk_pedido_item_agrupamento INTEGER, impresso INTEGER, data_hora TEXT, valor_adicionais REAL)",
      "CREATE TABLE pedido_item_guarnicao (_id INTEGER PRIMARY KEY, fk_pedido_item INTEGER, fk_produto INTEGER, tipo INTEGER, opcao INTEGER, valor REAL, quantidade REAL)",
  };

  /** The tables the first import fills, in the order it fills them. */
  private static final String[] TABELAS_A_IMPORTAR = {
      "LAYOUT", "LAYOUT_ORDEM", "LAYOUT_ITEM", "REGIAO", "TABELA_PRECO", "UF_MUNICIPIO_IBGE", "PAISES", "FATURA_PRAZO", "CADASTRO", "CADASTRO_ENDERECO",
      "SYS_USUARIO", "SYS_MODULO", "SYS_USUARIO_MODULO", "TIPO_PEDIDO", "PRODUTO_TAMANHO", "PRODUTO_COR", "PRODUTO_ESPECIFICACAO", "PRODUTO_UNIDADE", "PRODUTO_MARCA",
      "PRODUTO_GRUPO", "PRODUTO_SUBGRUPO", "PRODUTO", "PRODUTO_CODIGO_BARRA", "PRODUTO_PRECO", "CADASTRO_NEGATIVACAO", "PEDIDO_PROMOCAO", "PEDIDO_DESCONTO",
      "TIPO_PAGAMENTO", "CONFIGURACAO_MOBILE", "CADASTRO_GRUPO_VENDA", "CADASTRO_GRUPO_VENDA_ITEM", "PRODUTO_GRADE", "PRODUTO_GRADE_ITEM", "PRODUTO_CODIGO_CAIXA",
      "PRODUTO_CONVERSAO", "SYS_CONTROLE_ENTREGA_TIPO", "PRODUTO_ESTOQUE", "PRODUTO_KIT", "PRODUTO_KIT_ITEM", "PRODUTO_CTL_EST", "PRODUTO_CTL_EST_ITEM",
      "PEDIDO_DESCONTO_ITEM", "PRODUTO_IMAGEM",
      "EMPRESA", "TERMINAL", "REGIAO_ENTREGA", "REGIAO_ENTREGA_BAIRRO", "PRODUTO_REFEICAO", "PRODUTO_GUARNICOES", "PRODUTO_GRADE_GUARNICAO",
      "PRODUTO_INGREDIENTES_ITEM", "PRODUTO_COMBO", "PRODUTO_COMBO_OPCAO", "PRODUTO_COMBO_OPCAO_ITEM", "MESA", "COMANDA", "COMANDA_EXTRAVIADA",
  };

  /**
   * Every call returns the same file name, so every open through this class reaches one database
   * file. That file holds every table of CREATES together: the device settings row, the
   * replication bookkeeping, the imported server tables and the orders typed on the device.
   */
  @Override public String getNomeBaseDados() { return "gourmet_mobile.db"; }

  /**
   * The version is fixed at 1. The class holds only CREATE TABLE statements, with no ALTER or
   * upgrade steps. A column added to CREATES is therefore not added by anything here to a database
   * that already exists on a device.
   */
  @Override public int getVersao() { return 1; }

  /**
   * Returns the static array itself, not a copy, so a caller that writes into it changes what
   * every later call sees. Each element is one complete statement. The long pedido and pedido_item
   * statements are joined with + at compile time, and every continuation starts with a space so
   * neighbouring column definitions stay apart. SQLite has no date or money type: dates such as
   * data_emissao and data_hora are stored as TEXT, and amounts such as valor and total_pedido as
   * REAL, a binary floating-point value.
   */
  @Override public String[] getCreates() { return CREATES; }

  /**
   * Import names are upper case while CREATES uses lower case; SQLite matches table names
   * regardless of case, so both lists name the same tables. Every created table appears here
   * except change, controle_replicacao, parametros, pedido, pedido_item_agrupamento, pedido_item
   * and pedido_item_guarnicao, which the import leaves alone. No FOREIGN KEY constraints are
   * declared, so SQLite does not require a parent to be filled before its children. For example,
   * CONFIGURACAO_MOBILE, whose fk_empresa points at empresa, comes before EMPRESA, while CADASTRO
   * comes before CADASTRO_ENDERECO. Like getCreates, this hands out the shared array.
   */
  @Override public String[] TabelasAImportar() { return TABELAS_A_IMPORTAR; }
}
