/*
 * Writes any Number as a 32-bit int, so a Long 4294967297 is written as 1 and a Double 2.9 as 2.
 */
package serializers.json;

import java.io.IOException;

@l1.a_2
public class IntegerSerializer
    extends NumericSerializer<Object>
{
    public final static IntegerSerializer INSTANCE = new IntegerSerializer();

    public IntegerSerializer() {
        super(Number.class, 1, "integer");
    }


    @Override
    public void f(Object value, c1.h_2 g, k1.y_2 provider) throws IOException
    {
        g.w(((Number) value).intValue());
    }

}
