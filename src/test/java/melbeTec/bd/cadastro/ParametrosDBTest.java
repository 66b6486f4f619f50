/*
 * Checks that ParametrosDB round-trips settings. Before anything is saved, LoadParametros returns
 * null. After save, both singletons are cleared and a load rebuilds Parametros, installing it as
 * the current instance. The rebuilt object carries the company, port, theme and server flag, the
 * device with id 1, and the ParametrosGourmet service rate.
 */
package melbeTec.bd.cadastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;
import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.Dispositivo;
import melbeTec.model.geral.Parametros;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings are kept and read back: preferences for Parametros, row 1 of parametros for the device. */
@RunWith(RobolectricTestRunner.class)
public class ParametrosDBTest {

    @Test
    public void salvaECarrega() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Creating BaseDados with the Gourmet schema gives ParametrosDB its database; a fresh one
        // has nothing saved, hence the null load.
        BaseDados.getInstance(context, new DataBaseGourmetMobile());
        assertNull(ParametrosDB.getInstance().LoadParametros(context));

        Parametros parametros = new Parametros();
        Parametros.setInstace(parametros);
        parametros.setEmpresaInteger(3);
        parametros.setServidor_porta(8090);
        // The theme is set on the device object but read back through Parametros.getTema, so both
        // views must agree after loading.
        parametros.getInstanceDispositivo().setTema(Dispositivo.TemaTipo.FUTURA_RED);
        parametros.setUsaConfigServidor(true);
        ParametrosGourmet.getInstance().setTaxaServicoPercentual(12f);
        ParametrosDB.getInstance().save(context, parametros);

        // Clearing both singletons makes the asserts see only what the load read back, not objects
        // still held in memory.
        Parametros.setInstace(null);
        ParametrosGourmet.setInstance(null);
        Parametros lido = ParametrosDB.getInstance().LoadParametros(context);
        assertEquals(lido, Parametros.getInstace());
        assertEquals(Integer.valueOf(3), lido.getEmpresaInteger());
        assertEquals(Integer.valueOf(8090), lido.getServidor_porta());
        assertEquals(Dispositivo.TemaTipo.FUTURA_RED, lido.getTema());
        assertTrue(lido.getUsaConfigServidor());
        assertEquals(Integer.valueOf(1), lido.getInstanceDispositivo().getId());
        assertEquals(12f, ParametrosGourmet.getInstance().getTaxaServicoPercentual(), 0.001f);
    }
}
