/*
 * A labelled soft-key action; handlers here compare commands by identity.
 */
package unnamed;

public final class SoftKeyCommand
{
  public String label;

  public SoftKeyCommand(String label)
  {
    this.label = label;
  }
}
