/*
 * The constructor builds a fixed row of three children: the image at index 0, the title text at 1
 * and the status indicator at 2. Each setter stores its value and pushes it to the matching child
 * or to the row's background. The getters return the stored fields, except the version-info flag,
 * which lives only in the indicator. Two flags, the UI-colour background and the wave animation,
 * are stored without changing anything on screen.
 */
package com.nordalio.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title bar at the top of a screen: a title image, the title and the battery status indicator,
 * in a row on the theme colour.
 */
public class UgiTitleView extends LinearLayout
{
  private final ImageView titleImageView;
  private final TextView titleTextView;
  private final UgiStatusImageView batteryStatusIndicator;
  private int themeColor;
  private int textColorOnThemeColor;
  private boolean useBackgroundBasedOnUiColor;
  private boolean displayWaveAnimationWhileScanning;
  private boolean hideBatteryStatusIndicator;
  private boolean centerTitle;
  /**
   * This stays null until setTheTitle() is called, while the text view starts out empty.
   */
  private String theTitle;
  
  public UgiTitleView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // No public setter is called here: the peers in com.nordalio.ugrokitapi override them with
    // native methods that are not bound while this constructor runs.
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);
    titleImageView = new ImageView(context);
    addView(titleImageView);
    // The title takes the space left between the image and the indicator.
    titleTextView = new TextView(context);
    titleTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    // Width 0 with weight 1 gives the text view all the width the image and the indicator leave,
    // so a long title shrinks instead of pushing the indicator out of the row.
    addView(titleTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    // A ColorDrawable has no size of its own, so the indicator gets one.
    int indicatorSize = (int)(24 * context.getResources().getDisplayMetrics().density);
    batteryStatusIndicator = new UgiStatusImageView(context, null);
    addView(batteryStatusIndicator, new LayoutParams(indicatorSize, indicatorSize));
  }
  
  public int getThemeColor()
  {
    return themeColor;
  }
  
  public void setThemeColor(int themeColor)
  {
    this.themeColor = themeColor;
    setBackgroundColor(themeColor);
  }
  
  public int getTextColorOnThemeColor()
  {
    return textColorOnThemeColor;
  }
  
  public void setTextColorOnThemeColor(int textColorOnThemeColor)
  {
    this.textColorOnThemeColor = textColorOnThemeColor;
    titleTextView.setTextColor(textColorOnThemeColor);
  }
  
  public boolean getUseBackgroundBasedOnUiColor()
  {
    return useBackgroundBasedOnUiColor;
  }
  
  public void setUseBackgroundBasedOnUiColor(boolean useBackgroundBasedOnUiColor)
  {
    this.useBackgroundBasedOnUiColor = useBackgroundBasedOnUiColor;
  }
  
  public boolean getDisplayWaveAnimationWhileScanning()
  {
    return displayWaveAnimationWhileScanning;
  }
  
  public void setDisplayWaveAnimationWhileScanning(boolean displayWaveAnimationWhileScanning)
  {
    this.displayWaveAnimationWhileScanning = displayWaveAnimationWhileScanning;
  }
  
  public boolean getHideBatteryStatusIndicator()
  {
    return hideBatteryStatusIndicator;
  }
  
  public void setHideBatteryStatusIndicator(boolean hideBatteryStatusIndicator)
  {
    this.hideBatteryStatusIndicator = hideBatteryStatusIndicator;
    // GONE rather than INVISIBLE, so the title's weighted width grows into the space the indicator
    // gives up.
    batteryStatusIndicator.setVisibility(hideBatteryStatusIndicator ? View.GONE : View.VISIBLE);
  }
  
  public boolean getBatteryStatusIndicatorDisplayVersionInfoOnTouch()
  {
    // There is no field for this: the value is read from the indicator itself, so this getter and
    // the indicator's own always agree.
    return batteryStatusIndicator.getDisplayVersionInfoOnTouch();
  }
  
  public void setBatteryStatusIndicatorDisplayVersionInfoOnTouch(boolean displayVersionInfoOnTouch)
  {
    batteryStatusIndicator.setDisplayVersionInfoOnTouch(displayVersionInfoOnTouch);
  }
  
  public boolean getCenterTitle()
  {
    return centerTitle;
  }
  
  public void setCenterTitle(boolean centerTitle)
  {
    this.centerTitle = centerTitle;
    // True centres the text both ways; false restores the start-aligned gravity set in the
    // constructor.
    titleTextView.setGravity(centerTitle ? Gravity.CENTER : (Gravity.START | Gravity.CENTER_VERTICAL));
  }
  
  public String getTheTitle()
  {
    return theTitle;
  }
  
  public void setTheTitle(String theTitle)
  {
    this.theTitle = theTitle;
    titleTextView.setText(theTitle);
  }
  
  public void setTitleImage(int resId)
  {
    titleImageView.setImageResource(resId);
  }
  
  public void setTitleImage(Drawable drawable)
  {
    titleImageView.setImageDrawable(drawable);
  }
}
