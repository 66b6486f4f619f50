/*
 * Loads the local database from a remote API in one run, starting from a token. getDataByToken
 * stores the token and starts an asynchronous login that fills the bearer header. On success,
 * fetchAllTables moves to an IO coroutine and runs these steps in order: replication origins,
 * token configuration, then every table in pages, and finally the replication control rows. Each
 * step resets and reuses the shared failedAttempts counter, and the next step checks it before
 * running. Progress, errors and completion reach observers only through the LiveData fields,
 * posted with postValue from background threads.
 */
package melbeTec.replicador.api.interactor

import android.content.ContentValues
import android.os.Build

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.internal.LinkedTreeMap

import futura.android.application.br.ApplicationContext
import futura.android.application.br.MobileApp
import futura.android.basedados.br.BaseDados
import futura.android.basedados.br.exception.FuturaException
import futura.android.replicador.br.controle.ReplicadorConfig
import futura.android.util.br.FuncoesUteis

import melbeTec.bd.cadastro.ParametrosDB
import melbeTec.model.geral.Parametros
import melbeTec.replicador.api.NetworkUtils
import melbeTec.replicador.api.entities.LoginEntity
import melbeTec.replicador.api.entities.TableValuesEntity
import melbeTec.replicador.api.entities.TokenConfigEntity
import melbeTec.replicador.api.services.ChangeTabletDataService
import melbeTec.replicador.api.services.LoginService
import melbeTec.replicador.api.services.TableValuesService
import melbeTec.replicador.api.services.TokenConfigService
import melbeTec.replicador.api.services.TokenData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * This is a process-wide singleton. Retry counter, header and cached columns persist between
 * calls to getDataByToken; the paging offset is back at 0 once a table ends or uses up its attempts.
 */
class ImportDataInteractor private constructor() {

    /**
     * Set by getDataByToken before any request. Later reused by callTokenConfig and renewLogin, so
     * a lateinit access before the first run would throw.
     */
    private lateinit var currentToken: String

    /**
     * Return value of the latest local insert. newCallDataFromTable compares it with
     * dbConstante.erroComando to detect a failed write.
     */
    private var result: Long = 0

    /**
     * SharedPreferences key. getDataByToken sets it to false at the start of a run, so a run that
     * stops early or fails leaves it false.
     */
    val IMPORTDATA_SHAREDPREF_DONE = "importdata_sharedpref_done"

    /**
     * Carries user-facing status text, not just table names: connection, replication info, token
     * configuration and "Importando <label>" messages.
     */
    private val _currentTable = MutableLiveData<String>()
    val currentTable: LiveData<String>
        get() = _currentTable

    /**
     * Posted once, when a retried step reaches maxAttempts. The message names the step or table
     * that failed.
     */
    private val _restartErrorMessage = MutableLiveData<String>()
    val restartErrorMessage: LiveData<String>
        get() = _restartErrorMessage

    /**
     * Posted only by doLogin, when the first login is refused or cannot reach the API.
     */
    private val _simpleErrorMessage = MutableLiveData<String>()
    val simpleErrorMessage: LiveData<String>
        get() = _simpleErrorMessage

    private val _importDataStateEvent = MutableLiveData<ImportDataState>()
    val importDataStateEvent: LiveData<ImportDataState>
        get() = _importDataStateEvent

    /**
     * CONCLUIDO is the only state. It is posted at most once per run, after fimCargaInicial.
     */
    sealed class ImportDataState {
        object CONCLUIDO : ImportDataState()
    }

    /**
     * Latest page response. It is shared across loop iterations and assigned before each read in
     * newCallDataFromTable.
     */
    private lateinit var response: Response<TableValuesEntity>

    private var jwt = ""

    /**
     * Offset of the next page. It grows by first after each successful response and returns to 0
     * when a table ends or a failed attempt restarts it. Example: pages are requested at skip 0,
     * 25000 and 50000; an empty page at 75000 sets it back to 0.
     */
    private var currentSkip = 0

    /**
     * Page size sent as first, and also the step added to currentSkip.
     */
    private val first = 25000

    private val maxAttempts = 3

    /**
     * One counter shared by every retried step. Each step sets it to 0 on entry, and its value at
     * maxAttempts marks the step as given up.
     */
    private var failedAttempts = 0

    /**
     * Column names per local table, read from BaseDados on the first non-empty page of that table.
     * They stay cached for the singleton's lifetime.
     */
    private val fieldsByTable = linkedMapOf<String,ArrayList<String>>()

    private val retrofitClient by lazy {
        NetworkUtils.getRetrofitInstance()
    }

    /**
     * Holds the Authorization bearer entry written by doLogin and renewLogin. It is sent with
     * every later request and stays empty until a login succeeds.
     */
    private val header: MutableMap<String, String> = mutableMapOf()

    /**
     * Page loop flag for the current table. Set true on entry and false when an empty page ends
     * the table.
     */
    private var keepRunning = true

    private val cadastrosService: TableValuesService by lazy {
        retrofitClient.create(TableValuesService::class.java)
    }

    /**
     * Labels for status messages, keyed by table name. A table missing here shows "dados" on API
     * 24 and above; below that, the template prints "null".
     */
    private val tablesNamesMap = mapOf(
        "LAYOUT" to "layouts",
        "LAYOUT_ORDEM" to "ordem dos layouts",
        "LAYOUT_ITEM" to "itens dos layouts",
        "REGIAO" to "regiões",
        "TABELA_PRECO" to "tabelas de preço",
        "UF_MUNICIPIO_IBGE" to "municípios",
        "PAISES" to "países",
        "FATURA_PRAZO" to "fatura prazo",
        "CADASTRO" to "clientes, empresas e fornecedores",
        "CADASTRO_ENDERECO" to "endereços",
        "SYS_USUARIO" to "usuários",
        "SYS_MODULO" to "permissões",
        "SYS_USUARIO_MODULO" to "permissões",
        "TIPO_PEDIDO" to "tipos de pedido",
        "PRODUTO_TAMANHO" to "cadastro de tamanho",
        "PRODUTO_COR" to "cores",
        "PRODUTO_ESPECIFICACAO" to "especificações dos produtos",
        "PRODUTO_UNIDADE" to "unidades",
        "PRODUTO_MARCA" to "marcas",
        "PRODUTO_GRUPO" to "grupos",
        "PRODUTO_SUBGRUPO" to "subgrupos",
        "PRODUTO" to "produtos",
        "PRODUTO_CODIGO_BARRA" to "códigos de barra",
        "PRODUTO_PRECO" to "preços",
        "CADASTRO_NEGATIVACAO" to "negativação de clientes",
        "PEDIDO_PROMOCAO" to "promoções",
        "PEDIDO_DESCONTO" to "descontos",
        "TIPO_PAGAMENTO" to "tipos de pagamento",
        "CONFIGURACAO_MOBILE" to "configurações do Futura Mobile",
        "CADASTRO_GRUPO_VENDA" to "grupos de venda",
        "CADASTRO_GRUPO_VENDA_ITEM" to "itens dos grupos de venda",
        "PRODUTO_GRADE" to "grade de produtos",
        "PRODUTO_GRADE_ITEM" to "itens das grades de produtos",
        "PRODUTO_CODIGO_CAIXA" to "códigos de caixa",
        "PRODUTO_CONVERSAO" to "conversão de produtos",
        "SYS_CONTROLE_ENTREGA_TIPO" to "tipos de controle de entrega",
        "PRODUTO_ESTOQUE" to "localização dos produtos",
        "PRODUTO_KIT" to "kits de produtos",
        "PRODUTO_KIT_ITEM" to "itens dos kits de produtos",
        "PRODUTO_CTL_EST" to "estoque unificado",
        "PRODUTO_CTL_EST_ITEM" to "itens do estoque unificado",
        "PEDIDO_DESCONTO_ITEM" to "descontos automáticos",
        "PRODUTO_IMAGEM" to "imagens dos produtos",
    )

    /**
     * Tables to import, in import order, taken from baseDadosConstante on first use.
     */
    private val tabelas: Array<String> by lazy {
        MobileApp.getInstance().baseDadosConstante.TabelasAImportar()
    }

    /**
     * Scratch state for the page being written. contentValues is cleared before each row, so
     * values from the previous row never carry over.
     */
    private val contentValues = ContentValues()
    private var values: Array<Any>? = null
    private lateinit var row: LinkedTreeMap<String, Any>
    private lateinit var fields: ArrayList<String>

    /**
     * Origin to last ID, filled by callChangeTabletData and written by saveChangeTabletData. It is
     * never cleared, so entries from an earlier run stay unless the same origin overwrites them.
     */
    private val changeTabletData: MutableMap<String, String> = mutableMapOf()

    companion object {

        private var instance: ImportDataInteractor? = null

        // The second null check inside synchronized makes a thread that waited on the lock reuse
        // the instance created by the thread before it.
        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: ImportDataInteractor().also { instance = it }
            }
    }

    /**
     * Returns right away. The work continues in the login callback and then on an IO coroutine.
     */
    fun getDataByToken(token: String) {

        FuncoesUteis.setBooleanSharedPreferences(IMPORTDATA_SHAREDPREF_DONE, false)
        currentToken = token
        doLogin()
    }

    /**
     * Success needs a non-null body and exactly code 200. Anything else posts a simple error and
     * ends the run before fetchAllTables.
     */
    private fun doLogin() {
        _currentTable.postValue("Conectando aos servidores")

        // This login builds its own Retrofit instance from NetworkUtils instead of the lazy
        // retrofitClient.
        val loginService = NetworkUtils
            .getRetrofitInstance()
            .create(LoginService::class.java)

        loginService.doLogin(TokenData(currentToken))
            .enqueue(object : Callback<LoginEntity> {
                override fun onResponse(call: Call<LoginEntity>, response: Response<LoginEntity>) {
                    if (response.body() != null && response.code() == 200) {
                        jwt = "${response.body()?.access_token}"
                        header["Authorization"] = "bearer $jwt"
                        fetchAllTables()
                    } else {
                        _simpleErrorMessage.postValue("Token nao encontrado.")
                    }
                }

                override fun onFailure(call: Call<LoginEntity>, t: Throwable) {
                    _simpleErrorMessage.postValue("Ocorreu um erro ao conectar com a api. ${t.message}")
                }
            })
    }

    private fun fetchAllTables() {

        // The coroutine is launched in a new scope that is not kept, so nothing here can cancel
        // the run once it has started.
        CoroutineScope(Dispatchers.IO).launch {

            // inicioCargaInicial and fimCargaInicial enclose all the writes of the load.
            // fimCargaInicial and saveChangeTabletData run even when a step has used up its
            // attempts.
            BaseDados.getInstance().inicioCargaInicial()

            callChangeTabletData()

            // A step that has used up its attempts leaves the counter at maxAttempts, so the steps
            // after it are skipped.
            if (failedAttempts < maxAttempts) {
                callTokenConfig()
            }

            // Status is posted for every table, including tables skipped after an earlier step
            // gave up.
            tabelas.forEach { tabela ->

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Map.getOrDefault needs API 24, which is why the older path falls back to
                    // plain indexing.
                    _currentTable.postValue("Importando ${tablesNamesMap.getOrDefault(tabela, "dados")}")
                } else {
                    _currentTable.postValue("Importando ${tablesNamesMap[tabela]}")
                }

                if (failedAttempts < maxAttempts) {
                    newCallDataFromTable(tabela)
                }
            }

            saveChangeTabletData()

            BaseDados.getInstance().fimCargaInicial()

            // The done flag and CONCLUIDO are only posted when no step used up its attempts.
            if (failedAttempts < maxAttempts) {
                FuncoesUteis.setBooleanSharedPreferences(IMPORTDATA_SHAREDPREF_DONE, true)
                _importDataStateEvent.postValue(ImportDataState.CONCLUIDO)
            }
        }
    }

    /**
     * A successful response ends the loop even when values is null or empty. That leaves
     * changeTabletData unchanged and failedAttempts below maxAttempts.
     */
    private suspend fun callChangeTabletData() {

        failedAttempts = 0

        while (failedAttempts < maxAttempts) {
            try {
                _currentTable.postValue("Buscando informações da replicação")

                val changeTabletDataService = retrofitClient
                    .create(ChangeTabletDataService::class.java)

                val response = changeTabletDataService.getChangeTabletData(header)

                if (response.isSuccessful) {
                    // Gson decodes untyped JSON objects into LinkedTreeMap, which is why each
                    // value is cast.
                    response.body()?.values?.let { listOriginEntity ->
                        if (listOriginEntity != null && listOriginEntity.isNotEmpty()) {
                            for (value in listOriginEntity) {
                                val v: LinkedTreeMap<String, Any> =
                                    value as LinkedTreeMap<String, Any>
                                val newKey = v["CHANGE_TABLET_BASE_ORIGEM"].toString()
                                // Gson reads untyped JSON numbers as Double, so an ID of 1523.0 is
                                // stored as "1523". A missing or non-numeric ID throws, and the
                                // catch counts an attempt. Entries already added from that
                                // response stay in the map.
                                val newValue = (v["CHANGE_TABLET_ID"] as Double).toInt().toString()
                                changeTabletData[newKey] = newValue
                            }
                        }
                    }
                    break
                } else {
                    failedAttempts++
                    if (failedAttempts == maxAttempts) {
                        _restartErrorMessage.postValue(
                            "Erro em callChangeTabletData; " +
                                    "Response is not successful."
                        )
                    }
                }
            } catch (e: Exception) {
                failedAttempts++
                if (failedAttempts == maxAttempts) {
                    _restartErrorMessage.postValue("Erro em callChangeTabletData = ${e.message}")
                }
            }
        }
    }

    /**
     * Writes one controle_replicacao row per origin with its last ID, then one fixed marker row
     * with origem "TT". This local ContentValues hides the shared field of the same name.
     */
    private fun saveChangeTabletData() {
        val contentValues = ContentValues()
        for ((key, value) in changeTabletData) {
            contentValues.clear()
            contentValues.put("origem", key)
            contentValues.put("inc_ultimo", value)
            result = BaseDados.getInstance().insert("controle_replicacao", contentValues)
        }
        contentValues.clear()
        contentValues.put("origem", "TT")
        contentValues.put("tt_table_name", "FINALIZADA")
        contentValues.put("tt_id", -1)
        result = BaseDados.getInstance().insert("controle_replicacao", contentValues)
    }

    /**
     * Only exceptions use up an attempt here. A non-successful response leaves the loop at once
     * without posting an error, and the stored parameters stay as they were.
     */
    private suspend fun callTokenConfig() {
        failedAttempts = 0
        while (failedAttempts < maxAttempts) {
            try {
                _currentTable.postValue("Carregando configurações do token")

                val tokenConfigService = retrofitClient
                    .create(TokenConfigService::class.java)

                val token = TokenData(currentToken)

                val response = tokenConfigService.getTokenConfig(token, header)

                if (response.isSuccessful) {
                    // An exception from setConfigParametros or saveParametros is caught below. The
                    // whole request is then retried.
                    setConfigParametros(response.body()!!)
                    saveParametros()
                }
                break
            } catch (e: Exception) {
                failedAttempts++
                if (failedAttempts == maxAttempts) {
                    _restartErrorMessage.postValue("Erro em callTokenConfig = ${e.message}")
                }
            }
        }
    }

    /**
     * Pages through one table until the API returns an empty or null page. Every attempt starts
     * from currentSkip, which failures and table ends set back to 0.
     */
    private suspend fun newCallDataFromTable(table: String) {
        failedAttempts = 0
        keepRunning = true
        while (keepRunning && failedAttempts < maxAttempts) {
            try {
                response = cadastrosService
                    .getCadastros(
                        table = table,
                        first = first,
                        skip = currentSkip,
                        header
                    )
                // A 2xx code other than 200 falls into the else branch. It is not a 500, so it
                // counts as a failed attempt.
                if (response.isSuccessful && response.code() == 200) {
                    // The skip is advanced before the page is written. A write failure resets it
                    // through newFailedAttempt, and the table is then read again from 0.
                    currentSkip += first

                    values = response.body()?.values

                    if (values != null && values!!.isNotEmpty()) {
                        // Each page is written inside one transaction, which is committed after
                        // its last row. A row that cannot be written rolls the page back and ends
                        // it; the page is then requested again while attempts remain.
                        BaseDados.getInstance().StartTransaction()

                        if (!fieldsByTable.containsKey(table)) {
                            fieldsByTable[table] =
                                BaseDados.getInstance().fieldNames(table)
                        }

                        fields = fieldsByTable[table]!!
                        for (value in values!!) {
                            row = value as LinkedTreeMap<String, Any>

                            contentValues.clear()
                            // Each row gets _ID from its ID value. A column is copied only when
                            // the row has its upper-case name and its text is not "null" in any
                            // case, so JSON nulls are left out.
                            contentValues.put("_ID", row["ID"].toString())

                            for (field in fields) {
                                if (row.containsKey(field.uppercase())) {
                                    if (row[field.uppercase()].toString()
                                            .uppercase() != "NULL"
                                    ) {
                                        contentValues.put(
                                            field.uppercase(),
                                            row[field.uppercase()].toString()
                                        )
                                    }
                                }
                            }

                            if (contentValues.size() > 0) {
                                try {
                                    result = BaseDados.getInstance()
                                        .insertCargaInicial(table, contentValues)
                                    if (result == BaseDados.getInstance().dbConstante.erroComando.toLong()) {
                                        // A failed plain insert is retried as insert-or-replace, except for ID -1
                                        if (row["ID"].toString().trim().toDouble().toInt() != -1) {
                                            result =
                                                BaseDados.getInstance().insertReplaceCargaInicial(
                                                    table,
                                                    contentValues
                                                )
                                            if (result == BaseDados.getInstance().dbConstante.erroComando.toLong()) {
                                                BaseDados.getInstance().RollbackTransaction()
                                                newFailedAttempt(
                                                    table,
                                                    "Erro ao importar a tabela $table, result = $result"
                                                )
                                                // Leaves the row loop only. The while loop goes on,
                                                // and the table, already emptied and reset to skip 0
                                                // by newFailedAttempt, is read again from the first
                                                // page while attempts remain.
                                                break
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    BaseDados.getInstance().RollbackTransaction()
                                    newFailedAttempt(table, "Erro ao importar ${e.message}")
                                    break
                                }
                            }
                        }

                        BaseDados.getInstance().CommitTransaction()
                    } else {
                        // An empty page ends this table and sets the offset back to 0 for the next
                        // table in tabelas.
                        currentSkip = 0
                        keepRunning = false
                    }
                } else {
                    var accessTokenExpired = false
                    // Expiry is detected only for HTTP 500 with that text in the error body, in
                    // any case. Any other failure counts as an attempt.
                    if (response.code() == 500) {
                        if (response.errorBody()?.string()?.uppercase()
                                ?.contains("TOKEN HAS EXPIRED") == true
                        ) {
                            accessTokenExpired = true
                        }
                    }
                    if (accessTokenExpired) {
                        // renewLogin resets failedAttempts to 0, so every token renewal also
                        // restarts the retry count for the current table. A renewal that fails
                        // leaves the counter at maxAttempts, which ends the table loop.
                        renewLogin()

                        // currentSkip did not advance on the failed request, so the next loop pass
                        // asks for the same page with the renewed header.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            _currentTable.postValue("Importando ${tablesNamesMap.getOrDefault(table, "dados")}")
                        } else {
                            _currentTable.postValue("Importando ${tablesNamesMap[table]}")
                        }
                    } else {
                        newFailedAttempt(table, "Erro ao importar $table")
                    }
                }
            } catch (e: Exception) {
                // Network errors and errors from the transaction calls land here. Each one uses up
                // an attempt, with the same clear-and-restart handling as a failed write.
                newFailedAttempt(table, "Tabela: $table : ${e.message}")
            }
        }
    }

    /**
     * With maxAttempts 3, the first and second failures empty the table and restart it. The third
     * posts the error and stops the table loop in newCallDataFromTable.
     */
    private fun newFailedAttempt(table: String, error: String) {
        failedAttempts++
        if (failedAttempts == maxAttempts) {
            _restartErrorMessage.postValue(error)
            currentSkip = 0
        } else {
            // Below the limit, the partly imported table is emptied and paging restarts at skip 0,
            // so a retry never duplicates rows from earlier pages. At the limit, the rows already
            // written are left in place, the restart error is posted and paging is set back to
            // skip 0 for the next run.
            clearTableToRestart(table)
            currentSkip = 0
        }
    }

    /**
     * Deletes run in their own transaction. A failed delete is rolled back and ignored, so the
     * retry goes ahead with whatever rows remain.
     */
    private fun clearTableToRestart(table: String) {
        BaseDados.getInstance().StartTransaction()
        try {
            BaseDados.getInstance().deleteCargaInicial(table)
            BaseDados.getInstance().CommitTransaction()
        } catch (e: Exception) {
            BaseDados.getInstance().RollbackTransaction()
        }
    }

    @Throws(Exception::class)
    fun setConfigParametros(body: TokenConfigEntity) {
        ParametrosDB.getInstance().LoadParametros(ApplicationContext.get())

        Parametros.getInstace().servidor_ip = body.servidorIp
        Parametros.getInstace().servidor_iplocal = body.servidorIplocal ?: ""
        Parametros.getInstace().servidor_porta = body.servidorPorta
        Parametros.getInstace().servidor_portalocal = body.servidorPortalocal
        Parametros.getInstace().servidor_user = body.servidorUser
        Parametros.getInstace().servidor_password = body.servidorPassword
        // Only "S", in any case, means true. Any other value, including null, gives false.
        Parametros.getInstace().utilizaAutenticacaoLocal =
            "S".equals(body.servidorUsaAutLocal, ignoreCase = true)
        Parametros.getInstace().autenticacaoLocalUsuario = body.servidorUserLocal
        Parametros.getInstace().autenticacaoLocalSenha = body.servidorPasswordLocal

        // servidorPreferencial is used as an ordinal index into the enum. A value outside its
        // range throws, and callTokenConfig counts that as an attempt.
        Parametros.getInstace().servidor_Preferencial =
            ReplicadorConfig.ServidorPreferencial.values()[body.servidorPreferencial]

        Parametros.getInstace().servidor_Id_Cliente = body.servidorIdCliente

        Parametros.getInstace().usaConfigServidor =
            "S".equals(body.usaConfigServidor, ignoreCase = true)
        val sistemaID = MobileApp.getInstance().sistemaID
        // When sistemaID equals FUTURA_VENDAS_EXTERNAS_ID, server config is forced on. The local
        // IP and port copy the remote ones, and the preferred server becomes SOMENTE_REMOTO,
        // overriding the values set above.
        MobileApp.FUTURA_VENDAS_EXTERNAS_ID?.let {
            if (sistemaID == it) {
                Parametros.getInstace().usaConfigServidor = true

                Parametros.getInstace().servidor_ip = body.servidorIp
                Parametros.getInstace().servidor_iplocal = body.servidorIp

                Parametros.getInstace().servidor_porta = body.servidorPorta
                Parametros.getInstace().servidor_portalocal = body.servidorPorta

                Parametros.getInstace().servidor_Preferencial =
                    ReplicadorConfig.ServidorPreferencial.SOMENTE_REMOTO
            }
        }
    }

    @Throws(FuturaException::class)
    fun saveParametros() {
        ParametrosDB.getInstance()
            .save(ApplicationContext.get(), Parametros.getInstace())
        ParametrosDB.getInstance().LoadParametros(ApplicationContext.get())
    }

    /**
     * Runs in the table loop when the token has expired. It uses the lazy retrofitClient and the
     * renewLogin endpoint rather than the callback-based doLogin.
     */
    private suspend fun renewLogin() {
        failedAttempts = 0
        while (failedAttempts < maxAttempts) {
            try {
                _currentTable.postValue("Reconectando aos servidores")

                val loginService = retrofitClient
                    .create(LoginService::class.java)

                val response = loginService.renewLogin(TokenData(currentToken))

                // As in callChangeTabletData, a non-successful response keeps the old header and
                // uses up an attempt.
                if(response.isSuccessful){
                    // The new token replaces the header entry in place, so every later request in
                    // the run uses it.
                    jwt = "${response.body()?.access_token}"
                    header["Authorization"] = "bearer $jwt"
                    break
                }
                failedAttempts++
                if (failedAttempts == maxAttempts) {
                    _restartErrorMessage.postValue("Erro em renewLogin; Response is not successful.")
                }
            } catch (e: Exception) {
                failedAttempts++
                if (failedAttempts == maxAttempts) {
                    _restartErrorMessage.postValue("Erro em renewLogin = ${e.message}")
                }
            }
        }
    }
}
