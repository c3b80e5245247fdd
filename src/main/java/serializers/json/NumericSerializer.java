/*
 * Base for the numeric serializers. b picks the serializer for a property from its format
 * override, and the constructor passes on only the handled class.
 */
package serializers.json;

import java.math.BigDecimal;

public abstract class NumericSerializer<T> extends ScalarSerializer implements x1.i_2
{
    public NumericSerializer(Class t, int p, String sig) {
        super(t,false);
    }

    @Override
    public k1.m_2<?> b(k1.y_2 provider, k1.c_2 property) throws k1.j_2 {
        b1.k_2.d_2 format = this.findFormatOverrides(provider, property, handledType);
        // a shape with ordinal 8 switches to the alternative serializers
        if (format != null && format.g.ordinal() == 8) {
            if (handledType == BigDecimal.class) {
                // reading the field initializes the enclosing class
                NumberSerializers serializers = NumberSerializers.INSTANCE;
                return NumberSerializers.AsString.INSTANCE;
            }
            return FallbackSerializer.INSTANCE;
        }
        // With no override, or with any other shape, the serializer keeps itself, so a Float
        // property stays with FloatSerializer.
        return this;
    }
}
