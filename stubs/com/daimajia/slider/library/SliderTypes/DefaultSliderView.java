package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the daimajia AndroidImageSlider library: a slide that is only an image. The
 * ImageView loads nothing; its content description is the image URL, so the shown slide can be
 * told apart.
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
		ImageView imageView = new ImageView(context);
		// Fit, the only scale type, fills the view with the image.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setContentDescription(url);
		return imageView;
	}
}
