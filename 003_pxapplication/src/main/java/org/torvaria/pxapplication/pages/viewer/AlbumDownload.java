package org.torvaria.pxapplication.pages.viewer;

import java.io.File;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.torvaria.pxmodel.PXAlbumArchive;
import org.torvaria.pxtapestry.PXMimeContentFile;
import org.torvaria.pxtapestry.PXMimeContentPage;

/**
 * Generate an album archive file ("zip") for download.
 */
public class AlbumDownload	
	extends ViewerAlbumPage {

	private static final Log LOG =
		LogFactory.getLog(AlbumDownload.class);	

	/** Page name for resolution. */
	public static final String PAGE_NAME = "AlbumDownload";

	/** Album archive that contains the photos in this album. */
	private PXAlbumArchive _downloadArchive;

	//
	// Page abstract implementation.
	//
		
	public PXAlbumArchive getDownloadArchive() {
		
		// Built lazily on first use and reused for the rest of the request; detach() deletes it
		// and clears the field, so each request builds a fresh archive.
		if (_downloadArchive == null) {
			_downloadArchive = new PXAlbumArchive(getAlbumContent());
			}

		return _downloadArchive;
		}
	
	public Map getArchiveProperties() {
		
		Map aMap = null;

		PXAlbumArchive anArchive = getDownloadArchive();
		if (anArchive != null) {
			aMap = anArchive.getDescriptionMap(getLocale());
			}
		
		return aMap;
		}
		
	//
	// Sizing.
	//

	/**
	 * Return image size for this page.
	 * @return Positive integer indicating constrained screen pixel size, or
	 * 		-1 for unconstrained, or 0 for no image.
	 */
	public int getPageImageSize() {
		// 0 means this page shows no image.
		return 0;
		}
		
	
	//
	// Download implementation.
	//

	/**
	 * Initiate archive file download for the current archive.
	 */
	public void download(IRequestCycle cycle) {
		
		Object[] someParams = cycle.getServiceParameters();
		if ((someParams != null) && (someParams.length > 0)) {
			setAlbumId((String)someParams[0]);
			
			PXAlbumArchive anArchive = getDownloadArchive();
			LOG.debug(anArchive.getDescriptionMap(getLocale()));
			
			File anArchiveDirectory = getDownloadArchiveDirectory();
			File anArchiveFile = anArchive.getArchiveFile(anArchiveDirectory);

			// For an empty archive no page is activated, so the request goes on with the page it
			// would render anyway.
			if (! anArchive.isEmpty()) {
				try {
					PXMimeContentFile aContentFile =
						new PXMimeContentFile(anArchiveFile);
					PXMimeContentPage aPage = new PXMimeContentPage(aContentFile);
					cycle.activate(aPage);
					}
				catch (Exception anException) {
					LOG.warn(null, anException);
					}
				}
			}
		}


	/**
	 * Return content-archive directory.
	 */
	private File getDownloadArchiveDirectory() {
		return getAlbumContent().getAlbumPath();
		}
		
		
	//
	// Page overrides.
	//

	public void detach() {
		
		// The archive is deleted before the page is handed back, so its files do not outlive the
		// request.
		if (_downloadArchive != null) {
			_downloadArchive.delete();
			_downloadArchive = null;
			}
		
		super.detach();
		}
	}
