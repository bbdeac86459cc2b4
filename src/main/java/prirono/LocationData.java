package prirono;

/**
 * The attributes associated with a source file line location.
 */
class LocationData
	{
	final CodeLocation owner;
	String fileName;
	String fileText;
	String suffix;

	/**
	 * Defaults for a location without a class name: "file:" prefix and no suffix.
	 */
	LocationData(CodeLocation parent, String file)
		{
		owner = parent;
		fileName = file;
		fileText = file + ':';
		suffix = "";
		}
	}
