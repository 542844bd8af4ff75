package org.torvaria.pxmodel;

import java.io.Serializable;

/**
 * An e-mail address, stored as a component of the identity that owns it.
 */
public class PXEmailAddress implements Serializable
{
	private String _address;

	public PXEmailAddress()
	{
	}

	public String getAddress()
	{
		return _address;
	}

	public void setAddress(String address)
	{
		_address = address;
	}
}
