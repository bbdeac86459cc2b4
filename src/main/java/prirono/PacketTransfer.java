/*
 * Writes one packet into a buffer. It reserves header space, appends the payload (gzip-compressed
 * when mode is 1, raw otherwise), then fills in the header at the reserved position.
 */
package prirono;

import java.io.IOException;

public class PacketTransfer {

   public static int debugLevel;


   public static void transfer(GrowableByteBuffer packet, GrowableByteBuffer payload, byte mode) {
      int level = debugLevel;
      // The start offset marks where the header goes. The length passed at the end is size() -
      // start, so it covers the header and the body.
      int start = packet.size();

      try {
         packet.skip(PacketHeader.headerSize());
         if(mode == 1) {
            CodecUtil.gzip(payload, packet);
            if(level != 0) {
               Waiter.debugFlag = !Waiter.debugFlag;
               payload.copyTo(packet);
            }
         } else {
            payload.copyTo(packet);
         }

         PacketHeader.writeHeader(packet, start, packet.size() - start, (byte)0, mode);
      } catch (IOException e) {
         // An IOException from compression or copying is passed to Assert.ensure instead of being
         // rethrown.
         Assert.ensure(false, "{%]SvZ" + e);
      }

   }
}
