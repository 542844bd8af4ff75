package org.torvaria.pxapplication.components;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IRequestCycle;
import org.torvaria.pxapplication.PXApplication;
import org.torvaria.pxapplication.PXComposerVisit;
import org.torvaria.pxapplication.PXNavigator;
import org.torvaria.pxapplication.PXSubject;
import org.torvaria.pxapplication.pages.composer.ApplicationComposerPage;
import org.torvaria.pxapplication.pages.composer.BasicConfiguration;
import org.torvaria.pxfoundation.PXFilePath;
import org.torvaria.pxmodel.PXFileFilters;

/**
 * The frame of every page: title, message and, on the composer's pages, the navigation shared by
 * them (hidden while the basic configuration is not valid): the areas, the photo area's path from the image root with the folders and albums below it,
 * and the page selector of the current subject.
 */
public class PXBorder extends BaseComponent
{
	private static final Log LOG = LogFactory.getLog(PXBorder.class);

	private String _title;
	private PXSubject _area;
	private PXFilePath _node;

	public String getTitle()
	{
		return _title;
	}

	public void setTitle(String title_)
	{
		_title = title_;
	}

	public PXSubject getArea()
	{
		return _area;
	}

	public void setArea(PXSubject area_)
	{
		_area = area_;
	}

	public PXFilePath getNode()
	{
		return _node;
	}

	public void setNode(PXFilePath node_)
	{
		_node = node_;
	}

	public boolean getShowNavigation()
	{
		boolean isMenuDisabled = (getPage() instanceof BasicConfiguration) && ((BasicConfiguration)getPage()).getMenusDisabled();
		return (getPage() instanceof ApplicationComposerPage) && (getPage().getVisit() instanceof PXComposerVisit) && !isMenuDisabled;
	}

	public PXNavigator getNavigator()
	{
		return ((PXComposerVisit)getPage().getVisit()).getNavigator();
	}

	public PXSubject[] getAreas()
	{
		return PXSubject.AREAS;
	}

	public String getCurrentArea()
	{
		PXSubject aSubject = getNavigator().getCurrentSubject();
		return (aSubject == null) ? null : aSubject.getArea();
	}

	public boolean getInPhotoArea()
	{
		return PXSubject.PHOTO_AREA.getArea().equals(getCurrentArea()) && (getImageRoot() != null);
	}

	/**
	 * The image root and each folder down to the current folder, album or photo.
	 */
	public List getPathElements()
	{
		List somePaths = new ArrayList();
		PXFilePath aRoot = getImageRoot();
		for (PXFilePath aPath = getNavigator().getPathUnderImageRoot(); (aPath != null) && aPath.isSubPath(aRoot); aPath = aPath.getParent())
		{
			somePaths.add(0, aPath);
		}
		return somePaths;
	}

	/**
	 * The folders and albums in the current folder or album, by name.
	 */
	public List getChildNodes()
	{
		List somePaths = new ArrayList();
		File[] someFiles = getNavigator().getPathUnderImageRoot().getFile().listFiles(PXFileFilters.getPXNodeFileFilter());
		if (someFiles != null)
		{
			Arrays.sort(someFiles);
			for (int i = 0; i < someFiles.length; i++)
			{
				somePaths.add(new PXFilePath(someFiles[i]));
			}
		}
		return somePaths;
	}

	public void selectArea(IRequestCycle cycle_)
	{
		String anArea = (String)cycle_.getServiceParameters()[0];
		for (int i = 0; i < PXSubject.AREAS.length; i++)
		{
			if (PXSubject.AREAS[i].getArea().equals(anArea))
			{
				getNavigator().selectArea(PXSubject.AREAS[i], cycle_);
			}
		}
	}

	public void selectPath(IRequestCycle cycle_)
	{
		PXFilePath aPath = new PXFilePath((String)cycle_.getServiceParameters()[0]);
		if (aPath.isSubPath(getImageRoot()))
		{
			getNavigator().selectSubject(aPath, cycle_);
		}
	}

	private PXFilePath getImageRoot()
	{
		return PXApplication.getApplication().getConfiguration().getImageRoot();
	}
}
