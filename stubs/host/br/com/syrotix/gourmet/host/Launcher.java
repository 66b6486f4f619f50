package br.com.syrotix.gourmet.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import futura.android.application.br.MobileApp;

import melbeTec.replicador.api.interactor.ImportDataInteractor;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app here, with Robolectric as the Android host: the stand-in servers on 127.0.0.1 with
 * the app's settings pointed at them, the device loaded through the app's own first import
 * (getDataByToken with the stand-in's token), then the launcher activity of the manifest and each
 * activity the app opens on its own. Each screen it reaches is saved as a PNG under
 * target/screens/ and its title and visible texts are printed. It is the README's start command,
 * not a test of the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        ErpServer erp = ErpServer.start().apontar();
        System.out.println("[launcher] ERP stand-in on 127.0.0.1:" + erp.getPort());
        ImportApiServer importApi = new ImportApiServer(erp);
        LicencaServer licenca = new LicencaServer();
        if (MobileApp.getInstance() != null) importar(importApi, licenca);
        else System.out.println("[launcher] the manifest names no MobileApp yet: no first import");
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
        for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            // lets the screen's server calls (parameter sync, update and licence checks) answer
            for (int i = 0; i < 300; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            Activity activity = controller.get();
            report(activity, new File(dir, String.format("%02d-%s.png", screen, type.getSimpleName())));
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Points the settings at the stand-ins and runs the app's first import, printing its steps. */
    private static void importar(ImportApiServer importApi, LicencaServer licenca) throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(MobileApp.getInstance().getSharedPreferencesName(), android.content.Context.MODE_PRIVATE).edit()
                .putString(melbeTec.replicador.api.NetworkUtils.PREF_URL_API, importApi.getUrl())
                .putString(melbeTec.controleterminal.NetworkUtils.PREF_URL_API_UTIL, licenca.getUrl()).commit();
        ImportDataInteractor importacao = ImportDataInteractor.Companion.getInstance();
        List<String> fim = new ArrayList<>();
        importacao.getCurrentTable().observeForever(etapa -> System.out.println("[launcher] import: " + etapa));
        importacao.getSimpleErrorMessage().observeForever(fim::add);
        importacao.getRestartErrorMessage().observeForever(fim::add);
        importacao.getImportDataStateEvent().observeForever(estado -> fim.add("CONCLUIDO"));
        importacao.getDataByToken(ImportApiServer.TOKEN);
        for (int i = 0; i < 6 && fim.isEmpty(); i++) ErpServer.aguardar(() -> !fim.isEmpty());
        System.out.println("[launcher] import ended: " + fim);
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
