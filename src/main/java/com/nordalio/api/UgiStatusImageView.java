/*
 * An image view whose picture is a solid ColorDrawable in the chosen colour. The
 * version-info-on-touch flag is only stored, and nothing here reacts to touches.
 */
package com.nordalio.api;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The battery status image: a solid shape in the status colour.
 */
public class UgiStatusImageView extends ImageView
{
  private int color;
  private boolean displayVersionInfoOnTouch;
  
  public UgiStatusImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public int getColor()
  {
    return color;
  }
  
  public void setColor(int color)
  {
    this.color = color;
    // A new drawable is made on each call. It has no intrinsic size, so the view's layout params
    // set its size, as the 48 by 48 in ReaderExample does.
    setImageDrawable(new ColorDrawable(color));
  }
  
  public boolean getDisplayVersionInfoOnTouch()
  {
    return displayVersionInfoOnTouch;
  }
  
  public void setDisplayVersionInfoOnTouch(boolean displayVersionInfoOnTouch)
  {
    this.displayVersionInfoOnTouch = displayVersionInfoOnTouch;
  }
}
