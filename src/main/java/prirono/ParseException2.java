/*
 * Checked parse exception; with a ConfigSource, the message gets that source's buildMessage
 * prefix.
 */
package prirono;

public class ParseException2 extends Exception{
  public ParseException2(String reason){
    super(reason);
  }
  
  public ParseException2(ConfigSource source,String msg){
    super(source!=null?source.buildMessage(msg).toString():msg);
  }
  
  public ParseException2(){}
  public static boolean verbose;
}
