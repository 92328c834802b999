package unnamed;

/**
 * This is a plain label holder; handlers compare commands by reference, not by label.
 */
public final class Command2
{
  public String label;

  public Command2(String label)
  {
    this.label = label;
  }
}
