package org.torvaria.pxfoundation;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
     Provides access to the single null value.
 */
public final class SZNull implements java.lang.Comparable, Externalizable {
    
    private static final Log LOG = LogFactory.getLog(SZNull.class);
    
    /**
     Version for serialization.
     */
    private static final long serialVersionUID = 9144395214029823347L;
    
    /**
     Public only because Externalizable reads through it; readResolve swaps each instance read
     for the single null value.
     */
    public SZNull() {
    }
    
    /**
     Only constructed one time.
     */
    private static final SZNull _nullValue = new SZNull();
    
    /**
     Returns the single null value.
     */
    public static SZNull nullValue() {
        return _nullValue;
    }
    
    /**
     Returns zero if the specified object is the null value,
     otherwise a positive integer.
     */
    public int compareTo(Object anObject) {
        // Identity test: only the shared instance compares as 0. Any other argument, null
        // included, gives 1 without throwing.
        if (nullValue() == anObject) {
            return 0;
        } else {
            return 1;
        }
    }
    
    /**
     Writes nothing; the null value has no state.
     */
    public void writeExternal(ObjectOutput anOutputStream) throws IOException {
    }
    
    /**
     Reads nothing; the null value has no state.
     */
    public void readExternal(ObjectInput anInputStream) throws IOException, ClassNotFoundException {
    }
    
    /**
     Returns the correct (singleton) version of the SZNull value on deserialization.
     */
    private Object readResolve() throws ObjectStreamException {
        // Swaps each deserialized copy for the shared instance, so the identity test in compareTo
        // still holds.
        return nullValue();
    }

}
