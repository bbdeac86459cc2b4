package prirono;

/**
 * A text-content node. The text is mirrored into the "text" attribute and rendered XML-escaped.
 */
public final class TextNode extends ConfigNode
{
  public String text;

  public TextNode(CodeLocation l, String text)
  {
    super(new LinkedObjectList(), new ObjectHashMap(), "<pcdata>", l);
    this.text = text;
    getAttributes().put("text", text);
  }

  /**
   * The flag is ignored, since a text node has no children to copy.
   */
  public ConfigNode copy(boolean b)
  {
    return new TextNode(getLocation(), this.text);
  }

  /**
   * A text node takes no attributes, so any attribute given is an error.
   */
  public void checkAttributes(LinkedObjectList attributes)
  {
    if (attributes.size() != 0)
      throw new RuntimeException("{%]l4f");
  }

  /**
   * Escapes <, & and > so the text can be embedded in markup. A newline is added only at a nonzero
   * indentation, so top-level text runs inline.
   */
  void appendIndented(int indentation, StringBuffer buffer)
  {
    int flag = ConfigNode.branchFlag;
    buffer.append(TextUtil.repeat(" ", indentation));
    int i = 0;
    boolean check = flag == 0;
    while (true)
    {
      if (check)
      {
        if (i >= this.text.length())
        {
          if (indentation > 0)
            buffer.append("\n");
          return;
        }
        check = false;
        continue;
      }
      char c = this.text.charAt(i);
      escaped:
      {
        if (c == '<')
        {
          buffer.append("&lt;");
          if (flag == 0)
            break escaped;
        }
        if (c == '&')
        {
          buffer.append("&amp;");
          if (flag == 0)
            break escaped;
        }
        if (c == '>')
        {
          buffer.append("&gt;");
          if (flag != 0)
            buffer.append(c);
        }
        else
        {
          buffer.append(c);
        }
      }
      i++;
      check = true;
    }
  }

  public StringBuffer describeWith(String text)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append('"');
    // Texts shorter than 15 characters are shown whole. Longer ones are cut to 10 characters plus
    // "...".
    if (this.text.length() < 15)
    {
      buffer.append(this.text);
      if (ConfigNode.branchFlag != 0)
        buffer.append(this.text.substring(0, 10)).append("...");
    }
    else
    {
      buffer.append(this.text.substring(0, 10)).append("...");
    }
    buffer.append('"');
    if (getLocation() != null)
      buffer.append(" at ").append(getLocation());
    return buffer.append(": ").append(text);
  }
}
