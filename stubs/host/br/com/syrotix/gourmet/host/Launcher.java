package br.com.syrotix.gourmet.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.gourmet.view.ParametrosView;

import futura.android.application.br.MobileApp;

import melbeTec.importardados.ImportarDadosView;
import melbeTec.replicador.api.interactor.ImportDataInteractor;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app here, with Robolectric as the Android host: the stand-in servers on 127.0.0.1 with
 * the app's settings pointed at them, then the launcher activity of the manifest and each activity
 * the app opens, with the user's taps where a screen waits for them: the device is loaded through
 * the app's own import screen (the stand-in's token typed in), then the home screen's server
 * configuration is chosen. Each screen it reaches is saved as a PNG under
 * target/screens/ and its title and visible texts are printed. It is the README's start command,
 * not a test of the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private static final int MAX_SCREENS = 10;
    private boolean importado;

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Every real device has an ANDROID_ID, which the licence check sends as the terminal's serial.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e12b4d678");
        ErpServer erp = ErpServer.start().apontar();
        System.out.println("[launcher] ERP stand-in on 127.0.0.1:" + erp.getPort());
        ImportApiServer importApi = new ImportApiServer(erp);
        LicencaServer licenca = new LicencaServer();
        apontar(importApi, licenca);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            System.out.println("[launcher] the manifest names no launcher activity yet");
            return;
        }
        // The user allows the permissions the home screen asks at the start.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent next = new Intent(main).setClassName(context, found.get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        Deque<ActivityController<? extends Activity>> pilha = new ArrayDeque<>();
        for (int screen = 1; screen <= MAX_SCREENS; screen++) {
            if (next != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                if (!pilha.isEmpty() && pilha.peek().get().isFinishing()) pilha.pop().pause().stop().destroy();
                else if (!pilha.isEmpty()) pilha.peek().pause().stop();
                pilha.push(Robolectric.buildActivity(type, next).setup());
            } else if (pilha.size() > 1 && pilha.peek().get().isFinishing()) {
                // a screen that ended returns to the one below it, which comes back to the front
                pilha.pop().pause().stop().destroy();
                pilha.peek().restart().resume();
            } else {
                break;
            }
            esperar();
            Activity activity = pilha.peek().get();
            usar(activity);
            report(activity, new File(dir, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName())));
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Lets the screen's server calls (parameter sync, update and licence checks, import) answer. */
    private static void esperar() throws InterruptedException {
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * What the user does on the screens that wait for them: on the settings of a device not yet
     * loaded, opens the import; there types the stand-in's token and taps Importar; back on the
     * settings, goes back; on the home screen, picks the first server configuration offered.
     */
    private void usar(Activity activity) throws Exception {
        android.app.AlertDialog escolha = ShadowAlertDialog.getLatestAlertDialog();
        if (activity instanceof ParametrosView && !importado) {
            ListView lista = activity.findViewById(R.id.ParametrosView_lvPrincipal);
            lista.performItemClick(null, lista.getCount() - 1, 0);
        } else if (activity instanceof ParametrosView) {
            activity.onBackPressed();
        } else if (activity instanceof ImportarDadosView) {
            ((EditText) activity.findViewById(R.id.ImportarDadosView_edToken)).setText(ImportApiServer.TOKEN);
            activity.findViewById(R.id.ImportarDadosView_btnImportar).performClick();
            for (int i = 0; i < 6 && !activity.isFinishing(); i++) ErpServer.aguardar(activity::isFinishing);
            importado = activity.isFinishing();
            System.out.println("[launcher] import ended: " + (importado ? "CONCLUIDO" : "not ended"));
        } else if (escolha != null && escolha.isShowing() && escolha.getListView() != null) {
            System.out.println("[launcher] chooses \"" + escolha.getListView().getAdapter().getItem(0) + "\"");
            Shadows.shadowOf(escolha).clickOnItem(0);
            esperar();
        }
    }

    /** Points the settings at the stand-ins and prints the steps of the app's first import. */
    private static void apontar(ImportApiServer importApi, LicencaServer licenca) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(MobileApp.getInstance().getSharedPreferencesName(), android.content.Context.MODE_PRIVATE).edit()
                .putString(melbeTec.replicador.api.NetworkUtils.PREF_URL_API, importApi.getUrl())
                .putString(melbeTec.controleterminal.NetworkUtils.PREF_URL_API_UTIL, licenca.getUrl()).commit();
        ImportDataInteractor importacao = ImportDataInteractor.Companion.getInstance();
        importacao.getCurrentTable().observeForever(etapa -> System.out.println("[launcher] import: " + etapa));
    }

    private static void report(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // a first frame starts the screen's animations; the saved one is drawn once they have ended
        root.draw(new Canvas(bitmap));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("[launcher] screen " + activity.getClass().getName() + " title=\"" + activity.getTitle()
                + "\" saved " + png.getPath());
        System.out.println("[launcher]   texts: " + texts);
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("[launcher]   last toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
