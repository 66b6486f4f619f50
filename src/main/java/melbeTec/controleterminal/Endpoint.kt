/*
 * Declares the Retrofit calls to the licence API: a login that sends username and password as
 * query parameters, reads of a system's validation data and terminal list by client and system id,
 * and two saves of terminal data. Every call except login sends its bearer string in the
 * Authorization header.
 */
package melbeTec.controleterminal

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface Endpoint {
    @POST("/api/v2/sys/login")
    fun setDadosLogin(@Query("username")username: String,
                      @Query("password")password : String): Call<DadosLogin>

    @GET("/api/v2/liberacaoterminal/validarsistema")
    fun getDadosSistema(@Query("cliente_id")clientID: String,
                        @Query("sistema_id")sistemaID : String,
                        @Header("Authorization")bearer : String): Call<DadosSistema>

    @GET("/api/v2/liberacaoterminal/listaterminais")
    fun getListaTerminais(@Query("cliente_id")clientID: String,
                          @Query("sistema_id")sistemaID : String,
                          @Header("Authorization")bearer : String): Call<DadosListaTerminais>

    /**
     * Sends the whole list as the JSON body, while setDadosTerminal sends a single
     * TerminalControle; both map the reply to RegistraTerminalResponse.
     */
    @POST("/api/v2/liberacaoterminal/salvaterminais")
    fun setDadosTerminais(@Body terminais: List<Terminais>,
                         @Header("Authorization")bearer : String):Call<RegistraTerminalResponse>

    @POST("/api/v2/liberacaoterminal/registraterminal")
    fun setDadosTerminal(@Body terminal: TerminalControle,
                         @Header("Authorization")bearer : String):Call<RegistraTerminalResponse>
}
