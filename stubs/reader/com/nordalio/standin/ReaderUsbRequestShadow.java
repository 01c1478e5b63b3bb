// Stand-in for the reader's side of an asynchronous USB request: replaces Robolectric's own shadow
// of UsbRequest, whose queue() always reads. Registered in robolectric.properties.
package com.nordalio.standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(UsbRequest.class)
public class ReaderUsbRequestShadow
{
  @RealObject
  private UsbRequest realRequest;
  private UsbDeviceConnection connection;
  private UsbEndpoint endpoint;
  
  @Implementation
  protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint)
  {
    this.connection = connection;
    this.endpoint = endpoint;
    return true;
  }
  
  @Implementation
  protected UsbEndpoint getEndpoint()
  {
    return endpoint;
  }
  
  /**
   * Only OUT requests are carried: the reader gets the bytes at once and the request completes.
   */
  @Implementation
  protected boolean queue(ByteBuffer buffer, int length)
  {
    if (endpoint.getDirection() != UsbConstants.USB_DIR_OUT)
    {
      // Queueing an IN request fails here, unlike the real UsbRequest, which queues a read.
      return false;
    }
    StandInReader.receiveFromHost(buffer.array(), buffer.arrayOffset() + buffer.position(), length);
    ReaderUsbDeviceConnectionShadow connectionShadow = Shadow.extract(connection);
    connectionShadow.completedRequests.add(realRequest);
    return true;
  }
}
