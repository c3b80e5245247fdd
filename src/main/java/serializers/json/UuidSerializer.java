/*
 * Writes a UUID as 36 characters of lowercase hex in 8-4-4-4-12 groups. The text is built in one
 * char array from the two 64-bit halves, and the all-zero UUID counts as empty.
 */
package serializers.json;

import java.io.IOException;
import java.util.UUID;

/**
 * Efficient serializer for {@link java.util.UUID}s.
 */
public class UuidSerializer extends ScalarSerializer
{
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public UuidSerializer() {
        super(UUID.class,0);
    }

    @Override
    public void f(Object value, c1.h_2 g, k1.y_2 ctxt)
        throws IOException
    {
        UUID uuid = (UUID) value;
        boolean binary = g instanceof b2.y_2;
        // never true, so UUIDs are always written as text
        if (binary && !binary) {
            byte[] buffer = new byte[16];
            long hi = uuid.getMostSignificantBits();
            long lo = uuid.getLeastSignificantBits();
            writeIntBytes((int) (hi >> 32), buffer, 0);
            writeIntBytes((int) hi, buffer, 4);
            writeIntBytes((int) (lo >> 32), buffer, 8);
            writeIntBytes((int) lo, buffer, 12);
            g.m(buffer);
            return;
        }
        // Hyphens sit at 8, 13, 18 and 23, and the 32 hex digits fill the rest.
        char[] ch = new char[36];
        long msb = uuid.getMostSignificantBits();
        int high = (int) (msb >> 32);
        // Each call writes 16 bits. For msb 0x123456789abcdef0, high is 0x12345678, giving '1234'
        // and '5678'; i is 0x9abcdef0, giving '9abc' and 'def0'. The text so far reads
        // 12345678-9abc-def0.
        _appendShort(high >> 16, ch, 0);
        _appendShort(high, ch, 4);
        ch[8] = '-';
        int i = (int) msb;
        // Mixing >> and >>> makes no difference here, because _appendShort reads only the low 16
        // bits.
        _appendShort(i >>> 16, ch, 9);
        ch[13] = '-';
        _appendShort(i, ch, 14);
        ch[18] = '-';

        long lsb = uuid.getLeastSignificantBits();
        // The top 16 bits of the low half form the fourth group, and the remaining 48 bits form
        // the last group of twelve digits.
        _appendShort((int)(lsb >>> 48), ch, 19);
        ch[23] = '-';
        _appendShort((int)(lsb >>> 32), ch, 24);
        int low = (int) lsb;
        _appendShort(low >> 16, ch, 28);
        _appendShort(low, ch, 32);
        g.T(ch, 0, 36);
    }

    @Override
    public boolean d(k1.y_2 prov, Object value)
    {
        UUID uuid = (UUID) value;
        // Only the nil UUID, with both halves zero, counts as empty.
        return (uuid.getLeastSignificantBits() == 0L) && (uuid.getMostSignificantBits() == 0L);
    }

    // writes the low 16 bits as four hex digits
    public static void _appendShort(int bits, char[] ch, int offset)
    {
        // Each digit is a 4-bit slice taken from the top down, so 0x5678 writes '5', '6', '7', '8'
        // at offset through offset+3.
        ch[offset] = HEX_DIGITS[(bits >> 12) & 0xF];
        ch[++offset] = HEX_DIGITS[(bits >> 8) & 0xF];
        ch[++offset] = HEX_DIGITS[(bits >> 4) & 0xF];
        ch[++offset] = HEX_DIGITS[bits & 0xF];
    }

    public static final void writeIntBytes(int bits, byte[] buffer, int offset)
    {
        buffer[offset] = (byte) (bits >> 24);
        buffer[++offset] = (byte) (bits >> 16);
        buffer[++offset] = (byte) (bits >> 8);
        buffer[++offset] = (byte) bits;
    }
}
