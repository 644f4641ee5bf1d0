/*
 * Declares an abstract activity base that also handles list item clicks.
 */
package com.ixlerel.dev529291.app900654;

import android.widget.AdapterView;

public abstract class ActionBarListActivity extends AndromoActivity implements AdapterView.OnItemClickListener {

}
