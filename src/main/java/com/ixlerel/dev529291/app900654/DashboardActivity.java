package com.ixlerel.dev529291.app900654;

/**
 * Base of the dashboard screens (ActionBarListDashboardActivity); it adds nothing to
 * AndromoActivity.
 */
public abstract class DashboardActivity extends AndromoActivity {

}
