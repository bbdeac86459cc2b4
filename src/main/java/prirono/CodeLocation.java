/*
 * Renders a position in a source file as text, sharing one LocationData among instances that
 * differ only in depth. Depth zero prints the bare file name; any other depth prints the stored
 * prefix, the depth and the suffix, such as "name:3" or, when a class name is given,
 * "Cls.java(name:3)". deeper and atDepth derive new instances over the same shared data, so a
 * change to that data shows in all of them.
 */
package prirono;

import java.io.File;

public class CodeLocation implements ConfigSource
	{
	private final LocationData owner;
	private final int depth;

	private StringBuffer buildText()
		{
		StringBuffer buffer = new StringBuffer();
		return (depth == 0) ?
			buffer.append(owner.fileName) :
			buffer.append(owner.fileText).append(depth).append(owner.suffix);
		}

	public final String toString()
		{
		return (depth == 0) ?
			owner.fileName :
			buildText().toString();
		}

	public CodeLocation(String className, String fileName)
		{
		owner = new LocationData(this, fileName);
		if (className != null)
			{
			// Only the last path component is kept for the class form, so "src/A.java" becomes
			// "A.java" where the separator is '/'.
			int offset = fileName.lastIndexOf(File.separatorChar);
			if (offset != -1) fileName = fileName.substring(offset + 1);
			owner.fileText = className + ".java" + '(' + fileName + ':';
			owner.suffix = ")";
			}
		// Public constructors start at depth 1, so a fresh location prints a number.
		depth = 1;
		}

	private CodeLocation(LocationData owner, int depth)
		{
		this.owner = owner;
		this.depth = depth;
		}

	public CodeLocation(String fileName)
		{
		this(null, fileName);
		}

	public final CodeLocation deeper() { return new CodeLocation(owner, depth + 1); }

	/**
	 * The argument is added to the current depth rather than replacing it; an offset of zero
	 * returns this same instance.
	 */
	public final CodeLocation atDepth(int depth) { return (depth == 0) ? this : new CodeLocation(owner, this.depth + depth); }

	public final CodeLocation getLocation() { return this; }

	/**
	 * Builds a depth-zero location with no class name, which prints only the source name.
	 */
	public static CodeLocation of(String source) { return new CodeLocation(new CodeLocation(null, source).owner, 0); }

	public StringBuffer buildMessage(String message) { return buildText().append(": ").append(message); }

	public String getFileName()
		{
		return owner.fileName;
		}
	}
