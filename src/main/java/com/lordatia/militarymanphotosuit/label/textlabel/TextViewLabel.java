/*
 * A text label that sits on a FrameLayout parent and can be dragged, resized and rotated. It
 * inflates its layout into itself. It moves and sizes itself by rewriting its own
 * FrameLayout.LayoutParams margins, width and height from raw touch coordinates. Touches on the
 * text drag the label, the scale handle grows or shrinks it around its centre, and the rotate
 * handle turns it around its centre. Each of these gestures sets its anchor in mBaseX and mBaseY
 * on ACTION_DOWN and reads it on ACTION_MOVE. Style setters save their values in fields and send
 * them all to the AutoResizeTextView through setTextEffects.
 */
package com.lordatia.militarymanphotosuit.label.textlabel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordatia.militarymanphotosuit.R;

/**
 * The parent must be a FrameLayout, because the move, rotate, remove and setLocation code casts
 * getParent() to FrameLayout and positions the label with FrameLayout.LayoutParams margins.
 */
@SuppressLint("ClickableViewAccessibility")
public class TextViewLabel extends FrameLayout{
	private Button mButtonScale, mButtonRotate, mButtonRound;
	public Button mButtonRemove;
	private float mMarginLeft;
	private Context mCtx;
	/**
	 * mBaseX and mBaseY mean different things for each gesture. For a drag they hold the finger's
	 * offset from the label's margins. For a resize they hold the raw start point. For a rotation
	 * they hold the start vector from the pivot, with y pointing up.
	 */
	private int mBaseX, mBaseY, mBaseWidth, mBaseHeight;
	private FrameLayout mLayoutGroup, mParentLayout;
	private OnCloseListener mOnCloseListener;
	private float mMarginTop;
	public AutoResizeTextView textViewArt;
	private float startDegree;
	private int pivotX;
	private int pivotY;
	private DoubleTapListener mDoubleTapListener;
	public LayoutInflater mInflater;
	/**
	 * While this is true, all three touch handlers return true at once, which uses up the event,
	 * and the remove button does nothing.
	 */
	private boolean isFree=false;

	private float textStrokeWidth=1;

	private int textColor = Color.BLACK;

	private int textShadowColor = 0;

	private int textStrokeColor = 0;
	private int textInnerStrokeColor = 0;
	private int textInnerShadowColor = 0;
	private int textShadowXoffset = 5;
	
	private int textShadowYoffset = 5;
	private int color1 = 0;
	private int color2 = 0;
	private int color3 = 0;

	private boolean innerStroke;
	private Button btnChangeFontColor;
	private Button btnChangeFont;
	public TextViewLabel(Context context,final OnButtonClickListener onButtonClickListener) {
		super(context);		
		mCtx=context;
		mLayoutGroup = this;
		mBaseX=0;
		mBaseY=0;
		pivotX = 0;
		pivotY  = 0;	
		mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.text_label,this,true);
		// The starting size is 490 by 300 px. The scale handle later replaces width and height.
		mLayoutGroup.setLayoutParams(new FrameLayout.LayoutParams(490,300));
		textViewArt=findViewById(R.id.textviewart);
		textViewArt.setText("Double Tap To Write Text");
		textViewArt.setTextColor(textColor);
		textViewArt.setGravity(Gravity.CENTER);
		textViewArt.setEnableSizeCache(true);
		textViewArt.setTextSize(1200);
		mButtonRemove=findViewById(R.id.close);
		mButtonRotate=findViewById(R.id.rotate);
		mButtonScale=findViewById(R.id.zoom);
		mButtonRound=findViewById(R.id.outring);
		btnChangeFont=findViewById(R.id.btnChangeFont);
		btnChangeFontColor=findViewById(R.id.btnChangeFontColor);
		
		
		textViewArt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		});
		textViewArt.setOnTouchListener(new OnTouchListener() {

			final GestureDetector gestureDetector = new GestureDetector(mCtx, new GestureDetector.SimpleOnGestureListener() {

                // Double Tap Occurring
                public boolean onDoubleTap(MotionEvent e) {
                	textViewArt.setFocusable(true);
        			textViewArt.setFocusableInTouchMode(true);
        			textViewArt.setClickable(true);
        			textViewArt.setSelected(true);
        			textViewArt.setCursorVisible(true);
        			// The text is cleared only while it still exactly matches the placeholder, so
        			// the user's own text survives later double taps.
        			if(textViewArt.getText().toString().equals("Double Tap To Write Text"))
        			{
        				textViewArt.setText("");
        			}
        			if(mDoubleTapListener!=null)
        				mDoubleTapListener.onDoubleTap();
                   
                    return false;
                }
            });
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isFree)
					return isFree;
				FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) mLayoutGroup.getLayoutParams();
				// After a double tap makes the text focusable, a focused text view gets false
				// here. Its own touch handling then runs for editing, and dragging and the gesture
				// detector are skipped.
				if(textViewArt.isFocused())
				{
					return false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.e("ACTION_DOWN", "ACTION_DOWN");
					mLayoutGroup.performClick();
					onButtonClickListener.onTouch(TextViewLabel.this);
					mButtonRemove.setVisibility(View.VISIBLE);
					mButtonRotate.setVisibility(View.VISIBLE);
					mButtonScale.setVisibility(View.VISIBLE);
					mButtonRound.setVisibility(View.VISIBLE);
					// For example, with the finger at raw x 600 and leftMargin 450, mBaseX becomes
					// 150. A move to 700 then sets leftMargin to 550, so the spot the finger
					// grabbed stays under it.
					mBaseX = (int) (event.getRawX() - parms.leftMargin);
					mBaseY = (int) (event.getRawY() - parms.topMargin);
					break;
				case MotionEvent.ACTION_MOVE:
					int x_cord = (int) event.getRawX();
					int y_cord = (int) event.getRawY();
					mParentLayout = (FrameLayout) getParent();
					 // A new margin is accepted only if at least a third of the label stays inside
					 // the parent. With width 490 and a parent 1080 wide, leftMargin must be above
					 // -326 and below 917. Each axis is checked on its own, so hitting one edge
					 // still lets the other axis move.
					 if(x_cord-mBaseX > -(mLayoutGroup.getWidth()*2/3) && x_cord-mBaseX < mParentLayout.getWidth()-(mLayoutGroup.getWidth()/3)){
					        parms.leftMargin= x_cord - mBaseX; 
					 }
					 if(y_cord-mBaseY > -(mLayoutGroup.getHeight()*2/3) && y_cord-mBaseY < mParentLayout.getHeight()-(mLayoutGroup.getHeight()/3)){
					        parms.topMargin= y_cord - mBaseY; 
					 }
					
	                // Large negative right and bottom margins let the label reach past the
	                // parent's right and bottom edges without FrameLayout shrinking it.
	                parms.rightMargin=-1000;
	                parms.bottomMargin=-1000;
					mLayoutGroup.setLayoutParams(parms);
					break;
				}
				mLayoutGroup.invalidate();
				// Every event reaches the gesture detector after the drag handling, so a double
				// tap is recognised on an unfocused label.
				return gestureDetector.onTouchEvent(event);
			}
		});
			
		mButtonScale.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isFree)
					return isFree;
				FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) mLayoutGroup.getLayoutParams();
				int xx = (int) event.getRawX();
				int yy = (int) event.getRawY();
				Log.e("mButtonScale", "mButtonScale");
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The start touch, size and margins are saved here. Each move is measured
					// against this saved state, not against the previous move.
					mBaseX = xx;
					mBaseY = yy;
					mBaseWidth = mLayoutGroup.getWidth();
					mBaseHeight = mLayoutGroup.getHeight();

					mMarginLeft = parms.leftMargin;
					mMarginTop = parms.topMargin;
					break;
				case MotionEvent.ACTION_MOVE:
					float angle = (float) Math.toDegrees(Math.atan2(yy - mBaseY, xx - mBaseX));

					if(angle<0){
						angle += 360.0f;
					}

					int addedWidth = (xx - mBaseX);
					int addedHeight = (yy - mBaseY);

					// project the drag onto the label's rotated axes
					 int projectionX = (int) ((Math.sqrt(addedWidth * addedWidth + addedHeight * addedHeight) * Math.cos(Math.toRadians(angle - mLayoutGroup.getRotation()))));
					 int projectionY = (int) ((Math.sqrt(addedWidth * addedWidth + addedHeight * addedHeight) * Math.sin(Math.toRadians(angle - mLayoutGroup.getRotation()))));
					 

						// Width grows by twice the projection while the margin moves by one
						// projection, so the centre stays put. For an unrotated 490 px label
						// dragged 50 px right, newWidth is 590 and leftMargin is mMarginLeft minus
						// 50. Each axis changes only when its new size is over 150 px.
						int newWidth = projectionX*2 + mBaseWidth;
						int newHeight = projectionY*2 + mBaseHeight;
						if (newWidth > 150) {
							parms.width = newWidth;
							parms.leftMargin = (int) (mMarginLeft - projectionX);
						}
						if (newHeight > 150) {
							parms.height = newHeight;
							parms.topMargin = (int) (mMarginTop - projectionY);
						}
					mLayoutGroup.setLayoutParams(parms);
					mLayoutGroup.invalidate();
					break;
				case MotionEvent.ACTION_UP:
					// Finishing the gesture fires the label's long-click listener. This handler
					// returns true for every event.
					mLayoutGroup.performLongClick(); 
					break;
				case MotionEvent.ACTION_CANCEL:
					mLayoutGroup.performLongClick(); 
					break;	
				case MotionEvent.ACTION_POINTER_UP:
					mLayoutGroup.performLongClick(); 
					break;
				}
				mLayoutGroup.invalidate();
				textViewArt.reAdjust();
				textViewArt.invalidate();
				invalidate();
				return true;
			}
		});

		mButtonRotate.setOnTouchListener(new OnTouchListener() {		
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isFree)
					return isFree;
				FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) mLayoutGroup.getLayoutParams();
				mParentLayout = (FrameLayout) getParent();
				int[] location = new int[2];
				// Raw coordinates are made relative to the parent so they can be compared with the
				// margins, which are relative to the parent.
				mParentLayout.getLocationOnScreen(location);
				int xx = (int) event.getRawX() - location[0];
				int yy = (int) event.getRawY() - location[1];
				Log.e("mButtonRotate", "mButtonRotate");
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startDegree = mLayoutGroup.getRotation();
					// The pivot is the label's centre in parent coordinates, found from its
					// margins plus half its size.
					pivotX = parms.leftMargin + getWidth()/2;
					pivotY = parms.topMargin + getHeight()/2;
					
					mBaseX = xx - pivotX;
					// y is turned around so angles grow counter-clockwise. startAngle minus
					// currentAngle therefore grows clockwise, which matches setRotation. For
					// example, a touch that starts right of the pivot and moves straight below it
					// gives delta 0 minus -90, which is 90 degrees.
					mBaseY = pivotY - yy;
					break;
				case MotionEvent.ACTION_MOVE:
					int y = pivotY - yy;
					int x = xx - pivotX;

				    // angle between the initial touch vector and the current one around the pivot
				    double startAngle = Math.atan2(mBaseY, mBaseX);  
				    double currentAngle = Math.atan2( y, x);  
				    double delta = Math.toDegrees(startAngle) - Math.toDegrees(currentAngle);
					
				    mLayoutGroup.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				    // delta is cut to whole degrees. The remainder by 360 keeps the rotation
				    // between -360 and 360.
				    mLayoutGroup.setRotation((startDegree+(int)delta)%360);
					break;
				}
				mLayoutGroup.invalidate();
				textViewArt.invalidate();
				textViewArt.reAdjust();
				return true;
			}
		});
	btnChangeFontColor.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			  

		}
	});
	mButtonRemove.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			if(!isFree)
			{
			// The order is: the outer onClose, then the optional OnCloseListener, then a click on
			// the parent, then removal. The parent is read before removeView, because getParent()
			// returns null once the label is detached.
			onButtonClickListener.onClose(TextViewLabel.this);
			if(mOnCloseListener!=null)
				mOnCloseListener.close();
			mParentLayout = (FrameLayout) getParent();
			mParentLayout.performClick();
			mParentLayout.removeView(mLayoutGroup);
			}
		}});
	btnChangeFont.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	});

}
public void setTypeface(Typeface type) {
	textViewArt.setTypeface(type);
	mLayoutGroup.invalidate();
	textViewArt.invalidate();
	textViewArt.reAdjust();
}
@SuppressWarnings("deprecation")
public void setTextColor(int  colorText)
{
	textViewArt.setTextColor(colorText);
	
}
public void setOnCloseListener(OnCloseListener onCloseListener){
	 mOnCloseListener = onCloseListener;
}
/**
 * The label must already be attached to its FrameLayout parent when this is called.
 */
public void setLocation()
{
	mParentLayout = (FrameLayout) getParent();
	Log.e("size","h"+mParentLayout.getHeight()+" w"+mParentLayout.getWidth());

	FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) mLayoutGroup.getLayoutParams();
	// A 400 px band is kept free at the bottom and right. A parent smaller than 400, or not yet
	// laid out, gives a negative margin.
	double topOffset = (mParentLayout.getHeight()-400)*Math.random();
	parms.topMargin =  (int)topOffset;
	

	double leftOffset = (mParentLayout.getWidth()-400)*Math.random();
	parms.leftMargin= (int)leftOffset; 		

	mLayoutGroup.setLayoutParams(parms);
	
}
 public void setText(String  text)
 {
	 
	 textViewArt.setText(text);
 }

/**
 * Hides all six buttons and stops the text from being edited. A later ACTION_DOWN on the text
 * shows only the four handles again, so the two font buttons stay hidden.
 */
public void disableAll() {
	
	mButtonRemove.setVisibility(INVISIBLE);
	mButtonRotate.setVisibility(INVISIBLE);
	mButtonScale.setVisibility(INVISIBLE);
	mButtonRound.setVisibility(INVISIBLE);
	btnChangeFont.setVisibility(INVISIBLE);
	btnChangeFontColor.setVisibility(INVISIBLE);
	textViewArt.setFocusable(false);
	textViewArt.setFocusableInTouchMode(false);
	textViewArt.setClickable(false);
	textViewArt.setSelected(false);
	textViewArt.setCursorVisible(false);
	
}
/**
 * onTouch runs on each ACTION_DOWN on the unfocused text while the label is not frozen. onClose
 * runs when remove is tapped, before the label leaves its parent.
 */
public interface OnButtonClickListener
{
	void onTouch(TextViewLabel view);
	void onClose(TextViewLabel view);
}
public interface DoubleTapListener
{
	void onDoubleTap();
}
public 	void setFree(boolean free) {
		isFree=free;
	}
public 	void adjustOpacity(float opacity) {
		
			textViewArt.setAlpha(opacity);
		
	}
/**
 * Only the text view's alpha is read, the same value adjustOpacity sets, so the handles do not
 * affect it.
 */
public float getOpacity() {
	return textViewArt.getAlpha();
}
public void setTextViewId() {
	
		
	}
	/**
	 * CENTER_VERTICAL is always added with OR, so only the horizontal part comes from the caller.
	 */
	public void setTextGravity(int textGrav) {
		
		textViewArt.setGravity(textGrav|Gravity.CENTER_VERTICAL);
		mLayoutGroup.performLongClick(); 
		
	}
/**
 * Besides setting the typeface, this fires the label's long-click listener, which setTypeface does
 * not.
 */
public void setFont(Typeface selectedFont) {
	textViewArt.setTypeface(selectedFont);
	textViewArt.reAdjust();
	mLayoutGroup.performLongClick(); 
	
}

/**
 * The three gradient colours are set to zero and sent through setTextEffects before the plain
 * colour is applied.
 */
public void    setColorText(int color)
{
	textColor=color;
	color1 = 0;
	color2 = 0;
	color3 = 0;
	setTextEffects();
	textViewArt.setTextColor(textColor);
	
}

public TextPaint getPaint(){
	return textViewArt.getPaint();
}


/**
 * The second setTextEffects call is the one that applies the new gradient colours.
 */
public void setGradient(int color1, int color2, int color3){
	setTextEffects();
	textColor = 0;
	this.color1 = color1;
	this.color2 = color2;
	this.color3 = color3;
	setTextEffects();
}
/**
 * Changes only color1, so the other two gradient stops keep their values.
 */
public void setGradientTop(int color1){
	setTextEffects();
	textColor = 0;
	this.color1 = color1;
	setTextEffects();

}
public void setGradientCenter(int color2){
	setTextEffects();
	textColor = 0;
	this.color2 = color2;
	setTextEffects();

}
public void setGradientBottom(int color3){
	setTextEffects();
	textColor = 0;
	this.color3 = color3;
	setTextEffects();

}

public void setStrokeSize(float strokeSize){
	this.textStrokeWidth = strokeSize;
	setTextEffects();
}

public void setStrokeEffect(int strokeColor, float strokeSize){
	this.textStrokeWidth = strokeSize;
	this.textStrokeColor = strokeColor;
	setTextEffects();
}


/**
 * The number is stored as the text view's tag, boxed as an Integer.
 */
public void setNum(int num){
	textViewArt.setTag(num);
	
}
public void setStrokeColor(int strokeColor){
	this.textStrokeColor = strokeColor;
	setTextEffects();
}
public void removeInnerStroke()
{
	innerStroke = false;
	textViewArt.removeInnerStroke();
	
}
public float getStrokeWidth(){
	return textViewArt.getStrokeWidth();
}

public void setShadowColor(int shadowColor){
	this.textShadowColor = shadowColor;
	setTextEffects();
}

public void setInnerShadowColor(int innerShadowColor){
	
	// A colour of 0 removes inner shadows. Inner shadows use a radius of 5 and are not rebuilt by
	// setTextEffects, so a change of offset reaches them only through setInnerShadowColor().
	if(innerShadowColor==0)
		textViewArt.clearInnerShadows();
	else
		textViewArt.addInnerShadow(5, textShadowXoffset, textShadowYoffset, innerShadowColor);
	
	this.textInnerShadowColor = innerShadowColor;
}
public void setInnerShadowColor() {
	
	if(textInnerShadowColor==0)
		textViewArt.clearInnerShadows();
	else
		textViewArt.addInnerShadow(5, textShadowXoffset, textShadowYoffset, textInnerShadowColor);
	}
/**
 * These offsets are used for the outer shadow in setTextEffects and for inner shadows added later.
 */
public void setOffSet(int shadowXOffset, int shadowYOffset){
	this.textShadowXoffset = shadowXOffset;
	this.textShadowYoffset = shadowYOffset;
	setTextEffects();
}

public void setOnDoubleTapListener(DoubleTapListener doubleTapListener){
	this.mDoubleTapListener = doubleTapListener;
}

/**
 * Every style setter comes here. Each call sends the gradient, the outer shadow and the outer
 * stroke again from the stored fields. A shadow colour of 0 clears outer shadows, and any other
 * colour adds one with radius 10.
 */
public void setTextEffects(){
	textViewArt.setGradient(color1, color2, color3);
	
	if(textShadowColor!=0)
		textViewArt.addOuterShadow(10, textShadowXoffset, textShadowYoffset, textShadowColor);
	else textViewArt.clearOuterShadows();
	
	textViewArt.setOuterStroke(textStrokeWidth, textStrokeColor);
mLayoutGroup.invalidate();
textViewArt.invalidate();
textViewArt.reAdjust();
invalidate();
}
/**
 * close() runs after OnButtonClickListener.onClose when remove is tapped.
 */
public interface OnCloseListener{
  public void close();
 }

}
