package com.daimajia.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * Stand-in for the daimajia AndroidImageSlider library: a slide show. Each added slide is a child
 * view and one is visible at a time; while the layout is attached to a window it moves to the
 * next slide after each duration (a Handler on the main looper). The transformer, indicator and
 * description animation are kept but not drawn.
 */
public class SliderLayout extends FrameLayout
{
	public enum Transformer
	{
		Accordion
	}

	public enum PresetIndicators
	{
		Center_Bottom
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long duration = 4000;
	private int current;
	private Transformer transformer;
	private PresetIndicators presetIndicator;
	private DescriptionAnimation descriptionAnimation;

	private final Runnable next = new Runnable()
	{
		@Override
		public void run()
		{
			if (getChildCount() > 1)
			{
				getChildAt(current).setVisibility(View.GONE);
				current = (current + 1) % getChildCount();
				getChildAt(current).setVisibility(View.VISIBLE);
			}
			handler.postDelayed(this, duration);
		}
	};

	public SliderLayout(Context context)
	{
		this(context, null);
	}

	public SliderLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void addSlider(BaseSliderView slider)
	{
		View view = slider.getView();
		view.setVisibility(getChildCount() == 0 ? View.VISIBLE : View.GONE);
		addView(view);
	}

	public void setPresetTransformer(Transformer transformer)
	{
		this.transformer = transformer;
	}

	public void setPresetIndicator(PresetIndicators presetIndicator)
	{
		this.presetIndicator = presetIndicator;
	}

	public void setCustomAnimation(DescriptionAnimation descriptionAnimation)
	{
		this.descriptionAnimation = descriptionAnimation;
	}

	/** Restarts the wait for the next slide with the new duration. */
	public void setDuration(long duration)
	{
		this.duration = duration;
		if (isAttachedToWindow())
		{
			handler.removeCallbacks(next);
			handler.postDelayed(next, duration);
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		handler.postDelayed(next, duration);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
