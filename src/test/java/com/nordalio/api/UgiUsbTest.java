/*
 * Drives Ugi and its USB handler end to end against StandInReader. Each test plugs in a device,
 * creates the singleton, and plays the user's permission answer and the USB attach and detach
 * broadcasts. After each step it idles the main looper so that queued receivers and posts run
 * before the assertions. Bytes from the reader arrive asynchronously, so waitFor() polls with
 * short sleeps. The tests pin the delays sendBytes() returns, 1 ms unconnected and 50 ms
 * connected, and check that test mode writes and logs without a handler.
 */
package com.nordalio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.nordalio.standin.StandInReader;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UgiUsbTest
{
  private final Context context = RuntimeEnvironment.getApplication();
  
  /** The app is active and the user has granted permission to the plugged-in reader. */
  private Ugi connect(boolean testMode)
  {
    StandInReader.plugIn(context);
    Ugi ugi = Ugi.createSingleton(context, testMode);
    // Only normal mode is activated here; in test mode the permission answer alone is followed by
    // the first write, as the test-mode test expects.
    if (!testMode)
    {
      ugi.appOrServiceIsActive();
    }
    answer(true);
    return ugi;
  }
  
  private void answer(boolean granted)
  {
    StandInReader.answerPermissionRequest(context, granted);
    idle();
  }
  
  private void broadcast(String action, UsbDevice device)
  {
    context.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
    idle();
  }
  
  private static void idle()
  {
    shadowOf(Looper.getMainLooper()).idle();
  }
  
  private boolean permissionRequested()
  {
    // FLAG_NO_CREATE returns an existing matching PendingIntent or null, so this shows whether a
    // request was made without creating one. It only matches a request made with code 0 and this
    // action.
    return PendingIntent.getBroadcast(context, 0, new Intent(StandInReader.ACTION_USB_PERMISSION), PendingIntent.FLAG_NO_CREATE) != null;
  }
  
  /** Runs the main looper until the condition holds, for at most 2 seconds. */
  private static boolean waitFor(BooleanSupplier condition) throws InterruptedException
  {
    // 200 rounds of 10 ms make the 2 seconds. The condition is checked once more after the loop,
    // so the effect of the last idle still counts.
    for (int i = 0; (i < 200) && !condition.getAsBoolean(); i++)
    {
      Thread.sleep(10);
      idle();
    }
    return condition.getAsBoolean();
  }
  
  @Test
  public void connectsOnceThePermissionIsGranted()
  {
    StandInReader.plugIn(context);
    Ugi ugi = Ugi.createSingleton(context, false);
    // Plugging in and creating the singleton request nothing; the permission request comes with
    // the first activation.
    assertFalse(permissionRequested());
    ugi.appOrServiceIsActive();
    assertTrue(permissionRequested());
    assertFalse(ugi.isConnected());
    answer(true);
    assertTrue(ugi.isConnected());
  }
  
  @Test
  public void refusalOrAnotherVendorLeavesItUnconnected()
  {
    // A device with vendor id 1234 draws no permission request on activation; the reader's vendor,
    // attached later, does.
    StandInReader.plugIn(context, 1234);
    Ugi ugi = Ugi.createSingleton(context, false);
    ugi.appOrServiceIsActive();
    assertFalse(permissionRequested());
    
    broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, StandInReader.plugIn(context));
    assertTrue(permissionRequested());
    answer(false);
    assertFalse(ugi.isConnected());
  }
  
  @Test
  public void unpluggedBeforeThePermissionReplyLeavesItUnconnected()
  {
    UsbDevice device = StandInReader.plugIn(context);
    Ugi ugi = Ugi.createSingleton(context, false);
    ugi.appOrServiceIsActive();
    // the reply comes before the detach broadcast: opening the device fails
    shadowOf(context.getSystemService(UsbManager.class)).removeUsbDevice(device);
    answer(true);
    assertFalse(ugi.isConnected());
    broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, device);
    
    // plugged in again, and unplugged before the reply: no device is left to open
    broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, StandInReader.plugIn(context));
    // The attach made a new request; removing and detaching the device before the answer leaves
    // the later grant with nothing to open.
    shadowOf(context.getSystemService(UsbManager.class)).removeUsbDevice(device);
    broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, device);
    answer(true);
    assertFalse(ugi.isConnected());
  }
  
  @Test
  public void sendsBytesToTheReaderOnlyWhenConnected()
  {
    StandInReader.plugIn(context);
    Ugi ugi = Ugi.createSingleton(context, false);
    ugi.appOrServiceIsActive();
    // Before the grant the send reaches nothing and the handler asks for a 1 ms delay. After the
    // grant the bytes arrive and the delay is 50 ms.
    assertEquals(1, ugi.sendBytes(new byte[] { 1, 2 }));
    assertEquals(0, StandInReader.takeBytesFromHost().length);
    
    answer(true);
    assertEquals(50, ugi.sendBytes(new byte[] { 3, 4, 5 }));
    assertArrayEquals(new byte[] { 3, 4, 5 }, StandInReader.takeBytesFromHost());
  }
  
  @Test
  public void receivesBytesFromTheReaderInOrder() throws InterruptedException
  {
    final Ugi ugi = connect(false);
    final ByteArrayOutputStream received = new ByteArrayOutputStream();
    // Two packets, of 2 bytes and 1 byte. The loop keeps collecting until all 3 have arrived,
    // since one take may return only some of them.
    StandInReader.send(new byte[] { 10, 11 });
    StandInReader.send(new byte[] { 12 });
    assertTrue(waitFor(() ->
    {
      received.writeBytes(ugi.takeReceivedBytes());
      return received.size() == 3;
    }));
    assertArrayEquals(new byte[] { 10, 11, 12 }, received.toByteArray());
  }
  
  @Test
  public void detachDisconnectsAndAttachConnectsAgain()
  {
    Ugi ugi = connect(false);
    UsbDevice device = context.getSystemService(UsbManager.class).getDeviceList().values().iterator().next();
    broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, device);
    assertFalse(ugi.isConnected());
    
    broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, device);
    // An attach alone does not reconnect; a new permission answer must come first.
    assertFalse(ugi.isConnected());
    answer(true);
    assertTrue(ugi.isConnected());
    assertEquals(50, ugi.sendBytes(new byte[] { 7 }));
    assertArrayEquals(new byte[] { 7 }, StandInReader.takeBytesFromHost());
  }
  
  @Test
  public void resetReportsDisconnectedThenConnected() throws InterruptedException
  {
    final Ugi ugi = connect(false);
    // Calls the handler directly. The disconnect is expected at once, and the reconnect later, off
    // the calling thread.
    ugi.byteProtocolHandler.reset(false);
    assertFalse(ugi.isConnected());
    assertTrue(waitFor(() -> ugi.isConnected()));
  }
  
  @Test
  public void lastInactiveClosesAndLaterBroadcastsAreIgnored()
  {
    Ugi ugi = connect(false);
    UsbDevice device = context.getSystemService(UsbManager.class).getDeviceList().values().iterator().next();
    // The count falls from 1 to 0, which closes the handler; later broadcasts must not reopen it.
    ugi.appOrServiceIsNotActive();
    assertFalse(ugi.isConnected());
    
    broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, device);
    answer(true);
    assertFalse(ugi.isConnected());
    assertEquals(1, ugi.sendBytes(new byte[] { 1 }));
  }
  
  @Test
  public void testModeWritesHelloWorldEveryFiveSecondsAndOnlyLogsWhatItReads() throws InterruptedException
  {
    Ugi ugi = connect(true);
    assertNull(ugi.byteProtocolHandler);
    assertEquals("Hello World!", new String(StandInReader.takeBytesFromHost()));
    // Moves the looper's clock on by 5 seconds, which runs the delayed repeat write.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertEquals("Hello World!", new String(StandInReader.takeBytesFromHost()));
    
    StandInReader.send(new byte[] { 0x48, 0x65, 0x6c });
    // Test mode logs what it reads under tag Ugi, formatted by Util.byteArrayToString, and never
    // stores it for takeReceivedBytes().
    assertTrue(waitFor(() -> ShadowLog.getLogsForTag("Ugi").stream().anyMatch(item -> item.msg.equals("USB TEST: read 3 bytes: 48 65 6c"))));
    assertEquals(0, ugi.takeReceivedBytes().length);
  }
}
