/*
 * A named log message that prints its name inside doc-comment delimiters.
 */
package prirono;

public class DocCommentNode extends NamedLogMessage
	{
	public DocCommentNode(ConfigSource location, String name)
		{
		super(location, name);
		}

	public String toString() { return "/** " + name + " */"; }
	}
