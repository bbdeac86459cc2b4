/*
 * Turns a parsed configuration tree into a PropertyResolver in fixed steps. parse reads the stream
 * with the ResponseParser and replaces every include element by the tree parsed from its file. It
 * then expands macros, builds a resolver on the expanded tree with the lookup, and flattens
 * include, macroexp, property and e elements into their parents. The returned resolver is built on
 * that filtered tree with no lookup, and the input stream is closed on every path.
 */
package prirono;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MacroPreprocessor {

	/** Entity texts ("&quot;", "&apos;", "&amp;", "&lt;", "&gt;"), each preceded by a separator. */
	private static final char[] ENTITY_TEXT;
	/** Start offsets of the entities in ENTITY_TEXT. */
	private static final int[] ENTITY_OFFSETS;
	/** Characters replaced by the entities. */
	private static final char[] ENTITY_CHARS;

	public MacroPreprocessor() {
	}

	/**
	 * Returns false when the node must be dropped from its parent and true when it stays. The
	 * macro map is shared across the whole depth-first, in-order walk, so a macroexp must come
	 * after its macrodef in document order or it throws.
	 */
	private static boolean expandMacros(ConfigNode node, ObjectHashMap macros) throws ParseException2 {
		int counter = ConfigNode.branchFlag;
		if (node instanceof TextNode) return true;

		if (node.getTag().equals("macrodef")) {
			macros.put(node.getAttribute("id"), node);
			if (node.getChildren().isEmpty())
				Assert.ensure(false, "{%]j8p");
			return false; // remove from parse tree.
		}
		if (node.getTag().equals("macroexp")) {
			String macroId = node.getAttribute("id");
			ConfigNode macro = (ConfigNode) macros.get(macroId);
			if (macro == null) throw new ParseException2(new StringBuffer("{%]Gyb").append(macroId).append(
					"{%]CPe").toString());
			// A deep copy is taken so each expansion gets its own nodes. The macro body is not
			// expanded when it is defined; the copied children are expanded below as children of
			// the macroexp, so nested macroexp elements inside a body are resolved here.
			ConfigNode expansion = macro.copy(true);
			node.getChildren().addAll(expansion.getChildren());
		}

		EntryIterator iterator = node.getChildren().getRoot(); // returns an iterator over the children.
		LinkedObjectList kept = new LinkedObjectList();
		// Whenever ConfigNode.branchFlag is non-zero the first pass calls next() without checking
		// hasNext().
		for (boolean skipCheck = counter != 0; skipCheck || iterator.hasNext(); skipCheck = false) {
			ConfigNode child = (ConfigNode) iterator.next();
			if (expandMacros(child, macros)) kept.addLast(child);
		}
		// Only the kept children are stored, which removes macrodef elements from the tree.
		node.setChildren(kept);
		return true;
	}

	public static void expand(ConfigNode node) throws ParseException2 {
		expandMacros(node, new ObjectHashMap());
	}

	/**
	 * Builds a new tree and does not modify the given one. An include element is replaced by the
	 * root of the parsed file, and that root is searched again, so includes nested in included
	 * files are resolved too.
	 */
	public static ConfigNode includeFiles(ResponseParser parser, ConfigNode node) throws ParseException2,
			FileNotFoundException, IOException {
		int counter = ConfigNode.branchFlag;
		if (node instanceof TextNode) return node;

		if (node.getTag().equals("include")) {
			if (node.getChildren().size() != 0) throw new ParseException2("{%]mza");
			String fileName = node.getAttribute("file");
			// The file name is passed to the parser before parsing, the same way parseFile passes
			// its path.
			parser.setContentType(fileName);
			InputStream in = new BufferedInputStream(new FileInputStream(fileName));
			ConfigNode included;
			try {
				included = parser.parse(in);
			} finally {
				in.close();
			}
			return includeFiles(parser, included);
		}
		LinkedObjectList children = new LinkedObjectList();
		EntryIterator iterator = node.getChildren().getRoot();
		for (boolean skipCheck = counter != 0; skipCheck || iterator.hasNext(); skipCheck = false)
			children.addLast(includeFiles(parser, (ConfigNode) iterator.next()));

		return new ConfigNode(children, node.getAttributes(), node.getTag(), node.getLocation());
	}

	/**
	 * Returns the nodes that take this node's place in its parent's child list. A text node stands
	 * for itself. For example, with e in the set, a tree a containing e containing x gives a with
	 * x as its direct child.
	 */
	private static LinkedObjectList collectNodes(ConfigNode node, IdentitySet pendingChange, boolean root) {
		int counter = ConfigNode.branchFlag;
		LinkedObjectList nodes = new LinkedObjectList();
		if (node instanceof TextNode) {
			nodes.addLast(node);
			return (nodes);
		}
		EntryIterator iterator = node.getChildren().getRoot();
		for (boolean skipCheck = counter != 0; skipCheck || iterator.hasNext(); skipCheck = false)
			nodes.addAll(collectNodes((ConfigNode) iterator.next(), pendingChange, false));

		// Listed non-root elements without a "dstid" attribute are replaced by their children.
		if (!root && pendingChange.contains(node.getTag()) && !node.hasAttribute("dstid")) {
			return (nodes);
		}
		LinkedObjectList wrapped = new LinkedObjectList();
		wrapped.addLast(new ConfigNode(nodes, node.getAttributes(), node.getTag(), node.getLocation()));
		return (wrapped);
	}

	public static ConfigNode filter(ConfigNode node, IdentitySet pendingChange) {
		// The root is always wrapped, so the list holds exactly one node and getFirst cannot
		// throw.
		return (ConfigNode) collectNodes(node, pendingChange, true).getFirst();
	}

	public static PropertyResolver parse(InputStream exchange, ObjectHashMap replacements, PropertyLookup lookup,
			ResponseParser parser) throws ParseException2, IOException {
		int counter = ConfigNode.branchFlag;
		PropertyResolver resolver;
		try {
			ConfigNode root = includeFiles(parser, parser.parse(exchange));
			IdentitySet names = new IdentitySet();
			expand(root);
			// This resolver sees the expanded tree before filtering and uses the lookup. The
			// resolver returned below is a separate one built on the filtered tree.
			new PropertyResolver(root, replacements, lookup);
			names.addIfAbsent("include");
			names.addIfAbsent("macroexp");
			names.addIfAbsent("property");
			names.addIfAbsent("e");
			ConfigNode filtered = filter(root, names);
			resolver = new PropertyResolver(filtered, replacements, null);
		} finally {
			exchange.close();
		}
		if (Waiter.debugFlag) {
			counter++;
			ConfigNode.branchFlag = counter;
		}
		return resolver;
	}

	/**
	 * Parses a file, expanding the macros and adding the properties together with the replacements given.
	 * 
	 * @param folder
	 *          path of the file to parse
	 * @param replacements
	 * @param lookup
	 * @param parser
	 */
	public static PropertyResolver parseFile(String folder, ObjectHashMap replacements, PropertyLookup lookup,
			ResponseParser parser) throws ParseException2, IOException {
		LogFacade.logTagged(new StringBuffer("{%]J9z").append(folder).toString(), 15, "{%]o27");
		parser.setContentType(folder);
		// The stream opened here is closed by parse.
		return parse(new BufferedInputStream(new FileInputStream(folder)), replacements, lookup, parser);
	}

	static {
		// Layout: one separator slot (left as '\0') before each entity, so ENTITY_OFFSETS point
		// just past the separators, e.g. "&apos;" starts at 8.
		char[] text = new char[31];
		text[1] = '&';
		text[2] = 'q';
		text[3] = 'u';
		text[4] = 'o';
		text[5] = 't';
		text[6] = ';';
		text[8] = '&';
		text[9] = 'a';
		text[10] = 'p';
		text[11] = 'o';
		text[12] = 's';
		text[13] = ';';
		text[15] = '&';
		text[16] = 'a';
		text[17] = 'm';
		text[18] = 'p';
		text[19] = ';';
		text[21] = '&';
		text[22] = 'l';
		text[23] = 't';
		text[24] = ';';
		text[26] = '&';
		text[27] = 'g';
		text[28] = 't';
		text[29] = ';';
		ENTITY_TEXT = text;
		ENTITY_OFFSETS = new int[] {1, 8, 15, 21, 26};
		ENTITY_CHARS = new char[] {'"', '\'', '&', '<', '>'};
	}

}
