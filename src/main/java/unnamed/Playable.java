package unnamed;

public abstract interface Playable
{
  public abstract void play();
  public abstract void setPlaying(boolean playing);
}
