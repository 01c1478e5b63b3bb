// Stand-in for the Xamarin.Android Java runtime, which is not part of this library: it only lets
// the peers in com.nordalio.ugrokitapi compile and load. The real runtime ships with the app.
package mono.android;

/**
 * All four arguments are ignored and the call returns at once, unlike the runtime, which uses
 * them.
 */
public class TypeManager
{
  /**
   * The real runtime creates the managed object behind a Java peer. With no managed side here,
   * nothing is created.
   */
  public static void Activate(String typeName, String signature, Object instance, Object[] parameterList)
  {
  }
}
