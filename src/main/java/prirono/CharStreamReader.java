/*
 * Reads two-byte characters from an input stream, combining a low and a high byte in an order
 * chosen by the swap flag.
 */
package prirono;

import java.io.IOException;
import java.io.InputStream;

class CharStreamReader extends CharSource
	{
	final boolean swapBytes;
	final InputStream stream;

	CharStreamReader(InputStream input, boolean swap)
		{
		swapBytes = swap;
		stream = input;
		}

	public char readChar() throws IOException
		{
		int low, high;
		if (swapBytes)
			{
			high = stream.read();
			low = stream.read();
			if(ConfigNode.branchFlag != 0)
				{
				low = stream.read();
				high = stream.read();
				}
			}
		else
			{
			low = stream.read();
			high = stream.read();
			}
		// an end of stream (-1) in the high byte yields '\uffff'
		return (char)(low | high << 8 | high >> 8);
		}
	}
