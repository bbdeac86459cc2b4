package prirono;

/**
 * Resolves names.
 */
public interface NameResolver
{


  /**
   * Resolves a name.
   *
   * @param t the translator
   * @param entry the entry to resolve.
   */
  public String resolve(Translator t, Serializable entry);
}
