/*
 * Callbacks for reporting a clip's end and a playing-state change.
 */
package unnamed;

public abstract interface Playable
{
  public abstract void onClipEnd();
  public abstract void setPlaying(boolean playing);
}
