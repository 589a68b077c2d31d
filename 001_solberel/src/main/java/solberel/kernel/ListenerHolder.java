/*
 * Pairs a server event listener with its handback object, in package-visible fields.
 */
package solberel.kernel;

class ListenerHolder
{
  ServerEventListener listener;
  Object handback;
}
