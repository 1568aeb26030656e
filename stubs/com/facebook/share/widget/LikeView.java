package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.share.internal.LikeButton;

/**
 * Stand-in for the Facebook Android SDK: the like view. Its first child is a LinearLayout whose
 * first child is the LikeButton. There is no Facebook to tell: a click on the button toggles it
 * between liked and not liked (its selected state) and logs that under the tag "Facebook" with
 * the object set by setObjectIdAndType. It has no auxiliary view (like count) to place.
 */
public class LikeView extends FrameLayout
{
	public enum AuxiliaryViewPosition
	{
		INLINE
	}

	public enum ObjectType
	{
		PAGE
	}

	private final LikeButton likeButton;
	private AuxiliaryViewPosition auxiliaryViewPosition = AuxiliaryViewPosition.INLINE;
	private String objectId;
	private ObjectType objectType;

	public LikeView(Context context)
	{
		this(context, null);
	}

	public LikeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LinearLayout container = new LinearLayout(context);
		likeButton = new LikeButton(context);
		likeButton.setText("Like");
		likeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				likeButton.setSelected(!likeButton.isSelected());
				Log.i("Facebook", (likeButton.isSelected() ? "like " : "unlike ") + objectType + " " + objectId);
			}
		});
		container.addView(likeButton);
		addView(container);
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition)
	{
		this.auxiliaryViewPosition = auxiliaryViewPosition;
	}

	public void setObjectIdAndType(String objectId, ObjectType objectType)
	{
		this.objectId = objectId;
		this.objectType = objectType;
	}
}
