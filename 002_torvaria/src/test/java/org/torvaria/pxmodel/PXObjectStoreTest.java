/*
 * Tests the Hibernate-backed store and the account, contact, share and invitation model on a fresh
 * database per test. restart tears the store down and sets it up again on the same path, so only
 * work that was committed or saved is visible afterwards. The tests check seeded data, admin setup
 * and password lookup, contact merging and groups, viewer accounts, share methods and access,
 * invitations, and what erasing a contact removes.
 */
package org.torvaria.pxmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Set;

import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PXObjectStoreTest
{
	/**
	 * Combined with nanoTime, this gives each test its own database directory.
	 */
	private static int _count;

	private PXObjectStore _store = PXObjectStore.getInstance();
	private String _databasePath;

	@Before
	public void openFreshStore() throws Exception
	{
		_databasePath = new File("target/db/" + getClass().getSimpleName() + System.nanoTime() + (_count++) + "/torvaria").getAbsolutePath();
		_store.setup(_databasePath);
		_store.viewWillOpen();
	}

	@After
	public void closeStore()
	{
		_store.teardown();
	}

	/**
	 * Teardown followed by setup on the same path; uncommitted work is lost, committed work
	 * remains.
	 */
	private void restart() throws Exception
	{
		_store.teardown();
		_store.setup(_databasePath);
		_store.viewWillOpen();
	}

	/**
	 * Sets the admin's name and password and an image root, then saves, so the admin counts as
	 * configured and survives a restart.
	 */
	private PXPerson configuredAdmin(String username, String password) throws Exception
	{
		PXUserAccount anAdmin = PXUserAccount.getAdminAccount();
		anAdmin.setUsername(username);
		anAdmin.storeClearPassword(password);
		anAdmin.setConfiguration(PXConfigurationAttribute.IMAGE_ROOT, "/photos");
		PXUserAccount.saveAccount(anAdmin);
		return anAdmin.getPerson();
	}

	private Transaction begin() throws Exception
	{
		return _store.getThreadSession().beginTransaction();
	}

	@Test
	public void setupSeedsTheSchemaAndCommittedWorkSurvivesARestart() throws Exception
	{
		Session aSession = _store.getThreadSession();
		// Setup seeds 6 configuration attributes, a share method with id "3" named "list", and a
		// single system row at schema version 0.
		assertEquals(6, aSession.find("from PXConfigurationAttribute").size());
		assertEquals("list", ((PXShareMethod)aSession.load(PXShareMethod.class, "3")).getName());
		List someSystems = aSession.find("from PXSystem");
		assertEquals(1, someSystems.size());
		assertEquals(Integer.valueOf(0), ((PXSystem)someSystems.get(0)).getSchemaVersion());

		configuredAdmin("owner", "pw");
		// This group is never saved or committed, and viewHasClosed ends the view, so after the
		// restart the admin has no groups while the saved user name remains.
		PXUserAccount.getAdminAccount().getPerson().addContact(new PXGroup("never committed"));
		_store.viewHasClosed();

		restart();
		assertEquals(1, _store.getThreadSession().find("from PXSystem").size());
		assertEquals("owner", PXUserAccount.getAdminAccount().getUsername());
		assertTrue(PXUserAccount.getAdminAccount().getPerson().getGroupContacts().isEmpty());
	}

	@Test
	public void theAdminAccountIsConfiguredFoundByPasswordAndUnconfigured() throws Exception
	{
		assertEquals(Boolean.FALSE, PXUserAccount.existsConfiguredAdminAccount());
		configuredAdmin("owner", "secret");
		PXUserAccount anAdmin = PXUserAccount.getAdminAccount();
		anAdmin.setConfiguration(PXConfigurationAttribute.IGNORE_DIRECTORIES, "tmp,raw");
		PXUserAccount.saveAccount(anAdmin);
		// A fresh view is opened before reading back what was saved.
		_store.viewWillOpen();

		assertEquals(Boolean.TRUE, PXUserAccount.existsConfiguredAdminAccount());
		PXUserAccount aFound = PXUserAccount.fetchAccount("owner", "secret", null);
		assertNotNull(aFound);
		// The stored password is not the clear text.
		assertFalse("secret".equals(aFound.getPassword()));
		assertEquals("tmp,raw", aFound.getConfiguration(PXConfigurationAttribute.IGNORE_DIRECTORIES));
		assertEquals("/photos", aFound.getConfiguration(PXConfigurationAttribute.IMAGE_ROOT));
		// A wrong password finds no account.
		assertNull(PXUserAccount.fetchAccount("owner", "wrong", null));

		// Unconfiguring resets the configured state but keeps the stored configuration values.
		PXUserAccount.unconfigureAdminAccount();
		_store.viewWillOpen();
		assertEquals(Boolean.FALSE, PXUserAccount.existsConfiguredAdminAccount());
		assertEquals("tmp,raw", PXUserAccount.getAdminAccount().getConfiguration(PXConfigurationAttribute.IGNORE_DIRECTORIES));
	}

	@Test
	public void contactsGroupsAndErasure() throws Exception
	{
		PXPerson anAdmin = configuredAdmin("owner", "pw");
		Transaction aTransaction = begin();
		anAdmin.addOrUpdateContact("bob@example.org", "Bob");
		anAdmin.addOrUpdateContact("ann@example.org", "Ann");
		// An address differing only in case updates the existing contact's name instead of adding
		// one, leaving two person contacts.
		anAdmin.addOrUpdateContact("BOB@example.org", "Robert");
		PXGroup aFamily = new PXGroup("Family");
		anAdmin.addContact(aFamily);
		PXGroup aFriends = new PXGroup("Friends");
		anAdmin.addContact(aFriends);
		// Person and group names both become members; the unmatched name is skipped, so the group
		// ends up with 3 members.
		aFamily.setMembersFromNames(List.of("Ann", "Robert", "Friends", "nobody"), anAdmin);
		aTransaction.commit();
		restart();

		anAdmin = PXUserAccount.getAdminAccount().getPerson();
		assertEquals(2, anAdmin.getPersonContacts().size());
		assertEquals(2, anAdmin.getGroupContacts().size());
		assertEquals("Robert", anAdmin.getContactForPrimaryAddress("bob@example.org").getName());
		assertEquals("ann@example.org", anAdmin.getPersonContactForName("Ann").getPrimaryAddressString());
		assertNull(anAdmin.getGroupContactForName("Ann"));
		// Persons and groups come back together in one alphabetical list.
		assertEquals(List.of("Ann", "Family", "Friends", "Robert"), names(anAdmin.getAlphabetizedContacts()));
		PXIdentity aRobert = anAdmin.getContactForName("Robert");
		assertEquals(Set.of(anAdmin.getContactForName("Family")), aRobert.getGroups());
		assertEquals(3, ((PXGroup)anAdmin.getContactForName("Family")).getMemberCount());

		aTransaction = begin();
		// Erasing a contact also removes it from its groups, leaving two members.
		anAdmin.eraseContact(aRobert);
		aTransaction.commit();
		restart();
		anAdmin = PXUserAccount.getAdminAccount().getPerson();
		assertNull(anAdmin.getContactForName("Robert"));
		assertEquals(List.of("Ann", "Friends"), names(((PXGroup)anAdmin.getContactForName("Family")).getAlphabetizedMembers()));
	}

	@Test
	public void viewerAccountsAreMadeOnlyForContactsOfTheAdmin() throws Exception
	{
		PXPerson anAdmin = configuredAdmin("owner", "pw");
		Transaction aTransaction = begin();
		anAdmin.addOrUpdateContact("bob@example.org", "Bob");
		aTransaction.commit();

		// Only an address that is a contact of the admin gets a viewer account.
		assertNull(PXUserAccount.ensureViewerAccount("stranger@example.org"));
		PXUserAccount anAccount = PXUserAccount.ensureViewerAccount("bob@example.org");
		String aPassword = anAccount.getClearPassword();
		// The generated clear password has 6 characters.
		assertEquals(6, aPassword.length());
		restart();

		// Looked up after a restart by address and clear password.
		PXUserAccount aFound = PXUserAccount.fetchAccount("bob@example.org", aPassword, Boolean.FALSE);
		assertEquals("Bob", aFound.getPerson().getName());
		// Asking again returns the same account instead of making a new one.
		assertEquals(aFound, PXUserAccount.ensureViewerAccount("bob@example.org"));
		assertTrue(aFound.getPerson().isContactOfAdmin());
	}

	@Test
	public void facesSharesAccessAndInvitations() throws Exception
	{
		PXPerson anAdmin = configuredAdmin("owner", "pw");
		Transaction aTransaction = begin();
		anAdmin.addOrUpdateContact("bob@example.org", "Bob");
		anAdmin.addOrUpdateContact("ann@example.org", "Ann");
		anAdmin.addOrUpdateContact("eve@example.org", "Eve");
		PXGroup aFamily = new PXGroup("Family");
		anAdmin.addContact(aFamily);
		aFamily.setMembersFromNames(List.of("Ann"), anAdmin);
		// One album for each of the four seeded share method ids.
		String[] someMethods = {"1", "2", "3", "4"};
		for (int i = 0; i < someMethods.length; i++)
		{
			PXAlbumFace aFace = new PXAlbumFace("album" + someMethods[i]);
			aFace.setPath("/photos/album" + someMethods[i]);
			aFace.setShareMethod((PXShareMethod)_store.getThreadSession().load(PXShareMethod.class, someMethods[i]));
			_store.getThreadSession().save(aFace);
		}
		aTransaction.commit();
		restart();

		anAdmin = PXUserAccount.getAdminAccount().getPerson();
		PXAlbumFace aList = PXAlbumFace.getFaceForPath("/photos/album3");
		// The name that matches no contact is skipped.
		aList.setSharesFromContactNames(Set.of("Bob", "Family", "unknown"), anAdmin);
		// Adding an existing sharee again does not duplicate it, so the album still has two
		// sharees.
		aList.addShares(Set.of(anAdmin.getContactForName("Bob")), anAdmin);
		restart();

		anAdmin = PXUserAccount.getAdminAccount().getPerson();
		aList = PXAlbumFace.getFaceForPath("/photos/album3");
		assertEquals(Set.of(anAdmin.getContactForName("Bob"), anAdmin.getContactForName("Family")), aList.getAllSharees());
		PXIdentity aBob = anAdmin.getContactForName("Bob");
		PXIdentity anAnn = anAdmin.getContactForName("Ann");
		PXIdentity anEve = anAdmin.getContactForName("Eve");
		assertTrue(aList.isAccessibleTo(aBob));
		// This contact has no share of its own but gets access through its group.
		assertTrue(aList.isAccessibleTo(anAnn));
		assertFalse(aList.isAccessibleTo(anEve));
		assertFalse(aList.isAccessibleTo(null));
		// Method 1 is open even to no identity; method 2 admits a contact without a share; method
		// 4 refuses even a contact.
		assertTrue(PXAlbumFace.getFaceForPath("/photos/album1").isAccessibleTo(null));
		assertTrue(PXAlbumFace.getFaceForPath("/photos/album2").isAccessibleTo(anEve));
		assertFalse(PXAlbumFace.getFaceForPath("/photos/album4").isAccessibleTo(aBob));
		assertEquals(List.of("album1"), ids(PXAlbumManager.getInstance().getPublicAlbums()));
		assertEquals(Set.of(aList), anAnn.getVisibleAlbums().stream().filter(a -> a != null && !"album1".equals(((PXAlbumFace)a).getId())).collect(java.util.stream.Collectors.toSet()));
		// Two effective shares with contacts, matching the two sharees.
		assertEquals(2, PXShare.getEffectiveSharesWithContacts().size());

		// One recipient is an existing contact name and the other an address that is not yet a
		// contact, so two recipients are recorded.
		PXInvitation anInvitation = PXInvitation.recordInvitation(anAdmin, aList, "come and see", List.of("Bob", "new@example.org"));
		assertNotNull(anInvitation);
		restart();
		List someRecipients = _store.getThreadSession().find("from PXInvitationRecipient");
		assertEquals(2, someRecipients.size());
		assertEquals(1, PXUserAccount.getAdminAccount().getPerson().getContactForName("Bob").getInvitationReceipts().size());

		anAdmin = PXUserAccount.getAdminAccount().getPerson();
		Transaction anErasure = begin();
		// Erasing the contact drops its share, but both invitation recipients remain.
		anAdmin.eraseContact(anAdmin.getContactForName("Bob"));
		anErasure.commit();
		restart();
		assertEquals(Set.of(PXUserAccount.getAdminAccount().getPerson().getContactForName("Family")),
			PXAlbumFace.getFaceForPath("/photos/album3").getAllSharees());
		assertEquals(2, _store.getThreadSession().find("from PXInvitationRecipient").size());

		aList = PXAlbumFace.getFaceForPath("/photos/album3");
		// An empty set removes every share, after which the lookup returns null rather than an
		// empty list.
		aList.setSharesFromContactNames(Set.of(), PXUserAccount.getAdminAccount().getPerson());
		restart();
		assertNull(PXShare.getEffectiveSharesWithContacts());
	}

	private static List names(List identities)
	{
		return identities.stream().map(i -> ((PXIdentity)i).getName()).toList();
	}

	private static List ids(List faces)
	{
		return faces.stream().map(f -> ((PXAlbumFace)f).getId()).toList();
	}
}
