/*
 * Plays frame-by-frame animation on an ImageView by setting each frame as its background and
 * posting the next step with postDelayed, so every frame runs on the view's message queue. Each
 * constructor starts playback at once through one of four schedulers. The delay is fixed or per
 * frame, and playback either repeats or finishes (the Loop variants) or runs endlessly with a
 * separate wait before each later cycle. Pause only sets a flag. The next posted step sees it,
 * records its scheduler and frame in pendingState and pendingFrame, and stops; resume posts that
 * frame again with the same scheduler.
 */
package com.bradavio.fastpat.utils;

import android.widget.ImageView;

/**
 * 播放帧动画工具类
 *
 */
public class FrameAnimator {

	private ImageView imageView;
	private int[] frames;
	private int frameDuration;
	/**
	 * One delay per frame; it needs at least as many entries as frames.
	 */
	private int[] frameDurations;
	/**
	 * The endless schedulers wait this long before frame 0 of every cycle after the first; zero or
	 * less means the normal delay.
	 */
	private int firstFrameDuration;
	private AnimationListener listener;
	/**
	 * Starts false, so the very first frame 0 uses the normal delay; it is set true only after the
	 * last frame is shown.
	 */
	private boolean inFirstCycle;
	/**
	 * frames must not be empty: with an empty array this is -1 and frames[0] throws when the first
	 * step runs.
	 */
	private int lastFrame;
	private boolean repeat;


	private static final int STATE_DURATIONS = 1;
	private static final int STATE_FIXED = 2;
	private static final int STATE_DURATIONS_LOOP = 3;
	private static final int STATE_FIXED_LOOP = 4;

	/**
	 * Zero means no step is waiting; otherwise it holds the STATE_ constant of the scheduler to
	 * restart.
	 */
	private int pendingState;

	private int pendingFrame;

	/**
	 * Checked by each posted step when it fires, not when it is posted.
	 */
	private boolean paused;


	/**
	 * 
	 * @param imageView
	 *           播放动画的ImageView
	 * @param frames
	 *           帧资源
	 * @param frameDuration
	 *           帧持续时间
	 * @param repeat
	 *           是否重复播放
	 */
	public FrameAnimator(ImageView imageView, int[] frames, int frameDuration,
			boolean repeat) {
		this.imageView = imageView;
		this.frames = frames;
		this.frameDuration = frameDuration;
		this.lastFrame = frames.length - 1;
		this.repeat = repeat;
		// Posted, not run inline, so a listener set right after construction on the UI thread
		// still gets the first onStart.
		scheduleFixedLoop(0);
	}

	
	public FrameAnimator(ImageView imageView, int[] frames, int[] frameDurations, boolean repeat) {
		this.imageView = imageView;
		this.frames = frames;
		this.frameDurations = frameDurations;
		this.lastFrame = frames.length - 1;
		this.repeat = repeat;
		scheduleDurationsLoop(0);
	}

	public FrameAnimator(ImageView imageView, int[] frames, int frameDuration,
			int firstFrameDuration) {
		this.imageView = imageView;
		this.frames = frames;
		this.frameDuration = frameDuration;
		this.firstFrameDuration = firstFrameDuration;
		this.lastFrame = frames.length - 1;
		// This form never finishes: after the last frame it always starts over, and onFinish is
		// never called.
		scheduleFixed(0);
	}

	
	public FrameAnimator(ImageView imageView, int[] frames,
			int[] frameDurations, int firstFrameDuration) {
		this.imageView = imageView;
		this.frames = frames;
		this.frameDurations = frameDurations;
		this.firstFrameDuration = firstFrameDuration;
		this.lastFrame = frames.length - 1;
		scheduleDurations(0);
	}

	
	/**
	 * Endless loop with one delay per frame. The delay is chosen when the step is posted and is
	 * spent before frames[index] is shown.
	 */
	private void scheduleDurations(final int index) {
		this.imageView.postDelayed(new Runnable() {

			public void run() {
				// A paused step draws nothing and posts nothing; it only records where to restart.
				if (paused) {
					pendingState = STATE_DURATIONS;
					pendingFrame = index;
					return;
				}

				// Cleared on every frame, so only the step posted right after a cycle end uses
				// firstFrameDuration.
				inFirstCycle = false;
				if (index == 0 && listener != null) {
					listener.onStart();
				}

				imageView.setBackgroundResource(frames[index]);

				if (index == lastFrame) {
					if (listener != null) {
						listener.onCycleEnd();
					}
					// Set before scheduleDurations(0) so the delay worked out for the new frame 0
					// is firstFrameDuration.
					inFirstCycle = true;
					scheduleDurations(0);
				} else {
					scheduleDurations(index + 1);
				}
			}
		}, inFirstCycle && firstFrameDuration > 0 ? firstFrameDuration
				: frameDurations[index]);
	}

	
	/**
	 * With frameDuration 100, firstFrameDuration 1000 and three frames, frames show at 100, 200
	 * and 300 ms, then frame 0 again at 1300 ms, 1 at 1400 and so on.
	 */
	private void scheduleFixed(final int index) {
		this.imageView.postDelayed(new Runnable() {

			public void run() {
				if (paused) {
					if (paused) {
						pendingState = STATE_FIXED;
						pendingFrame = index;
					}

					return;
				}

				inFirstCycle = false;
				if (index == 0 && listener != null) {
					listener.onStart();
				}

				imageView.setBackgroundResource(frames[index]);

				if (index == lastFrame) {
					if (listener != null) {
						listener.onCycleEnd();
					}
					inFirstCycle = true;
					scheduleFixed(0);
				} else {
					scheduleFixed(index + 1);
				}
			}
		}, inFirstCycle && firstFrameDuration > 0 ? firstFrameDuration
				: frameDuration);
	}

	
	/**
	 * Repeats only when repeat is true; otherwise it calls onFinish after the last frame and posts
	 * nothing more, so playback ends there.
	 */
	private void scheduleDurationsLoop(final int index) {
		this.imageView.postDelayed(new Runnable() {

			public void run() {
				if (paused) {
					if (paused) {
						pendingState = STATE_DURATIONS_LOOP;
						pendingFrame = index;
					}

					return;
				}

				if (index == 0 && listener != null) {
					listener.onStart();
				}
				imageView.setBackgroundResource(frames[index]);

				if (index == lastFrame) {

					if (repeat) {
						if (listener != null) {
							listener.onCycleEnd();
						}
						// In this variant onCycleEnd fires only when repeating; a non-repeating
						// run gets onFinish instead.
						scheduleDurationsLoop(0);
					} else {

						if (listener != null) {
							listener.onFinish();
						}

					}

				} else {
					scheduleDurationsLoop(index + 1);
				}
			}
		}, frameDurations[index]);
	}

	
	/**
	 * Same flow as scheduleDurationsLoop, with one fixed delay for every frame.
	 */
	private void scheduleFixedLoop(final int index) {
		this.imageView.postDelayed(new Runnable() {

			public void run() {
				if (paused) {
					if (paused) {
						pendingState = STATE_FIXED_LOOP;
						pendingFrame = index;
					}

					return;
				}

				if (index == 0 && listener != null) {
					listener.onStart();
				}
				imageView.setBackgroundResource(frames[index]);

				if (index == lastFrame) {

					if (repeat) {
						if (listener != null) {
							listener.onCycleEnd();
						}
						scheduleFixedLoop(0);
					} else {

						if (listener != null) {
							listener.onFinish();
						}

					}

				} else {
					scheduleFixedLoop(index + 1);
				}
			}
		}, frameDuration);
	}

	
	public void setListener(AnimationListener listener) {
		this.listener = listener;
	}

	
	/**
	 * Takes effect when the step already posted fires; the current frame stays on screen.
	 */
	public void pause() {
		setPaused();
	}

	
	public void setPaused() {
		paused = true;
	}

	
	public boolean isPaused() {
		return paused;
	}

	
	/**
	 * If resume comes before the posted step has fired, pendingState is still 0, so the switch
	 * matches nothing and that step simply runs on. Otherwise the recorded frame is posted again
	 * and waits a full delay.
	 */
	public void resume() {
		if (!paused) {
			return;
		}
		paused = false;
		switch (pendingState) {
			case STATE_DURATIONS :
				scheduleDurations(pendingFrame);
				break;

			case STATE_FIXED :
				scheduleFixed(pendingFrame);
				break;

			case STATE_DURATIONS_LOOP :
				scheduleDurationsLoop(pendingFrame);
				break;

			case STATE_FIXED_LOOP :
				scheduleFixedLoop(pendingFrame);
				break;
		}
		// Cleared so a later pause and resume, with no step fired between them, does not restart
		// an old frame.
		pendingState = 0;
	}

	
	public interface AnimationListener {
		
		public void onStart();

		
		public void onFinish();

		
		public void onCycleEnd();
	}
}
