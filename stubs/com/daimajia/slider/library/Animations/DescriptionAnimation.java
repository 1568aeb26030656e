package com.daimajia.slider.library.Animations;

/**
 * Stand-in for the daimajia AndroidImageSlider library: the animation of a slide's description.
 * The stand-in draws no animation, so this only names the choice given to SliderLayout.
 */
public class DescriptionAnimation
{
}
