/*
 * Encodes a ServerAddress as its toString text and decodes it through the ServerAddress string
 * constructor.
 */
package prirono;

public class ServerAddressCodec implements Codec {

  public String encode(Object o) {
    return ((ServerAddress)o).toString();
  }

  public Object decode(String string) throws ParseException2 {
    return new ServerAddress(string);
  }

  public Class getValueClass() {
    return ServerAddress.class;
  }
}
