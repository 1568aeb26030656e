package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the daimajia AndroidImageSlider library: a slide that is only an image, loaded from
 * its URL off the main thread and set on the main thread; a failed load leaves the slide empty.
 * The content description is the image URL, so the shown slide can be told apart.
 */
public class DefaultSliderView extends BaseSliderView
{
	public DefaultSliderView(Context context)
	{
		super(context);
	}

	@Override
	public View getView()
	{
		final ImageView imageView = new ImageView(context);
		// Fit, the only scale type, fills the view with the image.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setContentDescription(url);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try (InputStream in = new URL(url).openStream())
				{
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							imageView.setImageBitmap(bitmap);
						}
					});
				}
				catch (Exception e)
				{
					// The slide stays empty.
				}
			}
		}).start();
		return imageView;
	}
}
