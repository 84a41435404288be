/*
 * Draws a vertical strip of 27 index characters and maps touches back to them. onDraw splits the
 * height into equal cells. onTouchEvent turns the touch Y into a cell index. Each time the finger
 * enters a new cell, it shows the letter in the dialog TextView and passes it to the
 * UpdateListView listener. updateLetterIndexView sets the highlight from outside by char code.
 */
package com.dorrobex.uilistcard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Side index of the letters A to Z and #: touching or dragging picks the letter under the finger.
 */
public class LetterIndexView extends View {

	public interface UpdateListView {
		void updateListView(String letter);
	}

	/**
	 * Cell i shows charAt(i). The highlight compares these chars with mSelectedSection.
	 */
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextViewDialog;
	private UpdateListView mUpdateListView;
	/**
	 * Last cell reported in the current gesture. It is -1 between gestures, so the first DOWN
	 * always reports.
	 */
	private int mTouchedIndex = -1;
	/**
	 * Char code of the highlighted letter, for example 68 for 'D'. The value -1 matches no letter.
	 */
	private int mSelectedSection = -1;

	public LetterIndexView(Context context) {
		super(context);
	}

	public LetterIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextViewDialog(TextView textViewDialog) {
		mTextViewDialog = textViewDialog;
	}

	public void setUpdateListView(UpdateListView updateListView) {
		mUpdateListView = updateListView;
	}

	public void setIndexViewHeight(int height) {
		// Needs layout params to exist already, so call this only after the view has been added to
		// a parent.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = height;
		setLayoutParams(params);
	}

	/** Highlights the letter whose char code is section; -1 highlights none. */
	public void updateLetterIndexView(int section) {
		mSelectedSection = section;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For example, a height of 270 gives 10 px cells with 7 px text, and each baseline sits at
		// 0.8 of its cell.
		float cell = (float) getHeight() / LETTERS.length();
		mPaint.setTextSize(cell * 0.7f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length(); i++) {
			char letter = LETTERS.charAt(i);
			mPaint.setColor(letter == mSelectedSection ? Color.rgb(0x1e, 0x90, 0xff) : Color.DKGRAY);
			mPaint.setFakeBoldText(letter == mSelectedSection);
			canvas.drawText(String.valueOf(letter), getWidth() / 2f, cell * (i + 0.8f), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For example, with a height of 270 and Y = 35: 35/270*27 = 3.5, which truncates to 3,
		// 'D'. The clamp keeps a drag above or below the view on A or #.
		int index = (int) (event.getY() / getHeight() * LETTERS.length());
		index = Math.max(0, Math.min(LETTERS.length() - 1, index));
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Reports only on entering a new cell, so moving within one letter fires no
				// repeats.
				if (index != mTouchedIndex) {
					mTouchedIndex = index;
					String letter = String.valueOf(LETTERS.charAt(index));
					if (null != mTextViewDialog) {
						mTextViewDialog.setText(letter);
						mTextViewDialog.setVisibility(View.VISIBLE);
					}
					if (null != mUpdateListView) {
						mUpdateListView.updateListView(letter);
					}
				}
				return true;
			// UP, CANCEL and any other action end the gesture. They reset the touched cell so the
			// next DOWN reports again, and they hide the dialog.
			default:
				mTouchedIndex = -1;
				if (null != mTextViewDialog) {
					mTextViewDialog.setVisibility(View.INVISIBLE);
				}
				return true;
		}
	}
}
