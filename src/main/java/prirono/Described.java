package prirono;

/**
 * An object with a name and a description.
 */
public interface Described {

	/**
	 * @return name of object 
	 */
	public String getName();
	
	/**
	 * @return a description of the object
	 */
	public String getDescription();
}
