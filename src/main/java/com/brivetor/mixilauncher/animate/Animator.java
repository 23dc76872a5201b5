/*
 * Runs fade, scale, slide and flip animations through each view's own ViewPropertyAnimator,
 * reached from one lazily created shared instance. Show methods set VISIBLE before starting. Hide
 * methods set GONE or INVISIBLE in an end listener. A view has one animator, so a later call on it
 * replaces the listener set by an earlier call.
 */
package com.brivetor.mixilauncher.animate;

import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

public class Animator {
	
	public static final int kMinFadeInDuration = 200;
	public static final int minAnimateDuration = 500;
	
	private static Animator animator = null;

	/**
	 * Creates the instance on the first call and returns that same one afterwards. The class holds
	 * no per-instance state.
	 */
	public static Animator getInstance(){
		if(animator == null){
			animator = new Animator();
		}
		return animator;
	}
	
	public void fadeIn(final View v) {
		
		// Only a GONE view is faded in; a VISIBLE or INVISIBLE view is left untouched.
		if(v.getVisibility() == View.GONE ){
			v.setAlpha(0);
			v.setVisibility(View.VISIBLE);
			
			// Alpha runs from 0 to 1. Clearing the listener drops a GONE setter left by an earlier
			// fadeOut, which would otherwise hide the view when this fade ends.
			v.animate()
				 .alpha(1f)
				 .setDuration(minAnimateDuration)
				 .setListener(null);
		}
		
	}
	
	public void fadeIn(final View v, int delayed) {
		
		if(v.getVisibility() == View.GONE ){
			v.setAlpha(0);
			v.setVisibility(View.VISIBLE);
			
			v.animate()
				 .alpha(1f)
				 .setDuration(minAnimateDuration)
				 .setStartDelay(delayed)
				 .setListener(null);
		}
		
	}

	public void fadeOut(final View v) {
		
		// Only a VISIBLE view fades. GONE is applied at the end, so the view stops taking layout
		// space once it is transparent.
		if(v.getVisibility() == View.VISIBLE){
			v.animate().alpha(0f).setDuration(minAnimateDuration).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(android.animation.Animator animation) {
					v.setVisibility(View.GONE);
				}
			});
		}
	}

	public void fadeOut(final View v, int delayed) {
		
		if(v.getVisibility() == View.VISIBLE){
			v.animate().alpha(0f)
						.setStartDelay(delayed)
						.setDuration(minAnimateDuration).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(android.animation.Animator animation) {
					v.setVisibility(View.GONE);
				}
			});
		}
	}
	
	public void scaleAndFadeIn(final View v, long delayedMillisec){
		float startScaleX = 0.5f;
		float startScaleY = 0.5f;
		// Starts at half size and transparent, then bounces to full size and full opacity after
		// the delay.
		v.setScaleX(startScaleX);
	    v.setScaleY(startScaleY);
		v.setAlpha(0);
		v.setVisibility(View.VISIBLE);
		
		v.animate()
			 .alpha(1f)
			 .setStartDelay(delayedMillisec)
			 .scaleX(1)
		     .scaleY(1)
			 .setDuration(minAnimateDuration)
			 .setInterpolator(new BounceInterpolator())
			 .setListener(new AnimatorListenerAdapter() {
		            @Override
		            public void onAnimationEnd(android.animation.Animator animation) {
		                v.setVisibility(View.VISIBLE);
		            }
		        });
	}
	
	public void scaleAndFadeOut(final View v, long delayedMillisec){

		v.animate()
			 .alpha(0)
			 .setStartDelay(delayedMillisec)
			 .scaleX(0.5f)
			 .scaleY(0.5f) 
			 .setDuration(minAnimateDuration)
			 .setInterpolator(new BounceInterpolator())
			 .setListener(new AnimatorListenerAdapter() {
		            @Override
		            public void onAnimationEnd(android.animation.Animator animation) {
		                // Uses INVISIBLE, not GONE, so the view keeps its layout space while at
		                // half scale and zero alpha.
		                v.setVisibility(View.INVISIBLE);
		            }
		        });
	}
	
	public void scale(final View v, long delayedMillisec){
	    
	    float startScaleX = 0.5f;
	    float startScaleY = 0.5f;
		v.setScaleX(startScaleX);
	    v.setScaleY(startScaleY);
	    v.setVisibility(View.VISIBLE);
	    
		v.animate()
			 .setStartDelay(delayedMillisec)
			 .scaleX(1)
		     .scaleY(1)
			 .setDuration(minAnimateDuration)
			 .setInterpolator(new BounceInterpolator())
			 .setListener(null);
	}
	
	public void slideRightToShow(final View v){
		
		v.setAlpha(0);
		v.setVisibility(View.VISIBLE);
		// Starts one measured width to the right. Before the view is measured that width is 0, so
		// only the fade plays.
		v.setTranslationX(v.getMeasuredWidth());
		v.animate().alpha(1.0f).translationX(0.0f).setDuration(minAnimateDuration).setListener(null);
	}
	
	public void slideRightToHide(final View v){
		
		v.animate().translationX(v.getMeasuredWidth()).setDuration(minAnimateDuration).setListener(null);
	}
	
	public void slideLeftToHide(final View v){
		
		v.animate().alpha(0.0f).translationX(v.getMeasuredWidth()*-1).setDuration(minAnimateDuration).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(android.animation.Animator animation) {
				v.setVisibility(View.GONE);
			}
		});
	}
	
	public void slideLeftToShow(final View v){
		
		v.setAlpha(0);
		v.setVisibility(View.VISIBLE);
		// No start offset is set, so the view slides from its current translation back to 0, e.g.
		// from the negative width left by slideLeftToHide.
		v.animate().alpha(1.0f).translationX(0).setDuration(minAnimateDuration).setListener(null);
	}
	
	public void slideX(final View v, int transX){
		v.animate().translationX(transX).setDuration(minAnimateDuration).setListener(null);
	}
	
	public void slideY(final View v, int transY){
		v.animate().translationY(transY).setDuration(minAnimateDuration).setListener(null);
	}
	
	public void rotateYAndChangeImageBitmap(final ImageView v, int delayed, int rotateY, final Bitmap nextBitmap){

		// Turns the image edge-on (90 degrees) over 1000 ms and swaps the bitmap while it cannot
		// be seen. It then turns back to 0 over another 1000 ms, so delayed 300 gives 2300 ms in
		// total.
		v.animate().rotationY(90).setDuration(1000).setStartDelay(delayed).setListener(new AnimatorListenerAdapter() {
		      @Override
		      public void onAnimationEnd(android.animation.Animator animation) {
		        v.setImageBitmap(nextBitmap);
		        v.animate().rotationY(0).setDuration(1000).setListener(null);
		      }
		});
		

	}
}
