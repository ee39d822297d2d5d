/*
 * Gathers binary chunk data across successive tags, keeping the growing buffer in the shared
 * context under "BYTESTREAM". A group code 94 tag opens the buffer, sized by its int value, and
 * each 310 tag appends its bytes. Any other code decodes the buffer through the subclass's decode
 * and returns the result as a stop result. createValue decodes a buffer that is still open at the
 * end and removes it from the context.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.util.debug.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A resolver for Binary Chunk entities
 *
 */
abstract class BinaryChunkReader implements ValueResolver<byte[]>
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResolveResult<byte[]> resolve(Tag code, Map<String, Object> context)
	{
		if (code.getGroupCode() == 94)
		{
			assert context.get("BYTESTREAM") == null;
			context.put("BYTESTREAM", new ByteArrayOutputStream(code.getInt()));
			return ResolveResult.empty();
		}

		// Any code other than 94 that arrives before a buffer exists is rejected here.
		ByteArrayOutputStream chunkStream = (ByteArrayOutputStream)context.get("BYTESTREAM");
		if (chunkStream == null)
		{
			throw new UnexpectedGroupException(String.format("Unexpected group code: %s!", code.getGroupCode()));
		}
		if (code.getGroupCode() == 310)
		{
			try
			{
				chunkStream.write(code.getBytes());
			}
			catch (IOException e)
			{
				Debug.error(e);
			}
			return ResolveResult.empty();
		}

		Valued<byte[]> result = decode(chunkStream.toByteArray());
		return ResolveResult.ofStop(result);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Valued<byte[]> createValue(Map<String, Object> context)
	{
		ByteArrayOutputStream bos = (ByteArrayOutputStream)context.get("BYTESTREAM");
		if (bos == null)
		{
			return null;
		}

		context.remove("BYTESTREAM");
		return decode(bos.toByteArray());
	}

	protected abstract Valued<byte[]> decode(byte[] bytes);
}
