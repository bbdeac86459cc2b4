package prirono;

/**
 * A map key that compares names ignoring case. The hash comes from the lower-cased name so that
 * equal keys hash alike.
 */
public class CaseInsensitiveKey
{
  public final String name;
  private final int hash;
  final HttpMessage owner;

  public int hashCode()
  {
    return this.hash;
  }

  public boolean equals(Object x)
  {
    // Casts without a type check, so comparing against any other type throws ClassCastException.
    CaseInsensitiveKey localKey = (CaseInsensitiveKey)x;
    return this.name.equalsIgnoreCase(localKey.name);
  }

  public CaseInsensitiveKey(HttpMessage owner, String n)
  {
    this.owner = owner;
    this.name = n;
    this.hash = n.toLowerCase().hashCode();
  }
}
