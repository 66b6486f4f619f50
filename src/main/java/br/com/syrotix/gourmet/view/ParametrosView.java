package br.com.syrotix.gourmet.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.controle.ConfiguracaoInfo;

import futura.android.util.br.FuncoesUteis;

import melbeTec.importardados.ImportarDadosView;
import melbeTec.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Settings home: one row per group of ConfiguracaoInfo.PARAMETROS_TYPES, with the titles of the
 * entries it edits; a tap opens that group's screen. A last row opens the import by token.
 */
public class ParametrosView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FuncoesUteis.setViewScreen(this, R.layout.activity_parametros_view, FuncoesUteis.getOrientation(this));
		FuncoesUteis.setToolbar(this, R.drawable.ic_configuracoes);

		List<Map<String, String>> grupos = new ArrayList<>();
		for (ConfiguracaoInfo.ParametrosType tipo : ConfiguracaoInfo.PARAMETROS_TYPES) {
			// Two entries may share a title (Garcon under Padroes): each title is listed once.
			Set<String> titulos = new LinkedHashSet<>();
			for (ConfiguracaoInfo.ParametrosEntry entrada : tipo.getEntries())
				titulos.add(entrada.getTitulo());
			Map<String, String> linha = new HashMap<>();
			linha.put("descricao", tipo.getDescricao());
			linha.put("entradas", String.join(", ", titulos));
			grupos.add(linha);
		}

		// The last row loads the device from the server by token.
		Map<String, String> importar = new HashMap<>();
		importar.put("descricao", getString(R.string.importar_dados));
		importar.put("entradas", getString(R.string.importar_dados_descricao));
		grupos.add(importar);

		ListView lista = (ListView) findViewById(R.id.ParametrosView_lvPrincipal);
		lista.setAdapter(new SimpleAdapter(this, grupos, android.R.layout.simple_list_item_2,
				new String[]{"descricao", "entradas"}, new int[]{android.R.id.text1, android.R.id.text2}));
		lista.setOnItemClickListener((parent, view, position, id) -> startActivity(position < ConfiguracaoInfo.PARAMETROS_TYPES.length
				? new Intent(this, ConfiguracaoInfo.PARAMETROS_TYPES[position].getFragment()) : new Intent(this, ImportarDadosView.class)));
	}
}
