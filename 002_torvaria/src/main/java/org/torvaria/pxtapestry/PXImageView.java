package org.torvaria.pxtapestry;

import org.apache.tapestry.BaseComponent;
import org.torvaria.pximage.PXImage;

/**
 * Shows a PXImage as an img element, through the "pximage" service; nothing without an image.
 */
public class PXImageView extends BaseComponent
{
	private PXImage _image;

	public PXImage getImage()
	{
		return _image;
	}

	public void setImage(PXImage image_)
	{
		_image = image_;
	}

	public String getUrl()
	{
		PXImageService aService = (PXImageService)getPage().getEngine().getService(PXImageService.SERVICE_NAME);
		return aService.buildURL(getPage().getRequestCycle(), _image, null);
	}
}
