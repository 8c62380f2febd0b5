// Stand-in for the Aviary photo editor SDK (com.aviary.android.feather.FeatherActivity): it is not
// served on Maven Central. No editing: it finishes at once with RESULT_OK and, as data, the
// picture Uri it was given.
package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FeatherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().setData(getIntent().getData()));
		finish();
	}
}
