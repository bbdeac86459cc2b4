/*
 * Represents one element of a configuration tree: a tag, an attribute map, a list of child nodes
 * and an optional CodeLocation. Attributes are read as strings, with getAttribute throwing and
 * decode falling back to a default, and findChild searches the children by tag. toString
 * serializes the subtree as indented XML-like text through writeTo, which recurses into the child
 * nodes. The node is also a ConfigSource whose buildMessage puts the tag, any dstid attribute and
 * the location in front of error text.
 */
package prirono;

public class ConfigNode implements ConfigSource,Dictionary{
  public ConfigNode( LinkedObjectList children, ObjectHashMap attributes, String tag){
    this.children=children;
    this.attributes=attributes;
    this.tag=tag;
  }
  
  public ConfigNode( LinkedObjectList children, ObjectHashMap attributes, String tag, CodeLocation source){
    this.children=children;
    this.attributes=attributes;
    this.tag=tag;
    this.source=source;
  }
  
  public LinkedObjectList getChildren(){
    return children;
  }
  
  public ObjectHashMap getAttributes(){
    return attributes;
  }
  
  /**
   * A missing key and a non-string value both throw ParseException2, with this node as the source
   * so the message carries the tag and location.
   */
  public String getAttribute(String name)throws ParseException2{
    Object val=attributes.get(name);
    if(val instanceof String)
      return (String)val;
    throw new ParseException2(this,"{%]Wgw"+name+"{%]tfA");
  }
  
  public String decode(String name,String def){
    Object val=attributes.get(name);
    if(val instanceof String)
      return (String)val;
    return def;
  }
  
  /**
   * True for any non-null value, even one that getAttribute would reject because it is not a
   * String.
   */
  public boolean hasAttribute(String name){
    if(attributes.get(name)!=null)
      return true;
    return false;
  }
  
  public String getTag(){
    return tag;
  }
  
  /**
   * With recurse, every child is copied recursively, so every child must be a ConfigNode; without
   * it, the new list holds the same child objects. Attributes always go into a new ObjectHashMap,
   * and the tag and location are shared.
   */
  public ConfigNode copy(boolean recurse){
    LinkedObjectList clonedChildren;
    
    if(recurse){
      clonedChildren=new LinkedObjectList();
      
      for(EntryIterator i=children.getRoot();i.hasNext();){
        ConfigNode node=(ConfigNode)i.next();
        clonedChildren.addLast(node.copy(true));
      }
    }else
      clonedChildren=new LinkedObjectList(children);
    return new ConfigNode(clonedChildren,new ObjectHashMap(attributes),tag,source);
  }
  
  public void setChildren(LinkedObjectList children){
    this.children=children;
  }
  
  void writeTo(int indent,StringBuffer buffer){
    final int PREFER_WIDTH=80;
    buffer.append(TextUtil.repeat(" ",indent));
    buffer.append("<"+getTag());
    // -1 means no attribute is on the line yet; the first attribute sets the column to indent, and
    // each later one adds one for its separating space.
    int curLine=-1;
    IndexedHeap sorted=new IndexedHeap(Comparators.caseInsensitiveComparator);
    // Attributes are written in case-insensitive key order.
    sorted.build(attributes);
    for(;!sorted.isEmpty();){
      if(curLine!=-1)
        curLine++;
      else
        curLine=indent;
      String key=(String)sorted.peek().getKey();
      String value=(String)sorted.poll().getValue();
      // These two keys are never written.
      if(key.equals("element")||key.equals("srcid"))
        continue;
      
      StringBuffer am=new StringBuffer(key).append('=');
      // pick a quote character that needs no escaping, otherwise escape the value
      boolean ampPresent=value.indexOf('&')!=-1;
      boolean doubleQuotePresent=value.indexOf('"')!=-1;
      boolean singleAposPresent=value.indexOf('\'')!=-1;
      // Example: a"b has no & and no apostrophe, so it is written as 'a"b'. A value that holds &
      // or both quote kinds goes in double quotes with &, < and " escaped.
      if(!ampPresent&&!doubleQuotePresent){
        am.append('"').append(value).append('"');
      }else if(!ampPresent&&!singleAposPresent)
        am.append('\'').append(value).append('\'');
      else {
        am.append('"');
        
        for(int x=0;x<value.length();x++){
          char c=value.charAt(x);
          
          switch(c){
            case '&':am.append("&amp;");break;
            case '<':am.append("&lt;");break;
            case '"':am.append("&quot;");break;
            default:am.append(c);break;
          }
        }
        
        am.append('"');
      }
      // The line wraps when this attribute would pass column 80, but not while the column is still
      // within indent+4. Example at indent 0: at column 75, an attribute of length 10 gives
      // 76+10=86, so it starts a new line indented 4 and the column becomes 14.
      if((curLine+=am.length())>PREFER_WIDTH&&curLine>(indent+4)){
        buffer.append("\n"+TextUtil.repeat(" ",indent+4));
        curLine=indent+4;
        curLine+=am.length();
      }else
        buffer.append(' ');
      buffer.append(am);
    }
    LinkedObjectList kids=getChildren();
    if(kids.size()==0){
      buffer.append("/>\n");
      return;
    }
    // A single text child with no newline stays on the tag's line; other children are written two
    // spaces deeper, each cast to ConfigNode.
    if(kids.size()==1&&kids.get(0) instanceof TextNode&&((TextNode)kids.get(0)).toString().indexOf('\n')==-1){
      buffer.append(">");
      buffer.append(kids.get(0));
    }else{
      buffer.append(">\n");
      for(EntryIterator i=kids.getRoot();i.hasNext();){
        ConfigNode node=(ConfigNode)i.next();
        node.writeTo(indent+2,buffer);
      }
      buffer.append(TextUtil.repeat(" ",indent));
    }
    buffer.append("</"+getTag()+">\n");
  }
  
  public String toString(){
    StringBuffer buffer=new StringBuffer();
    writeTo(0,buffer);
    return buffer.toString();
  }
  
  /**
   * Returns the first child whose tag matches exactly, or alternative if none does.
   */
  public ConfigNode findChild(String tag,ConfigNode alternative){
    for(EntryIterator i=children.getRoot();i.hasNext();){
      ConfigNode node=(ConfigNode)i.next();
      if(node.getTag().equals(tag))
        return node;
    }
    return alternative;
  }
  
  public CodeLocation getLocation(){
    return source;
  }
  
  public ConfigSource lookup(String attrName){
    return this;
  }
  
  /**
   * Example: tag route, a dstid of a1 and a location give <route dstid="a1"> at the location, then
   * a colon and msg.
   */
  public StringBuffer buildMessage(String msg){
    StringBuffer buffer=new StringBuffer();
    buffer.append('<').append(tag);
    String dstid=(String)attributes.get("dstid");
    if(dstid!=null)
      buffer.append(" dstid=\""+dstid+"\"");
    buffer.append('>');
    if(source!=null)
      buffer.append(" at ").append(source);
    return buffer.append(": ").append(msg);
  }
  
  private LinkedObjectList children;
  private ObjectHashMap attributes;
  private final String tag;
  private CodeLocation source;
  public static int branchFlag;
}
