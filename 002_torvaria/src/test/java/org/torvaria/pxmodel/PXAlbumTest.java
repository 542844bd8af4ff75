/*
 * Runs the album model against a real folder of three generated images and an object store under a
 * temporary folder. Each test locks the album's content through PXAlbumManager, works on its
 * photos, and releases the content again. The tests cover metadata saved to the folder and read
 * back by id, picking up added and removed files, thumbnail sizes, caching and clearing, rotation,
 * EXIF display values, and archives of the non-private photos.
 */
package org.torvaria.pxmodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.torvaria.pximage.PXFileImage;
import org.torvaria.pximage.PXImage;
import org.torvaria.pximage.PXTestImages;
import org.torvaria.pxmodel.types.ImageDateSource;
import org.torvaria.pxmodel.types.ImageRotation;

public class PXAlbumTest
{
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder(new File("target"));

	private PXAlbumManager _manager = PXAlbumManager.getInstance();
	private File _album;

	@Before
	public void makeAlbum() throws Exception
	{
		// A fresh database inside the temporary folder, opened before any model access.
		PXObjectStore.getInstance().setup(new File(_folder.getRoot(), "db/torvaria").getAbsolutePath());
		PXObjectStore.getInstance().viewWillOpen();
		File aRoot = _folder.newFolder("photos");
		_album = new File(aRoot, "trip");
		_album.mkdir();
		PXTestImages.jpegWithExif(new File(_album, "a.jpg"), 640, 480);
		PXTestImages.pngWithAlpha(new File(_album, "b.png"), 300, 200);
		PXTestImages.gif(new File(_album, "c.gif"), 200, 100);
		// The root is set after the images exist, so the first lock finds all three.
		_manager.setAlbumRoot(aRoot);
	}

	@After
	public void closeStore()
	{
		PXObjectStore.getInstance().teardown();
	}

	/**
	 * Every test that locks the content releases it before it ends.
	 */
	private PXAlbumContent lock() throws Exception
	{
		return _manager.lockAlbumContentForPath(_album);
	}

	private void touchFolder()
	{
		// Pushes the folder's time 5 seconds ahead, so it is newer than any time recorded before.
		_album.setLastModified(System.currentTimeMillis() + 5000);
	}

	@Test
	public void aFolderBecomesAnAlbumWhoseFileAndFaceFollowIt() throws Exception
	{
		PXAlbumContent aContent = lock();
		String anId = aContent.getId();
		// A new album lists its photos by file name.
		assertEquals(List.of("a.jpg", "b.png", "c.gif"), names(aContent.getPhotos()));
		aContent.setDisplayName("Summer");
		aContent.setNarrative("By the sea");
		aContent.setShareMethod("public");
		aContent.setAlbumIndexNumRows(Integer.valueOf(4));
		PXPhoto aPhoto = aContent.getPhotoNamed("b.png");
		aPhoto.setCaption("Beach");
		aPhoto.setNarrative("Sand & sun <3");
		aPhoto.setIsPrivate(Boolean.TRUE);
		aPhoto.setImageRotation(ImageRotation.ROTATE_90);
		// Automatic ordering is turned off first, so the manual move below is kept.
		aContent.setExternalAutoOrdered(Boolean.FALSE);
		// c.gif moves to the front.
		aContent.movePhoto(aContent.getPhotoNamed("c.gif"), 0);
		aContent.save();
		_manager.releaseAlbumContent(aContent);
		// save wrote the album's metadata into the .album folder under a name built from the id.
		assertTrue(new File(_album, ".album/" + anId + "_1_1.alb").isFile());

		// The root is set again and the album is fetched by id, so the values below come back from
		// what was saved.
		_manager.setAlbumRoot(_album.getParentFile());
		aContent = _manager.lockAlbumContentForId(anId);
		assertEquals(anId, aContent.getId());
		assertEquals("Summer", aContent.getDisplayName());
		assertEquals("By the sea", aContent.getNarrative());
		assertEquals(Integer.valueOf(4), aContent.getAlbumIndexNumRows());
		assertEquals(List.of("c.gif", "a.jpg", "b.png"), names(aContent.getPhotos()));
		aPhoto = aContent.getPhotoNamed("b.png");
		assertEquals("Beach", aPhoto.getCaption());
		assertEquals("Sand & sun <3", aPhoto.getNarrative());
		assertTrue(aPhoto.getIsPrivateValue());
		assertEquals(ImageRotation.ROTATE_90, aPhoto.getImageRotation());
		// b.png is private, so it is left out here.
		assertEquals(List.of("c.gif", "a.jpg"), names(aContent.getNonPrivatePhotos()));
		_manager.releaseAlbumContent(aContent);

		// The stored face records the album's path and share method.
		PXAlbumFace aFace = _manager.getStoredAlbumForId(anId);
		assertEquals(_album.getAbsolutePath(), aFace.getPath());
		assertEquals(PXShareMethod.PUBLIC, aFace.getShareMethod());
		assertEquals(List.of(aFace), _manager.getPublicAlbums());
		assertEquals(aFace, PXAlbumFace.getFaceForPath(_album.getAbsolutePath()));

		PXTestImages.gif(new File(_album, "d.gif"), 50, 50);
		new File(_album, "b.png").delete();
		touchFolder();
		aContent = lock();
		// The new file joins at the end of the kept order, and the deleted b.png is gone.
		assertEquals(List.of("c.gif", "a.jpg", "d.gif"), names(aContent.getPhotos()));
		_manager.releaseAlbumContent(aContent);
		File[] someTrash = new File(_album, ".album/trash").listFiles();
		assertEquals(1, someTrash.length);
		// The removed photo's metadata, with its caption, ends up in the trash folder.
		assertTrue(Files.readString(someTrash[0].toPath()).contains("Beach"));
	}

	@Test
	public void thumbnailsFitTheirSizeAreKeptAndCleared() throws Exception
	{
		PXAlbumContent aContent = lock();
		int[] someSizes = {75, 150, 200, 300, 480};
		for (String aName : List.of("a.jpg", "b.png", "c.gif"))
		{
			for (int aSize : someSizes)
			{
				BufferedImage aThumbnail = read(aContent.getPhotoNamed(aName).getThumbnail(aSize));
				// Every fixture is wider than tall, so the longest side is the width. A thumbnail
				// never grows past the original: c.gif, 200 wide, gives 200 for both 300 and 480.
				assertEquals(aName + " " + aSize, Math.min(aSize, width(aName)), Math.max(aThumbnail.getWidth(), aThumbnail.getHeight()));
			}
		}
		PXImage aKept = aContent.getPhotoNamed("a.jpg").getThumbnail(75);
		assertTrue(aKept instanceof PXFileImage);
		File aFile = ((PXFileImage)aKept).getFile();
		long aMade = aFile.lastModified();
		read(aContent.getPhotoNamed("a.jpg").getThumbnail(75));
		// A second request for the same size reuses the stored file, so its time stays the same.
		assertEquals(aMade, aFile.lastModified());

		assertTrue(aContent.clearCachedThumbnails());
		// Clearing leaves only the album's metadata file in .album.
		assertEquals(List.of(aContent.getId() + "_1_1.alb"), List.of(new File(_album, ".album").list()));
		_manager.releaseAlbumContent(aContent);
	}

	@Test
	public void aRotatedPhotoGivesRotatedThumbnailsAndImage() throws Exception
	{
		PXAlbumContent aContent = lock();
		PXPhoto aPhoto = aContent.getPhotoNamed("a.jpg");
		aPhoto.setImageRotation(ImageRotation.ROTATE_90);
		BufferedImage aThumbnail = read(aPhoto.getThumbnail(150));
		// After a quarter turn the 640 by 480 photo stands 480 by 640; fitting 150 on the long
		// side gives 150 × 480 / 640 = 112.5, reported as 113.
		assertEquals(113, aThumbnail.getWidth());
		assertEquals(150, aThumbnail.getHeight());
		PXFileImage anImage = aPhoto.getImage();
		// The full image reports the rotated size as well.
		assertEquals(480, anImage.getWidth());
		assertEquals(640, anImage.getHeight());
		anImage.close();
		_manager.releaseAlbumContent(aContent);
	}

	@Test
	public void metadataGivesLabelledBasicAndExifValuesAndPhotoDates() throws Exception
	{
		PXAlbumContent aContent = lock();
		PXPhoto aPhoto = aContent.getPhotoNamed("a.jpg");
		Map aBasic = aPhoto.getImageMetadata().getBasicDisplayMap(Locale.ENGLISH);
		assertEquals("640", aBasic.get("Width"));
		assertEquals("480", aBasic.get("Height"));
		Map anExif = aPhoto.getImageMetadata().getExtendedDisplayMap(Locale.ENGLISH);
		assertEquals(PXTestImages.MAKE, anExif.get("Camera make"));
		assertEquals(PXTestImages.MODEL, anExif.get("Camera model"));
		assertEquals(PXTestImages.DATE_TAKEN, anExif.get("Date taken"));
		assertEquals("1/125", anExif.get("Exposure time"));

		// The metadata source takes the EXIF date; the file was just written, so its date differs.
		aPhoto.setImageDateFromSource(ImageDateSource.METADATA, true);
		assertEquals(aPhoto.getMetadataDate(), aPhoto.getImageDate());
		assertFalse(aPhoto.getMetadataDate().equals(aPhoto.getFileDate()));
		aPhoto.setImageDateFromSource(ImageDateSource.FILE, true);
		// The file source takes the file's modification time.
		assertEquals(new Date(new File(_album, "a.jpg").lastModified()), aPhoto.getImageDate());
		// The GIF carries no EXIF block, so the camera make is absent.
		assertNull(aContent.getPhotoNamed("c.gif").getImageMetadata().getExtendedDisplayMap(Locale.ENGLISH).get("Camera make"));
		_manager.releaseAlbumContent(aContent);
	}

	@Test
	public void theArchiveZipsTheVisiblePhotosAndDescribesItself() throws Exception
	{
		PXAlbumContent aContent = lock();
		aContent.getPhotoNamed("c.gif").setIsPrivate(Boolean.TRUE);
		// The cached photo lists are cleared, so the new private flag takes effect in the archive.
		aContent.decachePhotoCollections();
		PXAlbumArchive anArchive = new PXAlbumArchive(aContent);
		File aZip = anArchive.getArchiveFile(_folder.newFolder("archives"));
		List someEntries = new ArrayList();
		try (ZipFile aZipFile = new ZipFile(aZip))
		{
			aZipFile.stream().forEach(e -> someEntries.add(e.getName()));
		}
		// Sorted, because entry order is not what is being checked.
		assertEquals(List.of("a.jpg", "b.png"), someEntries.stream().sorted().toList());
		Map aDescription = anArchive.getDescriptionMap(Locale.ENGLISH);
		assertEquals("2", String.valueOf(aDescription.get("Photos")));
		assertNotNull(aDescription.get("Archive"));
		// The three small images round down to 0 MB.
		assertEquals("approx. 0 MB", aDescription.get("Size"));
		_manager.releaseAlbumContent(aContent);
	}

	private static int width(String name)
	{
		// Original widths of the fixtures; each is landscape, so this is also its longest side.
		return name.equals("a.jpg") ? 640 : name.equals("b.png") ? 300 : 200;
	}

	private static BufferedImage read(PXImage image) throws Exception
	{
		// Every thumbnail and image read here is served as JPEG, whatever the source format.
		assertEquals("image/jpeg", image.getMIMEType());
		try (InputStream aStream = image.getInputStream())
		{
			return ImageIO.read(aStream);
		}
		finally
		{
			// The image is closed even if decoding fails.
			image.close();
		}
	}

	private static List names(List photos)
	{
		return photos.stream().map(p -> ((PXPhoto)p).getName()).toList();
	}
}
