/*
 * Drives the composer's album pages through a browser and, after each save, checks what the album
 * store holds. Each test builds a fresh album folder with lightbox, which leaves the folder in
 * _album and returns that album's lightbox page. content then reads the stored album for the
 * folder, and width fetches a shown image to measure it. The 22 photos fill a first batch of 20
 * and a second of 2, which the tests rely on when they move to the next batch or to the last
 * photo.
 */
package org.torvaria.pxapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.htmlunit.html.HtmlImage;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.BeforeClass;
import org.junit.Test;
import org.torvaria.pximage.PXTestImages;
import org.torvaria.pxmodel.PXAlbumContent;
import org.torvaria.pxmodel.PXAlbumManager;
import org.torvaria.pxmodel.types.ImageRotation;

/**
 * The composer's album pages: lightbox, album attributes, album page and photo info.
 */
public class PXAlbumEditingTest extends PXWebTestSupport
{
	/**
	 * Folder of the album the current test made, set by lightbox and read by content and by the
	 * file checks.
	 */
	private File _album;

	@BeforeClass
	public static void start() throws Exception
	{
		startProgram(true);
	}

	/** A new album for the test: 21 GIFs and, last by name, a JPEG with EXIF; its lightbox. */
	private HtmlPage lightbox(String name) throws Exception
	{
		// Makes g10 to g30, 21 GIFs; the two-digit numbers keep name order equal to number order,
		// and with the JPEG the album holds 22 photos.
		_album = new File(_imageRoot, name);
		_album.mkdirs();
		for (int i = 10; i < 31; i++)
		{
			PXTestImages.gif(new File(_album, "g" + i + ".gif"), 60, 40);
		}
		PXTestImages.jpegWithExif(new File(_album, "h.jpg"), 200, 100);
		return click(login(USERNAME, PASSWORD), name);
	}

	private PXAlbumContent content() throws Exception
	{
		return inStore(() -> {
			// Lock and release happen inside one store call, so no lock outlives the call and the
			// content is read after it is released.
			PXAlbumContent aContent = PXAlbumManager.getInstance().lockAlbumContentForPath(_album);
			PXAlbumManager.getInstance().releaseAlbumContent(aContent);
			return aContent;
		});
	}

	private static int width(HtmlPage page, HtmlImage image) throws Exception
	{
		// Fetches the image through the page's own web client, so the logged-in session applies,
		// and decodes the bytes with ImageIO to get the pixel width.
		return ImageIO.read(new ByteArrayInputStream(page.getWebClient().getPage(page.getFullyQualifiedUrl(image.getSrcAttribute()))
			.getWebResponse().getContentAsStream().readAllBytes())).getWidth();
	}

	@Test
	public void theLightboxShowsTheAlbumInBatchesWithLinks() throws Exception
	{
		HtmlPage aPage = lightbox("batches");
		assertTrue(text(aPage), text(aPage).contains("from the files") && text(aPage).contains("by photo date"));
		// The first batch shows 20 of the 22 photos, and the first GIF's thumbnail comes back at
		// its own width of 60.
		assertEquals(20, aPage.getByXPath("//div[@class='album_cell']").size());
		assertEquals(60, width(aPage, (HtmlImage)aPage.getByXPath("//div[@class='album_cell']//img").get(0)));
		assertTrue(aPage.getAnchorByText("view").getHrefAttribute().contains("service=albumpage/AlbumPage"));
		// The next batch holds the remaining 2 photos; its second cell is the 200-wide JPEG, which
		// comes back 75 wide.
		aPage = submit(aPage, "next");
		assertEquals(2, aPage.getByXPath("//div[@class='album_cell']").size());
		assertTrue(text(aPage), text(aPage).contains("21 text info"));
		assertEquals(75, width(aPage, (HtmlImage)aPage.getByXPath("//div[@class='album_cell']//img").get(1)));

		// From a photo's info page, the album name link returns to the lightbox, and a text link
		// there opens the album page.
		HtmlPage anInfo = click(aPage, "info");
		assertEquals("Photo info", anInfo.getTitleText());
		assertEquals("Album page", click(click(anInfo, "batches"), "text").getTitleText());
	}

	@Test
	public void anotherAlbumsLightboxStartsAtItsFirstBatch() throws Exception
	{
		// Leaves the large album at its second batch before moving on, so the small album showing
		// all 3 of its photos proves the batch position is not carried over.
		HtmlPage aPage = click(click(submit(lightbox("large"), "next"), "info"), "large");
		assertEquals(2, aPage.getByXPath("//div[@class='album_cell']").size());
		File aSmall = new File(_imageRoot, "small");
		aSmall.mkdirs();
		for (String aName : new String[] {"a.gif", "b.gif", "c.gif"})
		{
			PXTestImages.gif(new File(aSmall, aName), 60, 40);
		}
		// The small album is reached by going up through the image root's folder link and then
		// into small.
		aPage = click(click(aPage, _imageRoot.getName()), "small");
		assertEquals(3, aPage.getByXPath("//div[@class='album_cell']").size());
	}

	@Test
	public void attributesAreSavedAndThumbnailsMadeAndCleared() throws Exception
	{
		HtmlPage aPage = selectPage(lightbox("attributes"), "Album attributes");
		// Each attribute is checked both in the form and in the stored album; the index size of
		// 120 also shows up later in the thumbnail's file name.
		aPage = submit(aPage, "save", "displayName", "Summer party", "indexImageSize", "120", "pageImageSize", "400",
			"imageProperties", "true", "filenames", "true");
		assertTrue(text(aPage), text(aPage).contains("The album was saved."));
		assertEquals("Summer party", aPage.getElementByName("displayName").getAttribute("value"));
		PXAlbumContent aContent = content();
		assertEquals("Summer party", aContent.getDisplayName());
		assertEquals(Integer.valueOf(120), aContent.getAlbumIndexImageSize());
		assertEquals(Boolean.TRUE, aContent.getDisplayFilenames());
		// An index image size of 5000 is refused, and the page brings back a message naming the
		// field.
		aPage = submit(aPage, "save", "indexImageSize", "5000");
		assertTrue(text(aPage), text(aPage).contains("Index image size"));

		// Thumbnails are made in the background, so the page is refreshed every 100 ms, for at
		// most 100 rounds or about 10 seconds, until the making message is gone.
		aPage = click(aPage, "Make the thumbnails");
		for (int i = 0; (i < 100) && text(aPage).contains("Making the thumbnails"); i++)
		{
			Thread.sleep(100);
			aPage = click(aPage, "refresh");
		}
		assertTrue(text(aPage), text(aPage).contains("The thumbnails are made."));
		assertTrue(new File(_album, ".album/g10.gif_120_0.jpg").exists());
		// Clearing removes the file under .album that making created.
		aPage = click(aPage, "Clear the thumbnails");
		assertTrue(text(aPage), text(aPage).contains("The thumbnails were cleared."));
		assertFalse(new File(_album, ".album/g10.gif_120_0.jpg").exists());
	}

	@Test
	public void automaticOrderingSortsThePhotosAgain() throws Exception
	{
		HtmlPage aPage = selectPage(lightbox("ordered"), "Album attributes");
		// Turns automatic ordering off and dates h.jpg at the epoch directly in the store, so only
		// the saved checkbox can move it to the front.
		changeAlbum(_album, aContent -> {
			aContent.setAutoOrdered(Boolean.FALSE);
			aContent.getPhotoNamed("h.jpg").setImageDate(new java.util.Date(0));
		});
		submit(aPage, "save", "autoOrdered", "true");
		// Sorting by date puts the epoch-dated h.jpg first, ahead of every GIF, although it comes
		// last by name.
		assertEquals("h.jpg", content().getPhotoAt(0).getName());
	}

	@Test
	public void aPagesTextPrivacyAndPositionAreSaved() throws Exception
	{
		HtmlPage aPage = click(lightbox("texts"), "text");
		// Reads the photo's file name from the second cell of the image table, dropping the view
		// link text and any non-breaking spaces.
		String aName = ((org.htmlunit.html.HtmlElement)aPage.getByXPath("//table[contains(@class,'image_table')]//td").get(1)).getTextContent().replace("view", "").replace('\u00a0', ' ').trim();
		aPage = submit(aPage, "save", "caption", "Cake", "narrative", "Then came the cake.", "private", "true");
		HtmlSelect aPosition = aPage.getElementByName("page");
		// Positions in the select count from 1 and the stored page number counts from 0: choosing
		// 3 stores 2, and the next photo then shows as 4/22.
		aPosition.setSelectedAttribute(aPosition.getOptionByText("3"), true);
		aPage = submit(aPage, "save");
		PXAlbumContent aContent = content();
		assertEquals("Cake", aContent.getPhotoNamed(aName).getCaption());
		assertEquals("Then came the cake.", aContent.getPhotoNamed(aName).getNarrative());
		assertTrue(aContent.getPhotoNamed(aName).getIsPrivateValue());
		assertEquals(2, aContent.getPhotoNamed(aName).getPageNumber());
		// Once a position is chosen by hand, the album is stored as not automatically ordered.
		assertFalse(aContent.getAutoOrdered().booleanValue());
		aPage = click(aPage, "next");
		assertTrue(text(aPage), text(aPage).contains("4/22"));
	}

	@Test
	public void photoInfoSetsTheDateSourceAndRotation() throws Exception
	{
		HtmlPage aPage = selectPage(click(lightbox("info"), "text"), "Photo info");
		// last jumps to h.jpg, the only photo with EXIF, and the page shows its camera model.
		aPage = click(aPage, "last");
		assertTrue(text(aPage), text(aPage).contains("h.jpg") && text(aPage).contains(PXTestImages.MODEL));
		HtmlSelect aRotation = aPage.getElementByName("rotation");
		aRotation.setSelectedAttribute(aRotation.getOptionByText("90\u00b0"), true);
		// The second radio button takes the date from the photo's metadata, as the comparison of
		// the metadata date with the image date confirms; the third, used below, takes a typed
		// date.
		aPage.<org.htmlunit.html.HtmlRadioButtonInput>getByXPath("//input[@type='radio']").get(1).setChecked(true);
		aPage = submit(aPage, "save");
		PXAlbumContent aContent = content();
		assertEquals(ImageRotation.ROTATE_90, aContent.getPhotoNamed("h.jpg").getImageRotation());
		assertEquals(aContent.getPhotoNamed("h.jpg").getMetadataDate(), aContent.getPhotoNamed("h.jpg").getImageDate());
		assertEquals(text(aPage), 75, width(aPage, (HtmlImage)aPage.getByXPath("//table[contains(@class,'image_table')]//img").get(0)));
		aPage.<org.htmlunit.html.HtmlRadioButtonInput>getByXPath("//input[@type='radio']").get(2).setChecked(true);
		// An unparsable date is refused, and the stored date stays at the metadata date.
		HtmlPage aRefused = submit(aPage, "save", "imageDate", "next tuesday");
		assertTrue(text(aRefused), text(aRefused).contains("Invalid date format for Date."));
		assertEquals(aContent.getPhotoNamed("h.jpg").getMetadataDate(), content().getPhotoNamed("h.jpg").getImageDate());
		aRefused.<org.htmlunit.html.HtmlRadioButtonInput>getByXPath("//input[@type='radio']").get(2).setChecked(true);
		// A date in yyyy-MM-dd HH:mm form is accepted; it is compared with the same text parsed in
		// the JVM's default time zone.
		submit(aRefused, "save", "imageDate", "2001-02-03 04:05");
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2001-02-03 04:05"), content().getPhotoNamed("h.jpg").getImageDate());
	}

	@Test
	public void aPhotoThatIsGoneLeadsBackToItsAlbum() throws Exception
	{
		HtmlPage aPage = click(lightbox("gone"), "info");
		String aName = ((org.htmlunit.html.HtmlElement)aPage.getByXPath("//table[contains(@class,'image_table')]//td").get(1)).getTextContent().trim();
		// Deleting the photo the info page shows makes that page fall back to the lightbox with an
		// invalid-path message, and deleting the whole folder makes the lightbox redirect to the
		// image root.
		assertTrue(aName, new File(_album, aName).delete());
		aPage = open("service=page/PhotoInfoEditor");
		assertEquals("Lightbox", aPage.getTitleText());
		assertTrue(text(aPage), text(aPage).contains("Album path is no longer valid"));
		org.apache.commons.io.FileUtils.deleteDirectory(_album);
		aPage = open("service=page/Lightbox");
		assertTrue(text(aPage), text(aPage).contains("Redirecting to path: " + _imageRoot.getPath()));
	}
}
