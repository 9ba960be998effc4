/* Small working replacement for the com.photoloader.android image loader (not served by any registry). */
package com.photoloader.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/** An ImageLoader that shows the image with rounded corners. */
public class RoundedImageLoader extends ImageLoader {

	public RoundedImageLoader(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(Bitmap bitmap) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
		new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		return out;
	}
}
