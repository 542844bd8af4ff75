package org.torvaria.pxmodel;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base of the objects kept in the object store: a string id, and equality by class and id. An
 * object without id is equal only to itself. The hash code depends on the class alone, so an
 * object stays findable in a set when the store gives it its id.
 */
public abstract class PXPersistentObject implements Serializable
{
	private static final Log LOG = LogFactory.getLog(PXPersistentObject.class);

	private String _id;

	public PXPersistentObject(String id)
	{
		_id = id;
	}

	public String getId()
	{
		return _id;
	}

	public void setId(String id)
	{
		_id = id;
	}

	public boolean equals(Object object)
	{
		if (this == object)
		{
			return true;
		}
		return (object != null) && (object.getClass() == getClass()) && (_id != null)
			&& _id.equals(((PXPersistentObject)object)._id);
	}

	public int hashCode()
	{
		return getClass().getName().hashCode();
	}

	public String toString()
	{
		return getClass().getName() + "@" + _id;
	}
}
