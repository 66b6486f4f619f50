/*
 * Checks that BaseActivity carries a fragment and a plain object across an activity recreation. On
 * first creation Tela adds a fragment into a container and stores an object; on recreation it pops
 * both back. The test recreates the activity through Robolectric, asserts that the same instances
 * come back and that the object can be popped only once.
 */
package melbeTec.view;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A screen that keeps a page and an object across a recreation, as ReplicacaoView and the settings screens do. */
    public static class Tela extends BaseActivity {
        /**
         * Compared by identity after recreation, so it must be one shared static instance.
         */
        static final Object OBJETO = new Object();
        Fragment pagina;
        Object objeto;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout raiz = new FrameLayout(this);
            raiz.setId(4242);
            setContentView(raiz);
            // hasSavedInstance chooses the branch: false on the first launch and true after
            // recreate, as the test asserts.
            if (hasSavedInstance()) {
                pagina = popFragment("pagina");
                objeto = popObject("objeto");
            } else {
                pagina = new Fragment();
                // commitNow adds the page synchronously, so it is already in the fragment manager
                // before any state is saved.
                getSupportFragmentManager().beginTransaction().add(4242, pagina).commitNow();
                putObject("objeto", OBJETO);
            }
        }

        @Override
        protected void onSaveObjects() {
            // The fragment is registered here, before super runs; the object was already put
            // during onCreate.
            putFragment("pagina", pagina);
            super.onSaveObjects();
        }
    }

    @Test
    public void paginaEObjetoVoltamDepoisDeRecriar() {
        ActivityController<Tela> controller = Robolectric.buildActivity(Tela.class).setup();
        assertFalse(controller.get().hasSavedInstance());
        assertNotNull(controller.get().getStartingIntent());

        controller.recreate();
        Tela recriada = controller.get();
        assertTrue(recriada.hasSavedInstance());
        assertSame(recriada.getSupportFragmentManager().findFragmentById(4242), recriada.pagina);
        assertNotNull(recriada.pagina);
        assertSame(Tela.OBJETO, recriada.objeto);
        // A second pop gives null, so popping removes the stored entry.
        assertNull(recriada.popObject("objeto"));
    }
}
