package org.torvaria.pxapplication.pages.composer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.form.IPropertySelectionModel;
import org.apache.tapestry.form.StringPropertySelectionModel;
import org.torvaria.pxmodel.PXAlbumContent;
import org.torvaria.pxmodel.PXPhoto;

/**
 * Class to handle the UI for putting photos on a page in an album.
 * Offers the album's page numbers as a selection model; selecting a page
 * moves the current photo to that page of the album.
 */
public class AlbumPageEditor extends PhotoComposerPage {

    private static final Log LOG = LogFactory.getLog(AlbumPageEditor.class);

    //page fields
    private String _selectedPage;
 
    private IPropertySelectionModel _pageModel;

    /**
     * Gets the page model (an IPropertySelectionModel) of the album's
     * page numbers.
     **/        
    public IPropertySelectionModel getPageModel() {
        if (_pageModel == null) {
            PXAlbumContent anAlbumContent = this.getAlbumContent();
            if (anAlbumContent != null) {
                // One entry per photo, as 1-based strings. For example, 3 photos give "1","2","3".
                // The model is null when there is no album, and it is cached until detach.
                String[] somePageNumbers = new String[anAlbumContent.getPhotoCount()];
                for (int i = 0; i < anAlbumContent.getPhotoCount(); i++) {
                    somePageNumbers[i] = String.valueOf(i + 1);
                }
                _pageModel = new StringPropertySelectionModel(somePageNumbers);
            }
        }
        return _pageModel;
    }

    /**
     * Gets the value of the selected page number, based on the current photo's 
     * page number
     **/        
    public String getSelectedPage() {
        //the numbers in UI should always begin with 1,2,...
        return String.valueOf(this.getPageNumber() + 1);
    }

    /**
     * Sets the value of the selected page, moving this component's current photo to whatever is selected, if possible.
     **/
    public void setSelectedPage(String selectedPage) {
        PXAlbumContent anAlbum = this.getAlbumContent();
        PXPhoto aPhoto = this.getPhoto();
        if ((selectedPage != null) && (anAlbum != null) && (aPhoto != null)) {
            try {
                //the numbers in UI should always begin with 1,2,...
                //so we have to subtract one to reach into album/photo space
                int aSelectedPageIndex = Integer.parseInt(selectedPage) - 1;
                anAlbum.movePhoto(aPhoto,aSelectedPageIndex);
            }
            catch (Exception anException) {
                // A non-numeric value or a failed move is only logged at debug level, and the
                // photo stays where it was.
                LOG.debug(anException);
            }
        }
    }

    /**
     * Overridden to flush-out the current object fields
     * before calling the super-class's method.
     **/
    public void detach() {
        _selectedPage = null;
        _pageModel = null;
        super.detach();        
    }

}
