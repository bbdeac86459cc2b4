/*
 * Walks a configuration node tree once, during construction, giving each element inherited
 * attributes and replacing ${...} references in attribute values. Parent attributes flow down
 * unless a node's xmlpragma contains noinherit. Nodes with a dstid become targets that srcid can
 * copy attributes from and that name.sub references can read, and property elements fill the
 * shared properties map. A reference is looked up in a registered node, the node's own attributes,
 * the properties map, the substitution-only map and finally the PropertyLookup.
 */
package prirono;

public class PropertyResolver {
	private ObjectHashMap nodes = new ObjectHashMap();
	private ObjectHashMap properties;
	private ConfigNode root;
	private PropertyLookup lookup;

	private void resolveReferences(ConfigNode cn, ObjectHashMap attr, boolean doSubst, ObjectHashMap attrSubst) throws ParseException2 {
		int steps = 0;
		boolean dirty = true;
		while (dirty) {
			// Each pass that changes attr counts one step, and after 10000 such passes resolution
			// fails with an error instead of continuing.
			if (steps >= 10000) {
				throw new ParseException2(cn, "{%]0Pj");
			}
			dirty = false;
			boolean substituted = false;
			String refName = null;
			ExtendedIterator en = attr.getHeader();
			while (en.hasNext()) {
				String name = (String) en.next();
				String value = (String) en.nextValue();
				// Taking the last ${ resolves the innermost reference first. For ${a${b}},
				// startRef is 3 and endRef is 6, so b is read.
				int startRef = value.lastIndexOf("${");
				if (startRef != -1) {
					int endRef = value.indexOf("}", startRef);
					String ref = value.substring(startRef + 2, endRef);
					refName = ref;
					int dot = ref.indexOf(".");
					String refValue = null;
					// A dotted name whose prefix is a registered dstid reads the part after the
					// dot from that node. Any other name is tried in this node's attributes, then
					// properties, then the substitution map.
					if (dot != -1 && nodes.containsKey(ref.substring(0, dot))) {
						ConfigNode pn = (ConfigNode) nodes.get(ref.substring(0, dot));
						String subname = ref.substring(dot + 1);
						refValue = pn.decode(subname, null);
					} else {
						refValue = (String) attr.get(ref);
						if (refValue == null) {
							refValue = (String) properties.get(ref);
							if (refValue == null) {
								refValue = (String) attrSubst.get(ref);
							}
						}
					}
					// A value is substituted only when it holds no ${ itself, so a reference is
					// never replaced by another unresolved one. With a="x${b}y" and b="1", a
					// becomes "x1y".
					if (refValue != null && refValue.indexOf("${") == -1) {
						attr.put(name, value.substring(0, startRef) + refValue + value.substring(endRef + 1));
						substituted = true;
					}
				}
			}
			// refName stays null only when no value in this pass contains a reference, and that
			// ends resolution.
			if (refName == null) {
				return;
			}
			if (substituted) {
				dirty = true;
				steps++;
			} else if (doSubst) {
				String val = lookup != null ? lookup.lookup(refName) : null;
				if (val != null) {
					attr.put(refName, val);
					dirty = true;
					steps++;
				} else {
					throw new ParseException2(cn, "{%]vtk" + refName);
				}
			} else {
				// Without doSubst, unresolved references are left in place for the later call made
				// after srcid copies.
				return;
			}
		}
	}

	private void loadNode(ConfigNode cn, ObjectHashMap parentattrs, ObjectHashMap parentattrsSubst) throws ParseException2 {
		if (cn instanceof TextNode) {
			return;
		}
		// Per-node maps start from the parent's and are extended here for this node's children.
		ObjectHashMap attrs = new ObjectHashMap(parentattrs);
		ObjectHashMap attrsSubst = new ObjectHashMap(parentattrsSubst);
		ObjectHashMap nodeattrs = cn.getAttributes();
		boolean inherit = true;
		String pragma = (String) nodeattrs.get("xmlpragma");
		if (pragma != null && pragma.indexOf("noinherit") != -1) {
			inherit = false;
		}
		// With inheritance, parent attributes fill only the keys this node lacks. With noinherit
		// they go to the substitution-only map, where references can use them but the node does
		// not receive them, and children get no inherited attributes.
		if (inherit) {
			nodeattrs.putAllIfAbsent(attrs);
		} else {
			attrsSubst.putAll(attrs);
			attrs.clear();
		}
		ObjectHashMap copy;
		// The first pass does not consult lookup, and it lets srcid itself contain references
		// before it is split.
		resolveReferences(cn, nodeattrs, false, attrsSubst);
		String srcid = (String) nodeattrs.get("srcid");
		if (srcid != null) {
			String[] srcids = TextUtil.split(srcid, ",", true);
			for (int n = 0; n < srcids.length; n++) {
				String id = srcids[n];
				ConfigNode referenced = (ConfigNode) nodes.get(id);
				if (referenced == null) {
					throw new ParseException2(cn, "{%]61m" + id);
				}
				copy = new ObjectHashMap(referenced.getAttributes());
				// dstid is dropped from the copy so this node does not receive the source's id and
				// register a duplicate.
				copy.remove("dstid");
				if (inherit) {
					nodeattrs.putAllIfAbsent(copy);
					attrs.putAll(copy);
				} else {
					attrsSubst.putAll(copy);
				}
			}
		}
		// The second pass may call lookup and throws for any reference still unresolved.
		resolveReferences(cn, nodeattrs, true, attrsSubst);
		nodeattrs.remove("srcid");
		if (nodeattrs.containsKey("dstid")) {
			// A dstid registered twice is an error; put returns the earlier node.
			if (nodes.put(nodeattrs.get("dstid"), cn) != null) {
				throw new ParseException2(cn, "{%]9Kp" + nodeattrs.get("dstid"));
			}
		}
		if (cn.getTag().equals("property")) {
			properties.put(AttributeParser.requireString(nodeattrs, "name"), AttributeParser.requireString(nodeattrs, "value"));
		}
		ExtendedIterator en = nodeattrs.getHeader();
		while (en.hasNext()) {
			String name = (String) en.next();
			String value = (String) en.nextValue();
			// Attributes prefixed with _ pass to descendants without the underscore, so _color=red
			// gives children color=red.
			if (name.startsWith("_")) {
				attrs.put(name.substring(1), value);
			}
		}
		// Children load depth-first after their parent, so a srcid can name only a dstid
		// registered earlier in document order.
		EntryIterator en2 = cn.getChildren().getRoot();
		while (en2.hasNext()) {
			ConfigNode child = (ConfigNode) en2.next();
			loadNode(child, attrs, attrsSubst);
		}
	}

	public PropertyResolver(ConfigNode root, ObjectHashMap properties, PropertyLookup lookup) throws ParseException2 {
		this.root = root;
		this.properties = properties;
		this.lookup = lookup;
		// properties is filled in place with every property element's name and value.
		loadNode(root, new ObjectHashMap(), new ObjectHashMap());
	}

	public ConfigNode getRoot() {
		return root;
	}
}
