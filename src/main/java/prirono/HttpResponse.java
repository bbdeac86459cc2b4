/*
 * Adds a response status line to HttpMessage. The stream constructor reads the headers through
 * readHeaders and parses the first line into version, code and reason. The no-argument constructor
 * keeps the 500 defaults.
 */
package prirono;

import java.io.IOException;
import java.io.InputStream;

public class HttpResponse extends HttpMessage{
  private String protocolVersion="HTTP/1.0";
  private int statusCode=500;
  private String reasonPhrase="Internal Server Error";
  
  public int getStatusCode(){
    return statusCode;
  }
  
  /**
   * The range is half-open: inRange(200,300) is true for 200 to 299 and false for 300.
   */
  public boolean inRange(int minCode,int maxCode){
    if(minCode<=statusCode&&statusCode<maxCode)
      return true;
    return false;
  }
  
  public String getStatusText(){
    return reasonPhrase+" "+statusCode;
  }
  
  public String toString(){
    String firstLine=protocolVersion+" "+statusCode+" "+reasonPhrase+"\r\n";
    // The body itself is not printed; its length is appended only when positive.
    String buf=new String(buildRequestBytes(firstLine,false));
    if(getBodyLength()>0)
      return buf+"+ Data: "+getBodyLength()+" bytes.";
    return buf;
  }
  
  /**
   * Example: HTTP/1.1 404 Not Found gives HTTP/1.1, 404 and Not Found. HTTP/1.1 200 throws,
   * because no space follows the code.
   */
  private void parseStatusLine(String firstLine)throws ProtocolException{
    firstLine=firstLine.trim();
    int fl=firstLine.indexOf(" ");
    if(fl<0)
      throw new ProtocolException("The first Http line is not valid: odd protocol.");
    protocolVersion=firstLine.substring(0,fl).trim();
    firstLine=firstLine.substring(fl).trim();
    fl=firstLine.indexOf(" ");
    if(fl<0)
      throw new ProtocolException("The first Http line is not valid: Missing message?.");
    String codeStr=firstLine.substring(0,fl).trim();
    try{
      statusCode=Integer.parseInt(codeStr);
    }catch(NumberFormatException nfe){
      throw new ProtocolException("The first Http line is not valid: parse error at code number.");
    }
    reasonPhrase=firstLine.substring(fl).trim();
  }
  
  public HttpResponse(InputStream inS)throws ProtocolException,IOException{
    String firstLine=readHeaders(inS);
    parseStatusLine(firstLine);
  }
  
  public HttpResponse(){}
  
  protected boolean isReadUntilClose(){
    return false;
  }
}
