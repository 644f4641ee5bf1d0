package com.ixlerel.dev529291.app900654;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;

import com.ixlerel.dev529291.app900654.databinding.MusicPlayerBinding;

/**
 * Base of the app's screens. onCreate sets the content through the setContentView() hook, whose
 * layout must be a MusicPlayerBinding layout (audio_main), binds it, and when the toolbar is
 * enabled inflates the app bar stub and makes its toolbar the action bar. After onCreate the
 * subclass gets the toolbar colours once (onToolbarSwatchReady) and, once the content is shown,
 * onDelayedAdLoad.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    private MusicPlayerBinding binding;

    /**
     * Tells whether an activity can go up to a parent screen.
     */
    public static class ParentChecker {

        public ParentChecker() {
        }

        /**
         * True when the activity's parent class names name another activity this app declares.
         * The check is the same for every navigation style.
         */
        public boolean isReachable(AndromoActivity activity, String navigationStyle) {
            PackageManager packageManager = activity.getPackageManager();
            for (String className : activity.getParentClassNamesArray()) {
                if (className.equals(activity.getClass().getName())) {
                    continue;
                }
                try {
                    packageManager.getActivityInfo(new ComponentName(activity, className), 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    // Not declared: try the next name
                }
            }
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        binding = DataBindingUtil.bind(content.getChildAt(0));
        if (isToolbarEnabled()) {
            binding.appBarStub.getViewStub().inflate();
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        }
    }

    /**
     * The subclass's onCreate has set up its views by now. -1 for the background means the
     * toolbar has no plain colour; the foreground is always -1: the subclass takes it from the
     * toolbar theme.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        int backgroundColor = -1;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null && toolbar.getBackground() instanceof ColorDrawable) {
            backgroundColor = ((ColorDrawable) toolbar.getBackground()).getColor();
        }
        onToolbarSwatchReady(backgroundColor, -1);
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    /**
     * Sets the content view; called once from onCreate.
     */
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
    }

    /**
     * Called once the content is shown; the base has no ads of its own.
     */
    public void onDelayedAdLoad() {
    }

    public void setToolbarTitle(int stringRes) {
        setTitle(stringRes);
    }

    /**
     * Ends the subclass's onCreateOptionsMenu(Menu): adds the items that open the three audio
     * screens and the About screen, unless noScreenItems is true (every screen passes false). An
     * item's intent is started when onOptionsItemSelected does not handle it.
     */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean noScreenItems) {
        super.onCreateOptionsMenu(menu);
        if (!noScreenItems) {
            menu.add(Menu.NONE, R.id.open_audio_1, Menu.NONE, R.string.Audioplayer_1599063502_07eece82fc_activity_title)
                    .setIntent(new Intent(this, Audioplayer_1599063502_07eece82fc.class));
            menu.add(Menu.NONE, R.id.open_audio_2, Menu.NONE, R.string.Audioplayer_1599063780_b922254735_activity_title)
                    .setIntent(new Intent(this, Audioplayer_1599063780_b922254735.class));
            menu.add(Menu.NONE, R.id.open_audio_3, Menu.NONE, R.string.Audioplayer_1599064011_caacabc4d8_activity_title)
                    .setIntent(new Intent(this, Audioplayer_1599064011_caacabc4d8.class));
            menu.add(Menu.NONE, R.id.open_about, Menu.NONE, R.string.menu_about)
                    .setIntent(new Intent(this, AndromoAboutActivity.class));
        }
        return true;
    }
}
