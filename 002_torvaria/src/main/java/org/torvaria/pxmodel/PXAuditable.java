/*
 * Contract for objects that carry a creation date and a last-update date, each readable and
 * settable.
 */
package org.torvaria.pxmodel;

import java.util.Date;

public interface PXAuditable
{
	public Date getCreationDate();

	public void setCreationDate(Date creationDate);

	public Date getLastUpdateDate();

	public void setLastUpdateDate(Date creationDate);
}
