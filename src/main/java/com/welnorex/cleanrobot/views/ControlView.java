/*
 * Turns touches on a round direction pad into direction codes for a listener, and swaps the pad's
 * background image to match. updateView sorts each press against the centre and radius that onDraw
 * stores. The inner circle gives -1, the four ring sectors give 0 to 3, and anything outside the
 * ring gives -2. onTouchEvent reports that code and starts LongTouchTask, which repeats it until
 * release or onStop clears mClickDown and reports -2. Every image choice compares the language
 * string, so setControlViewLanguage has to run before the first touch.
 */
package com.welnorex.cleanrobot.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnorex.cleanrobot.R;

public class ControlView extends View {
	private static final String TAG = "ControlView";
	private int mCoreX, mCoreY;
	private int mRoundRadius;
	private float mDeviationDegree;
	private ControlViewClickListener mClickListener;
	/**
	 * Last direction code: -2 idle or outside the pad, -1 centre, 0 forward, 1 right, 2 back, 3
	 * left.
	 */
	private int mOnClickState = -2;
	/**
	 * Set on press; LongTouchTask keeps repeating only while it stays true, and up, cancel and
	 * onStop clear it.
	 */
	private boolean mClickDown;
	private String language;

	public ControlView(Context context) {
		super(context);
	}

	public ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Draws nothing itself, since the image is the background; it only records the hit-test
	 * geometry, so a touch before the first draw sees centre 0,0 and radius 0.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		mCoreX = getWidth() / 2;
		mCoreY = getHeight() / 2;
		mRoundRadius = 60;
		mDeviationDegree = 90.0f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only DOWN and UP (or CANCEL) are handled, so the direction is fixed at press time and
		// sliding the finger does not change it.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			updateView(event);
			if (mClickListener != null) {
				mClickListener.onClick(mOnClickState);
			}
			mClickDown = true;
			// Each press starts a new task, which rereads mOnClickState at every tick and so
			// repeats the code updateView chose at press time.
			new LongTouchTask().execute();

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mClickDown = false;
			if (language.equals("zh")) {
				setBackground(getResources().getDrawable(
						R.mipmap.img_remote_cn));
			} else {
				setBackground(getResources().getDrawable(
						R.mipmap.img_remote));
			}
			mOnClickState = -2;
			if (mClickListener != null) {
				mClickListener.onClick(mOnClickState);
			}
			invalidate();
			break;
		}

		return true;
	}

	// Repeats the current direction to the listener every 500 ms while the view is held down.
	class LongTouchTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The sleep comes before the publish, so the first repeat lands 500 ms after the
			// press. A release during the sleep still yields one more publish, which by then
			// carries -2.
			while (mClickDown) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (mClickListener != null) {
				mClickListener.onClick(mOnClickState);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
		}

	}

	/**
	 * Sorts the press by its distance from the centre. With a 600 px wide view and radius 60, a
	 * point 40 px away gives -1, one 200 px away gets a ring sector, and one 350 px away is beyond
	 * width/2 and gives -2.
	 */
	private void updateView(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		int dis = (int) getDisForTwoSpot(mCoreX, mCoreY, x, y);
		if (dis <= mRoundRadius) {
			mOnClickState = -1;
			if (language.equals("zh")) {
				setBackground(getResources().getDrawable(
						R.mipmap.img_remote_cn));
			} else {
				setBackground(getResources().getDrawable(
						R.mipmap.img_remote));
			}
		} else if (dis <= this.getWidth() / 2) {
			// Split the ring into four 90-degree sectors: 0 forward, 1 right, 2 back, 3 left
			mOnClickState = (int) (((360 + getRotationBetweenLines(mCoreX,
					mCoreY, x, y)) + 45) % 360 / (float) 90);
			if (language.equals("zh")) {
				if (mOnClickState == 0) {
					setBackground(getResources().getDrawable(
							R.mipmap.img_remote_forward_cn));
				} else if (mOnClickState == 1) {
					setBackground(getResources()
							.getDrawable(R.mipmap.img_remote_right_cn));
				} else if (mOnClickState == 2) {
					setBackground(getResources()
							.getDrawable(R.mipmap.img_remote_back_cn));
				} else if (mOnClickState == 3) {
					setBackground(getResources()
							.getDrawable(R.mipmap.img_remote_left_cn));
				} else {
					setBackground(getResources().getDrawable(
							R.mipmap.img_remote_cn));
				}
			} else {
				if (mOnClickState == 0) {
					setBackground(getResources().getDrawable(
							R.mipmap.img_remote_forward));
				} else if (mOnClickState == 1) {
					setBackground(getResources()
							.getDrawable(R.mipmap.img_remote_right));
				} else if (mOnClickState == 2) {
					setBackground(getResources()
							.getDrawable(R.mipmap.img_remote_back));
				} else if (mOnClickState == 3) {
					setBackground(getResources()
							.getDrawable(R.mipmap.img_remote_left));
				} else {
					setBackground(getResources().getDrawable(
							R.mipmap.img_remote));
				}
			}
		} else {
			mOnClickState = -2;
			if (language.equals("zh")) {
				setBackground(getResources().getDrawable(
						R.mipmap.img_remote_cn));
			} else {
				setBackground(getResources().getDrawable(
						R.mipmap.img_remote));
			}
		}
	}

	/**
	 * Returns the clockwise angle in whole degrees from straight up (screen y grows downward) to
	 * the touch point. When centerX is non-zero, k1 is 0, so tmpDegree is the angle of the touch
	 * line from the horizontal, and each quadrant offsets it from 90 or 270. Example: 45 degrees
	 * up and right gives 90 - 45 = 45, then updateView's (360 + 45 + 45) % 360 / 90 = 1, right; 44
	 * gives 89 / 90 = 0, forward.
	 */
	public static int getRotationBetweenLines(float centerX, float centerY,
			float xInView, float yInView) {
		double rotation = 0;
		double k1 = (double) (centerY - centerY) / (centerX * 2.0f - centerX);
		double k2 = (double) (yInView - centerY) / (xInView - centerX);
		double tmpDegree = Math.atan((Math.abs(k1 - k2)) / (1 + k1 * k2)) / Math.PI * 180;

		if (xInView > centerX && yInView <= centerY) {
			rotation = 90 - tmpDegree;
		} else if (xInView > centerX && yInView > centerY) {
			rotation = 90 + tmpDegree;
		} else if (xInView < centerX && yInView > centerY) {
			rotation = 270 - tmpDegree;
		} else if (xInView < centerX && yInView <= centerY) {
			rotation = 270 + tmpDegree;
		} else if (xInView == centerX && yInView < centerY) {
			rotation = 0;
		} else if (xInView == centerX && yInView > centerY) {
			rotation = 180;
		}
		return (int) rotation;
	}

	/**
	 * Euclidean distance, so the order of the two points does not matter.
	 */
	public static double getDisForTwoSpot(float x1, float y1, float x2, float y2) {
		float disX = x1 > x2 ? x1 - x2 : x2 - x1;
		float disY = y1 > y2 ? y1 - y2 : y2 - y1;
		return Math.sqrt(disX * disX + disY * disY);
	}

	public void setControlViewClickListener(
			ControlViewClickListener listener) {
		this.mClickListener = listener;
	}
	
	/**
	 * Stores the language and shows its idle image at once; a null argument throws at the
	 * comparison.
	 */
	public void setControlViewLanguage(String lan) {
		language = lan;
		if (language.equals("zh")) {
			setBackground(getResources().getDrawable(R.mipmap.img_remote_cn));
		} else {
			setBackground(getResources().getDrawable(R.mipmap.img_remote));
		}
	}
	
	/**
	 * Resets the pad as if the finger were lifted and reports -2, but only when a listener is set;
	 * without one it returns before clearing mClickDown.
	 */
	public void onStop() {
		if (mClickListener == null) {
			return;
		}
		mClickDown = false;
		if (language.equals("zh")) {
			setBackground(getResources().getDrawable(R.mipmap.img_remote_cn));
		} else {
			setBackground(getResources().getDrawable(R.mipmap.img_remote));
		}
		mOnClickState = -2;
		if (mClickListener != null) {
			mClickListener.onClick(mOnClickState);
		}
		invalidate();
	}

	/**
	 * Receives mOnClickState on press, on each 500 ms repeat and on release.
	 */
	public interface ControlViewClickListener {
		public void onClick(int direction);
	}
}
