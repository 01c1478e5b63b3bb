/*
 * A horizontal bar whose theme colour becomes its solid background; the button size is only stored
 * and read back.
 */
package com.nordalio.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The footer bar at the bottom of a screen, in the theme colour.
 */
public class UgiFooterView extends LinearLayout
{
  private int themeColor;
  private float buttonSize;
  
  public UgiFooterView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public int getThemeColor()
  {
    return themeColor;
  }
  
  public void setThemeColor(int themeColor)
  {
    this.themeColor = themeColor;
    // The background becomes a ColorDrawable of this colour, which ViewsTest reads back; the field
    // keeps the value for getThemeColor().
    setBackgroundColor(themeColor);
  }
  
  public float getButtonSize()
  {
    return buttonSize;
  }
  
  public void setButtonSize(float buttonSize)
  {
    this.buttonSize = buttonSize;
  }
}
