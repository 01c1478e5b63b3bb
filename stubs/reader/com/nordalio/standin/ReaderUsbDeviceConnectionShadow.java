// Stand-in for the reader's side of a USB connection: replaces Robolectric's own shadow of
// UsbDeviceConnection, which does not tell an endpoint's direction. Registered in
// robolectric.properties.
package com.nordalio.standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UsbDeviceConnection.class)
public class ReaderUsbDeviceConnectionShadow
{
  /** Requests that ReaderUsbRequestShadow has completed, for requestWait(). */
  final LinkedBlockingQueue<UsbRequest> completedRequests = new LinkedBlockingQueue<UsbRequest>();
  
  @Implementation
  protected boolean claimInterface(UsbInterface usbInterface, boolean force)
  {
    // Claiming always succeeds here, while the real call can return false.
    return true;
  }
  
  @Implementation
  protected boolean releaseInterface(UsbInterface usbInterface)
  {
    return true;
  }
  
  @Implementation
  protected void close()
  {
  }
  
  /**
   * Only IN transfers are carried: they wait for what the reader sends.
   */
  @Implementation
  protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout)
  {
    if (endpoint.getDirection() != UsbConstants.USB_DIR_IN)
    {
      // OUT bulk transfers fail with -1 here and send nothing, while the real connection writes
      // them out.
      return -1;
    }
    try
    {
      return StandInReader.readToHost(buffer, length, timeout);
    }
    catch (InterruptedException ex)
    {
      return -1;
    }
  }
  
  /**
   * Waits for the next completed request; an interrupt ends the wait with null.
   */
  @Implementation
  protected UsbRequest requestWait()
  {
    try
    {
      return completedRequests.take();
    }
    catch (InterruptedException ex)
    {
      return null;
    }
  }
}
