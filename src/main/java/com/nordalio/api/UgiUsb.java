/*
 * Finds a USB device whose vendor id equals GROKKER_USB_VENDOR_ID, asks the user for permission,
 * then opens it and moves bytes between it and Ugi. In normal mode the constructor installs a byte
 * protocol handler: its open() starts the device search and its send() writes through
 * usbSendBytes. In test mode afterCreateSingleton starts the search itself, and
 * connectionStateChanged starts a repeating test write. usbReceiver opens the connection once
 * permission arrives, and openConnection starts one thread for reads and one for request
 * completions. The fields connected, device and connection are shared by the receiver, main-thread
 * callbacks and both threads; afterCreateSingleton must run before open(), because findDevice uses
 * the usbManager it sets.
 */
package com.nordalio.api;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

class UgiUsb
{
  /**
   * Compared in connectToDeviceIfGrokker against each candidate's vendor id, and in the detach
   * branch the stored device's vendor id is compared instead.
   */
  private static final int GROKKER_USB_VENDOR_ID = 9491;
  private static final boolean LOG_USB_PROTOCOL = false;
  private static final boolean LOG_USB_HANDLER = false;
  /**
   * Action of the PendingIntent built in connectToDeviceIfGrokker; the permission answer comes
   * back as a broadcast with this action and reaches usbReceiver.
   */
  private static final String ACTION_USB_PERMISSION = "com.nordalio.UsbSerial.USB_PERMISSION";
  public static final String ACTION_ANDROID_USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
  public static final String ACTION_ANDROID_USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
  
  /**
   * When true, no protocol handler is installed, read bytes are only logged, and a new connection
   * starts testWriteLoop instead of notifying Ugi.
   */
  private final boolean testMode;
  private UsbManager usbManager;
  /**
   * usbReceiver drops every broadcast while this is false; set by the handler's open() or by test
   * mode, cleared by close().
   */
  private boolean appActive = false;
  /**
   * Becomes true only after both endpoints were found; both thread loops run while it stays true,
   * and the send paths skip writing while it is false.
   */
  private boolean connected = false;
  /**
   * Set as soon as a matching device is seen, before permission is granted; the detach branch and
   * openConnection both read it.
   */
  private UsbDevice device;
  private UsbDeviceConnection connection;
  private UsbInterface usbInterface;
  private UsbEndpoint inEndpoint;
  private UsbEndpoint outEndpoint;
  private UsbRequest requestIN;
  private ReadThread readThread;
  private HandleRequestThread handleRequestThread;
  

  /**
   * Before HONEYCOMB_MR1 the USB host classes used here are absent, so nothing is installed; test
   * mode also skips the handler.
   */
  public UgiUsb(boolean testMode)
  {
    this.testMode = testMode;
    
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
    {
      if (!testMode)
      {
        Ugi.external_setByteProtocolHandler(new Ugi.ByteProtocolHandler()
        {
          private long timeFinishedSending = 0;
          
          @Override
          public void init()
          {
          }
          
          @Override
          public void exit()
          {
          }
          
          @Override
          public void reset(boolean becauseOfError)
          {
            // drop the connection briefly, then report it as connected again
            Ugi.external_setConnectionState(false);
            Util.runInBackground(new Runnable()
            {
              @Override
              public void run()
              {
                try
                {
                  // The 100 ms pause separates the false and true reports; if the sleep is
                  // interrupted that is logged and the true report still follows.
                  Thread.sleep(100);
                }
                catch (InterruptedException ex)
                {
                  Ugi.log("USB HANDLER: sleep interrupted");
                }
                
                Ugi.external_setConnectionState(true);
              }
            });
          }
          
          @Override
          public void open()
          {
            Ugi.log("USB HANDLER: open");
            appActive = true;
            findDevice();
          }
          
          @Override
          public void close()
          {
            Ugi.log("USB HANDLER: close: connected = " + connected);
            // When not connected there is nothing to tear down, so a device still waiting for
            // permission keeps its device field.
            if (connected) {
              closeConnection();
            }
            appActive = false;
          }
          
          @Override
          public int getProtocolDelayMS()
          {
            return 1;
          }
          
          @Override
          public String getConnectionDesc()
          {
            return " USB";
          }
          
          @Override
          public int send(byte[] bytes)
          {
            // Reports 50 ms after a queued write and 1 ms when nothing was sent; the value
            // usbSendBytes returns is not used.
            int writeDelay = 50;
            if (connected)
            {
              usbSendBytes(bytes);
            }
            else
            {
              writeDelay = 1;
              Ugi.log("USB HANDLER: SEND NOT READY: " + bytes.length + " bytes: " + Util.byteArrayToString(bytes));
            }
            return writeDelay;
          }
          
          @Override
          public void abortSend()
          {
          }
          
          @Override
          public boolean isSending()
          {
            return false;
          }
          
          @Override
          public int getMSForBytes(int bytes)
          {
            return 1;
          }
          
          @Override
          public long getTimeFinishedSending()
          {
            return timeFinishedSending;
          }
          
          @Override
          public long getTimeStartedReceiving()
          {
            return 0;
          }
          
          @Override
          public void setSubsequentReadTimeout(boolean isCurrentlyReading)
          {
          }
        }, true);
      }
    }
  }
  
  void afterCreateSingleton()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
    {
      // One receiver handles the permission reply and both attach and detach broadcasts.
      IntentFilter filter = new IntentFilter();
      filter.addAction(ACTION_USB_PERMISSION);
      filter.addAction(ACTION_ANDROID_USB_DEVICE_DETACHED);
      filter.addAction(ACTION_ANDROID_USB_DEVICE_ATTACHED);
      Context context = Ugi.getSingleton().getContext();
      context.registerReceiver(usbReceiver, filter);
      usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
      
      // Test mode has no handler whose open() would start the search, so it starts here.
      if (testMode)
      {
        appActive = true;
        findDevice();
      }
    }
    else
    {
      Ugi.log("USB: not supported on API level 11");
    }
  }
  
  private final BroadcastReceiver usbReceiver = new BroadcastReceiver()
  {
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void onReceive(Context context, Intent intent)
    {
      // A permission reply arriving while inactive is dropped as well, leaving the device
      // unopened.
      if (appActive)
      {
        if (intent.getAction().equals(ACTION_USB_PERMISSION))
        {
          // Pairs with appOrServiceIsActive in connectToDeviceIfGrokker, which runs just before
          // the permission request.
          Ugi.getSingleton().appOrServiceIsNotActive();
          // getBoolean yields false when the extra is absent, so a reply without it never opens
          // the device.
          boolean permissionGranted = intent.getExtras().getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED);
          if (permissionGranted) {
            openConnection();
          }
        }
        else if (intent.getAction().equals(ACTION_ANDROID_USB_DEVICE_ATTACHED))
        {
          // An attach is ignored while a device is connected, so only one device is in use at a
          // time.
          if (!connected)
          {
            UsbDevice deviceFound = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            connectToDeviceIfGrokker(deviceFound);
          }
        }
        else if (intent.getAction().equals(ACTION_ANDROID_USB_DEVICE_DETACHED))
        {
          UsbDevice deviceFound = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
          // Only vendor ids are compared, so detaching any device with the same vendor id closes
          // the connection; if permission is still pending, this clears device, so a later reply
          // finds null in openConnection.
          if (device != null && deviceFound.getVendorId() == device.getVendorId())
          {
            closeConnection();
            connectionStateChanged();
          }
        }
      }
    }
  };
  
  /**
   * Runs on the main thread, posted by ReadThread; bytes are passed to Ugi one at a time in
   * arrival order.
   */
  private void usbBytesRead(byte[] bytes)
  {
    if (testMode)
    {
      Ugi.log("USB TEST: read " + bytes.length + " bytes: " + Util.byteArrayToString(bytes));
    }
    else
    {
      for (byte b : bytes) {
        Ugi.external_byteReceived(b);
      }
    }
    
  }
  
  /**
   * Reports the current value of connected, to Ugi in normal mode or to the log in test mode.
   */
  private void connectionStateChanged()
  {
    if (testMode)
    {
      Ugi.log("USB TEST: connectionStateChanged: " + (connected ? "connected" : "not connected"));
      if (connected) {
        testWriteLoop();
      }
    }
    else
    {
      Ugi.external_setConnectionState(connected);
    }
  }
  
  /**
   * Sends the text, then reschedules itself every 5000 ms on the main thread; the chain ends at
   * the first run that finds connected false.
   */
  private void testWriteLoop()
  {
    if (connected)
    {
      String msg = "Hello World!";
      usbSendBytes(msg.getBytes());
      Util.runOnMainThreadDelayed(5000, new Runnable()
      {
        @Override
        public void run()
        {
          testWriteLoop();
        }
      });
    }
  }
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
  private int usbSendBytes(byte[] bytesToWrite)
  {
    // Returns 10 whether or not a write was queued.
    int writeDelay = 10;
    if (connected)
    {
      // Each write gets a new asynchronous request. Its completion is consumed by requestWait() in
      // HandleRequestThread, which closes it. ByteBuffer.wrap does not copy, so the array is the
      // buffer being sent.
      UsbRequest requestOUT = new UsbRequest();
      requestOUT.initialize(connection, outEndpoint);
      requestOUT.queue(ByteBuffer.wrap(bytesToWrite), bytesToWrite.length);
    }
    else
    {
      Ugi.log("USB : NOT writing " + bytesToWrite.length + " bytes");
    }
    
    return writeDelay;
  }
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
  private void findDevice()
  {
    // Stops at the first device the matcher accepts, in the map's iteration order; with no match
    // nothing happens, and an attach broadcast is the next chance.
    HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
    
    boolean found = false;
    Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
    while ((!found) && deviceIterator.hasNext())
    {
      UsbDevice deviceToCheck = deviceIterator.next();
      found = connectToDeviceIfGrokker(deviceToCheck);
    }
  }
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
  private boolean connectToDeviceIfGrokker(UsbDevice deviceToCheck)
  {
    // True means only that the vendor id matched and permission was requested; the connection
    // opens later, from usbReceiver.
    boolean success = false;
    
    // the Grokker is recognized by its vendor id
    if (deviceToCheck.getVendorId() == GROKKER_USB_VENDOR_ID)
    {
      success = true;
      device = deviceToCheck;
      
      Ugi.getSingleton().appOrServiceIsActive();
      // The broadcast this intent triggers goes to usbReceiver, which opens the connection only
      // when the grant extra is true.
      PendingIntent permissionIntent = PendingIntent.getBroadcast(Ugi.getSingleton().getContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);
      usbManager.requestPermission(device, permissionIntent);
    }
    
    return success;
  }
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
  private void openConnection()
  {
    // device is null once the detach broadcast came before the permission reply, and opening fails
    // with null when the device is gone
    connection = (device != null) ? usbManager.openDevice(device) : null;
    if (connection == null)
    {
      return;
    }
    // Only the device's first interface is used.
    usbInterface = device.getInterface(0);
    if (connection.claimInterface(usbInterface, true))
    {
      inEndpoint = null;
      outEndpoint = null;
      
      // An interrupt-type IN endpoint becomes inEndpoint, and every other endpoint, bulk IN
      // included, is taken as outEndpoint, so the last one in index order wins. Example: endpoints
      // [interrupt IN, bulk OUT] give in = 0 and out = 1.
      for (int i = 0; i < usbInterface.getEndpointCount(); i++)
      {
        UsbEndpoint ep = usbInterface.getEndpoint(i);
        if ((ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) &&
          (ep.getDirection() == UsbConstants.USB_DIR_IN))
        {
          inEndpoint = ep;
        }
        else
        {
          outEndpoint = ep;
        }
      }
      
      // Both endpoints are required. Otherwise connected stays false, the connection is closed and
      // no state change is reported.
      if (inEndpoint != null)
      {
        if (outEndpoint != null)
        {
          requestIN = new UsbRequest();
          requestIN.initialize(connection, inEndpoint);
          // Set before the threads start, because both loops exit at once while it is false.
          connected = true;
          
          handleRequestThread = new HandleRequestThread();
          handleRequestThread.start();
          
          readThread = new ReadThread();
          readThread.start();
          
          // Reported only after both threads are running.
          connectionStateChanged();
        }
      }
    }
    // a failed claim or a missing endpoint leaves nothing open
    if (!connected)
    {
      closeConnection();
    }
  }
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
  private void closeConnection()
  {
    // Cleared first so both thread loops end at their next check.
    connected = false;
    
    if (handleRequestThread != null)
    {
      handleRequestThread.interrupt();
      handleRequestThread = null;
    }
    if (readThread != null)
    {
      readThread.interrupt();
      readThread = null;
    }
    requestIN = null;
    inEndpoint = null;
    outEndpoint = null;
    if (connection != null)
    {
      connection.releaseInterface(usbInterface);
      connection.close();
    }
    usbInterface = null;
    connection = null;
    // With device cleared, a new attach broadcast or a fresh findDevice is needed to connect
    // again.
    device = null;
  }
  
  private class ReadThread extends Thread
  {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public void run()
    {
      try
      {
        while (connected)
        {
          // Sized to the endpoint's max packet size, so one transfer yields at most one packet;
          // timeout 0 waits with no limit.
          byte[] buffer = new byte[inEndpoint.getMaxPacketSize()];
          final int readCount = connection.bulkTransfer(inEndpoint, buffer, buffer.length, 0);
          // Zero or a negative result, such as when the connection closes, ends the loop.
          if (readCount <= 0)
          {
            break;
          }
          // A fresh array per read, because the posted runnable runs later. Example: readCount 5
          // from a 64-byte buffer gives a 5-byte array.
          final byte[] data = new byte[readCount];
          System.arraycopy(buffer, 0, data, 0, readCount);
          
          Util.runOnMainThread(new Runnable()
          {
            @Override
            public void run()
            {
              usbBytesRead(data);
            }
          });
        }
      }
      catch (Throwable t)
      {
        // the thread just ends when the connection goes away
      }
    }
  }
  
  private class HandleRequestThread extends Thread
  {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public void run()
    {
      try
      {
        while (connected)
        {
          // This blocks until any queued request completes, which consumes and releases the write
          // requests queued by usbSendBytes().
          UsbRequest request = connection.requestWait();
          // A null result is skipped and the loop waits again while connected.
          if (request != null)
          {
            if (request.getEndpoint().getDirection() == UsbConstants.USB_DIR_IN)
            {
              // completed IN requests are only drained, nothing else to do
            }
            else
            {
              // a completed write's request is released
              request.close();
            }
          }
        }
      }
      catch (Throwable t)
      {
        // the thread just ends when the connection goes away
      }
    }
  }
}
