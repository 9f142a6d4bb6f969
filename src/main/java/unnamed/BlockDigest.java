package unnamed;

/**
 * Buffers input into 4-byte blocks and hands each full block to processWord; byteCount counts
 * every byte taken in, whichever path it came through.
 */
public abstract class BlockDigest implements ExtendedDigest
{
	private long byteCount;
	private byte[] buffer = new byte[4];
	private int bufferPos = 0;
	
	protected BlockDigest() 
	{
				
	}

	public void update(byte in)
	{
		this.buffer[this.bufferPos++] = in;

		if (this.bufferPos == this.buffer.length)
		{
			processWord(this.buffer, 0);
			this.bufferPos = 0;
		}

		this.byteCount++;
	}

	protected abstract void processLength(long bitLength);

	@Override
	public void update(byte[] input, int inOff, int length)
	{
		//
		// fill/process the initial buffer if there is anything...
		//
		while ((this.bufferPos != 0) && (length > 0))
		{
			update(input[inOff]);

			inOff++;
			length--;
		}

		//
		// process whole words.
		//
		while (length > this.buffer.length)
		{
			// Strictly greater, so a last exact block still goes through update and the buffer.
			processWord(input, inOff);

			inOff += this.buffer.length;
			length -= this.buffer.length;
			this.byteCount += this.buffer.length;
		}

		//
		// load in the remainder.
		//
		while (length > 0)
		{
			update(input[inOff]);

			inOff++;
			length--;
		}
	}

	protected abstract void processWord(byte[] buf, int idx);

	@Override
	public void reset()
	{
		this.byteCount = 0;

		this.bufferPos = 0;
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = 0;
	}

	@Override
	public int getByteLength()
	{
		return 64;
	}

	public void finish()
	{
		// The length is taken before padding, so pad bytes are not counted; 5 bytes in gives 40.
		long bitLength = (byteCount << 3);

		//
		// add the pad bytes.
		//
		update((byte)128);

		// Zero-fill until the 4-byte block completes; 5 bytes plus the pad byte need 2 zeros.
		while (this.bufferPos != 0)
			update((byte)0);

		processLength(bitLength);

		processBlock();
	}
	
	protected abstract void processBlock();
}
