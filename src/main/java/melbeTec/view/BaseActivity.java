package melbeTec.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import futura.android.application.br.MobileApp;

import java.util.HashMap;

/**
 * Base of every screen: the app's theme, the intent that started the screen, and what the screen
 * keeps across a recreation (fragments by key in the saved state, objects by key in memory).
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Intent mStartingIntent;
    private Bundle mSavedInstance;
    private Bundle mOutState;
    private HashMap<String, Object> mObjects;

    @Override
    @SuppressWarnings({"unchecked", "deprecation"})
    protected void onCreate(Bundle savedInstanceState) {
        if (MobileApp.getInstance() != null)
            setTheme(MobileApp.getInstance().getThemes());
        super.onCreate(savedInstanceState);
        mStartingIntent = getIntent();
        mSavedInstance = savedInstanceState;
        mObjects = (HashMap<String, Object>) getLastCustomNonConfigurationInstance();
        if (mObjects == null)
            mObjects = new HashMap<>();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mStartingIntent = intent;
    }

    /** The intent that started (or last re-delivered to) this screen. */
    public Intent getStartingIntent() {
        return mStartingIntent;
    }

    /** Whether this screen is being recreated from a saved state. */
    public boolean hasSavedInstance() {
        return mSavedInstance != null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mOutState = outState;
        try {
            onSaveObjects();
        } finally {
            mOutState = null;
        }
        super.onSaveInstanceState(outState);
    }

    /** Hook run while the state is saved: subclasses call putFragment/putObject here. */
    protected void onSaveObjects() {
    }

    /** Keeps a fragment of this screen for popFragment after a recreation (only inside onSaveObjects). */
    public void putFragment(String key, Fragment fragment) {
        if (mOutState != null && fragment != null && fragment.isAdded())
            getSupportFragmentManager().putFragment(mOutState, key, fragment);
    }

    /** The fragment kept under key, as the recreated FragmentManager holds it; null if none. */
    public Fragment popFragment(String key) {
        if (mSavedInstance == null)
            return null;
        try {
            return getSupportFragmentManager().getFragment(mSavedInstance, key);
        } catch (IllegalStateException ex) {
            return null;
        }
    }

    /** Keeps an object in memory for popObject after a recreation of this screen. */
    public void putObject(String key, Object value) {
        mObjects.put(key, value);
    }

    /** Takes out the object kept under key; null if none. */
    public Object popObject(String key) {
        return mObjects.remove(key);
    }

    @Override
    @SuppressWarnings("deprecation")
    public Object onRetainCustomNonConfigurationInstance() {
        return mObjects.isEmpty() ? null : mObjects;
    }

    /** Takes the focus off the field being edited, so its binding commits the value. */
    public void clearFocus() {
        View focada = getCurrentFocus();
        if (focada != null)
            focada.clearFocus();
    }
}
