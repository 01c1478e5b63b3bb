/*
 * Java side of a managed status image view: the constructor creates the matching managed object,
 * and the static block binds four native methods. The color and the touch flag are both read and
 * written only through those bindings, so this class keeps no value of its own besides the
 * reference list.
 */
package com.nordalio.ugrokitapi;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

/**
 * Java peer of the managed type NordaLioApi.UgiStatusImageView. The color and touch-info properties
 * are read and written through native methods backed by the managed side.
 */
public class UgiStatusImageView extends com.nordalio.api.UgiStatusImageView implements IGCUserPeer
{
  
  public UgiStatusImageView(Context context, AttributeSet attrs)
  {
    
    super(context, attrs);
    // This check means only a direct instance triggers activation; subclasses skip it.
    if (getClass() == UgiStatusImageView.class)
      TypeManager.Activate("NordaLioApi.UgiStatusImageView, NordaLioApi_android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
  }
  
  public static final String __md_methods;
  static
  {
    __md_methods = 
      "n_getColor:()I:GetGetColorHandler\n" + "n_setColor:(I)V:GetSetColor_IHandler\n" + "n_getDisplayVersionInfoOnTouch:()Z:GetGetDisplayVersionInfoOnTouchHandler\n" + "n_setDisplayVersionInfoOnTouch:(Z)V:GetSetDisplayVersionInfoOnTouch_ZHandler\n" + "";
    mono.android.Runtime.register("NordaLioApi.UgiStatusImageView, NordaLioApi_android", UgiStatusImageView.class, __md_methods);
  }
  
  private native int n_getColor();
  
  @Override
  public int getColor()
  {
    
    return n_getColor();
  }
  
  private native void n_setColor(int value);
  
  @Override
  public void setColor(int value)
  {
    
    n_setColor(value);
  }
  
  private native boolean n_getDisplayVersionInfoOnTouch();
  
  @Override
  public boolean getDisplayVersionInfoOnTouch()
  {
    
    return n_getDisplayVersionInfoOnTouch();
  }
  
  private native void n_setDisplayVersionInfoOnTouch(boolean value);
  
  @Override
  public void setDisplayVersionInfoOnTouch(boolean value)
  {
    
    n_setDisplayVersionInfoOnTouch(value);
  }
  
  /**
   * Null until the first monodroidAddReference; clearing while still null does nothing.
   */
  private ArrayList refList;
  @Override
  public void monodroidAddReference(java.lang.Object obj)
  {
    if (refList == null)
      refList = new ArrayList();
    refList.add(obj);
  }
  
  @Override
  public void monodroidClearReferences()
  {
    if (refList != null)
      refList.clear();
  }
}
