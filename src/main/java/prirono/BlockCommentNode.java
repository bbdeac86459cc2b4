/*
 * A named log message that prints its name wrapped in block-comment delimiters.
 */
package prirono;

public class BlockCommentNode extends NamedLogMessage
	{
	public BlockCommentNode(ConfigSource location, String name)
		{
		super(location, name);
		}

	public String toString() { return "/* " + name + " */"; }
	}
