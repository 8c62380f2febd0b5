package es.com.velsator.android.xtatus_lesbian.core.auxiliar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import es.com.velsator.android.xtatus_lesbian.core.R;

import java.util.Calendar;

/**
 * Static helpers shared by activities and fragments: age from a birth date and the circular
 * crop of avatars (the same crop as NewAccount.roundBitmap and TheyFragment.roundBitmap).
 */
public class Methods {

	public Methods() {
	}

	/**
	 * Whole years between the birth date (epoch milliseconds) and today.
	 */
	public static int calculateMyAge(long epochMillis) {
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(epochMillis);
		Calendar today = Calendar.getInstance();

		int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// Todavia no ha cumplido anos este ano
		if (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH)
				< birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		return age;
	}

	/**
	 * Circular crop: radius = half of the shorter side. A null bitmap becomes the camera icon.
	 */
	public static Bitmap roundBitmap(Bitmap bmp, Activity activity) {
		if (bmp == null)
			bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_camera_gray);

		Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);

		float radius;
		if (bmp.getWidth() > bmp.getHeight())
			radius = bmp.getHeight()/2;
		else
			radius = bmp.getWidth()/2;

		canvas.drawCircle(bmp.getWidth()/2, bmp.getHeight()/2, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, rect, rect, paint);

		return output;
	}

	/**
	 * The circular crop over a blurred drop shadow, for the avatar of the login screen. The result
	 * is larger than the source by the shadow's margin on each side.
	 */
	public static Bitmap roundBitmapShadow(Bitmap bmp, Activity activity) {
		Bitmap rounded = roundBitmap(bmp, activity);
		int w = rounded.getWidth();
		int h = rounded.getHeight();
		int shadow = Math.max(2, Math.min(w, h) / 25);

		Bitmap output = Bitmap.createBitmap(w + 2 * shadow, h + 2 * shadow, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0x66000000);
		paint.setMaskFilter(new BlurMaskFilter(shadow, BlurMaskFilter.Blur.NORMAL));
		// la sombra, desplazada hacia abajo
		canvas.drawCircle(shadow + w / 2f, shadow + h / 2f, Math.min(w, h) / 2f, paint);
		canvas.drawBitmap(rounded, shadow, 0, null);

		return output;
	}
}
