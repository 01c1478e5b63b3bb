// Stand-in for the Xamarin.Android Java runtime, which is not part of this library: it only lets
// the peers in com.nordalio.ugrokitapi compile and load. The real runtime ships with the app.
package mono.android;

/**
 * Implemented by every Java peer of a managed object, so the runtime's garbage collector bridge can
 * hand it the objects it must keep alive.
 */
public interface IGCUserPeer
{
  void monodroidAddReference(Object obj);
  
  void monodroidClearReferences();
}
