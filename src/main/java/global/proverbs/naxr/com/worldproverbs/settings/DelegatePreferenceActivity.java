/*
 * PreferenceActivity that hands content-view, menu, action-bar, title and lifecycle calls to a
 * lazily created AppCompatDelegate. This lets a plain PreferenceActivity show an AppCompat action
 * bar. Each lifecycle override calls both the framework method and the delegate. onCreate runs the
 * delegate first so its view factory is installed before any views are inflated.
 */
package global.proverbs.naxr.com.worldproverbs.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

/** PreferenceActivity that routes content and lifecycle calls through an AppCompat delegate. */
public abstract class DelegatePreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;

    /**
     * Created on first use; every override goes through here, so the delegate exists whichever
     * callback runs first.
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Content goes through the delegate so it is placed in the AppCompat decor that hosts the
        // support action bar.
        getDelegate().addContentView(view, params);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installViewFactory must run before super.onCreate inflates anything, or AppCompat cannot
        // substitute its own widgets.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the support action bar's title in step with the activity title.
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int resId) {
        getDelegate().setContentView(resId);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }
}
