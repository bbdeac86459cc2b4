/*
 * Collects the node sequence for an XmlParser, merging the text between nodes into TextNode
 * entries. Text is appended to a pending CharBuilder handed out by ensureBuffer, with a deferred
 * single space added once markSpaced was called. finish flushes the pending text before appending
 * the given node, and flushAll appends any remaining text and returns the whole list.
 */
package prirono;

class LineBuilder
	{
	private LinkedObjectList tokens;
	private CodeLocation location;
	private CharBuilder pending;
	private boolean spaced;
	final XmlParser owner;

	LineBuilder(XmlParser parent)
		{
		owner = parent;
		tokens = new LinkedObjectList();
		location = null;
		pending = null;
		spaced = false;
		}

	public void setLocation(CodeLocation value)
		{
		// Keeps the first location seen until finish resets it to null.
		if (location == null) location = value;
		}

	public void markSpaced() { spaced = true; }

	// make sure that a non-null buffer is available, and add a space if needed
	public CharBuilder ensureBuffer(CodeLocation start)
		{
		if (pending == null)
			{
			pending = new CharBuilder();
			location = start;

				if (ConfigNode.branchFlag == 0) { spaced = false; return pending; }
			}
		else if (pending.length() == 0)
			location = start;

		if (spaced) pending.append(' ');
		spaced = false;
		return pending;
		}

	public void finish(ConfigNode value)
		{
		if (pending != null)
			{
			if (spaced) pending.append(' ');
			// Empty text produces no TextNode, though a pending space alone still does.
			if (pending.length() > 0) tokens.addLast(new TextNode(location, pending.toString()));
			pending.setLength(0);
			spaced = false;
			location = null;
			}
		tokens.addLast(value);
		}

	public LinkedObjectList flushAll()
		{
		// Leftover text is appended without a trailing space, even if markSpaced was called.
		if (pending != null && pending.length() > 0) tokens.addLast(new TextNode(location, pending.toString()));
		return tokens;
		}
	}
