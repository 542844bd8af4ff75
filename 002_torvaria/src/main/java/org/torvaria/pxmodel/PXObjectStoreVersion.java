package org.torvaria.pxmodel;

import java.util.List;

/**
 * One version of the store's schema: the persistent classes it adds to the versions before it.
 */
public abstract class PXObjectStoreVersion
{
	protected PXObjectStoreVersion()
	{
	}

	abstract List getAddedPersistentClasses();
}
