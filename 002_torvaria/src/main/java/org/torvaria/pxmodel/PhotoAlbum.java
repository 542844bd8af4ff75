package org.torvaria.pxmodel;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class PhotoAlbum.
 */
public class PhotoAlbum implements java.io.Serializable {


	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * photo album id
	 */
	private java.lang.String _id;

	/**
	 * photo album name
	 */
	private java.lang.String _name;

	/**
	 * photo album date
	 */
	private java.util.Date _date;

	/**
	 * Field _lastModified
	 */
	private java.util.Date _lastModified;

	/**
	 * cover photo name
	 */
	private java.lang.String _coverPhotoName;

	/**
	 * narrative
	 */
	private java.lang.String _narrative;

	/**
	 * internal content storage
	 */
	private ArrayList _photoList = new ArrayList();

	/**
	 * Field _isPublic
	 */
	private java.lang.Boolean _isPublic;

	/**
	 * Field _shareMethod
	 */
	private java.lang.String _shareMethod;

	/**
	 * Field _autoOrdered
	 */
	private java.lang.Boolean _autoOrdered;

	/**
	 * Field _albumPageImageSize
	 */
	private java.lang.Integer _albumPageImageSize;

	/**
	 * Field _albumIndexImageSize
	 */
	private java.lang.Integer _albumIndexImageSize;

	/**
	 * Field _albumIndexNumRows
	 */
	private java.lang.Integer _albumIndexNumRows;

	/**
	 * Field _albumIndexNumColumns
	 */
	private java.lang.Integer _albumIndexNumColumns;

	/**
	 * Field _albumIndexDisplayPageNumbers
	 */
	private java.lang.Boolean _albumIndexDisplayPageNumbers;

	/**
	 * Field _defaultImageDateSource
	 */
	private org.torvaria.pxmodel.types.ImageDateSource _defaultImageDateSource;

	/**
	 * Field _pageOrdering
	 */
	private org.torvaria.pxmodel.types.PageOrdering _pageOrdering;

	/**
	 * Field _pageSortOrdering
	 */
	private org.torvaria.pxmodel.types.PageSortOrdering _pageSortOrdering;

	/**
	 * Field _includeImageProperties
	 */
	private java.lang.Boolean _includeImageProperties;

	/**
	 * Field _includeImageMetadata
	 */
	private java.lang.Boolean _includeImageMetadata;

	/**
	 * Field _displayFilenames
	 */
	private java.lang.Boolean _displayFilenames;


	// ----------------/
	// - Constructors -/
	// ----------------/

	public PhotoAlbum() {
		// All scalar fields start as null, meaning unset, and the photo list starts empty.
		// Castor's Unmarshaller, used by unmarshal below, creates instances through this public
		// no-argument constructor.
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	public void addPhoto(Photo vPhoto) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end, so photos keep insertion order. Nothing rejects null or a photo
		// already present, so duplicates are kept.
		_photoList.add(vPhoto);
	} //-- void addPhoto(Photo) 

	public void addPhoto(int index, Photo vPhoto) throws java.lang.IndexOutOfBoundsException {
		// ArrayList accepts an index from 0 to size, where size appends. Any other index throws
		// IndexOutOfBoundsException and leaves the list unchanged. Later photos shift up by one.
		_photoList.add(index, vPhoto);
	} //-- void addPhoto(int, Photo) 

	/**
	 * Method clearPhoto
	 */
	public void clearPhoto() {
		// Removes photos only. The cover photo name and every other field keep their values.
		_photoList.clear();
	} //-- void clearPhoto() 

	/**
	 * Method enumeratePhoto
	 * @return            an Enumeration over all possible elements of this vector
	 */
	public java.util.Enumeration enumeratePhoto() {
		// Wraps a live iterator over the list, not a copy. ArrayList iterators are fail-fast, so
		// adding or removing photos while the enumeration is in use makes a later nextElement
		// throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_photoList.iterator());
	} //-- java.util.Enumeration enumeratePhoto() 

	/**
	 * Returns the value of field 'albumIndexDisplayPageNumbers'.
	 * 
	 * @return the value of field 'AlbumIndexDisplayPageNumbers'.
	 */
	public java.lang.Boolean getAlbumIndexDisplayPageNumbers() {
		// Like the other wrapper-typed getters, this returns null when the value was never set.
		// Unboxing it without a check throws NullPointerException.
		return this._albumIndexDisplayPageNumbers;
	} //-- java.lang.Boolean getAlbumIndexDisplayPageNumbers() 

	/**
	 * Returns the value of field 'albumIndexImageSize'.
	 * 
	 * @return the value of field 'AlbumIndexImageSize'.
	 */
	public java.lang.Integer getAlbumIndexImageSize() {
		return this._albumIndexImageSize;
	} //-- java.lang.Integer getAlbumIndexImageSize() 

	/**
	 * Returns the value of field 'albumIndexNumColumns'.
	 * 
	 * @return the value of field 'AlbumIndexNumColumns'.
	 */
	public java.lang.Integer getAlbumIndexNumColumns() {
		return this._albumIndexNumColumns;
	} //-- java.lang.Integer getAlbumIndexNumColumns() 

	/**
	 * Returns the value of field 'albumIndexNumRows'.
	 * 
	 * @return the value of field 'AlbumIndexNumRows'.
	 */
	public java.lang.Integer getAlbumIndexNumRows() {
		return this._albumIndexNumRows;
	} //-- java.lang.Integer getAlbumIndexNumRows() 

	/**
	 * Returns the value of field 'albumPageImageSize'.
	 * 
	 * @return the value of field 'AlbumPageImageSize'.
	 */
	public java.lang.Integer getAlbumPageImageSize() {
		return this._albumPageImageSize;
	} //-- java.lang.Integer getAlbumPageImageSize() 

	/**
	 * Returns the value of field 'autoOrdered'.
	 * 
	 * @return the value of field 'AutoOrdered'.
	 */
	public java.lang.Boolean getAutoOrdered() {
		return this._autoOrdered;
	} //-- java.lang.Boolean getAutoOrdered() 

	/**
	 * Returns the value of field 'coverPhotoName'.
	 * 
	 * @return the value of field 'CoverPhotoName'.
	 */
	public java.lang.String getCoverPhotoName() {
		// Holds a name, not a reference to a Photo. Nothing here checks that the name matches a
		// photo in the list, and clearPhoto and removePhoto leave it unchanged.
		return this._coverPhotoName;
	} //-- java.lang.String getCoverPhotoName() 

	/**
	 * Returns the value of field 'date'.
	 * 
	 * @return the value of field 'Date'.
	 */
	public java.util.Date getDate() {
		return this._date;
	} //-- java.util.Date getDate() 

	/**
	 * Returns the value of field 'defaultImageDateSource'.
	 * 
	 * @return the value of field 'DefaultImageDateSource'.
	 */
	public org.torvaria.pxmodel.types.ImageDateSource getDefaultImageDateSource() {
		return this._defaultImageDateSource;
	} //-- org.torvaria.pxmodel.types.ImageDateSource getDefaultImageDateSource() 

	/**
	 * Returns the value of field 'displayFilenames'.
	 * 
	 * @return the value of field 'DisplayFilenames'.
	 */
	public java.lang.Boolean getDisplayFilenames() {
		return this._displayFilenames;
	} //-- java.lang.Boolean getDisplayFilenames() 

	/**
	 * Returns the value of field 'id'.
	 * 
	 * @return the value of field 'Id'.
	 */
	public java.lang.String getId() {
		return this._id;
	} //-- java.lang.String getId() 

	/**
	 * Returns the value of field 'includeImageMetadata'.
	 * 
	 * @return the value of field 'IncludeImageMetadata'.
	 */
	public java.lang.Boolean getIncludeImageMetadata() {
		return this._includeImageMetadata;
	} //-- java.lang.Boolean getIncludeImageMetadata() 

	/**
	 * Returns the value of field 'includeImageProperties'.
	 * 
	 * @return the value of field 'IncludeImageProperties'.
	 */
	public java.lang.Boolean getIncludeImageProperties() {
		return this._includeImageProperties;
	} //-- java.lang.Boolean getIncludeImageProperties() 

	/**
	 * Returns the value of field 'isPublic'.
	 * 
	 * @return the value of field 'IsPublic'.
	 */
	public java.lang.Boolean getIsPublic() {
		return this._isPublic;
	} //-- java.lang.Boolean getIsPublic() 

	/**
	 * Returns the value of field 'lastModified'.
	 * 
	 * @return the value of field 'LastModified'.
	 */
	public java.util.Date getLastModified() {
		return this._lastModified;
	} //-- java.util.Date getLastModified() 

	/**
	 * Returns the value of field 'name'.
	 * 
	 * @return the value of field 'Name'.
	 */
	public java.lang.String getName() {
		return this._name;
	} //-- java.lang.String getName() 

	/**
	 * Returns the value of field 'narrative'.
	 * 
	 * @return the value of field 'Narrative'.
	 */
	public java.lang.String getNarrative() {
		return this._narrative;
	} //-- java.lang.String getNarrative() 

	/**
	 * Returns the value of field 'pageOrdering'.
	 * 
	 * @return the value of field 'PageOrdering'.
	 */
	public org.torvaria.pxmodel.types.PageOrdering getPageOrdering() {
		return this._pageOrdering;
	} //-- org.torvaria.pxmodel.types.PageOrdering getPageOrdering() 

	/**
	 * Returns the value of field 'pageSortOrdering'.
	 * 
	 * @return the value of field 'PageSortOrdering'.
	 */
	public org.torvaria.pxmodel.types.PageSortOrdering getPageSortOrdering() {
		return this._pageSortOrdering;
	} //-- org.torvaria.pxmodel.types.PageSortOrdering getPageSortOrdering() 

	/**
	 * Method getPhoto
	 * 
	 * @param index       
	 */
	public Photo getPhoto(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _photoList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (Photo) _photoList.get(index);
	} //-- Photo getPhoto(int) 

	/**
	 * Method getPhoto
	 */
	public Photo[] getPhoto() {
		// Copies references into a new array of exactly the list size, so an empty album gives a
		// zero-length array, never null. Replacing array slots does not touch the album, but the
		// Photo objects themselves are shared.
		int size = _photoList.size();
		Photo[] mArray = new Photo[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (Photo) _photoList.get(index);
		}
		return mArray;
	} //-- Photo[] getPhoto() 

	/**
	 * Method getPhotoCount
	 */
	public int getPhotoCount() {
		return _photoList.size();
	} //-- int getPhotoCount() 

	/**
	 * Returns the value of field 'shareMethod'.
	 * 
	 * @return the value of field 'ShareMethod'.
	 */
	public java.lang.String getShareMethod() {
		return this._shareMethod;
	} //-- java.lang.String getShareMethod() 

	/**
	 * Method isValid
	 */
	public boolean isValid() {
		// Only ValidationException is turned into false. Any other exception from validate
		// propagates to the caller.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} //-- boolean isValid() 

	/**
	 * Method marshal
	 * 
	 * @param out       
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Serializes this album to XML through Castor's static Marshaller. Failures reach the
		// caller as the declared MarshalException or ValidationException.
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal
	 * 
	 * @param handler       
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
					org.exolab.castor.xml.ValidationException {
		// Produces the same content as SAX events sent to the handler instead of text written to a
		// Writer.
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Method removePhoto
	 * 
	 * @param vPhoto       
	 */
	public boolean removePhoto(Photo vPhoto) {
		// ArrayList.remove(Object) matches by equals and removes only the first match, so a photo
		// added twice needs two calls. False means nothing matched and the list is unchanged.
		boolean removed = _photoList.remove(vPhoto);
		return removed;
	} //-- boolean removePhoto(Photo) 

	/**
	 * Sets the value of field 'albumIndexDisplayPageNumbers'.
	 * 
	 * @param albumIndexDisplayPageNumbers the value of field
	 * 'albumIndexDisplayPageNumbers'.
	 */
	public void setAlbumIndexDisplayPageNumbers(java.lang.Boolean albumIndexDisplayPageNumbers) {
		this._albumIndexDisplayPageNumbers = albumIndexDisplayPageNumbers;
	} //-- void setAlbumIndexDisplayPageNumbers(java.lang.Boolean) 

	/**
	 * Sets the value of field 'albumIndexImageSize'.
	 * 
	 * @param albumIndexImageSize the value of field
	 * 'albumIndexImageSize'.
	 */
	public void setAlbumIndexImageSize(java.lang.Integer albumIndexImageSize) {
		this._albumIndexImageSize = albumIndexImageSize;
	} //-- void setAlbumIndexImageSize(java.lang.Integer) 

	/**
	 * Sets the value of field 'albumIndexNumColumns'.
	 * 
	 * @param albumIndexNumColumns the value of field
	 * 'albumIndexNumColumns'.
	 */
	public void setAlbumIndexNumColumns(java.lang.Integer albumIndexNumColumns) {
		this._albumIndexNumColumns = albumIndexNumColumns;
	} //-- void setAlbumIndexNumColumns(java.lang.Integer) 

	/**
	 * Sets the value of field 'albumIndexNumRows'.
	 * 
	 * @param albumIndexNumRows the value of field
	 * 'albumIndexNumRows'.
	 */
	public void setAlbumIndexNumRows(java.lang.Integer albumIndexNumRows) {
		this._albumIndexNumRows = albumIndexNumRows;
	} //-- void setAlbumIndexNumRows(java.lang.Integer) 

	/**
	 * Sets the value of field 'albumPageImageSize'.
	 * 
	 * @param albumPageImageSize the value of field
	 * 'albumPageImageSize'.
	 */
	public void setAlbumPageImageSize(java.lang.Integer albumPageImageSize) {
		this._albumPageImageSize = albumPageImageSize;
	} //-- void setAlbumPageImageSize(java.lang.Integer) 

	/**
	 * Sets the value of field 'autoOrdered'.
	 * 
	 * @param autoOrdered the value of field 'autoOrdered'.
	 */
	public void setAutoOrdered(java.lang.Boolean autoOrdered) {
		this._autoOrdered = autoOrdered;
	} //-- void setAutoOrdered(java.lang.Boolean) 

	/**
	 * Sets the value of field 'coverPhotoName'.
	 * 
	 * @param coverPhotoName the value of field 'coverPhotoName'.
	 */
	public void setCoverPhotoName(java.lang.String coverPhotoName) {
		this._coverPhotoName = coverPhotoName;
	} //-- void setCoverPhotoName(java.lang.String) 

	/**
	 * Sets the value of field 'date'.
	 * 
	 * @param date the value of field 'date'.
	 */
	public void setDate(java.util.Date date) {
		this._date = date;
	} //-- void setDate(java.util.Date) 

	/**
	 * Sets the value of field 'defaultImageDateSource'.
	 * 
	 * @param defaultImageDateSource the value of field
	 * 'defaultImageDateSource'.
	 */
	public void setDefaultImageDateSource(org.torvaria.pxmodel.types.ImageDateSource
	                                      defaultImageDateSource) {
		this._defaultImageDateSource = defaultImageDateSource;
	} //-- void setDefaultImageDateSource(org.torvaria.pxmodel.types.ImageDateSource) 

	/**
	 * Sets the value of field 'displayFilenames'.
	 * 
	 * @param displayFilenames the value of field 'displayFilenames'
	 * .
	 */
	public void setDisplayFilenames(java.lang.Boolean displayFilenames) {
		this._displayFilenames = displayFilenames;
	} //-- void setDisplayFilenames(java.lang.Boolean) 

	/**
	 * Sets the value of field 'id'.
	 * 
	 * @param id the value of field 'id'.
	 */
	public void setId(java.lang.String id) {
		this._id = id;
	} //-- void setId(java.lang.String) 

	/**
	 * Sets the value of field 'includeImageMetadata'.
	 * 
	 * @param includeImageMetadata the value of field
	 * 'includeImageMetadata'.
	 */
	public void setIncludeImageMetadata(java.lang.Boolean includeImageMetadata) {
		this._includeImageMetadata = includeImageMetadata;
	} //-- void setIncludeImageMetadata(java.lang.Boolean) 

	/**
	 * Sets the value of field 'includeImageProperties'.
	 * 
	 * @param includeImageProperties the value of field
	 * 'includeImageProperties'.
	 */
	public void setIncludeImageProperties(java.lang.Boolean includeImageProperties) {
		this._includeImageProperties = includeImageProperties;
	} //-- void setIncludeImageProperties(java.lang.Boolean) 

	/**
	 * Sets the value of field 'isPublic'.
	 * 
	 * @param isPublic the value of field 'isPublic'.
	 */
	public void setIsPublic(java.lang.Boolean isPublic) {
		this._isPublic = isPublic;
	} //-- void setIsPublic(java.lang.Boolean) 

	/**
	 * Sets the value of field 'lastModified'.
	 * 
	 * @param lastModified the value of field 'lastModified'.
	 */
	public void setLastModified(java.util.Date lastModified) {
		this._lastModified = lastModified;
	} //-- void setLastModified(java.util.Date) 

	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name the value of field 'name'.
	 */
	public void setName(java.lang.String name) {
		this._name = name;
	} //-- void setName(java.lang.String) 

	/**
	 * Sets the value of field 'narrative'.
	 * 
	 * @param narrative the value of field 'narrative'.
	 */
	public void setNarrative(java.lang.String narrative) {
		this._narrative = narrative;
	} //-- void setNarrative(java.lang.String) 

	/**
	 * Sets the value of field 'pageOrdering'.
	 * 
	 * @param pageOrdering the value of field 'pageOrdering'.
	 */
	public void setPageOrdering(org.torvaria.pxmodel.types.PageOrdering pageOrdering) {
		this._pageOrdering = pageOrdering;
	} //-- void setPageOrdering(org.torvaria.pxmodel.types.PageOrdering) 

	/**
	 * Sets the value of field 'pageSortOrdering'.
	 * 
	 * @param pageSortOrdering the value of field 'pageSortOrdering'
	 * .
	 */
	public void setPageSortOrdering(org.torvaria.pxmodel.types.PageSortOrdering pageSortOrdering) {
		this._pageSortOrdering = pageSortOrdering;
	} //-- void setPageSortOrdering(org.torvaria.pxmodel.types.PageSortOrdering) 

	public void setPhoto(int index, Photo vPhoto) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _photoList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces the photo at the index rather than inserting, so the photo count stays the
		// same. The replaced photo is dropped, not returned.
		_photoList.set(index, vPhoto);
	} //-- void setPhoto(int, Photo) 

	/**
	 * Replaces the whole photo list with the array's contents in array order. Elements are copied
	 * by reference and nulls are kept. Later changes to the array do not reach the album. A null
	 * array throws NullPointerException only after the list has been cleared, which leaves the
	 * album empty.
	 */
	public void setPhoto(Photo[] photoArray) {
		//-- copy array
		_photoList.clear();

		for (int i = 0; i < photoArray.length; i++) {
			_photoList.add(photoArray[i]);
		}
	} //-- void setPhoto(Photo[]) 

	/**
	 * Sets the value of field 'shareMethod'.
	 * 
	 * @param shareMethod the value of field 'shareMethod'.
	 */
	public void setShareMethod(java.lang.String shareMethod) {
		this._shareMethod = shareMethod;
	} //-- void setShareMethod(java.lang.String) 

	/**
	 * Method unmarshal
	 * 
	 * @param reader       
	 */
	public static org.torvaria.pxmodel.PhotoAlbum unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Builds a new PhotoAlbum from the XML, independent of any existing instance, which is why
		// the method is static. The cast holds because PhotoAlbum.class is passed as the target
		// type.
		return (org.torvaria.pxmodel.PhotoAlbum) Unmarshaller
				.unmarshal(org.torvaria.pxmodel.PhotoAlbum.class, reader);
	} //-- org.torvaria.pxmodel.PhotoAlbum unmarshal(java.io.Reader) 

	/**
	 * Method validate
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Creates a fresh Castor Validator on each call. The method returns normally when the
		// album passes and throws ValidationException otherwise.
		Validator validator = new Validator();
		validator.validate(this);
	} //-- void validate() 

}
