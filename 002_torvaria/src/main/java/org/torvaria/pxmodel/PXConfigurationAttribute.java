/*
 * Describes a named configuration setting and the PXAttributeType its value must have, persisted
 * as a PXPersistentObject keyed by id. Six predefined settings have fixed ids "1" to "6" and are
 * gathered in CONFIGURATION_ATTRIBUTES. PXConfigurationValue reads an attribute's type to decide
 * which typed field holds the value and to reject values of the wrong class.
 */
package org.torvaria.pxmodel;

public class PXConfigurationAttribute
	extends PXPersistentObject
{
	public final static PXConfigurationAttribute IMAGE_ROOT =
		new PXConfigurationAttribute("1", "imageRoot", PXAttributeType.STRING);

	public final static PXConfigurationAttribute SMTP_AUTHENTICATE =
		new PXConfigurationAttribute("2", "smtpAuthenticate", PXAttributeType.BOOLEAN);

	public final static PXConfigurationAttribute SMTP_USERNAME =
		new PXConfigurationAttribute("3", "smtpUsername", PXAttributeType.STRING);

	public final static PXConfigurationAttribute SMTP_PASSWORD =
		new PXConfigurationAttribute("4", "smtpPassword", PXAttributeType.STRING);

	public final static PXConfigurationAttribute LIGHTBOX_IMAGE_QUALITY =
		new PXConfigurationAttribute("5", "lightboxImageQuality", PXAttributeType.STRING);

	public final static PXConfigurationAttribute IGNORE_DIRECTORIES =
		new PXConfigurationAttribute("6", "ignoreDirectories", PXAttributeType.STRING);

	/**
	 * Lists the six predefined attributes in id order. A new constant appears here only if it is
	 * also added to this array.
	 */
	public final static PXConfigurationAttribute[] CONFIGURATION_ATTRIBUTES =
	{
		IMAGE_ROOT,
		SMTP_AUTHENTICATE,
		SMTP_USERNAME,
		SMTP_PASSWORD,
		LIGHTBOX_IMAGE_QUALITY,
		IGNORE_DIRECTORIES
	};

	private String _name;
	private PXAttributeType _attributeType;

	/**
	 * Leaves id, name and type all null until the setters are called.
	 */
	public PXConfigurationAttribute()
	{
		this(null);
	}
	
	public PXConfigurationAttribute(String id)
	{
		this(id, null, null);
	}

	/**
	 * The type passed here is what PXConfigurationValue consults. With a null type, its setValue
	 * and getValue only log a warning.
	 */
	public PXConfigurationAttribute(String id, String name, PXAttributeType type)
	{
		super(id);
		setName(name);
		setAttributeType(type);
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public PXAttributeType getAttributeType()
	{
		return _attributeType;
	}
	
	public void setAttributeType(PXAttributeType attributeType)
	{
		_attributeType = attributeType;
	}
}
