// Stand-in for the reader, a USB device that is not here: it plugs a UsbDevice with the reader's
// shape into Robolectric's UsbManager and carries bytes to and from the host through the shadows
// beside it. It knows nothing of the reader's protocol: it sends what it is told to and keeps what
// it gets.
package com.nordalio.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class StandInReader
{
  public static final int VENDOR_ID = 9491;
  /** Broadcast by UgiUsb's permission request once the user answers. */
  public static final String ACTION_USB_PERMISSION = "com.nordalio.UsbSerial.USB_PERMISSION";
  private static final int MAX_PACKET_SIZE = 64;
  
  /**
   * What the reader sends, not yet read by the host; a packet read in part keeps its rest first.
   * Each plug-in makes a new one, so that a read left waiting on an earlier one takes nothing from it.
   */
  private static volatile LinkedBlockingDeque<byte[]> toHost = new LinkedBlockingDeque<byte[]>();
  private static final ByteArrayOutputStream fromHost = new ByteArrayOutputStream();
  
  public static UsbDevice plugIn(Context context)
  {
    return plugIn(context, VENDOR_ID);
  }
  
  /**
   * Plugs in a device with the reader's endpoints, interface 0 holding an interrupt IN and a bulk
   * OUT endpoint, under the given vendor id. It has sent and received nothing yet.
   */
  public static UsbDevice plugIn(Context context, int vendorId)
  {
    synchronized (StandInReader.class)
    {
      toHost = new LinkedBlockingDeque<byte[]>();
      fromHost.reset();
    }
    UsbInterface usbInterface = new UsbInterface(0, 0, "reader", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
    usbInterface.setEndpoints(new UsbEndpoint[] {
      new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, MAX_PACKET_SIZE, 1),
      new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, MAX_PACKET_SIZE, 0) });
    UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0, 50);
    configuration.setInterfaces(new UsbInterface[] { usbInterface });
    UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, 1, 0, 0, 0, "stand-in", "reader", "1.0",
      new UsbConfiguration[] { configuration }, "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub()
      {
        @Override
        public String getSerial(String packageName)
        {
          return "0001";
        }
      });
    // The second argument grants permission at once in Robolectric's UsbManager, unlike the
    // system, where the app has none until the user accepts.
    shadowOf((UsbManager)context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    return device;
  }
  
  /**
   * Plays the system's permission dialog: broadcasts the user's answer to the pending request.
   */
  public static void answerPermissionRequest(Context context, boolean granted)
  {
    // The system's reply also carries EXTRA_DEVICE; this broadcast carries only the grant flag.
    context.sendBroadcast(new Intent(ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
  }
  
  /** The reader sends these bytes to the host. */
  public static void send(byte[] bytes)
  {
    toHost.add(bytes);
  }
  
  /** Returns what the host has sent the reader since the last call. */
  public static synchronized byte[] takeBytesFromHost()
  {
    byte[] bytes = fromHost.toByteArray();
    fromHost.reset();
    return bytes;
  }
  
  /**
   * The host reads up to length bytes of what the reader sent, waiting for them: without limit for a
   * timeout of 0. Returns the count, or -1 on a timeout.
   */
  static int readToHost(byte[] buffer, int length, int timeout) throws InterruptedException
  {
    LinkedBlockingDeque<byte[]> queue = toHost;
    byte[] packet = (timeout == 0) ? queue.takeFirst() : queue.pollFirst(timeout, TimeUnit.MILLISECONDS);
    if (packet == null)
    {
      return -1;
    }
    int count = Math.min(length, packet.length);
    System.arraycopy(packet, 0, buffer, 0, count);
    if (count < packet.length)
    {
      byte[] rest = new byte[packet.length - count];
      System.arraycopy(packet, count, rest, 0, rest.length);
      queue.addFirst(rest);
    }
    return count;
  }
  
  static synchronized void receiveFromHost(byte[] bytes, int offset, int length)
  {
    fromHost.write(bytes, offset, length);
  }
}
