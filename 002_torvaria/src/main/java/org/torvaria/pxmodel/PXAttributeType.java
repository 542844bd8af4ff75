/*
 * Defines five attribute kinds (string, boolean, int, float and date), each holding an int code
 * that Hibernate's PersistentEnum stores through toInt and restores through fromInt. acceptsObject
 * checks a value's Java class against the kind and lets null through for every kind.
 */
package org.torvaria.pxmodel;

import java.util.Date;

import net.sf.hibernate.PersistentEnum;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PXAttributeType
  implements PersistentEnum
{
	private final static Log LOG = LogFactory.getLog(PXAttributeType.class);

	private static final int STRING_CODE = 0;
	private static final int BOOLEAN_CODE = 1;
	private static final int INT_CODE = 2;
	private static final int FLOAT_CODE = 3;
	private static final int DATE_CODE = 4;

	/**
	 * The constructor is private, so these five are the only instances, and callers compare them
	 * with ==.
	 */
	public static final PXAttributeType STRING  = new PXAttributeType(STRING_CODE);
	public static final PXAttributeType BOOLEAN = new PXAttributeType(BOOLEAN_CODE);
	public static final PXAttributeType INT     = new PXAttributeType(INT_CODE);
	public static final PXAttributeType FLOAT   = new PXAttributeType(FLOAT_CODE);
	public static final PXAttributeType DATE    = new PXAttributeType(DATE_CODE);

	private final int _code;
	private PXAttributeType(int code)
	{
		_code = code;
	}

	/**
	 * Maps a stored code back to its shared constant, so 3 gives FLOAT. Any code outside 0 to 4
	 * throws a RuntimeException rather than returning null.
	 */
	public static PXAttributeType fromInt(int code)
	{
		PXAttributeType result = null;
		switch (code)
		{
			case STRING_CODE:  result = STRING;  break;
			case BOOLEAN_CODE: result = BOOLEAN; break;
			case INT_CODE:     result = INT;     break;
			case DATE_CODE:    result = DATE;    break;
			case FLOAT_CODE:   result = FLOAT;   break;
			default:
				throw new RuntimeException("Unknown PXAttributeType code: " + code);
		}
		return result;
	}

	public int toInt()
	{
		return _code;
	}

	/**
	 * Uses instanceof, so a wrong boxed type fails: an Integer offered to FLOAT returns false.
	 */
	public boolean acceptsObject(Object object)
	{
		boolean acceptsObject = false;

		// A null object is accepted for every kind, which lets a caller store null in any typed
		// slot.
		if (object != null)
		{
			switch (_code)
			{
				case STRING_CODE:  acceptsObject = (object instanceof String);  break;
				case BOOLEAN_CODE: acceptsObject = (object instanceof Boolean); break;
				case INT_CODE:     acceptsObject = (object instanceof Integer); break;
				case FLOAT_CODE:   acceptsObject = (object instanceof Float);   break;
				case DATE_CODE:    acceptsObject = (object instanceof Date);    break;
				default:
					throw new RuntimeException("Unknown PXAttributeType code: " + _code);
			}
		}
		else
			acceptsObject = true;

		return acceptsObject;
	}
}
