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
 * A text label that is dragged, scaled and rotated inside a FrameLayout parent. Its position is
 * kept in its own leftMargin and topMargin. Every handler casts getParent() to FrameLayout, so the
 * label must be attached to one before it is touched.
 */
@SuppressLint("ClickableViewAccessibility")
public class TextViewLabel extends FrameLayout{
	private Button mButtonScale, mButtonRotate, mButtonRound;
	public Button mButtonRemove;
	private float mMarginLeft;
	private Context mActivity;
	private int mBaseX, mBaseY, mBaseWidth, mBaseHeight;
	private FrameLayout mRelativeLayoutGroup, mRelativeLayoutBackground;
	private OnCloseListener mOnCloseListener;
	private float mMarginTop;
	public AutoResizeTextView textViewArt;
	private float startDegree;
	private int pivx;
	private int pivy;
	private DoubleTapListener mDoubleTaplistener;
	public LayoutInflater mInflater;
	private boolean isFree=false;

	private float textStrokeWidth=1;

	private int textColor = Color.BLACK;

	private int textShadowColor = 0;

	private int textStrokeColor = 0;
	private int textStrokeColorinner = 0;
	private int textInnerShadowColor = 0;
	private int textShadowXoffset = 5;
	
	private int textShadowYoffset = 5;
	private int color1 = 0;
	private int color2 = 0;
	private int color3 = 0;

	private boolean innerstroke;
	private Button btnChangeFontColor;
	private Button btnChangeFont;
	public TextViewLabel(Context context,final OnButtonClickListener onButtonClickListner) {
		super(context);		
		mActivity=context;
		mRelativeLayoutGroup = this;
		mBaseX=0;
		mBaseY=0;
		pivx = 0;
		pivy  = 0;	
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.text_label,this,true);
		mRelativeLayoutGroup.setLayoutParams(new FrameLayout.LayoutParams(490,300));
		textViewArt=(AutoResizeTextView)findViewById(R.id.textviewart);
		textViewArt.setText("Double Tap To Write Text");
		textViewArt.setTextColor(textColor);
		textViewArt.setGravity(Gravity.CENTER);
		textViewArt.setEnableSizeCache(true);
		textViewArt.setTextSize(1200);
		mButtonRemove=(Button)findViewById(R.id.close);
		mButtonRotate=(Button)findViewById(R.id.rotate);
		mButtonScale=(Button)findViewById(R.id.zoom);
		mButtonRound=(Button)findViewById(R.id.outring);
		btnChangeFont=(Button)findViewById(R.id.btnChangeFont);
		btnChangeFontColor=(Button)findViewById(R.id.btnChangeFontColor);
		
		
		textViewArt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		});
		textViewArt.setOnTouchListener(new OnTouchListener() {

			final GestureDetector gestureDetector = new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {

                // Double Tap Occurring
                public boolean onDoubleTap(MotionEvent e) {
                	textViewArt.setFocusable(true);
        			textViewArt.setFocusableInTouchMode(true);
        			textViewArt.setClickable(true);
        			textViewArt.setSelected(true);
        			textViewArt.setCursorVisible(true);
        			// The text is cleared only if it still matches the constructor's placeholder
        			// exactly, so both strings must change together.
        			if(textViewArt.getText().toString().equals("Double Tap To Write Text"))
        			{
        				textViewArt.setText("");
        			}
        			if(mDoubleTaplistener!=null)
        				mDoubleTaplistener.onDoubleTap();
                   
                    return false;
                }
            });
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While free, every handler consumes the event and does nothing.
				if(isFree)
					return isFree;
				FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) mRelativeLayoutGroup.getLayoutParams();
				// While the text is being edited, the touch is passed through to the text view so
				// it can place the cursor, and the label is not dragged.
				if(textViewArt.isFocused())
				{
					return false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.e("ACTION_DOWN", "ACTION_DOWN");
					mRelativeLayoutGroup.performClick();
					onButtonClickListner.onTouch(TextViewLabel.this);
					mButtonRemove.setVisibility(View.VISIBLE);
					mButtonRotate.setVisibility(View.VISIBLE);
					mButtonScale.setVisibility(View.VISIBLE);
					mButtonRound.setVisibility(View.VISIBLE);
					// Store the offset between the finger and the label's margins, so the grab
					// point stays under the finger while dragging.
					mBaseX = (int) (event.getRawX() - parms.leftMargin);
					mBaseY = (int) (event.getRawY() - parms.topMargin);
					break;
				case MotionEvent.ACTION_MOVE:
					int x_cord = (int) event.getRawX();
					int y_cord = (int) event.getRawY();
					mRelativeLayoutBackground = (FrameLayout) getParent();
					 // A move is accepted only if at least a third of the label stays inside the
					 // parent. With a width of 490, leftMargin must lie between -326 and
					 // parentWidth - 163. Each axis is checked on its own.
					 if(x_cord-mBaseX > -(mRelativeLayoutGroup.getWidth()*2/3) && x_cord-mBaseX < mRelativeLayoutBackground.getWidth()-(mRelativeLayoutGroup.getWidth()/3)){
					        parms.leftMargin= x_cord - mBaseX; 
					 }
					 if(y_cord-mBaseY > -(mRelativeLayoutGroup.getHeight()*2/3) && y_cord-mBaseY < mRelativeLayoutBackground.getHeight()-(mRelativeLayoutGroup.getHeight()/3)){
					        parms.topMargin= y_cord - mBaseY; 
					 }
					
	                // Large negative right and bottom margins keep FrameLayout from shrinking the
	                // label when it reaches past the parent's right or bottom edge.
	                parms.rightMargin=-1000;
	                parms.bottomMargin=-1000;
					mRelativeLayoutGroup.setLayoutParams(parms);
					break;
				}
				mRelativeLayoutGroup.invalidate();
				// The gesture detector sees every event after the drag logic runs. Its onDoubleTap
				// returns false.
				return gestureDetector.onTouchEvent(event);
			}
		});
			
		mButtonScale.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isFree)
					return isFree;
				FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) mRelativeLayoutGroup.getLayoutParams();
				mRelativeLayoutBackground = (FrameLayout) getParent();
				int[] location = new int[2];
				mRelativeLayoutBackground.getLocationOnScreen(location);
				int absoluteX = location[0];
				int absoluteY = location[1];
				int xx = (int) event.getRawX();
				int yy = (int) event.getRawY();
				Log.e("mButtonScale", "mButtonScale");
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mBaseX = xx;
					mBaseY = yy;
					mBaseWidth = mRelativeLayoutGroup.getWidth();
					mBaseHeight = mRelativeLayoutGroup.getHeight();
					int[] location1 = new int[2];
					mRelativeLayoutGroup.getLocationOnScreen(location1);

					mMarginLeft = parms.leftMargin;
					mMarginTop = parms.topMargin;
					break;
				case MotionEvent.ACTION_MOVE:
					// This is the drag direction from the touch-down point, normalised to 0–360
					// degrees so it can be compared with the label's rotation.
					float angle = (float) Math.toDegrees(Math.atan2(yy - mBaseY, xx - mBaseX));

					if(angle<0){
						angle += 360.0f;
					}

					int addedwidth = (xx - mBaseX);
					int addedHeight = (yy - mBaseY);

					// project the drag onto the label's rotated axes
					 int rprojectionX = (int) ((Math.sqrt(addedwidth * addedwidth + addedHeight * addedHeight) * Math.cos(Math.toRadians(angle - mRelativeLayoutGroup.getRotation()))));
					 int bprojectionY = (int) ((Math.sqrt(addedwidth * addedwidth + addedHeight * addedHeight) * Math.sin(Math.toRadians(angle - mRelativeLayoutGroup.getRotation()))));
					 

						// The label grows by twice the projection, and its margin shifts back by
						// one projection, so it scales around its centre. A 20 px drag along the
						// label's x axis adds 40 px to the width and moves leftMargin 20 px left.
						int newwidth = rprojectionX*2 + mBaseWidth;
						int newheight = bprojectionY*2 + mBaseHeight;
						// Each axis has a minimum size of 151 px. A smaller result leaves that
						// axis unchanged.
						if (newwidth > 150) {
							parms.width = newwidth;
							parms.leftMargin = (int) (mMarginLeft - rprojectionX);
						}
						if (newheight > 150) {
							parms.height = newheight;
							parms.topMargin = (int) (mMarginTop - bprojectionY);
						}
					mRelativeLayoutGroup.setLayoutParams(parms);
					mRelativeLayoutGroup.invalidate();
					break;
				// Every end of a scale gesture fires a long click on the label.
				case MotionEvent.ACTION_UP:
					mRelativeLayoutGroup.performLongClick(); 
					break;
				case MotionEvent.ACTION_CANCEL:
					mRelativeLayoutGroup.performLongClick(); 
					break;	
				case MotionEvent.ACTION_POINTER_UP:
					mRelativeLayoutGroup.performLongClick(); 
					break;
				}
				mRelativeLayoutGroup.invalidate();
				textViewArt.reAdjust();
				textViewArt.invalidate();
				invalidate();
				// Always returns true so the handle keeps receiving move events.
				return true;
			}
		});

		mButtonRotate.setOnTouchListener(new OnTouchListener() {		
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isFree)
					return isFree;
				FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) mRelativeLayoutGroup.getLayoutParams();
				mRelativeLayoutBackground = (FrameLayout) getParent();
				int[] location = new int[2];
				mRelativeLayoutBackground.getLocationOnScreen(location);
				// These coordinates are relative to the parent, the same space as the margins.
				int xx = (int) event.getRawX() - location[0];
				int yy = (int) event.getRawY() - location[1];
				Log.e("mButtonRotate", "mButtonRotate");
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startDegree = mRelativeLayoutGroup.getRotation();
					// The pivot is the label's centre, taken from its margins plus half its size.
					pivx = parms.leftMargin + getWidth()/2;
					pivy = parms.topMargin + getHeight()/2;
					
					mBaseX = (int) (xx - pivx);
					// Y is flipped so atan2 works with y pointing up. Start minus current then
					// matches setRotation's clockwise direction: going from right of the pivot to
					// above it gives -90.
					mBaseY = (int) (pivy - yy);
					break;
				case MotionEvent.ACTION_MOVE:
					int y = pivy - (int) yy;
					int x = xx - pivx;

				    // angle between the initial touch vector and the current one around the pivot
				    double atan2AB = Math.atan2(mBaseY, mBaseX);  
				    double atan2CD = Math.atan2( y, x);  
				    double t = Math.toDegrees(atan2AB) - Math.toDegrees(atan2CD);
					
				    mRelativeLayoutGroup.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				    // The delta is truncated to whole degrees, and the result stays within (-360,
				    // 360).
				    mRelativeLayoutGroup.setRotation((startDegree+(int)t)%360);
					break;
				}
				mRelativeLayoutGroup.invalidate();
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
			onButtonClickListner.onClose(TextViewLabel.this);
			if(mOnCloseListener!=null)
				mOnCloseListener.close();
			// The parent is read before removeView, because after removal the label has no parent.
			// Listeners run while the label is still attached.
			mRelativeLayoutBackground = (FrameLayout) getParent();
			mRelativeLayoutBackground.performClick();
			mRelativeLayoutBackground.removeView(mRelativeLayoutGroup);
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
	mRelativeLayoutGroup.invalidate();
	textViewArt.invalidate();
	textViewArt.reAdjust();
}
@SuppressWarnings("deprecation")
public void setTextColor(int  colorText)
{
	textViewArt.setTextColor(colorText);
	
}
public void setOnCloseListner(OnCloseListener onCloseListener){
	 mOnCloseListener = onCloseListener;
}
public void setLocation()
{
	mRelativeLayoutBackground = (FrameLayout) getParent();
	Log.e("size","h"+mRelativeLayoutBackground.getHeight()+" w"+mRelativeLayoutBackground.getWidth());

	FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) mRelativeLayoutGroup.getLayoutParams();
	// x_cord holds the vertical offset and y_cord the horizontal one. A 400 px band is kept free
	// at the bottom and right. A parent smaller than 400, or not yet laid out, gives a negative
	// margin.
	double x_cord = (mRelativeLayoutBackground.getHeight()-400)*Math.random();
	parms.topMargin =  (int)x_cord;
	

	double y_cord = (mRelativeLayoutBackground.getWidth()-400)*Math.random();
	parms.leftMargin= (int)y_cord; 		

	mRelativeLayoutGroup.setLayoutParams(parms);
	
}
 public void setstring(String  writtentestxt)
 {
	 
	 textViewArt.setText(writtentestxt);
 }

/**
 * Hides every handle and stops text editing. It does not set the free flag, so dragging still
 * works.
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
public float getOpacity() {
	return textViewArt.getAlpha();
}
public void setTextViewId() {
	
		
	}
	public void setTextGravity(int textGrav) {
		
		// Only the horizontal gravity comes from the caller; vertical centring is always added.
		textViewArt.setGravity(textGrav|Gravity.CENTER_VERTICAL);
		mRelativeLayoutGroup.performLongClick(); 
		
	}
public void setFont(Typeface selectedFont) {
	textViewArt.setTypeface(selectedFont);
	textViewArt.reAdjust();
	mRelativeLayoutGroup.performLongClick(); 
	
}

public void    setColorText(int color)
{
	// All three gradient colours are reset to 0 and effects are reapplied before the solid colour
	// is set.
	textColor=color;
	color1 = 0;
	color2 = 0;
	color3 = 0;
	settextEffects();
	textViewArt.setTextColor(textColor);
	
}

public TextPaint getPaint(){
	return textViewArt.getPaint();
}


public void setGradient(int color1, int color2, int color3){
	settextEffects();
	// A textColor of 0 goes with an active gradient. Effects are applied both before and after the
	// colours change.
	textColor = 0;
	this.color1 = color1;
	this.color2 = color2;
	this.color3 = color3;
	settextEffects();
}
public void setGradientTop(int color1){
	settextEffects();
	textColor = 0;
	this.color1 = color1;
	settextEffects();

}
public void setGradientCenter(int color2){
	settextEffects();
	textColor = 0;
	this.color2 = color2;
	settextEffects();

}
public void setGradientBottom(int color3){
	settextEffects();
	textColor = 0;
	this.color3 = color3;
	settextEffects();

}

public void setStrokeSize(float strokeSize){
	this.textStrokeWidth = strokeSize;
	settextEffects();
}

public void setStrokeEffect(int strokeColor, float strokeSize){
	this.textStrokeWidth = strokeSize;
	this.textStrokeColor = strokeColor;
	settextEffects();
}


public void setnum(int nmm){
	textViewArt.setTag(nmm);
	
}
public void setStrokeColor(int strokeColor){
	this.textStrokeColor = strokeColor;
	settextEffects();
}
public void removeinnerstroke()
{
	innerstroke = false;
	textViewArt.removeinnerstroke();
	
}
public float getStrokeWidth(){
	return textViewArt.getStrokeWidth();
}

public void setShadowColor(int shadowColor){
	this.textShadowColor = shadowColor;
	settextEffects();
}

public void setInnerShadowColor(int innerShadowColor){
	
	// A colour of 0 removes inner shadows. Inner shadows use a radius of 5 and are not rebuilt by
	// settextEffects, so a change of offset reaches them only through setInnerShadowColor().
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
public void setOffSet(int shadowXOffset, int shadowYOffset){
	this.textShadowXoffset = shadowXOffset;
	this.textShadowYoffset = shadowYOffset;
	settextEffects();
}

public void setOnDoubleTapListener(DoubleTapListener doubleTapListener){
	this.mDoubleTaplistener = doubleTapListener;
}

/**
 * Rebuilds the gradient, the outer shadow (colour 0 means none, radius 10) and the outer stroke
 * from the stored fields, then re-lays out the text.
 */
public void settextEffects(){
	textViewArt.setGradient(color1, color2, color3);
	
	if(textShadowColor!=0)
		textViewArt.addOuterShadow(10, textShadowXoffset, textShadowYoffset, textShadowColor);
	else textViewArt.clearOuterShadows();
	
	textViewArt.setOuterStroke(textStrokeWidth, textStrokeColor);
mRelativeLayoutGroup.invalidate();
textViewArt.invalidate();
textViewArt.reAdjust();
invalidate();
}
public interface OnCloseListener{
  public void close();
 }

}
