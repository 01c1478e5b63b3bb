/*
 * Keeps one process-wide instance that links the app to the reader. createSingleton() builds it
 * and lets UgiUsb install a ByteProtocolHandler through the package-level external_ hooks, which
 * also push the connection state and each received byte. An active count gates the handler: the
 * first active call opens it, and the last inactive call closes it and clears the connected flag.
 * Received bytes collect in a buffer guarded by the instance's monitor until takeReceivedBytes()
 * drains them, while sendBytes() passes straight through to the handler.
 */
package com.nordalio.api;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * The library's entry point: one instance per app, created with createSingleton(). It owns the
 * connection to the reader through a byte protocol handler (UgiUsb registers one), keeps the
 * connection state and the bytes received from the reader.
 */
public class Ugi
{
  /**
   * A transport that carries the byte protocol to the reader. UgiUsb implements it over USB.
   */
  public interface ByteProtocolHandler
  {
    void init();
    
    void exit();
    
    void reset(boolean becauseOfError);
    
    void open();
    
    void close();
    
    int getProtocolDelayMS();
    
    String getConnectionDesc();
    
    /**
     * Returns the delay in ms before the next send.
     */
    int send(byte[] bytes);
    
    void abortSend();
    
    boolean isSending();
    
    int getMSForBytes(int bytes);
    
    long getTimeFinishedSending();
    
    long getTimeStartedReceiving();
    
    void setSubsequentReadTimeout(boolean isCurrentlyReading);
  }
  
  private static final String TAG = "Ugi";
  /**
   * Each createSingleton() call replaces this, so the static hooks below always act on the latest
   * instance.
   */
  private static Ugi singleton;
  
  private final Context context;
  /** The handler that open(), close() and sendBytes() go through; null in USB test mode. */
  ByteProtocolHandler byteProtocolHandler;
  /** How many parts of the app and services are active: the handler is open while it is above 0. */
  private int activeCount = 0;
  /** Set from a background thread by the handler's reset(). */
  private volatile boolean connected = false;
  /**
   * The byte hook writes here and the app drains it. Both sides lock this Ugi instance, so a take
   * and a write never interleave inside the stream.
   */
  private final ByteArrayOutputStream receivedBytes = new ByteArrayOutputStream();
  
  private Ugi(Context context)
  {
    this.context = context;
  }
  
  public static Ugi createSingleton(Context context, boolean usbTestMode)
  {
    // UgiUsb's constructor and afterCreateSingleton() reach the singleton, so it is set first.
    singleton = new Ugi(context);
    UgiUsb usb = new UgiUsb(usbTestMode);
    usb.afterCreateSingleton();
    return singleton;
  }
  
  public static Ugi getSingleton()
  {
    return singleton;
  }
  
  public Context getContext()
  {
    return context;
  }
  
  public void appOrServiceIsActive()
  {
    // Counted before open(), because UgiUsb calls back in here from inside open().
    activeCount++;
    // Only the step from 0 to 1 opens the handler; a second active part, count 2, only adds to the
    // count.
    if ((activeCount == 1) && (byteProtocolHandler != null))
    {
      byteProtocolHandler.open();
    }
  }
  
  public void appOrServiceIsNotActive()
  {
    activeCount--;
    // Only the last inactive call, when the count is back at 0, closes the handler; with two parts
    // active, the first call leaves the connection open.
    if (activeCount == 0)
    {
      if (byteProtocolHandler != null)
      {
        byteProtocolHandler.close();
      }
      // The handler's close() reports nothing itself.
      connected = false;
    }
  }
  
  public boolean isConnected()
  {
    return connected;
  }
  
  /**
   * Returns the bytes received since the last call, in arrival order, and forgets them.
   */
  public synchronized byte[] takeReceivedBytes()
  {
    byte[] bytes = receivedBytes.toByteArray();
    receivedBytes.reset();
    return bytes;
  }
  
  /**
   * Returns the delay in ms that the handler asks for before the next send.
   */
  public int sendBytes(byte[] bytes)
  {
    return byteProtocolHandler.send(bytes);
  }
  
  static void external_setByteProtocolHandler(ByteProtocolHandler handler, boolean unused)
  {
    singleton.byteProtocolHandler = handler;
  }
  
  static void external_setConnectionState(boolean connected)
  {
    singleton.connected = connected;
  }
  
  /**
   * Locks the singleton, the same monitor as the synchronized takeReceivedBytes(), so no byte is
   * lost or returned twice.
   */
  static void external_byteReceived(byte b)
  {
    synchronized (singleton)
    {
      singleton.receivedBytes.write(b);
    }
  }
  
  static void log(String message)
  {
    Log.d(TAG, message);
  }
}
