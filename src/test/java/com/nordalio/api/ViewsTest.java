/*
 * Checks under Robolectric that each view setter shows its value in the child it drives. Children
 * are fetched by their fixed indexes, and colours are read back through the ColorDrawable
 * backgrounds and images the setters create.
 */
package com.nordalio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest
{
  private final Context context = RuntimeEnvironment.getApplication();
  
  @Test
  public void titleViewShowsTitleColoursImageAndIndicator()
  {
    UgiTitleView view = new UgiTitleView(context, null);
    // The indexes follow the order of the constructor's addView calls: image, title text,
    // indicator.
    ImageView image = (ImageView)view.getChildAt(0);
    TextView title = (TextView)view.getChildAt(1);
    UgiStatusImageView indicator = (UgiStatusImageView)view.getChildAt(2);
    
    view.setTheTitle("Inventory");
    view.setThemeColor(Color.BLUE);
    view.setTextColorOnThemeColor(Color.WHITE);
    view.setCenterTitle(true);
    ColorDrawable logo = new ColorDrawable(Color.RED);
    view.setTitleImage(logo);
    view.setHideBatteryStatusIndicator(true);
    view.setBatteryStatusIndicatorDisplayVersionInfoOnTouch(true);
    
    assertEquals("Inventory", title.getText().toString());
    // setBackgroundColor() leaves a ColorDrawable as the background, so the cast holds.
    assertEquals(Color.BLUE, ((ColorDrawable)view.getBackground()).getColor());
    assertEquals(Color.WHITE, title.getCurrentTextColor());
    assertEquals(Gravity.CENTER, title.getGravity());
    assertSame(logo, image.getDrawable());
    assertEquals(View.GONE, indicator.getVisibility());
    assertTrue(indicator.getDisplayVersionInfoOnTouch());
    
    // Switching both back checks that false restores the constructor's gravity and VISIBLE, not
    // just the first state.
    view.setCenterTitle(false);
    view.setHideBatteryStatusIndicator(false);
    assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, title.getGravity());
    assertEquals(View.VISIBLE, indicator.getVisibility());
    
    view.setTitleImage(android.R.drawable.star_on);
    // A drawable loaded from a resource id cannot be compared by identity, so the shadow reports
    // which resource it was built from.
    assertEquals(android.R.drawable.star_on, shadowOf(image.getDrawable()).getCreatedFromResId());
  }
  
  @Test
  public void footerBackgroundIsThemeColour()
  {
    UgiFooterView view = new UgiFooterView(context, null);
    view.setThemeColor(Color.GREEN);
    assertEquals(Color.GREEN, ((ColorDrawable)view.getBackground()).getColor());
  }
  
  @Test
  public void statusImageShowsItsColour()
  {
    UgiStatusImageView view = new UgiStatusImageView(context, null);
    view.setColor(Color.YELLOW);
    assertEquals(Color.YELLOW, ((ColorDrawable)view.getDrawable()).getColor());
  }
}
