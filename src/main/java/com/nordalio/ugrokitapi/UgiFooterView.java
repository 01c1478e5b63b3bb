/*
 * Java side of a managed footer view: construction activates the managed peer object, and a static
 * block registers the native accessors. The two theme-color and button-size properties have no
 * Java state; they round-trip through those natives.
 */
package com.nordalio.ugrokitapi;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

/**
 * Java peer of the managed type NordaLioApi.UgiFooterView. Each property accessor forwards to a
 * native method implemented on the managed side.
 */
public class UgiFooterView extends com.nordalio.api.UgiFooterView implements IGCUserPeer
{
  
  public UgiFooterView(Context context, AttributeSet attrs)
  {
    
    super(context, attrs);
    // Activation runs only when the exact class is this one, so a subclass constructor does not
    // activate this managed type.
    if (getClass() == UgiFooterView.class)
      TypeManager.Activate("NordaLioApi.UgiFooterView, NordaLioApi_android", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
  }
  
  public static final String __md_methods;
  static
  {
    // Each entry is native name, JNI signature and managed handler, ended by a newline; for
    // example ()F is no arguments returning float.
    __md_methods = 
      "n_getThemeColor:()I:GetGetThemeColorHandler\n" + "n_setThemeColor:(I)V:GetSetThemeColor_IHandler\n" + "n_getButtonSize:()F:GetGetButtonSizeHandler\n" + "n_setButtonSize:(F)V:GetSetButtonSize_FHandler\n" + "";
    mono.android.Runtime.register("NordaLioApi.UgiFooterView, NordaLioApi_android", UgiFooterView.class, __md_methods);
  }
  
  private native int n_getThemeColor();
  
  @Override
  public int getThemeColor()
  {
    
    return n_getThemeColor();
  }
  
  private native void n_setThemeColor(int value);
  
  @Override
  public void setThemeColor(int value)
  {
    
    n_setThemeColor(value);
  }
  
  private native float n_getButtonSize();
  
  @Override
  public float getButtonSize()
  {
    
    return n_getButtonSize();
  }
  
  private native void n_setButtonSize(float value);
  
  @Override
  public void setButtonSize(float value)
  {
    
    n_setButtonSize(value);
  }
  
  /**
   * Created on first use; it holds objects the managed side hands over so they stay reachable, and
   * it is emptied on request.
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
