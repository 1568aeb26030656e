package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the daimajia AndroidImageSlider library: one slide, an image URL with a scale type
 * and a bundle of the caller's extras.
 */
public abstract class BaseSliderView
{
	public enum ScaleType
	{
		Fit
	}

	protected final Context context;
	protected String url;
	protected ScaleType scaleType = ScaleType.Fit;
	private final Bundle bundle = new Bundle();

	protected BaseSliderView(Context context)
	{
		this.context = context;
	}

	public BaseSliderView image(String url)
	{
		this.url = url;
		return this;
	}

	public BaseSliderView setScaleType(ScaleType scaleType)
	{
		this.scaleType = scaleType;
		return this;
	}

	public Bundle getBundle()
	{
		return bundle;
	}

	/** The view SliderLayout shows for this slide. */
	public abstract View getView();
}
