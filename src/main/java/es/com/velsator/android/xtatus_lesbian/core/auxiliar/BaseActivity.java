/*
 * Base activity that gives each subclass the shared Universal Image Loader singleton through
 * imageLoader.
 */
package es.com.velsator.android.xtatus_lesbian.core.auxiliar;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends SherlockFragmentActivity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
}
