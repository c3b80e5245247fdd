/*
 * Writes Double values as JSON numbers. When type information is requested, only NaN and infinite
 * values get a type wrapper around the number; finite values are written bare.
 */
package serializers.json;

import java.io.IOException;

@l1.a_2
public class DoubleSerializer extends NumericSerializer<Object>
{

    public DoubleSerializer(Class<?> cls) {
        super(cls, 5,"number");
    }

    @Override
    public void f(Object value, c1.h_2 g, k1.y_2 provider) throws IOException
    {
        g.u((Double) value);
    }

    @Override
    public void g(Object value, c1.h_2 g, k1.y_2 provider, u1.g_2 typeSer) throws IOException
    {
        Double d = (Double) value;
        // NaN and infinite values are wrapped with type information
        boolean isNonFinite2 = Double.isNaN(d) || Double.isInfinite(d);
        if (isNonFinite2) {
            // The id returned by e is passed to f after the value is written, so the number sits
            // between the two calls.
            i1.a_2 typeIdDef = typeSer.e(g,
                    typeSer.d(value, c1.n.VALUE_NUMBER_FLOAT));
            g.u(d);
            typeSer.f(g, typeIdDef);
        } else {
            g.u(d);
        }
    }
}
