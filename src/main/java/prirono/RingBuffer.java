/*
 * Growable circular byte buffer: writes go in at writePos and wrap to index 0, reads advance
 * readPos, and size counts the bytes between them. When a write would overflow, grow doubles the
 * array until it is large enough and copies the contents so they start at index 0. totalRead
 * counts every byte consumed and is part of equality along with the readable bytes.
 */
package prirono;

/**
 * General purpose indexed buffer for varying sized data.
 */
public final class RingBuffer extends ByteWriter implements BufferAccess, Marker6
{
    private byte[] data;
    private int size;
    private int readPos;
    private int writePos;
    private long bufferStart;
    /**
     * Bytes consumed so far, counted from the offset given to the constructor.
     */
    private long totalRead;

    public RingBuffer()
    {
        this.data = new byte[64];
        this.reset();
    }

    public RingBuffer(long startForWrites, byte[] input, int start, int length)
    {
        // The given array is used as the storage itself. writePos wraps once: a 64-byte array with
        // start 60 and length 10 gives writePos 6.
        this.data = input;
        this.totalRead = startForWrites;
        this.bufferStart = startForWrites;
        this.size = length;
        this.readPos = start;
        this.writePos = start + length;

        if (this.writePos >= this.data.length)
            this.writePos -= this.data.length;
    }

    public RingBuffer(byte[] input, int start, int length)
    {
        this(0, input, start, length);
    }

    private void grow( int minAdditionalSpace )
    {
        int required = this.size + minAdditionalSpace;
        // Doubles until strictly above size plus request: 60 stored in 64 bytes plus 10 more needs
        // 70, so capacity becomes 128. The max with 1 keeps a zero-length array from staying at 0.
        int newCapacity = Math.max(this.data.length * 2, 1);

        while (!(newCapacity > required)) newCapacity *= 2;

        byte[] copy = new byte[newCapacity];
        // Contents that do not wrap are copied in one piece; otherwise the tail from readPos comes
        // first and then the head up to writePos.
        if (this.readPos + this.size < this.data.length)
            System.arraycopy(this.data, this.readPos, copy, 0, this.size);
        else if (this.size != 0)
        {
            int chunkLength = this.data.length - this.readPos;
            System.arraycopy(this.data, this.readPos, copy, 0, chunkLength);
            System.arraycopy(this.data, 0, copy, chunkLength, this.writePos);
        }

        this.bufferStart = this.totalRead;
        this.readPos = 0;
        this.writePos = this.size;
        this.data = copy;
    }

    private void advanceWrite( int count )
    {
        // A single subtraction is enough because a write never exceeds capacity after grow.
        this.writePos += count;
        if (this.writePos >= this.data.length)
            this.writePos -= this.data.length;

        this.size += count;
    }

    private void advanceRead( int count )
    {
        this.readPos += count;
        if (this.readPos >= this.data.length)
            this.readPos -= this.data.length;

        this.size -= count;
        this.totalRead += count;
    }

    public int available()
    {
        return this.size;
    }

    public boolean isEmpty()
    {
        return this.size == 0;
    }

    public byte[] array()
    {
        return this.data;
    }

    public int readIndex()
    {
        return this.readPos;
    }

    public boolean isContiguous()
    {
        return this.readPos >= this.writePos;
    }

    public void reset()
    {
        this.writePos = 0;
        this.readPos = 0;
        this.size = 0;
        this.totalRead = 0;
        this.bufferStart = 0;
    }

    public long skip(long skipCount)
    {
        // Skips at most what is stored: asking for 100 with 30 stored skips 30 and returns 30.
        int allowed = (int) Math.min(skipCount, this.size);
        this.advanceRead(allowed);
        return allowed;
    }

    public int writeRange(byte[] bytes, int offset, int count)
    {
        if (this.size + count > this.data.length)
            this.grow(count);

        // Copies up to the array end and the rest from index 0: 10 bytes at writePos 60 in 64
        // bytes go in as 4 and then 6.
        int left = Math.min(this.data.length - this.writePos, count);
        System.arraycopy(bytes, offset, this.data, this.writePos, left);
        if (left != count)
            System.arraycopy(bytes, offset + left, this.data, 0, count - left);

        this.advanceWrite(count);
           return count;
    }

    public int writeOne(int bite)
    {
        if (this.size + 1 > data.length)
            this.grow(1);
        this.data[this.writePos] = (byte)bite;
        this.advanceWrite(1);
        return 1;
    }
    
    public String toString()
       {
        if (this.isEmpty()) return "{}";
        
        // The text joins the part up to the array end with the wrapped part; an empty buffer gives
        // "{}".
        int length = Math.min(this.data.length - this.readPos, this.size);
        String result = TextUtil.bytesToString(this.data, this.readPos, length);
        if (length != this.size)
            result += TextUtil.bytesToString(this.data, 0, this.size - length);

        return result;
    }

    public boolean equals(Object other)
    {
        if ( other == null ) return false;
        if ( this == other ) return true;
        if ( !(other instanceof RingBuffer ) ) return false;

        RingBuffer buffer = (RingBuffer)other;
        // Equal means same readable bytes and same totalRead; capacity and positions may differ.
        if (this.size != buffer.size) return false;
        if (this.totalRead != buffer.totalRead) return false;

        int myIndex = this.readPos;
        int theirIndex = buffer.readPos;
        for (int i = 0; i < this.size; i++)
        {
            if (this.data[myIndex] != buffer.data[theirIndex])
                return false;

            theirIndex++;
            if (theirIndex >= buffer.data.length)
                theirIndex -= buffer.data.length;

            myIndex++;
            if (myIndex >= this.data.length)
                myIndex -= this.data.length;
        }
        return true;
    }

    public int hashCode()
    {
        // Wrapped contents are hashed in two segments, with the first segment's result as the
        // starting value for the second.
        if (this.readPos + this.size <= this.data.length)
            return CodecUtil.hashBytes(this.data, this.readPos, this.size, 0);
        else
        {
            int chunkLength = (this.data.length - this.readPos);
            int partialHash = CodecUtil.hashBytes(this.data, this.readPos, chunkLength, 0);
            return CodecUtil.hashBytes(this.data, 0, this.size - chunkLength, partialHash);
        }
    }
}
