/*
 * Writes Float values as single-precision numbers through the generator. INSTANCE is one shared
 * copy built when the class loads.
 */
package serializers.json;

import java.io.IOException;

@l1.a_2
public class FloatSerializer
    extends NumericSerializer<Object>
{
   public static final FloatSerializer INSTANCE = new FloatSerializer();

    public FloatSerializer() {
        super(Float.class, 4,"number");
    }


    @Override
    public void f(Object value, c1.h_2 g, k1.y_2 provider) throws IOException
    {
        g.v(((Float) value).floatValue());
    }

}
