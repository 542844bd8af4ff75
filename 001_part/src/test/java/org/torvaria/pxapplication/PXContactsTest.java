/*
 * Works through the owner's address book pages. Tests add, open and delete individuals, set up a
 * viewer account for one of them, and build a group whose members and shares show on a contact's
 * pages. individuals logs in and opens the Contacts area, addIndividual saves a new contact from
 * there, and chooseContacts drives the popup used to pick group members. The program starts once
 * for the class, so contacts added by one test stay in the store for the others.
 */
package org.torvaria.pxapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Set;

import org.htmlunit.html.HtmlPage;
import org.junit.BeforeClass;
import org.junit.Test;
import org.torvaria.pximage.PXTestImages;
import org.torvaria.pxmodel.PXAlbumFace;
import org.torvaria.pxmodel.PXUserAccount;

/**
 * The owner's address book: individuals, groups, memberships and shares of a contact.
 */
public class PXContactsTest extends PXWebTestSupport
{
	@BeforeClass
	public static void start() throws Exception
	{
		startProgram(true);
	}

	private HtmlPage individuals() throws Exception
	{
		// Logs in afresh on every call, so each caller starts from the Individuals list.
		return click(login(USERNAME, PASSWORD), "Contacts");
	}

	private HtmlPage addIndividual(HtmlPage individuals, String name, String address) throws Exception
	{
		// The save leaves the browser on the saved contact's page, so callers click Contacts again
		// before adding the next contact.
		return submit(click(individuals, "New"), "save", "contactName", name, "contactAddress", address);
	}

	@Test
	public void individualsAreAddedSavedOpenedAndDeleted() throws Exception
	{
		HtmlPage aPage = addIndividual(individuals(), "Carol", "carol@example.org");
		assertTrue(text(aPage), text(aPage).contains("The contact was saved."));
		// A name made only of a space counts as no name.
		aPage = submit(aPage, "save", "contactName", " ");
		assertTrue(text(aPage), text(aPage).contains("The contact needs a name."));
		addIndividual(click(aPage, "Contacts"), "Dan", "dan@example.org");

		aPage = click(click(aPage, "Contacts"), "Carol");
		assertEquals("carol@example.org", aPage.getElementByName("contactAddress").getAttribute("value"));
		aPage = click(aPage, "Contacts");
		assertTrue(text(aPage).contains("Carol") && text(aPage).contains("Dan"));
		// Clicks the first delete link on the list; the assertions expect it to remove Carol and
		// keep Dan.
		aPage = aPage.getAnchors().stream().filter(a -> a.getTextContent().equals("delete")).findFirst().get().click();
		assertFalse(text(aPage), text(aPage).contains("Carol"));
		assertTrue(text(aPage).contains("Dan"));
	}

	@Test
	public void aViewerAccountIsSetUpAndItsPasswordChanged() throws Exception
	{
		// The viewer account page shows the contact's address, which serves as the account's
		// username.
		HtmlPage aPage = click(addIndividual(individuals(), "Erin", "erin@example.org"), "Set up a viewer account");
		assertTrue(text(aPage), text(aPage).contains("erin@example.org"));
		aPage = submit(aPage, "save", "accountClearPassword", "newpass");
		// A new browser drops the owner's session before logging in as the viewer with the
		// password just saved.
		_browser = newBrowser();
		assertEquals("Albums for you from Olive Owner", login("erin@example.org", "newpass").getTitleText());
	}

	@Test
	public void groupsGetMembersAndContactsShowTheirMembershipsAndShares() throws Exception
	{
		HtmlPage aPage = individuals();
		addIndividual(aPage, "Fay", "fay@example.org");
		addIndividual(click(aPage, "Contacts"), "Gus", "gus@example.org");
		aPage = selectPage(click(aPage, "Contacts"), "Groups");
		aPage = click(aPage, "New");
		((org.htmlunit.html.HtmlInput)aPage.getElementByName("contactName")).setValue("Neighbours");
		// The group name is typed but not submitted on its own; the popup's OK hands the members
		// back, and the page then says the group was saved.
		aPage = chooseContacts(aPage, "Choose members", "Fay", "Gus");
		assertTrue(text(aPage), text(aPage).contains("The group was saved.") && text(aPage).contains("Fay") && text(aPage).contains("Gus"));

		File anAlbum = new File(_imageRoot, "street");
		anAlbum.mkdirs();
		PXTestImages.gif(new File(anAlbum, "s.gif"), 40, 40);
		// A list-shared album, shared through the store with one member alone, gives that
		// contact's Shared albums page something to show.
		changeAlbum(anAlbum, c -> { c.setShareMethod("list"); c.setDisplayName("Street party"); });
		inStore(() -> {
			PXAlbumFace.getFaceForPath(anAlbum.getPath()).setSharesFromContactNames(Set.of("Fay"), PXUserAccount.getAdminAccount().getPerson());
			return null;
		});

		// Clicking a contact's name opens their Memberships page first.
		aPage = click(aPage, "Fay");
		assertEquals("Memberships", aPage.getTitleText());
		assertTrue(text(aPage), text(aPage).contains("Neighbours"));
		aPage = selectPage(aPage, "Shared albums");
		assertTrue(text(aPage), text(aPage).contains("Street party"));
		assertEquals("Sharing", click(aPage, "Street party").getTitleText());

		aPage = selectPage(click(aPage, "Contacts"), "Groups");
		assertTrue(text(aPage).contains("Neighbours"));
		// Deletes the first group listed, which the assertion expects to be Neighbours.
		aPage = aPage.getAnchors().stream().filter(a -> a.getTextContent().equals("delete")).findFirst().get().click();
		assertFalse(text(aPage), text(aPage).contains("Neighbours"));
	}

	/**
	 * Picks contacts in the ContactSelector popup, whose OK hands them back to the page.
	 */
	static HtmlPage chooseContacts(HtmlPage page, String linkText, String... names) throws Exception
	{
		// The link opens the selector in the current window, so the popup is read from that window
		// rather than from the click's result.
		click(page, linkText);
		HtmlPage aPopup = (HtmlPage)page.getWebClient().getCurrentWindow().getEnclosedPage();
		assertEquals("Choose contacts", aPopup.getTitleText());
		for (String aName : names)
		{
			((org.htmlunit.html.HtmlCheckBoxInput)aPopup.getFirstByXPath("//input[@name='contact' and @value='" + aName + "']")).setChecked(true);
		}
		((org.htmlunit.html.HtmlButton)aPopup.getFirstByXPath("//button")).click();
		// After the popup's first button, its OK, is clicked, the page is read back from the
		// window the given page was in, which now holds the updated page.
		return (HtmlPage)page.getEnclosingWindow().getEnclosedPage();
	}
}
