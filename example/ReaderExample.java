/*
 * Runs the library the way an app would, against the reader that StandInReader plugs in. It builds
 * an activity and creates the singleton, then shows a screen made of the title, status image and
 * footer views. It then activates the library, grants permission, sends and receives a few bytes
 * and deactivates, printing the connection state at each step. Each idle of the main looper lets
 * queued broadcasts and posts run, as a real main thread would between events.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.widget.LinearLayout;

import com.nordalio.api.Ugi;
import com.nordalio.api.UgiFooterView;
import com.nordalio.api.UgiStatusImageView;
import com.nordalio.api.UgiTitleView;
import com.nordalio.standin.StandInReader;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's part, run under Robolectric with the stand-in reader plugged in:
 * mvn -B -q test -Dtest=ReaderExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample
{
  @Test
  public void run() throws InterruptedException
  {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The device is plugged in before the singleton is created, so it is already listed in the USB
    // manager when the library starts looking.
    StandInReader.plugIn(activity);
    Ugi ugi = Ugi.createSingleton(activity.getApplicationContext(), false);
    
    LinearLayout screen = new LinearLayout(activity);
    screen.setOrientation(LinearLayout.VERTICAL);
    UgiTitleView title = new UgiTitleView(activity, null);
    title.setTheTitle("Reader");
    title.setThemeColor(Color.BLUE);
    title.setTextColorOnThemeColor(Color.WHITE);
    screen.addView(title);
    UgiStatusImageView status = new UgiStatusImageView(activity, null);
    status.setColor(Color.GREEN);
    // The status image's drawable has no size, so these layout params fix it at 48 by 48 pixels.
    screen.addView(status, new LinearLayout.LayoutParams(48, 48));
    UgiFooterView footer = new UgiFooterView(activity, null);
    footer.setThemeColor(Color.BLUE);
    screen.addView(footer);
    activity.setContentView(screen);
    
    // The app becomes active: the library finds the reader and asks the user, who grants it.
    ugi.appOrServiceIsActive();
    StandInReader.answerPermissionRequest(activity, true);
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("connected: " + ugi.isConnected());
    
    if (ugi.isConnected())
    {
      // The delay is how long the handler asks the caller to wait before the next send; the tests
      // expect 50 ms while connected.
      int delay = ugi.sendBytes(new byte[] { 0x01, 0x02, 0x03 });
      System.out.println("sent, next send in " + delay + " ms; the reader got: " + Arrays.toString(StandInReader.takeBytesFromHost()));
    }
    
    // The reader answers; its bytes reach the app on the main thread.
    StandInReader.send(new byte[] { 0x10, 0x20, 0x30 });
    // Up to 100 rounds of 10 ms, about one second, give the reading side time to deliver and the
    // main looper time to run what was posted.
    for (int i = 0; i < 100; i++)
    {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    System.out.println("received: " + Arrays.toString(ugi.takeReceivedBytes()));
    System.out.println("connected: " + ugi.isConnected());
    
    ugi.appOrServiceIsNotActive();
    System.out.println("after the app went inactive, connected: " + ugi.isConnected());
  }
}
