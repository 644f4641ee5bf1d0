/*
 * Declares an abstract dashboard activity base that also handles list item clicks.
 */
package com.ixlerel.dev529291.app900654;

import android.widget.AdapterView;

public abstract class ActionBarListDashboardActivity extends DashboardActivity implements AdapterView.OnItemClickListener
{

}
