/*
 * Holds one configuration setting's value in whichever of five typed fields matches its
 * attribute's PXAttributeType. setValue checks the value with acceptsObject, writes it through the
 * matching typed setter and only then records the attribute. getValue later reads that attribute's
 * type to pick the same field back. The typed getters and setters also expose each field on its
 * own.
 */
package org.torvaria.pxmodel;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PXConfigurationValue
	extends PXPersistentObject
{
	private final static Log LOG = LogFactory.getLog(PXConfigurationValue.class);

	private String _stringValue;
	private Integer _integerValue;
	private Float _floatValue;
	private Boolean _boolValue;
	private Date _dateValue;
	private PXConfigurationAttribute _attribute;

	public PXConfigurationValue()
	{
		this(null, null);
	}
	
	/**
	 * The id passed up is null. If the attribute is null or the value is rejected, no attribute is
	 * recorded, so getValue returns null and logs a warning.
	 */
	public PXConfigurationValue(PXConfigurationAttribute attribute, Object value)
	{
		super(null);
		setValue(attribute, value);
	}
	
	public String getStringValue()
	{
		return _stringValue;
	}
	
	public void setStringValue(String stringValue)
	{
		_stringValue = stringValue;
	}
	
	public Integer getIntegerValue()
	{
		return _integerValue;
	}
	
	public void setIntegerValue(Integer integerValue)
	{
		_integerValue = integerValue;
	}
	
	public Float getFloatValue()
	{
		return _floatValue;
	}
	
	public void setFloatValue(Float floatValue)
	{
		_floatValue = floatValue;
	}
	
	public Boolean getBoolValue()
	{
		return _boolValue;
	}
	
	public void setBoolValue(Boolean boolValue)
	{
		_boolValue = boolValue;
	}
	
	public Date getDateValue()
	{
		return _dateValue;
	}
	
	public void setDateValue(Date dateValue)
	{
		_dateValue = dateValue;
	}
	
	public PXConfigurationAttribute getAttribute()
	{
		return _attribute;
	}
	
	public void setAttribute(PXConfigurationAttribute attribute)
	{
		_attribute = attribute;
	}
	
	/**
	 * A null attribute does nothing, silently. A null value passes acceptsObject and clears the
	 * matching field. Switching to an attribute of another type leaves the old typed field as it
	 * was.
	 */
	public void setValue(PXConfigurationAttribute attribute, Object value)
	{
		if (attribute != null)
		{
			PXAttributeType aType = attribute.getAttributeType();
			if (aType != null)
			{
				// A wrong class changes nothing; for example, a Float 1.5f for an INT attribute
				// only logs a warning.
				if (aType.acceptsObject(value))
				{
					if (aType == PXAttributeType.STRING)
						setStringValue((String)value);
					else if (aType == PXAttributeType.BOOLEAN)
						setBoolValue((Boolean)value);
					else if (aType == PXAttributeType.INT)
						setIntegerValue((Integer)value);
					else if (aType == PXAttributeType.DATE)
						setDateValue((Date)value);
					else if (aType == PXAttributeType.FLOAT)
						setFloatValue((Float)value);

					// The attribute is recorded only after the field is written, so a rejected
					// value leaves the earlier attribute and value pair intact.
					setAttribute(attribute);
				}
				else
				{
					String aMessage = "can't setValue()-- value is wrong type";
					LOG.warn(aMessage);
				}
			}
			else
			{
				String aMessage = "can't setValue()-- no attributeType";
				LOG.warn(aMessage);
			}
		}
	}

	/**
	 * Returns the field chosen by the attribute's type. It returns null with a warning when there
	 * is no attribute or no type, and plain null when the chosen field is unset.
	 */
	public Object getValue()
	{
		Object getValue = null;

		PXConfigurationAttribute anAttribute = getAttribute();
		if (anAttribute != null)
		{
			PXAttributeType aType = anAttribute.getAttributeType();
			if (aType != null)
			{
				// These branches must mirror those in setValue so each type reads the field it
				// writes.
				if (aType == PXAttributeType.STRING)
					getValue = getStringValue();
				else if (aType == PXAttributeType.BOOLEAN)
					getValue = getBoolValue();
				else if (aType == PXAttributeType.INT)
					getValue = getIntegerValue();
				else if (aType == PXAttributeType.DATE)
					getValue = getDateValue();
				else if (aType == PXAttributeType.FLOAT)
					getValue = getFloatValue();
			}
			else
			{
				String aMessage = "can't getValue()-- no attributeType";
				LOG.warn(aMessage);
			}
		}
		else
		{
			String aMessage = "can't getValue()-- no attribute set";
			LOG.warn(aMessage);
		}

		return getValue;
	}
}
