package com.ixlerel.dev529291.app900654;

import android.content.ActivityNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class AndromoAboutActivity extends AppCompatActivity {

	/**
	 * Toolbar taken from the layout; stays null when the layout has none, and then only the
	 * theme's own action bar, if any, is available.
	 */
	protected Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The status bar colour call exists only from API 21, and it needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set or the colour is not drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ScreenUtils.getThemeColor(this, R.attr.colorPrimaryDark));
		}
		
		setContentView(R.layout.about_layout);

		toolbar = findViewById(R.id.toolbar);

		if (toolbar != null) {
			setSupportActionBar(toolbar);
		} else {
			Log.e("AndromoAboutActivity", "Could not find toolbar in layout.");
		}

		// Can be null when no toolbar was set and the theme provides no action bar, so all title
		// and up-button setup is skipped then.
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			
			// The title resource is a format string that receives the app name as its argument.
			actionBar.setTitle(getString(R.string.about_dialog_title, getString(R.string.app_name)));
		}

		TextView tv = findViewById(R.id.app_version);
		// Html.fromHtml lets the version resource carry markup around the formatted version name.
		if (tv != null)
			tv.setText(Html.fromHtml(getString(R.string.about_dialog_app_version, AppVersion.getVersionName(this))));

		tv = findViewById(R.id.app_developer);
		if (tv != null) {
			// Without LinkMovementMethod the anchor in the HTML would render but not respond to
			// taps.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setText(Html.fromHtml(getString(R.string.about_dialog_developed_by, "<b><a href=\"https://www.andromo.com\">Audio Player developers</a></b>")));
			tv.setVisibility(View.VISIBLE);
		}

		tv = findViewById(R.id.build_version);
		if (tv != null)
			tv.setText(getString(R.string.about_dialog_build_version, "5.3.14/2.0"));

		tv = findViewById(R.id.copyright);
		if (tv != null)
			tv.setText(getString(R.string.about_dialog_copyright, "2020"));

		View view = findViewById(R.id.analytics_notice);
		// The notice reflects the analytics setting only as it was when the screen was created.
		if (view != null)
			view.setVisibility(AnalyticsSettings.isEnabled() ? View.VISIBLE : View.GONE);

		View.OnClickListener openBrowserClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // If no installed app can handle the URL, ActivityNotFoundException is caught and
			    // a short toast is shown instead of crashing.
			    try {
					UrlOpener.openUrl(v.getContext(), "http://www.andromo.com/?utm_source=about&utm_medium=app&utm_campaign=andromo_app");
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(v.getContext(), R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                }
			}
		};

		view = findViewById(R.id.about_separator);
		if (view != null)
			view.setVisibility(View.VISIBLE);

		tv = findViewById(R.id.about_andromo);
		if (tv != null) {
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setText(Html.fromHtml(getString(R.string.about_dialog_andromo_blurb, "<b><a href=\"https://www.andromo.com\">Andromo</a></b>")));
		}

		view = findViewById(R.id.andromo_logo);
		if (view != null)
			view.setOnClickListener(openBrowserClick);

		view = findViewById(R.id.andromo_banner);
		if (view != null)
			view.setOnClickListener(openBrowserClick);

		tv = findViewById(R.id.custom_text);
		// The custom text view is always hidden here.
		if (tv != null) {
			tv.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes this screen rather than navigating to a parent, and the item is still passed
		// to super.
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		new StringBuilder("About ").append(getString(R.string.app_name));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
