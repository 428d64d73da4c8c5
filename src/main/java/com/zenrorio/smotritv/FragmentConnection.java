/*
 * Shows a looping three-dot "connecting" indicator. Each step fades some dots with AlphaAnimation,
 * and the one animation flagged as current calls stepDotsAnimation again when it ends. The cycle
 * therefore drives itself through six states, resets, and starts over, with animation_time shared
 * between the steps.
 */
package com.zenrorio.smotritv;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FragmentConnection extends Fragment 
{
	protected View[] dots;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_connection, container, false);

		dots = new View[3];
		dots[0] = view.findViewById(R.id.connecting_dot1);
		dots[1] = view.findViewById(R.id.connecting_dot2);
		dots[2] = view.findViewById(R.id.connecting_dot3);

		initAnimation();

		return view;
	}

	private void initAnimation()
	{
		animation_time = 0;
		dots[0].setAlpha(0);
		dots[1].setAlpha(0);
		dots[2].setAlpha(0);

		stepDotsAnimation();
	}

	protected int animation_time;

	protected synchronized void stepDotsAnimation()
	{

		// The wave runs from dots[2] to dots[0]: step 1 raises dot 2 to 0.5, step 2 takes dot 1 to
		// 0.5 and dot 2 to 1, and so on until step 6 fades dot 0 to 0. Exactly one call per step
		// passes true, so only one continuation chain ever exists.
		switch(++animation_time)
		{
			case 1:
				setViewAnimation( dots[2], (float)0.5, 300, true );
				break;
			case 2:
				setViewAnimation( dots[1], (float)0.5, 300, false );
				setViewAnimation( dots[2], (float)1, 300, true );
				break;
			case 3:
				setViewAnimation( dots[0], (float)0.5, 300, false );
				setViewAnimation( dots[1], (float)1, 300, true );
				setViewAnimation( dots[2], (float)0.5, 300, false );
				break;
			case 4:
				setViewAnimation( dots[0], (float)1, 300, true );
				setViewAnimation( dots[1], (float)0.5, 300, false );
				setViewAnimation( dots[2], (float)0, 300, false );

				break;
			case 5:
				setViewAnimation( dots[0], (float)0.5, 300, true );
				setViewAnimation( dots[1], (float)0, 300, false );
				break;
			case 6:
				setViewAnimation( dots[0], (float)0, 300, true );
				// Resetting to 0 makes the next increment land on case 1 again.
				animation_time = 0;
				break;
		}
	}	

	private void setViewAnimation( final View view, final float to, int duration, final boolean current )
	{
		// The animation starts from the view's current alpha. Because an AlphaAnimation does not
		// keep its end value by default, onAnimationEnd stores it with setAlpha.
		AlphaAnimation va = new AlphaAnimation(view.getAlpha(), to);
		va.setDuration(duration);
		va.setAnimationListener( new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setAlpha(to);
				if (current) 
					stepDotsAnimation();
			}
		});

		view.startAnimation(va);

	}	
}
