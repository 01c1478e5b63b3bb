// Stand-in for the system's USB service as the reader meets it: Robolectric's own shadow of
// UsbManager opens a device even once it is unplugged; this one fails then, with null, as the
// system does. Registered in robolectric.properties.
package com.nordalio.standin;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ReaderUsbManagerShadow extends ShadowUsbManager
{
  @Implementation
  @Override
  protected UsbDeviceConnection openDevice(UsbDevice device)
  {
    return getDeviceList().containsKey(device.getDeviceName()) ? super.openDevice(device) : null;
  }
}
