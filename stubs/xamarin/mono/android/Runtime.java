// Stand-in for the Xamarin.Android Java runtime, which is not part of this library: it only lets
// the peers in com.nordalio.ugrokitapi compile and load. The real runtime ships with the app.
package mono.android;

/**
 * Every argument is ignored and the call returns at once, unlike the runtime, which uses them.
 */
public class Runtime
{
  /**
   * The real runtime binds a peer's native n_* methods to their managed handlers. With no managed
   * side here, nothing is bound.
   */
  public static void register(String managedType, Class nativeClass, String methods)
  {
  }
}
