/*
 * Java side of a managed title view. Construction activates the managed object, and the static
 * initializer registers nine getter and setter pairs' worth of natives plus two image setters with
 * the Mono runtime. Each override passes its argument or result through unchanged, so the view's
 * settings are read back from the managed side rather than from Java fields. refList is the only
 * state kept here; it keeps objects passed in by the managed side reachable until they are
 * cleared.
 */
package com.nordalio.ugrokitapi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

/**
 * Java peer of the managed type NordaLioApi.UgiTitleView. Every overridden getter and setter calls
 * a native method, so the title, colors, centering, wave animation and battery indicator settings
 * all live on the managed side.
 */
public class UgiTitleView extends com.nordalio.api.UgiTitleView implements IGCUserPeer
{
  
  public UgiTitleView(Context context, AttributeSet attrs)
  {
    
    super(context, attrs);
    // Only a direct instance of this class activates the managed peer; a subclass is left to do
    // its own activation.
    if (getClass() == UgiTitleView.class)
      TypeManager.Activate("NordaLioApi.UgiTitleView, NordaLioApi_android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
  }
  
  public static final String __md_methods;
  static
  {
    // Entries are name, JNI signature and handler, each ended by a newline. The two
    // n_setTitleImage entries share a name and differ only in signature, (I)V for an int and
    // (Landroid/graphics/drawable/Drawable;)V for a Drawable, which is how the two overloads are
    // told apart. The title entries use Ljava/lang/String; for the string argument and result.
    __md_methods = 
      "n_getThemeColor:()I:GetGetThemeColorHandler\n" + "n_setThemeColor:(I)V:GetSetThemeColor_IHandler\n" + "n_getTextColorOnThemeColor:()I:GetGetTextColorOnThemeColorHandler\n" + "n_setTextColorOnThemeColor:(I)V:GetSetTextColorOnThemeColor_IHandler\n" + "n_getUseBackgroundBasedOnUiColor:()Z:GetGetUseBackgroundBasedOnUiColorHandler\n" + "n_setUseBackgroundBasedOnUiColor:(Z)V:GetSetUseBackgroundBasedOnUiColor_ZHandler\n" + "n_getDisplayWaveAnimationWhileScanning:()Z:GetGetDisplayWaveAnimationWhileScanningHandler\n" + "n_setDisplayWaveAnimationWhileScanning:(Z)V:GetSetDisplayWaveAnimationWhileScanning_ZHandler\n" + "n_getHideBatteryStatusIndicator:()Z:GetGetHideBatteryStatusIndicatorHandler\n" + "n_setHideBatteryStatusIndicator:(Z)V:GetSetHideBatteryStatusIndicator_ZHandler\n" + "n_getBatteryStatusIndicatorDisplayVersionInfoOnTouch:()Z:GetGetBatteryStatusIndicatorDisplayVersionInfoOnTouchHandler\n" + "n_setBatteryStatusIndicatorDisplayVersionInfoOnTouch:(Z)V:GetSetBatteryStatusIndicatorDisplayVersionInfoOnTouch_ZHandler\n" + "n_getCenterTitle:()Z:GetGetCenterTitleHandler\n" + "n_setCenterTitle:(Z)V:GetSetCenterTitle_ZHandler\n" + "n_getTheTitle:()Ljava/lang/String;:GetGetTheTitleHandler\n" + "n_setTheTitle:(Ljava/lang/String;)V:GetSetTheTitle_Ljava_lang_String_Handler\n" + "n_setTitleImage:(I)V:GetSetTitleImage_IHandler\n" + "n_setTitleImage:(Landroid/graphics/drawable/Drawable;)V:GetSetTitleImage_Landroid_graphics_drawable_Drawable_Handler\n" + "";
    // Registration runs once, when the class is initialized, before any native method here can be
    // called.
    mono.android.Runtime.register("NordaLioApi.UgiTitleView, NordaLioApi_android", UgiTitleView.class, __md_methods);
  }
  
  private native int n_getThemeColor();
  
  @Override
  public int getThemeColor()
  {
    
    // The int comes straight from the managed getter, with no caching, so each call crosses into
    // native code.
    return n_getThemeColor();
  }
  
  private native void n_setThemeColor(int value);
  
  @Override
  public void setThemeColor(int value)
  {
    
    n_setThemeColor(value);
  }
  
  private native int n_getTextColorOnThemeColor();
  
  @Override
  public int getTextColorOnThemeColor()
  {
    
    return n_getTextColorOnThemeColor();
  }
  
  private native void n_setTextColorOnThemeColor(int value);
  
  @Override
  public void setTextColorOnThemeColor(int value)
  {
    
    // Passed unchanged; no range check on the color happens on the Java side.
    n_setTextColorOnThemeColor(value);
  }
  
  private native boolean n_getUseBackgroundBasedOnUiColor();
  
  @Override
  public boolean getUseBackgroundBasedOnUiColor()
  {
    
    return n_getUseBackgroundBasedOnUiColor();
  }
  
  private native void n_setUseBackgroundBasedOnUiColor(boolean value);
  
  @Override
  public void setUseBackgroundBasedOnUiColor(boolean value)
  {
    
    // Boolean flags such as this one map to the Z in their registered signatures.
    n_setUseBackgroundBasedOnUiColor(value);
  }
  
  private native boolean n_getDisplayWaveAnimationWhileScanning();
  
  @Override
  public boolean getDisplayWaveAnimationWhileScanning()
  {
    
    return n_getDisplayWaveAnimationWhileScanning();
  }
  
  private native void n_setDisplayWaveAnimationWhileScanning(boolean value);
  
  @Override
  public void setDisplayWaveAnimationWhileScanning(boolean value)
  {
    
    n_setDisplayWaveAnimationWhileScanning(value);
  }
  
  private native boolean n_getHideBatteryStatusIndicator();
  
  @Override
  public boolean getHideBatteryStatusIndicator()
  {
    
    return n_getHideBatteryStatusIndicator();
  }
  
  private native void n_setHideBatteryStatusIndicator(boolean value);
  
  @Override
  public void setHideBatteryStatusIndicator(boolean value)
  {
    
    n_setHideBatteryStatusIndicator(value);
  }
  
  private native boolean n_getBatteryStatusIndicatorDisplayVersionInfoOnTouch();
  
  @Override
  public boolean getBatteryStatusIndicatorDisplayVersionInfoOnTouch()
  {
    
    return n_getBatteryStatusIndicatorDisplayVersionInfoOnTouch();
  }
  
  private native void n_setBatteryStatusIndicatorDisplayVersionInfoOnTouch(boolean value);
  
  @Override
  public void setBatteryStatusIndicatorDisplayVersionInfoOnTouch(boolean value)
  {
    
    n_setBatteryStatusIndicatorDisplayVersionInfoOnTouch(value);
  }
  
  private native boolean n_getCenterTitle();
  
  @Override
  public boolean getCenterTitle()
  {
    
    return n_getCenterTitle();
  }
  
  private native void n_setCenterTitle(boolean value);
  
  @Override
  public void setCenterTitle(boolean value)
  {
    
    n_setCenterTitle(value);
  }
  
  private native java.lang.String n_getTheTitle();
  
  @Override
  public java.lang.String getTheTitle()
  {
    
    // The string is returned as the managed side supplies it, with no copy or default added here.
    return n_getTheTitle();
  }
  
  private native void n_setTheTitle(java.lang.String value);
  
  @Override
  public void setTheTitle(java.lang.String value)
  {
    
    // The value goes through as given, null included, with no check on this side.
    n_setTheTitle(value);
  }
  
  private native void n_setTitleImage(int value);
  
  @Override
  public void setTitleImage(int value)
  {
    
    // This overload matches the (I)V registration; the int is handed over as is, without being
    // resolved here.
    n_setTitleImage(value);
  }
  
  private native void n_setTitleImage(Drawable value);
  
  @Override
  public void setTitleImage(Drawable value)
  {
    
    // This overload matches the Drawable registration; the object itself is passed across, not a
    // copy.
    n_setTitleImage(value);
  }
  
  /**
   * Created on the first add and emptied, not dropped, by monodroidClearReferences, so after the
   * first add it stays allocated.
   */
  private ArrayList refList;
  @Override
  public void monodroidAddReference(java.lang.Object obj)
  {
    if (refList == null)
      refList = new ArrayList();
    // Duplicates are kept; each call adds one more entry.
    refList.add(obj);
  }
  
  @Override
  public void monodroidClearReferences()
  {
    // With no earlier add the list is still null, and the call does nothing.
    if (refList != null)
      refList.clear();
  }
}
